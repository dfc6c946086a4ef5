package com.amazon.device.ads;

import android.content.Context;

import stubs.ads.StubAds;

/** Stand-in for the Amazon mobile ads SDK (not served): called members only, see stubs.ads.StubAds. */
public class InterstitialAd implements Ad {
    private final Context context;
    private ExtendedAdListener listener;
    private boolean loading;
    private boolean ready;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setListener(ExtendedAdListener listener) {
        this.listener = listener;
    }

    public boolean loadAd() {
        loading = true;
        StubAds.load("amazonads", AdRegistration.appKey, () -> {
            loading = false;
            ready = true;
            listener.onAdLoaded(this, new AdProperties());
        }, () -> {
            loading = false;
            listener.onAdFailedToLoad(this, new AdError());
        });
        return true;
    }

    /**
     * Shows and returns true even when no ad has loaded, unlike the Amazon SDK, which returns
     * false when no ad is ready.
     */
    public boolean showAd() {
        ready = false;
        StubAds.show(context, "amazonads", () -> {
        }, () -> listener.onAdDismissed(this));
        return true;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isReady() {
        return ready;
    }
}
