package com.inmobi.ads;

import android.content.Context;

import java.util.Map;

import stubs.ads.StubAds;

/** Stand-in for the InMobi SDK (not served): called members only, see stubs.ads.StubAds. */
public class InMobiInterstitial {
    private final Context context;
    private final long placementId;
    private final InterstitialAdListener2 listener;
    private boolean ready;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdListener2 listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    public void load() {
        // Only onAdLoadSucceeded fires here; the real SDK calls onAdReceived before it.
        StubAds.load("inmobi", String.valueOf(placementId), () -> {
            ready = true;
            listener.onAdLoadSucceeded(this);
        }, () -> listener.onAdLoadFailed(this, new InMobiAdRequestStatus()));
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Only onAdDisplayed fires on showing, without the real SDK's earlier onAdWillDisplay.
     */
    public void show() {
        ready = false;
        StubAds.show(context, "inmobi", () -> listener.onAdDisplayed(this), () -> listener.onAdDismissed(this));
    }

    public interface InterstitialAdListener2 {
        void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status);

        void onAdReceived(InMobiInterstitial ad);

        void onAdLoadSucceeded(InMobiInterstitial ad);

        void onAdRewardActionCompleted(InMobiInterstitial ad, Map<Object, Object> rewards);

        void onAdDisplayed(InMobiInterstitial ad);

        void onAdWillDisplay(InMobiInterstitial ad);

        void onAdDisplayFailed(InMobiInterstitial ad);

        void onAdDismissed(InMobiInterstitial ad);

        void onAdInteraction(InMobiInterstitial ad, Map<Object, Object> params);

        void onUserLeftApplication(InMobiInterstitial ad);
    }
}
