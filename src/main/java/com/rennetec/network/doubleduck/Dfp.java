/*
 * Wraps a Google Mobile Ads publisher interstitial as an Rx Observable of AdRequest results. load
 * reports success at once if an ad is already loaded; otherwise buildRequest picks a tag, either
 * from a local DfpLocalBid ladder or by asking the server over a WebSocket, falling back to a
 * configured or default tag. It then builds the request with child-directed, client-id,
 * non-personalised and location options and loads it on the main thread. The inner Listener
 * reports the load result to that load's subscriber, steps the local-bid ladder on fill or
 * no-fill, and forwards open, click and close to the outer ad listener.
 */
package com.rennetec.network.doubleduck;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.rennetec.RennetecCrashlyticsUtils;
import com.rennetec.Server;
import com.rennetec.consent.ConsentStorage;
import com.rennetec.network.Ad;
import com.rennetec.network.AdRequest;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.annotations.NonNull;
import io.reactivex.schedulers.Schedulers;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONObject;

import timber.log.Timber;

public class Dfp extends Ad<PublisherInterstitialAd> {
    private static final String TAG = "Rennetec_DFP";
    private static final String TAG_MESSAGE = "tag";
    private static final String CLIENT_ID = "clientId";
    private static final String AD_UNIT = "adunit";
    private static final String SDK_VERSION_KEY = "sdkVersion";
    private static final String IS_LOCAL_BID_KEY = "isLocalBid";
    private static final String DEFAULT_TAG = "2";
    /**
     * Custom-targeting key sent with the ad request, distinct from CLIENT_ID, which keys the
     * WebSocket message and the report JSON.
     */
    private static final String CLIENT_ID_KEY = "client-id";

    private DfpConfig config;
    private DfpLocalBid localBid;
    private String apiToken;
    private Server server;
    /**
     * Tag used by the latest request, set before loading so the listener's log lines name the ad
     * unit that filled or failed.
     */
    private String lastAdUnit;
    private final ConsentStorage consentStorage;
    private Activity activity;

    public Dfp(Activity activity, Server server, JsonObject config, String apiToken, ConsentStorage consentStorage) {
        this.consentStorage = consentStorage;
        this.activity = activity;
        // Gson maps the raw config JSON onto DfpConfig fields; keys without a matching field are
        // dropped.
        this.config = new Gson().fromJson(config, DfpConfig.class);
        this.apiToken = apiToken;
        this.server = server;
        Timber.tag(TAG).i(this.config.toString());
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public Observable<AdRequest> load(Bundle extrasData) {
        Timber.tag(TAG).i("load ad");

        // Nothing runs until subscription, and that work happens on the io scheduler.
        return Observable.<AdRequest>create(subscriber -> {
            if (isLoaded()) {
                emit(subscriber, true);
            } else {
                buildRequest(subscriber, extrasData);
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public boolean isLoading() {
        return ad != null && ad.isLoading();
    }

    @Override
    public boolean isLoaded() {
        return ad != null && ad.isLoaded();
    }

    @Override
    public boolean isPreloadSupported() {
        return false;
    }

    /**
     * Only changes which tag source the next buildRequest picks; an existing DfpLocalBid is kept
     * either way.
     */
    public void setLocalbid(boolean isLocalBid) {
        this.config.localBid = isLocalBid;
    }

    @Override
    public void show() {
        if (ad != null && isLoaded()) {
            ad.show();
        }
    }

    private void addDebugInfo(PublisherAdRequest.Builder builder) {

    }

    private void buildRequest(ObservableEmitter<AdRequest> emitter, Bundle extrasData) {

        // Tag source is chosen on every request, so setLocalbid takes effect on the next load.
        Observable<String> tagObservers = config.localBid
                ? getTagLocalBid()
                : getTagFromServer();

        // An empty or null fallbackTag gives "2"; for example, fallbackTag "7" gives "7".
        String defaultTag = TextUtils.isEmpty(config.fallbackTag) ? DEFAULT_TAG : config.fallbackTag;

        // Any error from the tag source becomes the fallback tag, so the request still goes out
        // with some ad unit.
        tagObservers.onErrorReturnItem(defaultTag)
                .observeOn(Schedulers.io())
                .doOnNext(tag -> {
                    try {
                        lastAdUnit = tag;
                        setLastTag(lastAdUnit);
                        PublisherAdRequest.Builder requestBuilder = new PublisherAdRequest.Builder();

                        requestBuilder
                                .tagForChildDirectedTreatment(config.coppaEnabled)
                                .addCustomTargeting(CLIENT_ID_KEY, config.clientId);
                        addDebugInfo(requestBuilder);
                        addGdprInfo(requestBuilder);
                        addExtraDetails(extrasData, requestBuilder);
                        // Each request makes a new ad object and replaces the field, so isLoaded
                        // and show refer to the newest one.
                        ad = new PublisherInterstitialAd(activity);
                        // The ad unit ID is publisherId with the tag appended, e.g. "P" and "2"
                        // give "P2".
                        ad.setAdUnitId(config.publisherId + tag);
                        // The listener holds this load's emitter, so only this subscriber gets the
                        // result.
                        ad.setAdListener(new Listener(emitter));
                        // The chain runs on an io thread, but the ads SDK loads ads on the main
                        // thread, so the call is posted to the main looper.
                        new Handler(Looper.getMainLooper()).post(() -> {
                            try {
                                ad.loadAd(requestBuilder.build());
                            } catch (Exception e) {
                                RennetecCrashlyticsUtils.logException(e);
                            }
                        });
                    } catch (Exception e) {
                        RennetecCrashlyticsUtils.logException(e);
                        // Reports failure here, since no listener callback will come if setup
                        // threw before loadAd.
                        emit(emitter, false);
                    }
                }).subscribe();
    }

    private void addGdprInfo(PublisherAdRequest.Builder requestBuilder) {
        // Users in the EEA or of unknown region without consent get "npa"="1", which asks the
        // AdMob adapter for non-personalised ads.
        if (consentStorage.getEeaOrUnknown() && !consentStorage.getConsent()) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            requestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
    }

    private void addExtraDetails(Bundle extrasData, PublisherAdRequest.Builder requestBuilder) {
        if (extrasData != null) {
            try {
                // Location is optional under the "location" key; a read failure is swallowed so
                // the request goes ahead without it.
                Location location = extrasData.getParcelable("location");
                if (location != null) {
                    requestBuilder.setLocation(location);
                }
            } catch (Exception e) {
            }
        }
    }

    private Observable<String> getTagLocalBid() {
        return Observable.create(subscriber -> {
            Timber.tag(TAG).d("getTagLocalBid %s", Thread.currentThread());
            // Created lazily and then reused, so the ladder position carries over between loads.
            if (localBid == null) {
                localBid = new DfpLocalBid(config, TextUtils.isEmpty(config.fallbackTag) ? DEFAULT_TAG : config.fallbackTag);
            }
            subscriber.onNext(localBid.getTag());
            subscriber.onComplete();
        });
    }

    private Observable<String> getTagFromServer() {
        // Opens a socket through the server, sends a tag request on open and takes the "tag" field
        // of the first reply. A send failure, a parse failure or a connection failure each emits
        // the fallback tag and completes, so these cases never reach the stream as errors.
        return Observable.create(new ObservableOnSubscribe<String>() {

            @Override
            public void subscribe(@NonNull ObservableEmitter<String> emmit) throws Exception {
                server.socket(new WebSocketListener() {

                    @Override
                    public void onOpen(WebSocket webSocket, Response response) {
                        super.onOpen(webSocket, response);
                        try {
                            JSONObject tag = new JSONObject();
                            tag.put("type", TAG_MESSAGE);
                            tag.put(CLIENT_ID, apiToken);
                            tag.put(AD_UNIT, config.clientId);
                            // The message carries apiToken under clientId and config.clientId
                            // under adunit, plus a fixed SDK version of 7.
                            tag.put(SDK_VERSION_KEY, 7);
                            webSocket.send(tag.toString());
                        } catch (Exception e) {
                            RennetecCrashlyticsUtils.logException(e);
                            webSocket.close(1000, null);
                            emmit.onNext(TextUtils.isEmpty(config.fallbackTag) ? DEFAULT_TAG : config.fallbackTag);
                            emmit.onComplete();
                        }
                    }

                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        super.onMessage(webSocket, text);
                        // Only the first reply is used; the socket closes with normal-closure code
                        // 1000 before parsing.
                        webSocket.close(1000, null);
                        try {
                            JSONObject tag = new JSONObject(text);
                            // A reply without a "tag" key yields the fallback tag.
                            emmit.onNext(tag.optString(TAG_MESSAGE, TextUtils.isEmpty(config.fallbackTag) ? DEFAULT_TAG : config.fallbackTag));
                            emmit.onComplete();
                        } catch (Exception e) {
                            RennetecCrashlyticsUtils.logException(e);
                            emmit.onNext(TextUtils.isEmpty(config.fallbackTag) ? DEFAULT_TAG : config.fallbackTag);
                            emmit.onComplete();
                        }
                    }

                    @Override
                    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                        super.onFailure(webSocket, t, response);
                        webSocket.close(1000, null);
                        emmit.onNext(TextUtils.isEmpty(config.fallbackTag) ? DEFAULT_TAG : config.fallbackTag);
                        emmit.onComplete();
                    }
                });
            }
        });
    }

    @Override
    public JSONObject getExtraDetailsForReport() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(CLIENT_ID, config.clientId);
            // Reads the tag stored through setLastTag in buildRequest, not the lastAdUnit field.
            jsonObject.put(AD_UNIT, getLastTag());
            jsonObject.put(IS_LOCAL_BID_KEY, config.localBid);
        } catch (Exception e) {
            RennetecCrashlyticsUtils.logException(e);
        }
        return jsonObject;
    }

    private class Listener extends AdListener {

        private ObservableEmitter<AdRequest> subscriber;

        public Listener(ObservableEmitter<AdRequest> subscriber) {
            this.subscriber = subscriber;
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            Timber.tag(TAG).i("DFP onAdLoaded publisherId: %s, clientId: %s, adUnit: %s", config.publisherId, config.clientId, lastAdUnit);
            // localBid exists only once local-bid mode has been used, and once created it is
            // stepped even if local bid is later turned off.
            if (localBid != null) {
                localBid.gotFill();
            }
            emit(subscriber, true);
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            // The failure is logged as a non-fatal Throwable carrying the error code and the ad
            // unit.
            RennetecCrashlyticsUtils.logException(new Throwable(String.format("DFP onAdFailed code: %s publisherId: %s, clientId: %s, adUnit: %s", errorCode, config.publisherId, config.clientId, lastAdUnit)));
            if (localBid != null) {
                localBid.noFill();
            }
            emit(subscriber, false);
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            // Open, click and close events go to the outer ad listener only if one is set.
            if (getAdListener() != null) {
                getAdListener().onAdOpened(Dfp.this);
            }
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            if (getAdListener() != null) {
                getAdListener().onAdClicked(Dfp.this);
            }
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            if (getAdListener() != null) {
                getAdListener().onAdClosed(Dfp.this);
            }
        }
    }
}
