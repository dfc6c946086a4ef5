package com.applovin.sdk;

import android.content.Context;

import stubs.ads.StubAds;

/** Stand-in for the AppLovin SDK (not served): called members only, see stubs.ads.StubAds. */
public class AppLovinSdk {
    private static AppLovinSdk instance;
    final Context context;
    private final AppLovinAdService adService = new AppLovinAdService();

    private AppLovinSdk(Context context) {
        this.context = context;
    }

    public static void initializeSdk(Context context) {
        getInstance(context);
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) instance = new AppLovinSdk(context.getApplicationContext());
        return instance;
    }

    public AppLovinAdService getAdService() {
        return adService;
    }

    /** Its SDK key lives in the manifest, not in the waterfall: it always fills. */
    public static class AppLovinAdService {
        public void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener) {
            StubAds.load("applovin", size.name(), () -> listener.adReceived(new AppLovinAd() {
            }), () -> listener.failedToReceiveAd(204));
        }
    }
}
