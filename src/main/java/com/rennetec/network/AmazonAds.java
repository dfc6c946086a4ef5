/*
 * Wraps an Amazon interstitial behind the Observable load contract. The constructor registers the
 * app key read from the JSON "appKey" field and builds the ad with one Listener. load stores the
 * current emitter in that listener, whose load callbacks finish it through emit, and display
 * callbacks are passed on to the InnerAdListener. Loading and readiness are read from the ad
 * itself, not from the base flag.
 */
package com.rennetec.network;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.ExtendedAdListener;
import com.amazon.device.ads.InterstitialAd;
import com.rennetec.consent.ConsentStorage;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.annotations.NonNull;

public class AmazonAds extends Ad<InterstitialAd> {

	private Listener listener;

	public AmazonAds(Activity activity, JsonObject jsonObject, ConsentStorage consentStorage) {
		String appKey = jsonObject.get("appKey").getAsString();
		AdRegistration.setAppKey(appKey);
		ad = new InterstitialAd(activity.getBaseContext());
		listener = new Listener();
		ad.setListener(listener);
	}

	@Override
	public Observable<AdRequest> load(Bundle params) {
		return Observable.create(new ObservableOnSubscribe<AdRequest>() {
			@Override
			public void subscribe(@NonNull ObservableEmitter<AdRequest> subscriber) throws Exception {
				// An ad that is already ready is reported as a success at once, without a new
				// request.
				if (isLoaded()) {
					emit(subscriber, true);
					return;
				}

				// Must come before loadAd so the callback emits to this subscriber; the listener
				// keeps only the latest emitter, so a second concurrent load replaces the first.
				listener.setSubscriber(subscriber);
				try {
					ad.loadAd();
				} catch (Exception e) {
					e.printStackTrace();
					emit(subscriber, false);
				}
			}
		});
	}

	@Override
	public void show() {
		if (isLoaded()) {
			ad.showAd();
		}
	}

	@Override
	public boolean isLoading() {
		// The base loading flag is never set here; the state comes from the SDK object.
		return ad == null ? false : ad.isLoading();
	}

	@Override
	public boolean isLoaded() {
		return ad == null ? false : ad.isReady();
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

	private class Listener implements ExtendedAdListener {
		private ObservableEmitter<AdRequest> subscriber;

		public void setSubscriber(ObservableEmitter<AdRequest> subscriber) {
			this.subscriber = subscriber;
		}

		@Override
		public void onAdLoaded(com.amazon.device.ads.Ad ad, AdProperties adProperties) {
			emit(subscriber, true);
		}

		@Override
		public void onAdFailedToLoad(com.amazon.device.ads.Ad ad, AdError adError) {
			emit(subscriber, false);
		}

		/**
		 * Expansion is reported to the app as a click, and both collapse and dismissal are
		 * reported as a close.
		 */
		@Override
		public void onAdExpanded(com.amazon.device.ads.Ad ad) {
			if (getAdListener() != null) {
				getAdListener().onAdClicked(AmazonAds.this);
			}
		}

		@Override
		public void onAdCollapsed(com.amazon.device.ads.Ad ad) {
			if (getAdListener() != null) {
				getAdListener().onAdClosed(AmazonAds.this);
			}
		}

		@Override
		public void onAdResized(com.amazon.device.ads.Ad ad, Rect rect) {
			Log.i("myapp", "onAdResized");
		}

		@Override
		public void onAdExpired(com.amazon.device.ads.Ad ad) {
			Log.i("myapp", "onAdExpired");
		}

		@Override
		public void onAdDismissed(com.amazon.device.ads.Ad ad) {
			if (getAdListener() != null) {
				getAdListener().onAdClosed(AmazonAds.this);
			}
		}
	}
}
