package com.chartboost.sdk;

import android.app.Activity;
import android.content.Context;

import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

import stubs.ads.StubAds;

/** Stand-in for the Chartboost SDK (not served): called members only, see stubs.ads.StubAds. */
public class Chartboost {
    public enum CBPIDataUseConsent {
        YES_BEHAVIORAL, NO_BEHAVIORAL
    }

    private static ChartboostDelegate delegate;
    private static Activity activity;
    private static final Set<String> cached = new HashSet<>();

    /**
     * Consent is dropped in this stub, whereas the real SDK records it for its ad requests.
     */
    public static void setPIDataUseConsent(Context context, CBPIDataUseConsent consent) {
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    public static void onCreate(Activity createdActivity) {
        activity = createdActivity;
    }

    public static void onStart(Activity startedActivity) {
        activity = startedActivity;
    }

    /** The location is the only id it is given, so it decides the fill. */
    public static void cacheInterstitial(String location) {
        // No ad network is contacted here. Fill depends only on the location string, which StubAds
        // checks.
        StubAds.load("chartboost", location, () -> {
            cached.add(location);
            delegate.didCacheInterstitial(location);
        }, () -> delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND));
    }

    public static boolean hasInterstitial(String location) {
        return cached.contains(location);
    }

    public static void showInterstitial(String location) {
        if (!cached.remove(location)) return;
        StubAds.show(activity, "chartboost", () -> delegate.didDisplayInterstitial(location),
                () -> delegate.didCloseInterstitial(location));
    }
}
