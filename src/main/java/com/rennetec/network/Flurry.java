/*
 * Loads Flurry interstitials and starts a Flurry session on first use. The constructor only reads
 * "apiKey" and "adSpace" from the JSON. On the first load with no active session, load builds the
 * agent, then creates the ad, attaches a listener and fetches it inside the session-started
 * callback. Later loads reuse the existing ad object with a fresh Listener, which finishes the
 * load through emit on fetch or error and passes display, close and click events on to the
 * InnerAdListener.
 */
package com.rennetec.network;

import android.app.Activity;
import android.os.Bundle;

import com.rennetec.consent.ConsentStorage;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.flurry.android.FlurryConsent;
import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdInterstitial;
import com.flurry.android.ads.FlurryAdInterstitialListener;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.annotations.NonNull;

import java.util.HashMap;

import timber.log.Timber;

public class Flurry extends Ad<FlurryAdInterstitial> {

	private String apiKey;
	private String adSpace;
	private Activity activity;
	private final ConsentStorage consentStorage;

	public Flurry(Activity activity, JsonObject jsonObject, ConsentStorage consentStorage) {
		this.activity = activity;
		this.consentStorage = consentStorage;
		apiKey = jsonObject.get("apiKey").getAsString();
		adSpace = jsonObject.get("adSpace").getAsString();
	}

	@Override
	public Observable<AdRequest> load(Bundle params) {
		return Observable.create(new ObservableOnSubscribe<AdRequest>() {
			@Override
			public void subscribe(@NonNull ObservableEmitter<AdRequest> subscriber) throws Exception {
				if (isLoaded()) {
					emit(subscriber, true);
					return;
				}

				setLoading(true);
				// With no active session the ad is created only after the agent reports that the
				// session started, so fetching waits on that asynchronous callback and this method
				// returns early.
				if (!FlurryAgent.isSessionActive()) {
					FlurryAgent.Builder builder = new FlurryAgent.Builder()
							.withLogEnabled(false)
							.withListener(new FlurryAgentListener() {
								@Override
								public void onSessionStarted() {
									FlurryAgent.onStartSession(activity, apiKey);
									ad = new FlurryAdInterstitial(activity, adSpace);
									ad.setListener(new Listener(subscriber));
									try {
										ad.fetchAd();
									} catch (Exception e) {
										Timber.e(e.getMessage());
										emit(subscriber, false);
									}
								}
							});

					// In the EEA or an unknown region the builder gets a consent object built with
					// true and an empty keyword map; otherwise no consent is attached.
					if (consentStorage.getEeaOrUnknown()) {
						HashMap<String, String> keywords = new HashMap<>();
						FlurryConsent consent = new FlurryConsent(true, keywords);
						builder.withConsent(consent);
					}
					// build starts the agent with the API key; the listener above runs once the
					// session begins.
					builder.build(activity, apiKey);
					return;
				}
				try {
					// This path expects an active session and an ad created by an earlier load; a
					// new Listener binds this subscription's emitter.
					ad.setListener(new Listener(subscriber));
					ad.fetchAd();
				} catch (Exception e) {
					Timber.e(e.getMessage());
					emit(subscriber, false);
				}
			}
		});
	}

	@Override
	public boolean isLoaded() {
		return ad == null ? false : ad.isReady();
	}

	@Override
	public void show() {
		if (isLoaded()) {
			ad.displayAd();
		}
	}

	@Override
	public boolean isLoading() {
		return loading;
	}

	@Override
	public boolean isPreloadSupported() {
		return false;
	}

	@Override
	public void onResume() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onDestroy() {

	}

	private class Listener implements FlurryAdInterstitialListener {
		private ObservableEmitter<AdRequest> subscriber;

		public Listener(ObservableEmitter<AdRequest> subscriber) {
			this.subscriber = subscriber;
		}

		@Override
		public void onFetched(FlurryAdInterstitial adInterstitial) {
			// emit clears the base loading flag, so isLoading turns false after either onFetched
			// or onError.
			emit(subscriber, true);
		}

		@Override
		public void onRendered(FlurryAdInterstitial adInterstitial) {

		}

		@Override
		public void onDisplay(FlurryAdInterstitial adInterstitial) {
			if (getAdListener() != null) {
				getAdListener().onAdOpened(Flurry.this);
			}
		}

		@Override
		public void onClose(FlurryAdInterstitial adInterstitial) {
			if (getAdListener() != null) {
				getAdListener().onAdClosed(Flurry.this);
			}
		}

		@Override
		public void onAppExit(FlurryAdInterstitial adInterstitial) {

		}

		@Override
		public void onClicked(FlurryAdInterstitial adInterstitial) {
			if (getAdListener() != null) {
				getAdListener().onAdClicked(Flurry.this);
			}
		}

		@Override
		public void onVideoCompleted(FlurryAdInterstitial adInterstitial) {

		}

		@Override
		public void onError(FlurryAdInterstitial adInterstitial, FlurryAdErrorType adErrorType, int errorCode) {
			emit(subscriber, false);
		}
	}
}
