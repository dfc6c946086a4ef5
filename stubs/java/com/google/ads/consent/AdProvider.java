package com.google.ads.consent;

/** Stand-in for the Google consent library (not served): called members only. It answers with the stored status (UNKNOWN at first) and an unknown location, so every user counts as EEA-or-unknown. */
public class AdProvider {
    private final String name;
    private final String privacyPolicyUrlString;

    AdProvider(String name, String privacyPolicyUrlString) {
        this.name = name;
        this.privacyPolicyUrlString = privacyPolicyUrlString;
    }

    public String getName() {
        return name;
    }

    public String getPrivacyPolicyUrlString() {
        return privacyPolicyUrlString;
    }
}
