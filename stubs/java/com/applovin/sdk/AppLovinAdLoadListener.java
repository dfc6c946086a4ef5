package com.applovin.sdk;

/** Stand-in for the AppLovin SDK (not served): called members only, see stubs.ads.StubAds. */
public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
