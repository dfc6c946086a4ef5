package com.mopub.common.privacy;

/** Stand-in for the MoPub SDK (not served): called members only, see stubs.ads.StubAds. */
public class PersonalInfoManager {
    private boolean gdprApplies;

    public void forceGdprApplies() {
        gdprApplies = true;
    }

    /** The app's own consent dialog has already asked, so this one never needs to show. */
    public boolean shouldShowConsentDialog() {
        return false;
    }

    public void loadConsentDialog(ConsentDialogListener listener) {
        listener.onConsentDialogLoaded();
    }
}
