/*
 * Persists the time consent was last shown in the default SharedPreferences; getLastShown returns
 * -1 when nothing is stored.
 */
package com.soltavik.games.libraries.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

public class AdsStorage {

    private static final String LAST_SHOWN_CONSENT = "last_shown_consent_t";

    @NonNull
    private SharedPreferences preferences;

    public AdsStorage(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public long getLastShown() {
        return preferences.getLong(LAST_SHOWN_CONSENT, -1);
    }

    public void setLastShown(long lastShown) {
        // apply writes asynchronously: the value is readable in memory at once but reaches disk
        // later.
        preferences.edit().putLong(LAST_SHOWN_CONSENT, lastShown).apply();
    }
}
