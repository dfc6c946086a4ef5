package com.google.android.gms.analytics;

import android.content.Context;

/** Stand-in for Google Analytics (not served): called members only; it logs every hit it is sent. */
public class GoogleAnalytics {
    private GoogleAnalytics() {
    }

    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
