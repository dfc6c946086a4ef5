/*
 * Shows the games grid that SplashScreen builds and keeps in YoobApplication's static fields, and
 * starts games from it. onCreate finishes at once when no grid exists, relaunching SplashScreen if
 * the system had saved this activity's state. Otherwise it attaches the shared grid view, creates
 * the history list and billing helper, and registers itself as YoobApplication's static game-click
 * and network listener. Game requests from clicks, launch-intent extras and permission results
 * pass an offline check and then start the intent GamesManager.getGameIntent returns. Network
 * changes arrive through onNetworkStateChanged, and onDestroy undoes the receiver, lifecycle and
 * billing setup.
 */
package com.soltavik.games.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.firebase.iid.FirebaseInstanceId;
import com.soltavik.games.R;
import com.soltavik.games.YoobApplication;
import com.soltavik.games.libraries.analytics.Tracker;
import com.soltavik.games.libraries.games.GamesManager;
import com.soltavik.games.libraries.games.object.Game;
import com.soltavik.games.libraries.inAppBilling.InAppBillingHelper;
import com.soltavik.games.libraries.job.JobCenter;
import com.soltavik.games.libraries.rateus.RateUsManagement;
import com.soltavik.games.libraries.ui.UIConfig;
import com.soltavik.games.libraries.ui.animation.LogoAnimationManager;
import com.soltavik.games.libraries.ui.animation.ShimmerAnimationManager;
import com.soltavik.games.libraries.ui.dialog.ConfirmDialog;
import com.soltavik.games.libraries.ui.dialog.PremiumDialog;
import com.soltavik.games.libraries.ui.gamesHistory.GamesHistoryUIManager;
import com.soltavik.games.libraries.ui.grid.listener.OnGameClickListener;
import com.soltavik.games.libraries.userDetails.utils.GeneralUtil;
import com.soltavik.games.listener.DialogListener;
import com.soltavik.games.listener.NetworkStateListener;
import com.soltavik.games.receiver.NetworkStateReceiver;

import java.lang.ref.SoftReference;

import tap.lib.rateus.dialog.RateUsDialog;

import timber.log.Timber;

public class MainActivity extends FragmentActivity implements OnGameClickListener, NetworkStateListener, PremiumDialog.PremiumDialogCallbacks {
    /**
     * Written in onSaveInstanceState, so finding it in the restore bundle means the system is
     * recreating this activity rather than a fresh launch.
     */
    private static final String SAVED_INSTANCE_STATE_CALLED_KEY = "SAVED_INSTANCE_STATE_CALLED_KEY";

    /**
     * Intent extra holding a game slug; parseExtras opens that game, and SplashScreen copies its
     * own launch extras into the intent that starts this activity.
     */
    public static final String REQUESTED_GAME_EXTRA = "requested_game";

    private static final String TAG = "Yoob_MainActivity";

    /**
     * Static, so one receiver instance is shared by every MainActivity instance; registered in
     * receivers() and unregistered in onDestroy.
     */
    private static NetworkStateReceiver networkReceiver = new NetworkStateReceiver();

    /**
     * Slug that onRequestPermissionsResult opens after a permission request; openGame resets it to
     * null.
     */
    private static String waitingForGameClick = null;
    public static final int PERMISSION_TASK_CODE = 154;

    private View ivPremiumButton;
    private ScrollView gridContainer;

    private ExpandableRelativeLayout erlOfflineMode;
    private LogoAnimationManager logoAnimationManager;
    private ShimmerAnimationManager shimmerAnimationManager;

    public static final int IN_APP_PURCHASE_POP_UP_EACH_SESSIONS = 2;
    /**
     * The rate-us arrow appears when the session counter is a multiple of this value: with 3, on
     * sessions 3, 6, 9 and so on.
     */
    public static final int RATE_US_EACH_SESSIONS = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setWebContentsDebuggingEnabled exists only from API 19, and is turned on only for
        // debuggable builds.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // Paired with the unregister call in onDestroy.
        getApplication().registerActivityLifecycleCallbacks(((YoobApplication) getApplication()));

        // The grid is built by SplashScreen; without it nothing below can run. The activity
        // restarts SplashScreen only when it was recreated from saved state, and in both cases
        // finishes and returns before touching the grid.
        if (YoobApplication.gamesGrid == null || YoobApplication.gamesGrid.getLayout() == null) {
            if (savedInstanceState != null && savedInstanceState.getBoolean(SAVED_INSTANCE_STATE_CALLED_KEY, false))
                startActivity(new Intent(this, SplashScreen.class));

            finish();

            return;
        }

        // Static hooks through which the grid's click handling and the network listener call back
        // into this instance; a newer MainActivity overwrites them.
        YoobApplication.onGameClickListener = this;
        YoobApplication.networkStateListener = this;

        setContentView(R.layout.activity_main);

        ivPremiumButton = findViewById(R.id.iv_premium_button);
        ivPremiumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This activity is the dialog's callbacks object, so an upgrade tap reaches
                // onUpgradeClicked.
                new PremiumDialog(MainActivity.this, MainActivity.this).show();
            }
        });

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivPremiumButton.getLayoutParams();
        // Mirrors the grid container's left padding set below, so the button lines up with the
        // grid edge.
        layoutParams.rightMargin = UIConfig.getInstance().getGridLeftMargin();
        ivPremiumButton.setLayoutParams(layoutParams);

        // Stored statically and refreshed on every onResume.
        YoobApplication.gamesHistoryUIManager =
                new GamesHistoryUIManager(this, findViewById(R.id.games_history_rv), findViewById(R.id.rl_stars), this);
        YoobApplication.gamesHistoryUIManager.init();

        // The callbacks are empty; the helper is used later by onActivityResult and
        // onUpgradeClicked and released in onDestroy, and init() must follow construction.
        YoobApplication.inAppBillingHelper =
                new InAppBillingHelper(new InAppBillingHelper.InAppBillingCallbacks() {
            @Override
            public void onInAppBillingError(int errorCode) {
            }

            @Override
            public void onUserIsPremium() {
            }

            @Override
            public void onUserIsNotPremium() {
            }
        }, this);

        YoobApplication.inAppBillingHelper.init();

        ivPremiumButton.setVisibility(View.GONE);

        gridContainer = findViewById(R.id.grid_container);
        gridContainer.setPadding(UIConfig.getInstance().getGridLeftMargin(), 0, 0, 0);
        erlOfflineMode = findViewById(R.id.erlOfflineMode);
        // The offline banner starts collapsed; after 1.5 s it is expanded if
        // YoobApplication.isOnline() reports no connection.
        erlOfflineMode.collapse();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!YoobApplication.isOnline()) {
                    erlOfflineMode.expand();
                } else {
                    erlOfflineMode.collapse();
                }
            }
        }, 1500);


        // The grid layout is one View kept in the application across activity instances, and a
        // View can have only one parent, so it is detached from any earlier container first;
        // otherwise addView would throw IllegalStateException.
        gridContainer.removeAllViews();

        try {
            if(YoobApplication.gamesGrid.getLayout().getParent() != null) {
                ((ViewGroup) YoobApplication.gamesGrid.getLayout().getParent()).removeView(YoobApplication.gamesGrid.getLayout());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            gridContainer.addView(YoobApplication.gamesGrid.getLayout());

            YoobApplication.gridContainer = gridContainer;
        } catch (Exception e) {
            e.printStackTrace();
        }

        receivers();
        internalNotification();
        preference();

        // Any exception while opening a requested game is caught so onCreate still completes.
        try {
            parseExtras();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Passes the Firebase instance token to the Facebook app-events SDK as the push
        // registration id.
        AppEventsLogger.setPushNotificationsRegistrationId(FirebaseInstanceId.getInstance().getToken());

        RateUsManagement.showRateUs(this, true, false, false);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putBoolean(SAVED_INSTANCE_STATE_CALLED_KEY, true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        ((YoobApplication) getApplication()).setMainActivityInstance(this);

        GeneralUtil.callGC();
        Tracker.screen(getClass().getName());

        if (YoobApplication.gamesHistoryUIManager != null)
            YoobApplication.gamesHistoryUIManager.refreshList();

        // The logo image is reset on each resume, and both animation managers are created once per
        // instance, restarted here and stopped in onPause.
        ImageView logo = findViewById(R.id.logo);
        logo.setImageResource(R.drawable.logo_girls_text);

        if (logoAnimationManager == null)
            logoAnimationManager = new LogoAnimationManager(logo);

        logoAnimationManager.startAnimation();

        if (shimmerAnimationManager == null) {
            shimmerAnimationManager = new ShimmerAnimationManager();
        }

        shimmerAnimationManager.startAnimation();

    }

    @Override
    protected void onPause() {
        super.onPause();

        if (logoAnimationManager != null)
            logoAnimationManager.stopAnimations();

        if (shimmerAnimationManager != null) {
            shimmerAnimationManager.stopAnimation();
        }
    }

    /**
     * Counts sessions as onCreate calls: the stored counter is read (0 if absent), incremented and
     * written back. Stored 2 becomes 3, and 3 % 3 == 0 shows the arrow when the rate dialog is
     * enabled; stored 3 becomes 4 and shows nothing.
     */
    private void preference() {
        YoobApplication.getPreference();
        int timesSinceRateDialogWasntShown = YoobApplication.preference.getInt(YoobApplication.SESSIONS_COUNTER_PREF_KEY, 0);

        ++timesSinceRateDialogWasntShown;

        if (RateUsDialog.getEnabled(this) && timesSinceRateDialogWasntShown % RATE_US_EACH_SESSIONS == 0) {
            showRateUsArrowAnimation();
        }

        YoobApplication.preference.putInt(YoobApplication.SESSIONS_COUNTER_PREF_KEY, timesSinceRateDialogWasntShown);

        YoobApplication.preference.commit();
    }

    private void showRateUsArrowAnimation() {
        View rateUsLayout = findViewById(R.id.rate_us_layout);

        // Absolute pixel offsets: the arrow moves from x=-2 to x=15 in 100 ms, and REVERSE with
        // INFINITE repeats sends it back and forth without end.
        TranslateAnimation rateUsAnimation = new TranslateAnimation(-2, 15, 0, 0);
        rateUsAnimation.setRepeatMode(Animation.REVERSE);
        rateUsAnimation.setDuration(100);
        rateUsAnimation.setRepeatCount(Animation.INFINITE); // Repeat animation infinitely
        rateUsAnimation.setFillAfter(true);
        rateUsAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

        // Tapping the layout opens rate-us with the last flag true, unlike the call at the end of
        // onCreate.
        rateUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RateUsManagement.showRateUs(MainActivity.this, true, false, true);
            }
        });
        rateUsLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.arrow_image).startAnimation(rateUsAnimation);
    }

    @Override
    public void onBackPressed() {
        // Back does not leave at once: only the confirm dialog's positive button calls the
        // inherited onBackPressed, which finishes the activity; the other handlers do nothing.
        DialogListener dialogListener = new DialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                MainActivity.super.onBackPressed();
            }

            @Override
            public void onNegativeButtonClicked() {
            }

            @Override
            public void onTitleClicked() {}
        };

        ConfirmDialog.gameDialog(dialogListener, this, null, getString(R.string.exit),
                getString(R.string.are_you_sure),
                getString(R.string.ok),
                getString(R.string.cancel));
    }

    /**
     * Listens for connectivity broadcasts on the shared static receiver until onDestroy.
     */
    private void receivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);
    }

    /**
     * FIRST_TIME_NEW_SCHEDULER defaults to true, so notifications are scheduled on the first run
     * only; the flag is then stored as false and later launches skip it.
     */
    private void internalNotification() {
        boolean isFirstTime = YoobApplication.preference.getBoolean(YoobApplication.FIRST_TIME_NEW_SCHEDULER, true);

        if (isFirstTime) {
            JobCenter.scheduleNotification();
            YoobApplication.preference.putBoolean(YoobApplication.FIRST_TIME_NEW_SCHEDULER, false);
            YoobApplication.preference.commit();
        }
    }

    private void parseExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // game requested through the launch intent
        String slug = intent.getStringExtra(REQUESTED_GAME_EXTRA);

        // TextUtils.isEmpty covers both a missing extra (null) and an empty one. A slug that
        // matches no game reaches onGameClick as null or as an empty reference and is ignored
        // there.
        if (!TextUtils.isEmpty(slug)) {
            Tracker.event(Tracker.NOTIFICATIONS_CATEGORY, Tracker.NOTIFICATION_OPEN_ACTION, slug);

            onGameClick(YoobApplication.gamesManager.getBySlug(slug));
        }
    }

    @Override
    public void onNetworkStateChanged(final boolean isOnline) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (YoobApplication.isOnline == isOnline) {
                    YoobApplication.refreshGrid();
                    if (!isOnline) {
                        Toast.makeText(MainActivity.this, R.string.no_internet_connection, Toast.LENGTH_LONG).show();
                    }
                    // Expands or collapses only when the banner is in the opposite state.
                    if (!isOnline && !erlOfflineMode.isExpanded()) {
                        erlOfflineMode.expand();
                    } else if (isOnline && erlOfflineMode.isExpanded()) {
                        erlOfflineMode.collapse();
                    }
                }
            }
        }, 1500);
    }

    @Override
    public void onGameClick(final SoftReference<Game> currentGame) {
        // A soft reference can be cleared by the garbage collector, so an emptied reference is
        // ignored just like a null one.
        if (currentGame == null || currentGame.get() == null) {
            return;
        }

        Timber.tag(TAG).i("OnGameClicked: " +currentGame.get().getTitle());

        GeneralUtil.callGC();
        // stopping game if playing
        if (YoobApplication.gameActivityListener != null) {
            // Loading a blank page into the running game's view stops it before another game
            // starts.
            YoobApplication.gameActivityListener.loadUrl("about:blank");
        }

        // Google AdWords Conversion
        AdWordsConversionReporter.reportWithConversionId(this.getApplicationContext(), "YOUR_CONVERSION_ID", "YOUR_CONVERSION_LABEL", "0.01", true);

        // Offline, only games that report offline availability open; the others log an error event
        // and show a toast.
        if (!YoobApplication.isOnline && !currentGame.get().isGameAvailableOffline(false)) {
            Tracker.event(Tracker.ERROR_CATEGORY, Tracker.CLICK_ACTION, Tracker.NO_CONNECTION_LABEL);
            Toast.makeText(getBaseContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            return;
        }

        // The chosen game is stored statically before the game activity starts.
        YoobApplication.currentGame = currentGame;
        startActivity(GamesManager.getGameIntent(getBaseContext(), currentGame));
    }

    /**
     * Like onGameClick, but clears the pending slug, looks the game up by slug when the reference
     * is empty, and also logs a UI click event with the game's slug.
     */
    private void openGame(SoftReference<Game> currentGame, String slug) {
        waitingForGameClick = null;

        // stopping game if playing
        if (YoobApplication.gameActivityListener != null)
            YoobApplication.gameActivityListener.loadUrl("about:blank");

        // Google AdWords Conversion
        AdWordsConversionReporter.reportWithConversionId(this.getApplicationContext(), "YOUR_CONVERSION_ID", "YOUR_CONVERSION_LABEL", "0.01", true);

        if (currentGame == null || currentGame.get() == null)
            // fall back to looking the game up by its slug
            currentGame = YoobApplication.gamesManager.getBySlug(slug);

        if (!YoobApplication.isOnline && !currentGame.get().isGameAvailableOffline(false)) {
            Tracker.event(Tracker.ERROR_CATEGORY, Tracker.CLICK_ACTION, Tracker.NO_CONNECTION_LABEL);
            Toast.makeText(getBaseContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            return;
        }

        String gameSlug = currentGame.get().getSlug();
        Tracker.event(Tracker.UI_CATEGORY, Tracker.CLICK_ACTION, gameSlug);

        YoobApplication.currentGame = currentGame;
        startActivity(GamesManager.getGameIntent(getBaseContext(), currentGame));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Opens the pending game whatever grantResults holds; the slug goes to Crashlytics as
            // a string ("null" when unset). Other request codes are ignored.
            case PERMISSION_TASK_CODE:
                Crashlytics.setString("waitingForGameClick", "" +waitingForGameClick);
                openGame(YoobApplication.gamesManager.getBySlug(waitingForGameClick), waitingForGameClick);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (YoobApplication.inAppBillingHelper != null) {
            if (YoobApplication.inAppBillingHelper.handleOnActivityResult(requestCode, resultCode, data)) {
                // consumed and handled in handleOnActivityResult
                return;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Billing is released only if the helper was created, since onCreate may have returned
        // before that.
        getApplication().unregisterActivityLifecycleCallbacks(((YoobApplication) getApplication()));

        if (YoobApplication.inAppBillingHelper != null)
            YoobApplication.inAppBillingHelper.release();

        // unregisterReceiver throws when the receiver is not registered, for example when onCreate
        // finished early.
        try {
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgradeClicked() {
        // A purchase starts only when in-app purchases are available and the user is not already
        // premium.
        if (YoobApplication.inAppBillingHelper.areInAppPurchasesAvailable()) {
            if (!YoobApplication.inAppBillingHelper.isPremium()) {
                YoobApplication.inAppBillingHelper.purchasePremium();
            }
        }
    }
}
