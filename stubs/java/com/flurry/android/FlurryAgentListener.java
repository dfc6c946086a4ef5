package com.flurry.android;

/** Stand-in for the Flurry analytics and ads SDK (not served): called members only, see stubs.ads.StubAds. */
public interface FlurryAgentListener {
    void onSessionStarted();
}
