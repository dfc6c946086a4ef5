/*
 * Stores the consent choice, the EEA-or-unknown flag, an ad unit string and the dialog
 * button-order flag under separate keys in one private SharedPreferences file. Each save is its
 * own edit and apply. Every boolean read returns false when its key is absent, and getMopubAdUnit
 * returns null.
 */
package com.rennetec.consent;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Persists consent answers in the private "renneTecContent" preferences. apply() updates the
 * in-memory values at once and writes to disk asynchronously.
 */
public class ConsentStorage {

    public static final String CONSENT_KEY   = "rennetec_consent";
    public static final String EEA_KEY       = "rennetec_eea";
    public static final String MOPUB_KEY     = "rennetec_mopub";
    public static final String ORDER_KEY     = "last_order";

    /**
     * Used for both consent and EEA: until the controller stores a real answer, a first run counts
     * as non-personalized and outside the EEA.
     */
    private static final boolean DEFAULT_BOOL  = false;

    private SharedPreferences preferences;

    public ConsentStorage(Context context) {
        preferences = context.getSharedPreferences("renneTecContent", Context.MODE_PRIVATE);
    }

    public void saveConsent(boolean consent) {
        preferences.edit().putBoolean(CONSENT_KEY, consent).apply();
    }

    public boolean getConsent() {
        return preferences.getBoolean(CONSENT_KEY, DEFAULT_BOOL);
    }

    public void saveEeaOrUnknown(boolean isEeaOrUnknownLocation) {
        preferences.edit().putBoolean(EEA_KEY, isEeaOrUnknownLocation).apply();
    }

    public boolean getEeaOrUnknown() {
        return preferences.getBoolean(EEA_KEY, DEFAULT_BOOL);
    }

    public void saveMopubAdUnit(String adUnit) {
        preferences.edit().putString(MOPUB_KEY, adUnit).apply();
    }

    public String getMopubAdUnit() {
        return preferences.getString(MOPUB_KEY, null);
    }

    public void setPositiveAnswerWasFirst(boolean positiveAnswerWasFirst) {
        preferences.edit().putBoolean(ORDER_KEY, positiveAnswerWasFirst).apply();
    }

    /**
     * Returns a boxed Boolean that is never null here, since getBoolean falls back to false.
     */
    public Boolean isPositiveAnswerWasFirst() {
        return preferences.getBoolean(ORDER_KEY, false);
    }

}
