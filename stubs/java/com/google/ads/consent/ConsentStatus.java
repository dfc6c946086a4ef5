package com.google.ads.consent;

/** Stand-in for the Google consent library (not served): called members only. It answers with the stored status (UNKNOWN at first) and an unknown location, so every user counts as EEA-or-unknown. */
public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
