package com.mopub.common;

/** Stand-in for the MoPub SDK (not served): called members only, see stubs.ads.StubAds. */
public interface SdkInitializationListener {
    void onInitializationFinished();
}
