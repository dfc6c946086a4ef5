package com.chartboost.sdk.Model;

/** Stand-in for the Chartboost SDK (not served): called members only, see stubs.ads.StubAds. */
public class CBError {
    public enum CBImpressionError {
        NO_AD_FOUND
    }
}
