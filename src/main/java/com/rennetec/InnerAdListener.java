package com.rennetec;

import com.rennetec.network.Ad;

/**
 * Ad events as the waterfall and its networks report them, naming the ad where there is one.
 */
public interface InnerAdListener {
    void onAdLoaded(Ad ad);

    void onAdFailed();

    void onAdOpened(Ad ad);

    void onAdClicked(Ad ad);

    void onAdClosed(Ad ad);
}
