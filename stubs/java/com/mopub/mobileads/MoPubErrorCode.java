package com.mopub.mobileads;

/** Stand-in for the MoPub SDK (not served): called members only, see stubs.ads.StubAds. */
public enum MoPubErrorCode {
    NO_FILL
}
