/*
 * Loading screen that prepares data and then opens MainActivity. A background task clears the
 * stored list once, unpacks bundled images when the app's version code rises, updates dimensions
 * and starts the version check; every version and update callback ends in parseGamesList, which
 * builds the games grid or reports an error. MainActivity opens through onFinish only once parsing
 * is done and either an ad has loaded or a 2 s timeout has passed. The three flags that decide
 * this are read and written under the activity's lock, and onFinish runs at most once.
 */
package com.soltavik.games.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.soltavik.games.R;
import com.soltavik.games.YoobApplication;
import com.soltavik.games.api.UpdatedManager;
import com.soltavik.games.api.VersionsManagement;
import com.soltavik.games.api.interfaces.IUpdate;
import com.soltavik.games.api.interfaces.IVersion;
import com.soltavik.games.api.object.Version;
import com.soltavik.games.libraries.analytics.Tracker;
import com.soltavik.games.libraries.archive.Zip;
import com.soltavik.games.libraries.games.object.GamesList;
import com.soltavik.games.libraries.parse.ParseGamesList;
import com.soltavik.games.libraries.userDetails.utils.GeneralUtil;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Scanner;

import org.json.JSONObject;

import timber.log.Timber;

public class SplashScreen extends Activity implements IVersion, IUpdate {
    private static final String TAG = "YoobApplication_splash";
    private static final String CURRENT_VERSION_CODE = "CURRENT_VERSION_CODE";
    private static final String NEW_JSON_RESET_KEY = "NEW_JSON_RESET_KEY";
    /**
     * Milliseconds to wait for an ad before parsing alone may finish the splash.
     */
    private static final int SPLASH_ADS_TIMEOUT = 2000;

    /**
     * These flags are set from the timeout handler, the ad callback and parseGamesList, always
     * inside synchronized blocks on this activity; isFinishedCalled guards onFinish.
     */
    private boolean isAdLoaded = false;
    private boolean isParsingDone = false;
    private boolean isTimeoutPassed = false;
    private boolean isFinishedCalled = false;

    /**
     * If parsing finishes at 1.2 s with no ad, the splash waits until this fires at 2 s; if
     * parsing finishes at 3 s, parseGamesList sees the timeout flag and finishes at once.
     */
    private Runnable timeoutRunnable = () -> {
        synchronized (SplashScreen.this) {
            isTimeoutPassed = true;

            if (isParsingDone) {
                onFinish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_screen);

        new Handler().postDelayed(timeoutRunnable, SPLASH_ADS_TIMEOUT);

        initializeApp();
    }

    private void initializeApp() {
        // Ad-loaded callback: finishes only if parsing is already done; otherwise parseGamesList
        // finishes once it is.
        YoobApplication.adsManagement.init(this, () -> {
            synchronized (SplashScreen.this) {
                isAdLoaded = true;

                if (isParsingDone) {
                    onFinish();
                }
            }
        });

        YoobApplication.adsManagement.load();

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Remove the stored JSON once, until the reset key has been cleared
                if (YoobApplication.preference.getBoolean(NEW_JSON_RESET_KEY, true)) {
                    YoobApplication.preference.remove(YoobApplication.GAMES_LIST_KEY);
                    YoobApplication.preference.remove(VersionsManagement.CURRENT_VERSION_KEY);

                    YoobApplication.preference.putBoolean(NEW_JSON_RESET_KEY, false);

                    YoobApplication.preference.commit();
                }

                // The version check runs last, after the images and dimensions are ready.
                checkAndParseImagesZip();

                YoobApplication.updateDimensions(SplashScreen.this);

                YoobApplication.versionsManagement.isNewestVersion(SplashScreen.this);

                return null;
            }
        }.execute();
    }

    private void checkAndParseImagesZip() {
        int currentVersionCode = GeneralUtil.getVersionCode(YoobApplication.getContext());
        // -1 forces an unpack on first install. Stored 41 with current 42 unpacks and stores 42;
        // equal codes skip. The code is stored even if unzipping throws, so a failed unpack is not
        // retried until the version code rises again.
        int storedVersionCode = YoobApplication.preference.getInt(CURRENT_VERSION_CODE, -1);

        if (storedVersionCode < currentVersionCode) {
            try {
                Zip.unzipImagesPack(getResources().openRawResource(R.raw.img_pack), YoobApplication.getAppPath() + File.separator);
            } catch (Exception e) {
                e.printStackTrace();
            }

            YoobApplication.preference.putInt(CURRENT_VERSION_CODE, currentVersionCode);
            YoobApplication.preference.commit();
        }
    }

    // version callbacks
    @Override
    public void onIsNewestVersion() {
        Timber.tag(TAG).i("onIsNewestVersion");

        parseGamesList();
    }

    @Override
    public void onIsOldVersion(Version version) {
        // This activity is the update listener; onUpdatedFinished and onUpdateFailed both continue
        // into parseGamesList.
        new UpdatedManager(this, version).update();
    }

    // update callback
    @Override
    public void onUpdatedFinished() {
        Timber.tag(TAG).i("onUpdatedFinished");

        parseGamesList();
    }

    private void parseGamesList() {
        Timber.tag(TAG).i("parseGamesList");

        String gamesList = YoobApplication.versionsManagement.getGamesList();

        // With no stored list, the bundled default list and version JSON are stored, and a
        // successful store re-enters parseGamesList through onUpdatedFinished; any failure ends in
        // onError.
        if (gamesList == null) {
            try {
                // "\\A" matches only the start of input, so next() returns the whole resource as
                // one string; an empty resource gives "".
                Scanner scanner = new Scanner(getResources().openRawResource(R.raw.default_json)).useDelimiter("\\A");
                String defaultText = scanner.hasNext() ? scanner.next() : "";
                scanner.close();
                JSONObject defaultJson = new JSONObject(defaultText);


                scanner = new Scanner(getResources().openRawResource(R.raw.default_version_json)).useDelimiter("\\A");
                String versionText = scanner.hasNext() ? scanner.next() : "";
                scanner.close();
                JSONObject versionJson = new JSONObject(versionText);

                if (YoobApplication.versionsManagement.storeNewVersion(new Version(versionJson), defaultJson)) {
                    onUpdatedFinished();

                    return;
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            onError(new Exception("Failed to get games list from the preference"));

            return;
        }

        ParseGamesList parseGamesList;
        YoobApplication.parseGamesList = parseGamesList = new ParseGamesList(gamesList);

        try {
            parseGamesList.parseGames();

            GamesList gamesFoundList;
            // Online, the online games list is used; offline, the local one.
            if (YoobApplication.isOnline()) {
                gamesFoundList = YoobApplication.gamesManager.getOnlineGamesList();
            } else {
                gamesFoundList = YoobApplication.gamesManager.getLocalGamesList();
            }

            YoobApplication.buildGamesGrid(this, new SoftReference<>(gamesFoundList));

            // If neither an ad nor the timeout has come yet, whichever comes later calls onFinish.
            synchronized (this) {
                isParsingDone = true;

                if (isAdLoaded || isTimeoutPassed) {
                    onFinish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            onError(e);
        }
    }

    /**
     * synchronized with isFinishedCalled ensures a single transition even when the ad, timeout and
     * parsing paths race.
     */
    private synchronized void onFinish() {
        if (isFinishedCalled) {
            return;
        }

        isFinishedCalled = true;

        Tracker.event(Tracker.LOADER_CATEGORY, Tracker.SUCCESSFULLY_LOAD_ACTION, "");

        try {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Detaches this activity's ad callback and turns off automatic ad display
                    // before leaving.
                    YoobApplication.adsManagement.setAdsManagementCallbacks(null);
                    YoobApplication.adsManagement.setAutoShowAds(false);

                    Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);

                    try {
                        // Forwards launch extras such as REQUESTED_GAME_EXTRA; a failure while
                        // copying them is caught and MainActivity still starts.
                        mainIntent.putExtras(getIntent().getExtras());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    SplashScreen.this.startActivity(mainIntent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

            onError(e);
        } finally {
            // The splash finishes in every case, including when posting the start fails.
            finish();
        }
    }

    /**
     * A failed version check is logged, then parsing goes ahead with the stored or bundled list.
     */
    @Override
    public void onVersionError(Exception exception) {
        if (exception != null) {
            Tracker.event(Tracker.SPLASH_CATEGORY, Tracker.ERROR_ACTION, "onVersionError " + exception.getMessage());
        } else {
            Tracker.event(Tracker.SPLASH_CATEGORY, Tracker.ERROR_ACTION, "onVersionError");
        }

        parseGamesList();
    }

    @Override
    public void onUpdateFailed(Exception exception) {
        if (exception != null) {
            Tracker.event(Tracker.SPLASH_CATEGORY, Tracker.ERROR_ACTION, "onUpdateFailed " + exception.getMessage());
        } else {
            Tracker.event(Tracker.SPLASH_CATEGORY, Tracker.ERROR_ACTION, "onUpdateFailed");
        }

        parseGamesList();
    }

    /**
     * Logs the error to the tracker, Facebook events and Timber, shows a toast on the UI thread
     * that depends on connectivity, then finishes without starting MainActivity.
     */
    private void onError(Exception e) {
        if (e != null) {
            Tracker.event(Tracker.SPLASH_CATEGORY, Tracker.ERROR_ACTION, "onUpdateFailed " + e.getMessage());
        } else {
            Tracker.event(Tracker.SPLASH_CATEGORY, Tracker.ERROR_ACTION, "onError");
        }

        Tracker.logFacebookEvent(Tracker.FACEBOOK_EVENT_ERROR, Tracker.FACEBOOK_EVENT_PARAM_ERROR, e == null ? "Undefined" : e.getMessage());

        Timber.tag(TAG).e("onError: " + (e == null ? "" : e.getMessage()));

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (YoobApplication.isOnline()) {
                    Toast.makeText(YoobApplication.getContext(), getString(R.string.error_try_again), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(YoobApplication.getContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            }
        });

        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

    }
}
