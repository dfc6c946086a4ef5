/*
 * Drives one launch of the app under Robolectric and reports what it shows. start() brings up the
 * StubServer through AppDriver and launches MainActivity, adding the requested slug as an extra
 * when the game property is set. It prints the grid and saves a screenshot; if the main screen
 * then started GameActivity, it waits for the web view's URL, backs out through any StubAdActivity
 * and prints the main screen again. It ends by echoing log lines from the listed tags and what the
 * stub server recorded; every screenshot goes through save().
 */
package com.soltavik.games;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.soltavik.games.activities.GameActivity;
import com.soltavik.games.activities.MainActivity;
import com.soltavik.games.libraries.games.SortGames;
import com.soltavik.games.libraries.games.object.Game;
import com.soltavik.games.libraries.ui.UIConfig;
import com.soltavik.games.libraries.ui.gamesHistory.GamesHistoryManager;
import com.soltavik.games.libraries.ui.grid.object.Row;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import stubs.ads.StubAdActivity;
import stubs.server.StubServer;

/**
 * The app's start (see README): launches it as the launcher does, or as a notification tap does
 * when -Dgame=slug is given, prints what the screens show and saves them as PNGs under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {
    /**
     * ShadowLog entries with these tags are echoed at the end of start(); entries with any other
     * tag are skipped.
     */
    private static final List<String> STAND_IN_TAGS = Arrays.asList("GoogleAnalytics", "StubAds", "Crashlytics", "AdWordsConversion");

    @Test
    public void start() throws Exception {
        StubServer stub = AppDriver.stub();
        // The empty default means a plain launcher start; any non-empty value reaches MainActivity
        // as the requested game.
        String slug = System.getProperty("game", "");
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        if (!slug.isEmpty()) {
            intent.putExtra(MainActivity.REQUESTED_GAME_EXTRA, slug);
        }
        MainActivity main = AppDriver.launchMain(intent);
        // launchMain returns null when the splash finished without starting an activity.
        if (main == null) {
            System.out.println("The app closed before its main screen.");
            return;
        }
        // A condition that never holds makes runUntil run the looper and clock for the full 2
        // seconds, so the grid can settle before it is printed.
        AppDriver.runUntil(() -> false, 2000);
        printMainScreen(main);
        save(main, "main-screen");

        // Only a started GameActivity enters the block below; no activity, or any other kind,
        // skips straight to the log dump.
        Activity game = AppDriver.startNext(main);
        if (game instanceof GameActivity) {
            // GameActivity inserts its GameWebView at index 0 of game_container, so the first
            // child is the web view.
            WebView webView = (WebView) ((ViewGroup) game.findViewById(R.id.game_container)).getChildAt(0);
            // The URL may arrive only after an asynchronous download and unzip, hence the long
            // wait.
            AppDriver.runUntil(() -> shadowOf(webView).getLastLoadedUrl() != null, 20_000);
            String url = shadowOf(webView).getLastLoadedUrl();
            System.out.println("Game screen loaded: " + url);
            if (url.startsWith("http://127.0.0.1")) {
                // The "\\A" delimiter makes next() return the whole body; a page without a title
                // tag prints unchanged, because replaceAll then matches nothing.
                try (Scanner page = new Scanner(new URL(url).openStream()).useDelimiter("\\A")) {
                    System.out.println("LocalServer serves it: " + page.next().replaceAll("(?s).*<title>(.*)</title>.*", "$1"));
                }
            }
            // Robolectric's WebView renders nothing: finish the page as a browser would.
            shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
            save(game, "game-screen");

            // GameActivity's back handling goes through applyActionAfterAd, so the wait below ends
            // when either an ad activity has been started or the game has finished.
            game.onBackPressed();
            AppDriver.runUntil(() -> shadowOf(game).peekNextStartedActivity() != null || game.isFinishing(), 15_000);
            Activity ad = AppDriver.startNext(game);
            if (ad instanceof StubAdActivity) {
                System.out.println("Leaving the game shows an ad: " + ad.getIntent().getStringExtra(StubAdActivity.NETWORK_EXTRA));
                save(ad, "ad-screen");
                // Closing the ad should let the game finish; allow it up to 5 seconds.
                ad.onBackPressed();
                AppDriver.runUntil(game::isFinishing, 5000);
            }
            System.out.println("Game screen closed: " + game.isFinishing() + "; back on the main screen");
            printMainScreen(main);
        }
        // One more second of looper time, so that late log lines and requests are recorded before
        // they are printed.
        AppDriver.runUntil(() -> false, 1000);
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (STAND_IN_TAGS.contains(item.tag)) {
                System.out.println("[" + item.tag + "] " + item.msg);
            }
        }
        System.out.println("Stand-in server saw: " + stub.requests);
        System.out.println("Stand-in server socket messages: " + stub.socketMessages);
    }

    /**
     * Rebuilds the rows with SortGames from the online games list and the current column count,
     * then prints each row's titles, naming a featured row's side and marking games available
     * offline.
     */
    private static void printMainScreen(MainActivity main) {
        int columns = UIConfig.getInstance().getColumnsInRow();
        SortGames sortGames = new SortGames(YoobApplication.gamesManager.getOnlineGamesList(), columns, 2, true);
        sortGames.sort();
        System.out.println("Main screen: " + columns + " columns, "
                + ((ViewGroup) YoobApplication.gamesGrid.getLayout()).getChildCount() + " thumbnails in the grid");
        int number = 1;
        for (Object line : sortGames.rowsList) {
            Row row = (Row) line;
            StringBuilder text = new StringBuilder("  row " + number++ + (row.featured ? (row.leftFeatured ? " (featured left): " : " (featured right): ") : ": "));
            for (Game game : row.gamesList) {
                text.append(game.getTitle()).append(game.isGameAvailableOffline(false) ? " [offline]" : "").append(", ");
            }
            // Cuts the trailing ", "; a row with no games loses its ": " instead.
            System.out.println(text.substring(0, text.length() - 2));
        }
        // The recently played strip counts as shown only while rl_stars is visible.
        boolean historyShown = main.findViewById(R.id.rl_stars).getVisibility() == View.VISIBLE;
        System.out.println("Recently played strip: " + (historyShown ? GamesHistoryManager.getInstance().getGamesHistoryList() : "hidden (empty)"));
    }

    private static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Falls back to 720 by 1280 when the app has not recorded a screen size (zero or less).
        int width = YoobApplication.screenWidthPx > 0 ? YoobApplication.screenWidthPx : 720;
        int height = YoobApplication.screenHeightPx > 0 ? YoobApplication.screenHeightPx : 1280;
        // The decor view has no real window to size it, so it must be measured and laid out with
        // exact specs before it can be drawn.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target folder must already exist, because FileOutputStream does not create
        // directories.
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getPath());
    }
}
