package com.rennetec;

/**
 * Ad events as the app hears them from RenneTec.
 */
public interface AdListener {
    void onAdLoaded();

    void onAdFailed();

    void onAdOpened();

    void onAdClicked();

    void onAdClosed();
}
