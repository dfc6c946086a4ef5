package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

import stubs.ads.StubAds;

/** Stand-in for the IronSource mediation SDK (not served): called members only, see stubs.ads.StubAds. */
public class IronSource {
    private static Activity activity;
    private static String appKey;
    private static InterstitialListener listener;
    private static boolean ready;

    /**
     * Consent is dropped here; the real SDK passes it on.
     */
    public static void setConsent(boolean consent) {
    }

    public static void init(Activity initActivity, String key) {
        activity = initActivity;
        appKey = key;
    }

    public static void setInterstitialListener(InterstitialListener interstitialListener) {
        listener = interstitialListener;
    }

    public static void loadInterstitial() {
        InterstitialListener current = listener;
        StubAds.load("ironsource", appKey, () -> {
            ready = true;
            current.onInterstitialAdReady();
        }, () -> current.onInterstitialAdLoadFailed(new IronSourceError()));
    }

    public static boolean isInterstitialReady() {
        return ready;
    }

    public static void showInterstitial() {
        ready = false;
        InterstitialListener current = listener;
        StubAds.show(activity, "ironsource", () -> {
            current.onInterstitialAdOpened();
            current.onInterstitialAdShowSucceeded();
        }, current::onInterstitialAdClosed);
    }

    /**
     * These lifecycle calls do nothing here, unlike the real SDK.
     */
    public static void onResume(Activity resumed) {
    }

    public static void onPause(Activity paused) {
    }
}
