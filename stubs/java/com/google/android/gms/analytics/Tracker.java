package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/** Stand-in for Google Analytics (not served): called members only; it logs every hit it is sent. */
public class Tracker {
    private String screenName;

    Tracker() {
    }

    public void enableAutoActivityTracking(boolean enabled) {
    }

    public void setScreenName(String name) {
        screenName = name;
    }

    public void send(Map<String, String> hit) {
        Log.i("GoogleAnalytics", "screen=" + screenName + " " + hit);
    }
}
