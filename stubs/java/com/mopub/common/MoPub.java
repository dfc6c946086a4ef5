package com.mopub.common;

import android.content.Context;

import com.mopub.common.privacy.PersonalInfoManager;

import stubs.ads.StubAds;

/** Stand-in for the MoPub SDK (not served): called members only, see stubs.ads.StubAds. */
public class MoPub {
    private static boolean initialized;
    private static final PersonalInfoManager personalInfoManager = new PersonalInfoManager();

    public static boolean isSdkInitialized() {
        return initialized;
    }

    public static void initializeSdk(Context context, SdkConfiguration configuration, SdkInitializationListener listener) {
        // The configuration is ignored, and initialization just finishes on the main thread
        // without contacting MoPub.
        StubAds.post(() -> {
            initialized = true;
            listener.onInitializationFinished();
        });
    }

    public static PersonalInfoManager getPersonalInformationManager() {
        return initialized ? personalInfoManager : null;
    }
}
