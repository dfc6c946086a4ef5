package com.applovin.sdk;

/** Stand-in for the AppLovin SDK (not served): called members only, see stubs.ads.StubAds. */
public enum AppLovinAdSize {
    INTERSTITIAL
}
