package com.ironsource.mediationsdk.logger;

/** Stand-in for the IronSource mediation SDK (not served): called members only, see stubs.ads.StubAds. */
public class IronSourceError {
}
