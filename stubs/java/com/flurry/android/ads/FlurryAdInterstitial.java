package com.flurry.android.ads;

import android.content.Context;

import stubs.ads.StubAds;

/** Stand-in for the Flurry analytics and ads SDK (not served): called members only, see stubs.ads.StubAds. */
public class FlurryAdInterstitial {
    private final Context context;
    private final String adSpace;
    private FlurryAdInterstitialListener listener;
    private boolean ready;

    public FlurryAdInterstitial(Context context, String adSpace) {
        this.context = context;
        this.adSpace = adSpace;
    }

    public void setListener(FlurryAdInterstitialListener adListener) {
        listener = adListener;
    }

    public void fetchAd() {
        FlurryAdInterstitialListener current = listener;
        // Every failed fetch here reports FETCH with the fixed code 20, whatever went wrong,
        // unlike the real SDK.
        StubAds.load("flurry", adSpace, () -> {
            ready = true;
            current.onFetched(this);
        }, () -> current.onError(this, FlurryAdErrorType.FETCH, 20));
    }

    public boolean isReady() {
        return ready;
    }

    public void displayAd() {
        ready = false;
        FlurryAdInterstitialListener current = listener;
        StubAds.show(context, "flurry", () -> current.onDisplay(this), () -> current.onClose(this));
    }
}
