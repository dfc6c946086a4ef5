package com.google.ads.mediation.admob;

/** Stand-in for Google Mobile Ads / DFP (not served): called members only, see stubs.ads.StubAds. */
public class AdMobAdapter {
}
