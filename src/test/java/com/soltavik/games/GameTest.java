/*
 * Robolectric tests of playing a game from the main grid. They cover where each kind of game loads
 * from and what happens after the page finishes. They also cover a failed download, a related-game
 * tap and back. play() clicks a game by slug, starts the next activity and checks that it became
 * the current game. loadedUrl waits up to 20 seconds for the WebView inside game_container to load
 * a URL.
 */
package com.soltavik.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.soltavik.games.activities.GameActivity;
import com.soltavik.games.activities.MainActivity;
import com.soltavik.games.api.API;
import com.soltavik.games.libraries.games.object.Game;
import com.soltavik.games.libraries.ui.gamesHistory.GamesHistoryManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URL;
import java.util.Scanner;

import stubs.server.StubServer;

/** Playing a game. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    private StubServer stub;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        stub = AppDriver.stub();
        main = AppDriver.launchMain(new Intent());
    }

    private GameActivity play(String slug) {
        Game game = YoobApplication.gamesManager.getBySlug(slug).get();
        main.onGameClick(YoobApplication.gamesManager.getBySlug(slug));
        GameActivity activity = (GameActivity) AppDriver.startNext(main);
        assertEquals(game, YoobApplication.currentGame.get());
        return activity;
    }

    private static WebView webView(GameActivity activity) {
        return (WebView) ((ViewGroup) activity.findViewById(R.id.game_container)).getChildAt(0);
    }

    private static String loadedUrl(GameActivity activity) {
        WebView view = webView(activity);
        AppDriver.runUntil(() -> shadowOf(view).getLastLoadedUrl() != null, 20_000);
        return shadowOf(view).getLastLoadedUrl();
    }

    @Test
    public void downloadableGameIsUnzippedAndServedByTheLocalServer() throws Exception {
        GameActivity activity = play("pony-care");

        String url = loadedUrl(activity);
        // A downloadable game is fetched as a zip, unpacked under the app path as slug/version,
        // and served by the local server. Reading the page back over HTTP proves that the server
        // answers.
        assertEquals("http://127.0.0.1:" + YoobApplication.localServer.getListeningPort() + "/pony-care/2/index.html", url);
        assertTrue(stub.requests.contains("archive.gameportal.example /pony-care2.zip"));
        try (Scanner page = new Scanner(new URL(url).openStream()).useDelimiter("\\A")) {
            assertTrue(page.next().contains("<title>Pony Care</title>"));
        }
        assertTrue(YoobApplication.loaderActivityIsShown);
        // Finishing the page hides the loading layout and clears the loader-shown flag.
        shadowOf(webView(activity)).getWebViewClient().onPageFinished(webView(activity), url);
        assertEquals(View.GONE, activity.findViewById(R.id.loading_layout).getVisibility());
        assertTrue(!YoobApplication.loaderActivityIsShown);

        // On the next launch the played game comes first in history, and the rating stars row is
        // visible.
        MainActivity next = AppDriver.launchMain(new Intent());
        assertEquals("pony-care", GamesHistoryManager.getInstance().getGamesHistoryList().getFirst());
        assertEquals(View.VISIBLE, next.findViewById(R.id.rl_stars).getVisibility());

        String htm = loadedUrl(play("ice-cream-shop"));
        // A game whose archive holds index.htm is served under that name, not index.html.
        assertTrue(htm.endsWith("/ice-cream-shop/1/index.htm") && new Scanner(new URL(htm).openStream()).useDelimiter("\\A").next().contains("<title>Ice Cream Shop</title>"));

        // A third kept game is over the limit, so a stored game makes room for this download.
        assertTrue(loadedUrl(play("cupcake-maker")).endsWith("/cupcake-maker/3/index.html"));
        // pony-care, the first game played, is the one removed.
        assertFalse(new File(YoobApplication.getAppPath(), "pony-care").exists());
    }

    @Test
    public void bundledGamePlaysOfflineFromItsRawZip() {
        AppDriver.setConnected(false);
        AppDriver.runUntil(() -> !YoobApplication.isOnline, 2000);
        // With the device offline and the version set to 0, the game comes from its bundled zip,
        // unpacked under precached/slug.
        YoobApplication.gamesManager.getBySlug("cupcake-maker").get().setVersion(0);

        String url = loadedUrl(play("cupcake-maker"));

        assertTrue(url.endsWith("/precached/cupcake-maker/index.html"));
        assertTrue(new File(YoobApplication.getAppPath(), "precached/cupcake-maker/index.html").isFile());
    }

    @Test
    public void onlineOnlyGameLoadsFromTheGameSite() {
        Game game = YoobApplication.gamesManager.getBySlug("fashion-show").get();
        // A game with no download loads straight from the site URL that API builds for it.
        assertEquals(API.getGameUrl(game), loadedUrl(play("fashion-show")));
    }

    @Test
    public void failedDownloadShowsTheErrorBesideTheRelatedGames() {
        // With the stub down the download fails: the error text shows, the WebView is hidden, and
        // the related row holds two thumbs.
        stub.down = true;
        GameActivity activity = play("pony-care");

        assertTrue(AppDriver.runUntil(() -> activity.findViewById(R.id.error_text).getVisibility() == View.VISIBLE, 20_000));
        assertEquals(View.GONE, webView(activity).getVisibility());
        ViewGroup related = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.related_container)).getChildAt(0);
        assertEquals(2, related.getChildCount());
    }

    @Test
    public void confirmedRelatedThumbClosesTheGameAndOpensTheOther() {
        GameActivity activity = play("fashion-show");
        ViewGroup related = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.related_container)).getChildAt(0);

        related.getChildAt(0).performClick();
        // A related thumb asks for confirmation first; the positive button finishes this game and
        // starts the related one.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();

        assertTrue(activity.isFinishing());
        Activity next = AppDriver.startNext(main);
        assertTrue(next instanceof GameActivity);
        assertEquals("nail-salon", YoobApplication.currentGame.get().getSlug());
    }

    @Test
    public void backWithNoAdToShowLeavesAtOnce() {
        // A premium user has no ad to show, so back finishes the game without starting any other
        // activity.
        YoobApplication.preference.putBoolean("IS_USER_PREMIUM", true);
        YoobApplication.preference.commit();
        GameActivity activity = play("fashion-show");

        activity.onBackPressed();

        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
