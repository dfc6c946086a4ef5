package com.mopub.common;

/** Stand-in for the MoPub SDK (not served): called members only, see stubs.ads.StubAds. */
public class SdkConfiguration {
    public static class Builder {
        public Builder(String adUnitId) {
        }

        public SdkConfiguration build() {
            return new SdkConfiguration();
        }
    }
}
