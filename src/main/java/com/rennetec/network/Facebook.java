/*
 * Wraps a Facebook interstitial created from the JSON "placementId" with the given activity. Each
 * load installs a fresh Listener bound to that subscription's emitter, then posts loadAd to the
 * main looper, so the request starts on the main thread whatever thread subscribed. The listener
 * clears this class's loading flag and finishes the request through emit on load or error. It also
 * passes display, dismissal and clicks on to the InnerAdListener.
 */
package com.rennetec.network;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.rennetec.RennetecCrashlyticsUtils;
import com.rennetec.consent.ConsentStorage;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import timber.log.Timber;

public class Facebook extends Ad<InterstitialAd> {

	/**
	 * Shadows the inherited loading field. isLoading reads this copy, which this class clears
	 * itself, while setLoading in emit changes only the base field.
	 */
	private boolean loading = false;
	private static final String LOG_TAG = "Rennetec_Facebook";

	public Facebook(Activity activity, JsonObject jsonObject, ConsentStorage consentStorage) {
		ad = new InterstitialAd(activity, jsonObject.get("placementId").getAsString());
	}

	@Override
	public Observable<AdRequest> load(Bundle params) {
		Timber.tag(LOG_TAG).i("load ad");

		return Observable.create(emitter -> {
			if (isLoaded()) {
				emit(emitter, true);
				return;
			}

			loading = true;
			// Installed before loadAd so the callback reaches this emitter; replacing it means an
			// earlier in-flight request no longer receives a result.
			ad.setAdListener(new Listener(emitter));
			// subscribe returns at once; the result arrives later, from the Listener or from this
			// catch.
			new Handler(Looper.getMainLooper()).post(() -> {
				try {
					ad.loadAd();
				} catch (Exception e) {
					Timber.e(e.getMessage());
					// A failure to start the request is handled like a load error: the flag is
					// cleared and one failed AdRequest is emitted.
					loading = false;
					emit(emitter, false);
				}
			});
		});
	}

	@Override
	public void show() {
		if (isLoaded()) {
			ad.show();
		}
	}

	@Override
	public boolean isLoading() {
		return loading;
	}

	@Override
	public boolean isLoaded() {
		return ad == null ? false : ad.isAdLoaded();
	}

	@Override
	public boolean isPreloadSupported() {
		return true;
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

	class Listener implements InterstitialAdListener {
		private ObservableEmitter<AdRequest> subscriber;

		public Listener(ObservableEmitter<AdRequest> subscriber) {
			this.subscriber = subscriber;
		}

		@Override
		public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {
			if (getAdListener() != null) {
				getAdListener().onAdOpened(Facebook.this);
			}
		}

		@Override
		public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
			if (getAdListener() != null) {
				getAdListener().onAdClosed(Facebook.this);
			}
		}

		@Override
		public void onError(com.facebook.ads.Ad ad, AdError adError) {
			loading = false;
			// The error code and message go to crash logging before the failure is emitted.
			RennetecCrashlyticsUtils.logException(new Throwable(String.format("Facebook error code: %s message: %s", adError.getErrorCode(), adError.getErrorMessage())));
			emit(subscriber, false);
		}

		@Override
		public void onAdLoaded(com.facebook.ads.Ad ad) {
			loading = false;
			emit(subscriber, true);
		}

		@Override
		public void onAdClicked(com.facebook.ads.Ad ad) {
			if (getAdListener() != null) {
                getAdListener().onAdClicked(Facebook.this);
			}
		}

		@Override
		public void onLoggingImpression(com.facebook.ads.Ad ad) {

		}
	}
}
