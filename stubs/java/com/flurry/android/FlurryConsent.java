package com.flurry.android;

import java.util.Map;

/** Stand-in for the Flurry analytics and ads SDK (not served): called members only, see stubs.ads.StubAds. */
public class FlurryConsent {
    public FlurryConsent(boolean isGdprScope, Map<String, String> consentStrings) {
    }
}
