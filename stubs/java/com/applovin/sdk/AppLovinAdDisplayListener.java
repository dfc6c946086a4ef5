package com.applovin.sdk;

/** Stand-in for the AppLovin SDK (not served): called members only, see stubs.ads.StubAds. */
public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
