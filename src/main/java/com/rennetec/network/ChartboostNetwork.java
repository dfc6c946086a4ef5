/*
 * Drives Chartboost interstitials at the single "Default" location through the SDK's static API.
 * The constructor maps the stored consent to a data-use setting, installs one delegate and calls
 * the SDK's onCreate and onStart with the activity. load caches an interstitial, and the delegate
 * finishes the latest subscriber through emit. Click, display and close events go to the
 * InnerAdListener. Readiness is read from the SDK cache.
 */
package com.rennetec.network;

import android.app.Activity;
import android.os.Bundle;

import com.rennetec.consent.ConsentStorage;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.annotations.NonNull;

public class ChartboostNetwork extends Ad<Object> {
	private Activity activity;
	private static final String DEFAULT_LOCATION = "Default";
	private Listener listener;

	public ChartboostNetwork(Activity activity, JsonObject jsonObject, ConsentStorage consentStorage) {
		// Applied whatever the region: true maps to YES_BEHAVIORAL and false to NO_BEHAVIORAL.
		Chartboost.CBPIDataUseConsent privacy = consentStorage.getConsent() ? Chartboost.CBPIDataUseConsent.YES_BEHAVIORAL : Chartboost.CBPIDataUseConsent.NO_BEHAVIORAL;
		Chartboost.setPIDataUseConsent(activity, privacy);

		this.activity = activity;
		listener = new Listener();
		// The delegate is global to the SDK, so building another instance replaces this listener
		// for all callbacks.
		Chartboost.setDelegate(listener);
		Chartboost.onCreate(activity);
		Chartboost.onStart(activity);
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
				// Set before caching so the delegate's callback emits to this request; a later
				// load overwrites it.
				listener.setSubscriber(subscriber);
				try {
					Chartboost.cacheInterstitial(DEFAULT_LOCATION);
				} catch (Exception e) {
					e.printStackTrace();
					emit(subscriber, false);

				}
			}
		});
	}

	@Override
	public void show() {
		Chartboost.showInterstitial(DEFAULT_LOCATION);
	}

	@Override
	public boolean isLoading() {
		return loading;
	}

	@Override
	public boolean isLoaded() {
		return Chartboost.hasInterstitial(DEFAULT_LOCATION);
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

	private class Listener extends ChartboostDelegate {
		private ObservableEmitter<AdRequest> subscriber;

		public void setSubscriber(ObservableEmitter<AdRequest> subscriber) {
			this.subscriber = subscriber;
		}

		@Override
		public void didCacheInterstitial(String location) {
			super.didCacheInterstitial(location);
			emit(subscriber, true);
		}

		@Override
		public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
			super.didFailToLoadInterstitial(location, error);
			emit(subscriber, false);
		}

		@Override
		public void didClickInterstitial(String location) {
			super.didClickInterstitial(location);
			if (getAdListener() != null) {
				getAdListener().onAdClicked(ChartboostNetwork.this);
			}
		}

		@Override
		public void didCloseInterstitial(String location) {
			super.didCloseInterstitial(location);
			if (getAdListener() != null) {
				getAdListener().onAdClosed(ChartboostNetwork.this);
			}
		}

		@Override
		public void didDisplayInterstitial(String location) {
			super.didDisplayInterstitial(location);
			if (getAdListener() != null) {
				getAdListener().onAdOpened(ChartboostNetwork.this);
			}
		}
	}
}
