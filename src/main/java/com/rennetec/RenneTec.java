/*
 * Keeps one set of static state, filled by initialize(), plus a single RenneTec instance that the
 * Deserialize adapter hands to the waterfall as its InnerAdListener. load() reuses a fresh,
 * non-failed waterfall or fetches a new one through Server. The OkHttp callback stores the result
 * with onWaterfall and, on success, calls load() again so the new waterfall starts loading. Any
 * failure stores a Waterfall built as failed, so the next load() fetches again. Waterfall events
 * reach the app's AdListener without the ad, and initialize() must run before load() or the
 * consent calls do anything.
 */
package com.rennetec;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.google.gson.GsonBuilder;
import com.rennetec.consent.ConsentController;
import com.rennetec.consent.ConsentStorage;
import com.rennetec.network.Ad;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import timber.log.Timber;

/**
 * Static facade of the ad mediation: it fetches the waterfall from the server, loads and shows its
 * ads, and hands the waterfall's events to the app's AdListener. It also fronts the consent flow.
 */
public class RenneTec implements InnerAdListener {
    private static final String TAG = "Rennetec";
    public static final long AD_LOADING_TIMEOUT = 10_000;

    /**
     * Turns InnerAdListener callbacks into AdListener calls; it holds no state of its own.
     */
    private static final RenneTec INNER_LISTENER = new RenneTec();

    private static Activity activity;
    private static String apiToken;
    private static Server server;
    private static ConsentStorage consentStorage;
    private static ConsentController consentController;
    private static PayClickListener payClickListener;
    private static PremiumCheck premiumCheck;
    private static AdListener adListener;
    private static Waterfall waterfall;
    /**
     * The time the current waterfall was stored, in milliseconds; load() compares it with the TTL,
     * which is in seconds.
     */
    private static long waterfallTime;
    /**
     * True while a request is in flight, so further load() calls return instead of starting a
     * second one; onWaterfall clears it on every outcome.
     */
    private static boolean fetching;
    private static boolean mopubConsent;

    public static void initialize(Activity activity, String apiToken, int publisherId, PayClickListener payClickListener, PremiumCheck premiumCheck) {
        RenneTec.activity = activity;
        RenneTec.apiToken = apiToken;
        RenneTec.payClickListener = payClickListener;
        RenneTec.premiumCheck = premiumCheck;
        server = new Server(activity.getApplicationContext(), apiToken);
        consentStorage = new ConsentStorage(activity);
        consentController = new ConsentController(activity, consentStorage);
        // Dropping the old waterfall and the fetch flag makes the next load() fetch with the new
        // token and activity.
        waterfall = null;
        fetching = false;
    }

    public static void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /**
     * Loads the waterfall, fetching it first when there is none, it failed, or its TTL (seconds) ran out.
     */
    public static synchronized void load() {
        // Example: a TTL of 300 and a waterfall stored at time t means it is reused until t +
        // 300000 ms; after that, or once it is failed, a new one is fetched.
        if (waterfall != null && !waterfall.isFailed()
                && System.currentTimeMillis() - waterfallTime < waterfall.getTTL() * 1000) {
            waterfall.load(false, new Bundle());
            return;
        }
        // A load asked for during a fetch is dropped, not queued; server stays null until
        // initialize() has run.
        if (fetching || server == null) {
            return;
        }
        fetching = true;
        server.waterfall(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Storing a failed waterfall clears fetching, and its failed state makes the next
                // load() refetch; this path does not call load() itself.
                onWaterfall(new Waterfall(server, true));
                RennetecCrashlyticsUtils.logException(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String body = response.body().string();
                    // Gson builds the waterfall through Deserialize, which gets what its ads need,
                    // INNER_LISTENER among it.
                    onWaterfall(new GsonBuilder()
                            .registerTypeAdapter(Waterfall.class, new Waterfall.Deserialize(activity, server, apiToken,
                                    server.getPackageName(), consentStorage, INNER_LISTENER))
                            .create().fromJson(body, Waterfall.class));
                    // With a fresh, non-failed waterfall now stored, this call takes the first
                    // branch and starts loading it.
                    load();
                } catch (Exception e) {
                    onWaterfall(new Waterfall(server, true));
                    RennetecCrashlyticsUtils.logException(e);
                }
            }
        });
    }

    /**
     * Shares the class lock with load() and getLoadedAd(), so the waterfall, its time and the flag
     * change together.
     */
    private static synchronized void onWaterfall(Waterfall fetched) {
        waterfall = fetched;
        waterfallTime = System.currentTimeMillis();
        fetching = false;
        Timber.tag(TAG).i("waterfall of %d ads", fetched.size());
    }

    public static boolean isLoaded() {
        return getLoadedAd() != null;
    }

    /**
     * Shows the first loaded ad through the waterfall's auto-show path, which sends the show report:
     * a load answers at once from the ads already loaded, and one asked for while another runs is
     * replayed with autoShow when that one ends.
     *
     * @return true if an ad was there to show
     */
    public static boolean showLoadedAd() {
        if (!isLoaded()) {
            return false;
        }
        waterfall.load(true, new Bundle());
        return true;
    }

    /**
     * Returns the first ad, in waterfall order, that reports loaded; it returns null when there is
     * no waterfall or no loaded ad.
     */
    private static synchronized Ad getLoadedAd() {
        if (waterfall == null) {
            return null;
        }
        for (Ad ad : waterfall) {
            if (ad.isLoaded()) {
                return ad;
            }
        }
        return null;
    }

    public static boolean isEeaUser() {
        return consentController != null && consentController.isEeaUser();
    }

    public static boolean needShowConsent() {
        return consentController != null && consentController.needShowConsent();
    }

    /**
     * The pay button is offered only to users who are not premium.
     */
    public static boolean showConsent(FragmentActivity activity, boolean force, ConsentController.OnConsentDialogListener listener) {
        // Without a PremiumCheck the user counts as not premium.
        boolean premium = premiumCheck != null && premiumCheck.isPremium();
        // Needs initialize() to have run first, since consentController is only set there.
        return consentController.showConsent(activity, premium ? null : payClickListener, force, listener);
    }

    public static void needShowMopubConsent(boolean need) {
        mopubConsent = need;
    }

    public static void goToProvidersDialog(FragmentManager manager) {
        consentController.goToProvidersDialog(manager);
    }

    /**
     * Each callback drops the ad and forwards the event only when the app has set a listener.
     */
    @Override
    public void onAdLoaded(Ad ad) {
        if (adListener != null) adListener.onAdLoaded();
    }

    @Override
    public void onAdFailed() {
        if (adListener != null) adListener.onAdFailed();
    }

    @Override
    public void onAdOpened(Ad ad) {
        if (adListener != null) adListener.onAdOpened();
    }

    @Override
    public void onAdClicked(Ad ad) {
        if (adListener != null) adListener.onAdClicked();
    }

    @Override
    public void onAdClosed(Ad ad) {
        if (adListener != null) adListener.onAdClosed();
    }

    public interface PayClickListener {
        void onClick();
    }

    public interface PremiumCheck {
        boolean isPremium();
    }
}
