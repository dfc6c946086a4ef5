package com.inmobi.ads;

/** Stand-in for the InMobi SDK (not served): called members only, see stubs.ads.StubAds. */
public class InMobiAdRequestStatus {
}
