package com.rennetec;

import com.crashlytics.android.Crashlytics;

import timber.log.Timber;

/**
 * Reports to the app's Crashlytics once it has been handed over; before that only logs.
 */
public class RennetecCrashlyticsUtils {
    private static Crashlytics crashlytics;

    public static void initialize(Crashlytics instance) {
        crashlytics = instance;
    }

    public static void logException(Throwable throwable) {
        Timber.tag("Rennetec").e(throwable);
        if (crashlytics != null) {
            Crashlytics.logException(throwable);
        }
    }

    public static void setString(String key, String value) {
        if (crashlytics != null) {
            Crashlytics.setString(key, value);
        }
    }
}
