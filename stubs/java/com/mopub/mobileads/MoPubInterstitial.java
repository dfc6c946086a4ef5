package com.mopub.mobileads;

import android.app.Activity;

import stubs.ads.StubAds;

/** Stand-in for the MoPub SDK (not served): called members only, see stubs.ads.StubAds. */
public class MoPubInterstitial {
    private final Activity activity;
    private final String adUnitId;
    private InterstitialAdListener listener;
    private boolean ready;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener adListener) {
        listener = adListener;
    }

    public void load() {
        InterstitialAdListener current = listener;
        StubAds.load("mopub", adUnitId, () -> {
            ready = true;
            current.onInterstitialLoaded(this);
        }, () -> current.onInterstitialFailed(this, MoPubErrorCode.NO_FILL));
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * This returns true and opens the screen even when no ad is ready; the real SDK returns false
     * then. Load failures are always NO_FILL.
     */
    public boolean show() {
        ready = false;
        InterstitialAdListener current = listener;
        StubAds.show(activity, "mopub", () -> current.onInterstitialShown(this), () -> current.onInterstitialDismissed(this));
        return true;
    }

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }
}
