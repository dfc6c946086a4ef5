package com.flurry.android.ads;

/** Stand-in for the Flurry analytics and ads SDK (not served): called members only, see stubs.ads.StubAds. */
public enum FlurryAdErrorType {
    FETCH, RENDER, CLICK
}
