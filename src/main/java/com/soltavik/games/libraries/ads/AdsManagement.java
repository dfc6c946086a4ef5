/*
 * Wraps the RenneTec ad SDK to load and show ads and the consent dialog, skipping ads for premium
 * users. init must run first: it initializes the SDK and registers this object as its listener, so
 * the ad callbacks below arrive here. Before each display, show checks the loader screen, premium
 * status, the gap since the last closed ad and SDK readiness. A stored close callback fires either
 * at once when showing is refused or later from onAdClosed. AdsStorage persists when consent was
 * last shown.
 */
package com.soltavik.games.libraries.ads;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.rennetec.AdListener;
import com.rennetec.RenneTec;
import com.crashlytics.android.Crashlytics;
import com.soltavik.games.YoobApplication;
import com.soltavik.games.libraries.inAppBilling.InAppBillingHelper;

import timber.log.Timber;

public class AdsManagement implements AdListener {

    private static final String TAG = "AdsManagement";
    /**
     * In milliseconds, measured from when the previous ad was closed, since lastAdShow is only set
     * in onAdClosed.
     */
    private static final int MIN_TIME_BETWEEN_ADS = 25_000;
    private static final String RENNETEC_API_TOKEN = "RENNETEC_API_TOKEN";
    /**
     * Minimum time since the consent was last shown before it can be shown again
     */
    private static final long THREE_DAYS = 3 * 24 * 60 * 60 * 1000;
    private final AdsStorage adsStorage;
    /**
     * Stays zero until this instance's first ad is closed; needShowConsent treats zero as no ad
     * seen yet.
     */
    private long lastAdShow = 0;
    private boolean aboutToShowAd = false;
    private boolean autoShowAds = false;
    private AdsClosedCallbacks closeCallback;
    private AdsManagementCallbacks adsManagementCallbacks;
    private boolean consentShown = false;
    public boolean adOpened = false;

    public AdsManagement(Context context) {
        adsStorage = new AdsStorage(context);
    }

    /**
     * Call this method to initialize the ads requests.
     *
     * @param activity The activity the requests originate from.
     */
    public void init(Activity activity, AdsManagementCallbacks adCallback) {
        // third argument is the publisher id
        RenneTec.initialize(activity, RENNETEC_API_TOKEN, 0, () -> YoobApplication.inAppBillingHelper.purchasePremium(), InAppBillingHelper::isPremiumStatic);
        RenneTec.setAdListener(this);
        adsManagementCallbacks = adCallback;
    }

    /**
     * Call this method to load an ad from the ad server.
     */
    public synchronized void load() {
        // Premium users get an immediate onAdLoaded without any SDK request.
        if (InAppBillingHelper.isPremiumStatic()) {
            if (adsManagementCallbacks != null) {
                adsManagementCallbacks.onAdLoaded();
            }
            return;
        }
        RenneTec.load();
    }

    /**
     * Call this method to show last ad loaded if the ready.
     *
     * @return True if the ad was shown to the user.
     */
    public synchronized boolean show(AdsClosedCallbacks callback, boolean showForMissionWin) {
        // Stored before the checks, so notifyCallback can run it whether the ad is refused now or
        // closed later.
        this.closeCallback = callback;
        Timber.tag(TAG).w("Show with callback");
        return show(showForMissionWin);
    }

    public synchronized boolean show(boolean showForMissionWin) {
        // Returns without notifyCallback, so a stored close callback stays pending until a later
        // refusal or close.
        if (!showForMissionWin && YoobApplication.loaderActivityIsShown) {
            Timber.tag(TAG).v("Wanted to show ad - loader Activity Is Shown");
            return false;
        }

        if (InAppBillingHelper.isPremiumStatic()) {
            notifyCallback();
            return false;
        }

        // Example: an ad closed at t=100,000 blocks shows until after t=125,000. While lastAdShow
        // is still 0, the difference is the whole clock value and the check passes.
        if (System.currentTimeMillis() - lastAdShow <= MIN_TIME_BETWEEN_ADS) {
            Timber.tag(TAG).d("Ads timeout not reached -  last ad shown " + (System.currentTimeMillis() - lastAdShow) + "ms ago");
            notifyCallback();
            return false;
        } else if (!RenneTec.isLoaded()) {
            Timber.tag(TAG).d("Ads is not ready");
            notifyCallback();
            return false;
        }

        aboutToShowAd = true;
        Timber.tag(TAG).v("Showing ad");
        // On success the close callback is not run here; onAdClosed runs it once the ad is
        // dismissed.
        return RenneTec.showLoadedAd();
    }

    public void resetAboutToShowAd() {
        aboutToShowAd = false;
    }

    public boolean isAboutToShowAd() {
        return aboutToShowAd;
    }

    @Override
    public void onAdLoaded() {
        Timber.tag(TAG).i("onAdLoaded");

        if (adsManagementCallbacks != null) {
            adsManagementCallbacks.onAdLoaded();
        }
    }

    @Override
    public void onAdFailed() {
        Timber.tag(TAG).i("onAdFailed");

        if (adsManagementCallbacks != null) {
            // A failure is reported through the same onAdLoaded callback as a success, and then
            // another load is requested.
            adsManagementCallbacks.onAdLoaded();
        }

        RenneTec.load();
    }

    @Override
    public void onAdOpened() {
        adOpened = true;
    }

    @Override
    public void onAdClicked() {
        Timber.tag(TAG).i("onAdClicked");
    }

    @Override
    public void onAdClosed() {
        Timber.tag(TAG).i("onAdClosed");
        adOpened = false;
        notifyCallback();
        RenneTec.load();

        // Set after the close, which starts the MIN_TIME_BETWEEN_ADS wait.
        lastAdShow = System.currentTimeMillis();
    }

    private void notifyCallback() {
        Timber.tag(TAG).i("closeCallback %s", closeCallback);

        if (closeCallback != null) {
            closeCallback.onAdClosed();
            // Cleared after running, so each callback fires at most once.
            closeCallback = null;
        }
    }

    public boolean needShowConsent() {
        if (InAppBillingHelper.isPremiumStatic()) {
            return false;
        }

        if (RenneTec.isEeaUser() && RenneTec.needShowConsent()) {
            // All three must hold: an ad already closed this session, no consent shown by this
            // instance, and more than THREE_DAYS since the stored time. When no time was stored,
            // the -1 default makes the gap exceed THREE_DAYS.
            return lastAdShow != 0
                    && !consentShown
                    && (System.currentTimeMillis() - adsStorage.getLastShown()) > THREE_DAYS;
        } else {
            return false;
        }
    }

    public void showConsentDialog(FragmentActivity activity, boolean storeShown, boolean forceShow) {
        consentShown = RenneTec.showConsent(activity, forceShow, () -> {
            RenneTec.needShowMopubConsent(true);
        });
        // The time is stored only when requested and when the SDK reports the dialog shown.
        if (storeShown && consentShown) {
            adsStorage.setLastShown(System.currentTimeMillis());
        }

        if (!consentShown) {
            Crashlytics.logException(new Throwable("Consent wasn't shown"));
        }
    }

    public interface AdsClosedCallbacks {
        void onAdClosed();
    }

    public boolean isAutoShowAds() {
        return autoShowAds;
    }

    public void setAutoShowAds(boolean autoShowAds) {
        this.autoShowAds = autoShowAds;
    }

    public interface AdsManagementCallbacks {
        void onAdLoaded();
    }

    public interface AfterAdAction {
        void doIt();
    }

    public void setAdsManagementCallbacks(AdsManagementCallbacks adsManagementCallbacks) {
        this.adsManagementCallbacks = adsManagementCallbacks;
    }

}
