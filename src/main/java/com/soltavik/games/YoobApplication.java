/*
 * Application subclass that acts as a process-wide registry: onCreate builds the shared helpers
 * (preferences, API client, version management, local server, ads, games and cache managers) and
 * stores them in static fields that other code reads directly. It also computes screen metrics for
 * an Activity, rebuilds the games grid from the online or local games list, and records when each
 * activity was created. The static context is set in onCreate, and the static helpers that use it
 * (isOnline, getGameResId, getPreference) need onCreate to have run first.
 */
package com.soltavik.games;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatDelegate;
import android.util.DisplayMetrics;
import android.widget.ScrollView;
import android.widget.Toast;

import com.rennetec.RennetecCrashlyticsUtils;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.soltavik.games.api.API;
import com.soltavik.games.api.GameDownload;
import com.soltavik.games.api.VersionsManagement;
import com.soltavik.games.libraries.ads.AdsManagement;
import com.soltavik.games.libraries.cache.CacheManagement;
import com.soltavik.games.libraries.games.GamesManager;
import com.soltavik.games.libraries.games.SortGames;
import com.soltavik.games.libraries.games.object.Game;
import com.soltavik.games.libraries.games.object.GamesList;
import com.soltavik.games.libraries.inAppBilling.InAppBillingHelper;
import com.soltavik.games.libraries.job.JobCenter;
import com.soltavik.games.libraries.os.Communication;
import com.soltavik.games.libraries.os.Preference;
import com.soltavik.games.libraries.os.Screen;
import com.soltavik.games.libraries.parse.ParseGamesList;
import com.soltavik.games.libraries.server.LocalServer;
import com.soltavik.games.libraries.ui.UIConfig;
import com.soltavik.games.libraries.ui.gamesHistory.GamesHistoryUIManager;
import com.soltavik.games.libraries.ui.grid.GamesGrid;
import com.soltavik.games.libraries.ui.grid.listener.OnGameClickListener;
import com.soltavik.games.libraries.web.listener.LoaderListener;
import com.soltavik.games.listener.GameActivityListener;
import com.soltavik.games.listener.NetworkStateListener;

import io.fabric.sdk.android.Fabric;

import java.lang.ref.SoftReference;
import java.util.HashMap;

import timber.log.Timber;

public class YoobApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {
	public static final String TAG = "YoobApplication";
	public static final String SESSIONS_COUNTER_PREF_KEY = "startup_counter";
	public static final String JOB_NOTIFICATION_DAY_COUNTER = "job_day_counter";
	public static final String FIRST_TIME_NEW_SCHEDULER = "first_time_scheduler";
	public static final String GAMES_LIST_KEY = "games_list";
	public static final String ALREADY_RATE_US_PREF_KEY = "already_rated";

	public static final String DEFAULT_JSON_VERSION_NAME = "d20217a125bcaccc6f216b638f14344a";

	private static String appPath;
	private static Tracker analyticsTracker;
	private static AppEventsLogger appEventsLogger;

	/**
	 * Starts as true and is overwritten in onCreate with the real network state; refreshGrid and
	 * onError call isOnline() afresh instead of reading this field.
	 */
	public static boolean isOnline = true;
	public static CacheManagement cacheManagement;
	public static GamesManager gamesManager;
	/**
	 * Held softly, so the garbage collector may clear the game under memory pressure; check it
	 * with hasCurrentGame rather than a plain null test.
	 */
	public static SoftReference<Game> currentGame;
	public static GamesGrid gamesGrid;
	public static LoaderListener loaderListener;
	private FragmentActivity mainActivityInstance;
	public static OnGameClickListener onGameClickListener;
	public static GameActivityListener gameActivityListener;
	public static GamesHistoryUIManager gamesHistoryUIManager;
	public static ParseGamesList parseGamesList;
	public static GameDownload gameDownload;
	public static API api;
	public static VersionsManagement versionsManagement;
	public static Preference preference;
	public static LocalServer localServer;
	public static AdsManagement adsManagement;

	public static NetworkStateListener networkStateListener;
	public static ScrollView gridContainer;
	public static InAppBillingHelper inAppBillingHelper;
	public static boolean loaderActivityIsShown;

	//Session
	private HashMap<Activity, Long> activitySessionDuration;

	/**
	 * This and the screen fields below are zero until updateDimensions is called with an Activity.
	 */
	public static int screenWidthPx;
	public static int screenHeightPx;

	public static int immersiveScreenWidthPx;
	public static int immersiveScreenHeightPx;

	public static double screenWidthInchSquared;
	public static double screenHeightInchSquared;
	public static double ppi;
	public static double ppiRatio;

	@Override
	public void onCreate() {
		super.onCreate();

		// Audience Network ads run in their own process, which also creates this Application;
		// returning early there skips the rest of the setup in that process.
		AudienceNetworkAds.initialize(this);
		if (AudienceNetworkAds.isInAdsProcess(this)) {
			return;
		}
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

		Fabric.with(this, new Crashlytics());

		JobCenter.initialize(this);

		// Assigned before the calls below, because isOnline(), Preference and the static getters
		// all read this context.
		context = getApplicationContext();
		preference = new Preference(context);
		appPath = getFilesDir().getAbsoluteFile().toString();

		api = new API(context);
		versionsManagement = new VersionsManagement(preference, api);

		//Init server
		if (localServer != null) {
			localServer.stop();
			localServer = null;
		}
		try {
			// Math.random() is in [0, 1), so multiplying by 1501 and truncating gives 0..1500 and
			// the port falls in 6000..7500; for example 0.5 gives 750 and port 6750. If
			// construction throws, the error is logged and localServer stays null.
			localServer = new LocalServer(context, 6000 + (int) (Math.random() * 1501));
		} catch (Exception e) {
			Timber.e(e);
			Crashlytics.logException(e);
		}

		isOnline = isOnline();

		RennetecCrashlyticsUtils.initialize(Crashlytics.getInstance());
		adsManagement = new AdsManagement(this);
		gamesManager = new GamesManager();
		cacheManagement = new CacheManagement();
		activitySessionDuration = new HashMap<Activity, Long>();

		FacebookSdk.sdkInitialize(this);
		AppEventsLogger.activateApp(this);
		appEventsLogger = AppEventsLogger.newLogger(this);
		FirebaseApp.initializeApp(this);
	}

	/**
	 * Created lazily under the class lock, so concurrent first callers share a single tracker,
	 * with automatic activity tracking switched on once.
	 */
	synchronized public static Tracker getDefaultTracker() {
		if (analyticsTracker == null) {
			analyticsTracker = GoogleAnalytics.getInstance(getContext()).newTracker(R.xml.app_tracker);
			analyticsTracker.enableAutoActivityTracking(true);
		}

		return analyticsTracker;
	}

	/**
	 * Returns null until onCreate has set the logger, and in the ads process, where onCreate
	 * returns early.
	 */
	synchronized public static AppEventsLogger getFacebookLogger() {
		return appEventsLogger;
	}

	/**
	 * With 1080x1920 px at 480 dpi on both axes: 2.25 in squared is 5.0625 and 4 in squared is 16,
	 * giving a diagonal of about 4.59 in; ppi is sqrt(1080² + 1920²) ≈ 2203 / 4.59 ≈ 480, and
	 * ppiRatio is 1080 / 480 = 2.25 (the width in inches).
	 */
	public static void updateDimensions(final Activity activity) {
		screenWidthPx = Screen.width(activity);
		screenHeightPx = Screen.height(activity);

		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// getRealSize exists only from API 17 and includes the system bar areas; older devices
		// fall back to the usable size.
		if (Build.VERSION.SDK_INT >= 17) {
			final Point realSize = new Point();
			activity.getWindowManager().getDefaultDisplay().getRealSize(realSize);

			immersiveScreenWidthPx = realSize.x;
			immersiveScreenHeightPx = realSize.y;
		} else {
			immersiveScreenWidthPx = screenWidthPx;
			immersiveScreenHeightPx = screenHeightPx;
		}

		screenWidthInchSquared = Math.pow(dm.widthPixels / dm.xdpi, 2);
		screenHeightInchSquared = Math.pow(dm.heightPixels / dm.ydpi, 2);

		double screenSizeInches = Math.sqrt(screenWidthInchSquared + screenHeightInchSquared);
		ppi = Math.sqrt((Math.pow(screenHeightPx, 2) + Math.pow(screenWidthPx, 2))) / screenSizeInches;
		ppiRatio = screenWidthPx / ppi;
	}

	public static boolean isOnline() {
		return Communication.isNetworkAvailable(context);
	}

	public void setMainActivityInstance(FragmentActivity activityInstance) {
		this.mainActivityInstance = activityInstance;
	}


	public static int getGameResId(String gameName) {
		try {
			// Resource names cannot contain hyphens, so "-" becomes "_"; getIdentifier returns 0
			// when no raw resource matches, and any exception, such as a null name, also yields 0.
			gameName = gameName.replace("-", "_");
			return context.getResources().getIdentifier(gameName, "raw", context.getPackageName());
		} catch (Exception ex) {
			ex.printStackTrace();
			return 0;
		}
	}

	public FragmentActivity getMainActivityInstance() {
		return mainActivityInstance;
	}

	public static String getAppPath() {
		return appPath;
	}

	/**
	 * The soft reference itself may be null, or its game may already have been cleared.
	 */
	public static boolean hasCurrentGame() {
		return (currentGame != null && currentGame.get() != null);
	}

	/**
	 * A cleared list, or a sort that yields fewer than one row, goes to onError, which reports the
	 * problem and finishes the activity. Otherwise a grid is built from the sorted rows, and if
	 * buildLayout throws, gamesGrid is reset to null.
	 */
	public static void buildGamesGrid(final Activity activity, SoftReference<GamesList> gamesList) {
		if (gamesList.get() == null) {
			onError(activity, new Exception("gamesList is empty"));
			return;
		}

		int columnsCount = UIConfig.getInstance().getColumnsInRow();
		SortGames sortGames = new SortGames(gamesList.get(), columnsCount, 2, true);

		if (sortGames.sort() < 1) {
			onError(activity, new Exception("No rows"));
			return;
		}

		gamesGrid = new GamesGrid(activity, new SoftReference<>(sortGames.rowsList), columnsCount);

		try {
			gamesGrid.buildLayout();
		} catch (Exception e) {
			e.printStackTrace();
			gamesGrid = null;
			onError(activity, e);
		} finally {
			// Clears the caller's soft reference once building has been attempted, whether or not
			// it succeeded.
			gamesList.clear();
		}
	}

	/**
	 * Does nothing until a grid container has been set; it rebuilds the grid only on the activity
	 * of an existing grid.
	 */
	public static void refreshGrid() {
		if (gridContainer == null) {
			return;
		}

		if (gamesManager != null) {
			gamesManager.updateLocalVersions();
		}

		if (gamesHistoryUIManager != null) {
			gamesHistoryUIManager.refreshList();
		}

		// Uses the online list when the network is available and the local list otherwise.
		final GamesList gamesList = isOnline() ?
				gamesManager.getOnlineGamesList() : gamesManager.getLocalGamesList();


		if (gamesGrid != null && gamesGrid.activity != null) {
			buildGamesGrid(gamesGrid.activity, new SoftReference<>(gamesList));
		}

		// gamesGrid is checked again because buildGamesGrid sets it to null when layout building
		// fails.
		if (gridContainer != null && gamesGrid != null && gamesGrid.getLayout() != null) {
			gridContainer.removeAllViews();
			gridContainer.addView(gamesGrid.getLayout());
		}
	}

	/**
	 * Logs an analytics event and a Timber error, posts a toast chosen by network state to the UI
	 * thread, and finishes the activity straight away from the calling thread.
	 */
	private static void onError(final Activity activity, final Exception exception) {
		if (exception != null) {
			com.soltavik.games.libraries.analytics.Tracker.event(com.soltavik.games.libraries.analytics.Tracker.SPLASH_CATEGORY, com.soltavik.games.libraries.analytics.Tracker.ERROR_ACTION, "onUpdateFailed " + exception.getMessage());
		} else {
			com.soltavik.games.libraries.analytics.Tracker.event(com.soltavik.games.libraries.analytics.Tracker.SPLASH_CATEGORY, com.soltavik.games.libraries.analytics.Tracker.ERROR_ACTION, "onError");
		}

		Timber.tag(TAG).e("onError: " + (exception == null ? "" : exception.getMessage()));

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isOnline()) {
					Toast.makeText(getContext(), activity.getString(R.string.error_try_again), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getContext(), activity.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
				}
			}
		});

		activity.finish();
	}

	private static Context context;

	/**
	 * Null until onCreate has run.
	 */
	public static Context getContext() {
		return context;
	}

	/**
	 * Creates the preference helper lazily in case it is requested before onCreate has assigned
	 * it.
	 */
	public static Preference getPreference() {
		if (preference == null) {
			preference = new Preference(context);
		}

		return preference;
	}

	// Session
	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		// Maps each activity instance to its creation time in milliseconds.
		activitySessionDuration.put(activity, System.currentTimeMillis());
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		// Removes the entry so that destroyed activities are not kept in the map.
		activitySessionDuration.remove(activity);
	}
}
