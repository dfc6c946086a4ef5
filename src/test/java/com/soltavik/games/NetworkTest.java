/*
 * Robolectric tests that switch connectivity through AppDriver while MainActivity is shown. They
 * check the offline banner, the no-internet toast, YoobApplication.isOnline and the grid the app
 * attaches. setUp prepares the stub and launches the main screen before each test. Because the
 * switches take effect asynchronously, every check polls with AppDriver.runUntil.
 */
package com.soltavik.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.soltavik.games.activities.MainActivity;
import com.soltavik.games.libraries.ui.UIConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Going offline and back online while the main screen shows. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppDriver.stub();
        main = AppDriver.launchMain(new Intent());
    }

    @Test
    public void offlineShowsTheLocalGridAndTheBannerUntilBackOnline() {
        View banner = main.findViewById(R.id.erlOfflineMode);
        // Runs for a fixed period first so start-up work settles; while online, the banner must
        // stay hidden.
        AppDriver.runUntil(() -> false, 1700);
        assertEquals(View.GONE, banner.getVisibility());

        AppDriver.setConnected(false);
        assertTrue(AppDriver.runUntil(() -> banner.getVisibility() == View.VISIBLE, 5000));
        assertFalse(YoobApplication.isOnline);
        assertEquals(main.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        // Offline, the grid layout must be attached to grid_container and in time hold one child.
        // Back online, the layout fetched again must reach 11 children.
        ViewGroup grid = (ViewGroup) YoobApplication.gamesGrid.getLayout();
        assertEquals(main.findViewById(R.id.grid_container), grid.getParent());
        assertTrue(AppDriver.runUntil(() -> grid.getChildCount() == 1, 5000));

        AppDriver.setConnected(true);
        assertTrue(AppDriver.runUntil(() -> banner.getVisibility() == View.GONE, 5000));
        assertTrue(YoobApplication.isOnline);
        ViewGroup onlineGrid = (ViewGroup) YoobApplication.gamesGrid.getLayout();
        assertTrue(AppDriver.runUntil(() -> onlineGrid.getChildCount() == 11, 5000));
    }

    @Test
    public void offlineTapOnAGameThatNeedsTheNetworkToastsAndOpensNothing() {
        // Waits for the full online grid before going offline, so the tapped tile comes from that
        // grid.
        ViewGroup grid = (ViewGroup) YoobApplication.gamesGrid.getLayout();
        assertTrue(AppDriver.runUntil(() -> grid.getChildCount() == 11, 5000));
        AppDriver.setConnected(false);
        AppDriver.runUntil(() -> !YoobApplication.isOnline, 1000);

        // Only the first tile whose width equals the featured image size is clicked. Offline, it
        // must only raise the no-internet toast and start no activity.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i).getLayoutParams().width == UIConfig.getInstance().getFeaturedImageSize()) {
                grid.getChildAt(i).performClick();
                break;
            }
        }

        assertEquals(main.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
