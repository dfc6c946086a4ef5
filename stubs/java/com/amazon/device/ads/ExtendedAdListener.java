package com.amazon.device.ads;

import android.graphics.Rect;

/** Stand-in for the Amazon mobile ads SDK (not served): called members only, see stubs.ads.StubAds. */
public interface ExtendedAdListener {
    void onAdLoaded(Ad ad, AdProperties adProperties);

    void onAdFailedToLoad(Ad ad, AdError error);

    void onAdExpanded(Ad ad);

    void onAdCollapsed(Ad ad);

    void onAdResized(Ad ad, Rect rect);

    void onAdExpired(Ad ad);

    void onAdDismissed(Ad ad);
}
