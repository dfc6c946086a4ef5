package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

import stubs.ads.StubAds;

/** Stand-in for Google Mobile Ads / DFP (not served): called members only, see stubs.ads.StubAds. */
public class PublisherInterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener listener;
    private boolean loading;
    private boolean loaded;

    public PublisherInterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String id) {
        adUnitId = id;
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    public void loadAd(PublisherAdRequest request) {
        loading = true;
        // The request is ignored and fill depends only on the ad unit id; every failure reports
        // one fixed code.
        StubAds.load("dfp", adUnitId, () -> {
            loading = false;
            loaded = true;
            listener.onAdLoaded();
        }, () -> {
            loading = false;
            listener.onAdFailedToLoad(3);
        });
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        StubAds.show(context, "dfp", listener::onAdOpened, listener::onAdClosed);
    }
}
