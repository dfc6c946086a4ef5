package com.applovin.sdk;

import android.content.Context;

/** Stand-in for the AppLovin SDK (not served): called members only, see stubs.ads.StubAds. */
public class AppLovinPrivacySettings {
    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
    }
}
