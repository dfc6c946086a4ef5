package com.amazon.device.ads;

/** Stand-in for the Amazon mobile ads SDK (not served): called members only, see stubs.ads.StubAds. */
public class AdError {
}
