/*
 * onCreate registers the activity in YoobApplication's static slots, so download and web callbacks
 * can reach it, then either downloads the game or loads its URL directly. Download events arrive
 * through LoaderListener, and onDownloadFinished turns the unpacked folder into a LocalServer or
 * file URL. Page events hide the loading view or show the error. onDestroy clears the shared slots
 * only while they still point at this instance, and cancels the download that instance owns.
 */
package com.soltavik.games.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.soltavik.games.R;
import com.soltavik.games.YoobApplication;
import com.soltavik.games.api.API;
import com.soltavik.games.api.GameDownload;
import com.soltavik.games.libraries.analytics.Tracker;
import com.soltavik.games.libraries.games.object.Game;
import com.soltavik.games.libraries.ui.activity.OrientationActivity;
import com.soltavik.games.libraries.ui.gamesHistory.GamesHistoryManager;
import com.soltavik.games.libraries.ui.relatedGames.RelatedLayout;
import com.soltavik.games.libraries.web.GameWebView;
import com.soltavik.games.libraries.web.listener.LoaderListener;
import com.soltavik.games.listener.GameActivityListener;

import java.io.File;

import timber.log.Timber;

/**
 * Plays YoobApplication.currentGame: downloadable games are downloaded, unzipped and served by
 * LocalServer, the others load from the game site. The loading view stays up until the page has
 * loaded; a failed download or load shows an error beside the related games.
 */
public class GameActivity extends OrientationActivity implements LoaderListener, GameActivityListener {
    private static final String TAG = "Yoob_GameActivity";

    private GameWebView gameWebView;
    private View loadingLayout;
    private ProgressBar loadingProgress;
    private View errorText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base onCreate has already finished the activity, the fields stay null; this is
        // why onPause, onResume and onDestroy check gameWebView.
        if (isFinishing()) {
            return;
        }

        // currentGame must hold a game by now, since it is read without a check.
        Game game = YoobApplication.currentGame.get();
        boolean isLandscape = game.getOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

        setContentView(R.layout.activity_game);
        ((LinearLayout) findViewById(R.id.game_root)).setOrientation(isLandscape ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        loadingLayout = findViewById(R.id.loading_layout);
        loadingProgress = findViewById(R.id.loading_progress);
        errorText = findViewById(R.id.error_text);

        GamesHistoryManager.getInstance().insert(game.getSlug());
        Tracker.logFacebookEvent(Tracker.FACEBOOK_EVENT_PLAYED_GAME, Tracker.FACEBOOK_EVENT_PARAM_PLAYED_GAME_SLUG, game.getSlug());
        Tracker.event(Tracker.GAME_CATEGORY, Tracker.START_ACTION, game.getSlug());

        // A later GameActivity overwrites these slots, which onDestroy relies on when it decides
        // what to clear.
        YoobApplication.loaderListener = this;
        YoobApplication.gameActivityListener = this;
        YoobApplication.loaderActivityIsShown = true;

        gameWebView = new GameWebView(this, this);
        ((ViewGroup) findViewById(R.id.game_container)).addView(gameWebView, 0);

        // A failed related-games build is only logged; the game still loads.
        RelatedLayout relatedLayout = new RelatedLayout(this, YoobApplication.currentGame, isLandscape);
        try {
            relatedLayout.buildLayout();
            ((ViewGroup) findViewById(R.id.related_container)).addView(relatedLayout.getView());
        } catch (Exception e) {
            Timber.tag(TAG).w(e.getMessage());
        }

        if (YoobApplication.adsManagement != null && YoobApplication.adsManagement.needShowConsent()) {
            YoobApplication.adsManagement.showConsentDialog(this, true, false);
        }

        // Offline, a game bundled as a raw zip goes through GameDownload whatever its version.
        if (game.getVersion() > 0 || (!YoobApplication.isOnline() && game.getPreCachedZipId() > 0)) {
            YoobApplication.gameDownload = new GameDownload(YoobApplication.currentGame);
            YoobApplication.gameDownload.download();
        } else {
            gameWebView.load(API.getGameUrl(game));
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not finish directly; it hands finish to applyActionAfterAd as the action to
        // run.
        applyActionAfterAd(this::finish);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (gameWebView != null) gameWebView.onHide();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (gameWebView != null) gameWebView.onShow();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (gameWebView == null) {
            return;
        }
        gameWebView.onDestroy();
        // Only the instance still registered cleans up, so an older activity destroyed after a
        // newer one started leaves the newer one's download and listener alone.
        if (YoobApplication.loaderListener == this) {
            if (YoobApplication.gameDownload != null) {
                YoobApplication.gameDownload.cancel();
                YoobApplication.gameDownload = null;
            }
            YoobApplication.loaderListener = null;
            YoobApplication.loaderActivityIsShown = false;
        }
        if (YoobApplication.gameActivityListener == this) {
            YoobApplication.gameActivityListener = null;
        }
    }

    private void showError() {
        // Also clears the loading flag, as onLoadFinished does.
        YoobApplication.loaderActivityIsShown = false;
        gameWebView.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        errorText.setVisibility(View.VISIBLE);
    }

    // LoaderListener

    @Override
    public void onDownloadStarted(String url) {
        Tracker.event(Tracker.DOWNLOAD_CATEGORY, Tracker.DOWNLOAD_START_LOAD_ACTION, url);
    }

    /**
     * The game's folder loads through LocalServer, or from the file itself when it could not start.
     * Its index is index.html, or index.htm when only that one is there.
     */
    @Override
    public void onDownloadFinished(String path) {
        Tracker.event(Tracker.DOWNLOAD_CATEGORY, Tracker.DOWNLOAD_FINISHED_ACTION, path);
        // The path must end with a separator, because the names are appended directly: ".../abc/"
        // gives ".../abc/index.html" when that file exists and ".../abc/index.htm" otherwise, even
        // if that one is missing too.
        String index = path + (new File(path + "index.html").exists() ? "index.html" : "index.htm");
        if (YoobApplication.localServer != null) {
            String relative = new File(YoobApplication.getAppPath()).toURI().relativize(new File(index).toURI()).getPath();
            gameWebView.load("http://127.0.0.1:" + YoobApplication.localServer.getListeningPort() + "/" + relative);
        } else {
            gameWebView.load("file://" + index);
        }
    }

    @Override
    public void onDownloadFailed(Exception e) {
        Tracker.event(Tracker.DOWNLOAD_CATEGORY, Tracker.ERROR_ACTION, e.getMessage());
        showError();
    }

    @Override
    public boolean shouldOverrideUrlLoading(String url) {
        // Returning false lets the web view load every URL itself.
        return false;
    }

    @Override
    public void onLoadStarted(String url) {
    }

    @Override
    public void onLoadFinished(String url) {
        Tracker.event(Tracker.GAME_CATEGORY, Tracker.WEB_PAGE_FINISHED_ACTION, url);
        YoobApplication.loaderActivityIsShown = false;
        // Once an error is shown, a later page finish leaves the loading view, and the error
        // inside it, on screen.
        if (errorText.getVisibility() != View.VISIBLE) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onProgressChanged(int progress, boolean isLoading) {
        // Only the value is used; isLoading is ignored.
        loadingProgress.setProgress(progress);
    }

    @Override
    public void onReceivedLoadError(int errorCode, String description, String failingUrl) {
        Tracker.event(Tracker.WEB_ERROR_CATEGORY, Tracker.ERROR_ACTION, failingUrl);
        showError();
    }

    // GameActivityListener

    @Override
    public void closeByListener() {
        finish();
    }

    @Override
    public void loadUrl(String url) {
        gameWebView.load(url);
    }

    @Override
    public void showAd() {
        // Unlike onCreate, this does not check that adsManagement is set.
        YoobApplication.adsManagement.show(false);
    }

    @Override
    public void forceResumeTimers() {
        gameWebView.resumeTimers();
    }
}
