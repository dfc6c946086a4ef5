/*
 * Robolectric tests of the main activity: the exit dialog on back, the rate-us arrow and screen, a
 * grid refresh with no grid built, and how the games-history adapter rebinds. Before each test,
 * setUp sets the down flag on the object AppDriver.stub() returns. Each test then stores a session
 * count through launchAfter and launches MainActivity. The rate-us tests depend on that stored
 * count and on the rating flags put before the launch.
 */
package com.soltavik.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.soltavik.games.activities.MainActivity;
import com.soltavik.games.activities.RateUsActivity;
import com.soltavik.games.libraries.games.object.Game;
import com.soltavik.games.libraries.ui.gamesHistory.GamesHistoryAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tap.lib.rateus.dialog.RateUsDialog;

/** The main screen, its exit question, and rate us. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so every launch below sees the stub with down set.
        AppDriver.stub().down = true;
    }

    /**
     * Puts the count under the sessions counter key and commits it before starting MainActivity
     * with an empty intent, so the new screen is created with that count already stored.
     */
    private static MainActivity launchAfter(int launches) {
        YoobApplication.preference.putInt(YoobApplication.SESSIONS_COUNTER_PREF_KEY, launches);
        YoobApplication.preference.commit();
        return AppDriver.launchMain(new Intent());
    }

    @Test
    public void backAsksToExitAndOnlyOkLeaves() {
        MainActivity main = launchAfter(0);

        // Back opens a dialog instead of finishing: its negative button must close the dialog and
        // leave the activity running.
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.negative_button).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());

        // A second back press opens a fresh dialog, which is fetched again as the latest one. Only
        // its positive button finishes the activity.
        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void everyThirdLaunchWigglesTheArrowAndOpensRateUs() {
        // A stored count of 1 keeps the arrow gone and starts nothing, while a count of 2 shows
        // the arrow and starts RateUsActivity at once.
        MainActivity main = launchAfter(1);
        assertEquals(View.GONE, main.findViewById(R.id.rate_us_layout).getVisibility());
        assertNull(shadowOf(main).getNextStartedActivity());

        main = launchAfter(2);
        View arrow = main.findViewById(R.id.rate_us_layout);
        assertEquals(View.VISIBLE, arrow.getVisibility());
        assertEquals(RateUsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // getNextStartedActivity removes the intent it returns, so the intent checked after the
        // click comes from the arrow, not from the launch.
        arrow.performClick();
        assertEquals(RateUsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noRateUsOnceRatedOrWhenRatingIsDisabled() {
        // The already-rated flag alone suppresses rate us: even a click on the arrow starts
        // nothing.
        YoobApplication.preference.putBoolean(YoobApplication.ALREADY_RATE_US_PREF_KEY, true);
        MainActivity main = launchAfter(2);
        main.findViewById(R.id.rate_us_layout).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        // With the rated flag cleared, the RateUsDialog enabled key set to false through the raw
        // editor also hides the arrow and starts nothing.
        YoobApplication.preference.putBoolean(YoobApplication.ALREADY_RATE_US_PREF_KEY, false);
        YoobApplication.preference.getEditor().putBoolean(RateUsDialog.ENABLED_KEY, false);
        main = launchAfter(2);
        assertEquals(View.GONE, main.findViewById(R.id.rate_us_layout).getVisibility());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void rateButtonOpensTheStoreAndRemembersIt() {
        launchAfter(0);
        // RateUsActivity is built directly, so this test does not rely on the main screen starting
        // it.
        RateUsActivity rateUs = Robolectric.buildActivity(RateUsActivity.class).setup().get();

        // blue_button is expected to send a VIEW intent for the market URI of this package, set
        // the already-rated flag and finish.
        rateUs.findViewById(R.id.blue_button).performClick();

        Intent store = shadowOf(rateUs).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.soltavik.games"), store.getData());
        assertTrue(YoobApplication.preference.getBoolean(YoobApplication.ALREADY_RATE_US_PREF_KEY, false));
        assertTrue(rateUs.isFinishing());

        // A second instance checks x_button: it finishes without starting anything.
        RateUsActivity closed = Robolectric.buildActivity(RateUsActivity.class).setup().get();
        closed.findViewById(R.id.x_button).performClick();
        assertTrue(closed.isFinishing());
        assertNull(shadowOf(closed).getNextStartedActivity());
    }

    @Test
    public void gridRefreshWithNoGridBuiltKeepsTheShownGrid() {
        MainActivity main = launchAfter(0);
        ViewGroup container = main.findViewById(R.id.grid_container);
        View shown = container.getChildAt(0);

        // Clearing gamesGrid before refreshGrid checks that the container still holds the very
        // same first child view afterwards.
        YoobApplication.gamesGrid = null;
        YoobApplication.refreshGrid();

        assertEquals(shown, container.getChildAt(0));
    }

    @Test
    public void historyItemBoundToAnotherGameDropsTheEarlierGame() {
        MainActivity main = launchAfter(0);
        List<String> opened = new ArrayList<>();
        // The click callback records slugs, so an empty list at the end proves the click opened
        // nothing. The second game is built with no thumbnail and zeros for both numeric
        // arguments.
        GamesHistoryAdapter adapter = new GamesHistoryAdapter(main, game -> opened.add(game.get().getSlug()),
                Arrays.asList(YoobApplication.gamesManager.getBySlug("pony-care").get(), new Game("No Thumb", "no-thumb", 0, 0)), 100);
        // Both positions are bound into one holder, as a recycled RecyclerView row would be.
        GamesHistoryAdapter.GamesHistoryViewHolder holder = adapter.onCreateViewHolder((RecyclerView) main.findViewById(R.id.games_history_rv), 0);
        adapter.onBindViewHolder(holder, 0);
        // Waits until pony-care's image is set on the view; the test fails if runUntil gives
        // false.
        assertTrue(AppDriver.runUntil(() -> ((ImageView) holder.itemView).getDrawable() != null, 5000));

        // Rebinding the holder to the other game must clear the drawable. The 300 run gives a late
        // load of the first image time to arrive, so a null drawable afterwards shows that load
        // was dropped.
        adapter.onBindViewHolder(holder, 1);
        AppDriver.runUntil(() -> false, 300);
        holder.itemView.performClick();

        assertNull(((ImageView) holder.itemView).getDrawable());
        assertTrue(opened.isEmpty());
    }
}
