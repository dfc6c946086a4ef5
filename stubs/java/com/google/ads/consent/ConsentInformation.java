package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;

/** Stand-in for the Google consent library (not served): called members only. It answers with the stored status (UNKNOWN at first) and an unknown location, so every user counts as EEA-or-unknown. */
public class ConsentInformation {
    private static final String STATUS_KEY = "consent_status";
    private final SharedPreferences preferences;

    private ConsentInformation(Context context) {
        preferences = context.getSharedPreferences("stub_consent", Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context.getApplicationContext());
    }

    /**
     * The publisher ids are ignored and this never fails here; the real library asks Google's
     * servers.
     */
    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentInfoUpdated(getConsentStatus()));
    }

    /**
     * Always true in this stub; the real answer comes from the request's location.
     */
    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }

    public void setConsentStatus(ConsentStatus status) {
        preferences.edit().putString(STATUS_KEY, status.name()).apply();
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(preferences.getString(STATUS_KEY, ConsentStatus.UNKNOWN.name()));
    }

    /**
     * A fixed list here; the real one returns the publisher's configured providers.
     */
    public List<AdProvider> getAdProviders() {
        return Arrays.asList(
                new AdProvider("Ad Network One", "https://one.ads.example/privacy"),
                new AdProvider("Ad Network Two", "https://two.ads.example/privacy"),
                new AdProvider("Ad Network Three", "https://three.ads.example/privacy"));
    }
}
