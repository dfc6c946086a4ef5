package com.inmobi.sdk;

import android.content.Context;

import org.json.JSONObject;

/** Stand-in for the InMobi SDK (not served): called members only, see stubs.ads.StubAds. */
public class InMobiSdk {
    public enum LogLevel {
        NONE, ERROR, DEBUG
    }

    public static void init(Context context, String accountId, JSONObject consent) {
    }

    public static void setLogLevel(LogLevel level) {
    }
}
