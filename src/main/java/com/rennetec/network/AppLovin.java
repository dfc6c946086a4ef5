/*
 * Loads AppLovin interstitials and keeps at most one fetched ad in currentAd until it is shown.
 * The constructor starts the SDK with the application context and passes the stored consent only
 * when the user is in the EEA or the region is unknown. It also builds one dialog with display and
 * click listeners. Each load subscription gets its own LoadListener holding that subscription's
 * emitter, so a result cannot reach another request.
 */
package com.rennetec.network;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.rennetec.consent.ConsentStorage;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.annotations.NonNull;

/**
 * The generic ad field is not used; the fetched ad lives in currentAd.
 */
public class AppLovin extends Ad<Object> {
	private Context appContext;
	private AppLovinInterstitialAdDialog interstitialAdDialog;
	private AppLovinAd currentAd = null;

	public AppLovin(Activity activity, ConsentStorage consentStorage) {
		appContext = activity.getApplicationContext();
		AppLovinSdk.initializeSdk(appContext);

		if (consentStorage.getEeaOrUnknown()) {
			AppLovinPrivacySettings.setHasUserConsent(consentStorage.getConsent(), appContext);
		}

		interstitialAdDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(appContext), appContext);
		interstitialAdDialog.setAdDisplayListener(new AdDisplayListener());
		interstitialAdDialog.setAdClickListener(new AdClickListener());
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

				// Set before the request so isLoading reads true until emit clears it in either
				// callback.
				setLoading(true);
				AppLovinSdk.getInstance(appContext).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new LoadListener(subscriber));
			}
		});
	}

	@Override
	public boolean isLoaded() {
		// Readiness means only that an ad is held locally; the SDK is not asked.
		return currentAd != null;
	}

	@Override
	public void show() {
		if (isLoaded()) {
			interstitialAdDialog.showAndRender(currentAd);
			// Clearing the reference after showing makes isLoaded false, so the next load fetches
			// a fresh ad instead of reusing the one just shown.
			currentAd = null;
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

	private class LoadListener implements AppLovinAdLoadListener {
		private ObservableEmitter<AdRequest> subscriber;

		public LoadListener(ObservableEmitter<AdRequest> subscriber) {
			this.subscriber = subscriber;
		}

		@Override
		public void adReceived(AppLovinAd ad) {
			// Stored before emit so a subscriber reacting to success already sees isLoaded as
			// true.
			currentAd = ad;
			emit(subscriber, true);
		}

		@Override
		public void failedToReceiveAd(int errorCode) {
			emit(subscriber, false);
		}
	}

	/**
	 * Passes display and hide on to the InnerAdListener as opened and closed; nothing is sent when
	 * no listener is set.
	 */
	private class AdDisplayListener implements AppLovinAdDisplayListener {

		@Override
		public void adDisplayed(AppLovinAd ad) {
			if (getAdListener() != null) {
				getAdListener().onAdOpened(AppLovin.this);
			}
		}

		@Override
		public void adHidden(AppLovinAd ad) {
			if (getAdListener() != null) {
				getAdListener().onAdClosed(AppLovin.this);
			}
		}
	}

	private class AdClickListener implements AppLovinAdClickListener {
		@Override
		public void adClicked(AppLovinAd appLovinAd) {
			if (getAdListener() != null) {
				getAdListener().onAdClicked(AppLovin.this);
			}
		}
	}
}
