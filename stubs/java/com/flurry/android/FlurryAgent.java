package com.flurry.android;

import android.content.Context;
import android.util.Log;

import stubs.ads.StubAds;

/** Stand-in for the Flurry analytics and ads SDK (not served): called members only, see stubs.ads.StubAds. */
public class FlurryAgent {
    private static boolean sessionActive;

    public static boolean isSessionActive() {
        return sessionActive;
    }

    public static void onStartSession(Context context, String apiKey) {
        Log.i("FlurryAgent", "session " + apiKey);
    }

    public static class Builder {
        private FlurryAgentListener listener;

        public Builder withLogEnabled(boolean enabled) {
            return this;
        }

        public Builder withListener(FlurryAgentListener agentListener) {
            listener = agentListener;
            return this;
        }

        public Builder withConsent(FlurryConsent consent) {
            return this;
        }

        /** Starts the session; the listener hears it on the main thread. */
        public void build(Context context, String apiKey) {
            StubAds.post(() -> {
                sessionActive = true;
                if (listener != null) listener.onSessionStarted();
            });
        }
    }
}
