package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;

import stubs.ads.StubAds;

/** Stand-in for the AppLovin SDK (not served): called members only, see stubs.ads.StubAds. */
public class AppLovinInterstitialAd {
    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
        return new AppLovinInterstitialAdDialog() {
            private AppLovinAdDisplayListener displayListener;

            @Override
            public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
                displayListener = listener;
            }

            // The click listener is ignored in this stub, so adClicked never fires, unlike
            // AppLovin, which calls it when the ad is tapped.
            @Override
            public void setAdClickListener(AppLovinAdClickListener listener) {
            }

            @Override
            public void showAndRender(AppLovinAd ad) {
                StubAds.show(context, "applovin", () -> displayListener.adDisplayed(ad), () -> displayListener.adHidden(ad));
            }
        };
    }
}
