package com.rennetec.network;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.rennetec.consent.ConsentStorage;
import com.google.gson.JsonObject;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.sdk.InMobiSdk;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.annotations.NonNull;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class InMobi extends Ad<InMobiInterstitial> {

	/** listener for waiting ad loading action **/
	private Listener listener;

	/** Consent Storage for provide consent settings **/
	private final ConsentStorage consentStorage;

	/**
	 * constructor fot the ad network
	 * 
	 * @param activity
	 *            current activity
	 * @param node
	 *            Json node valued with accountId and placementId
	 */
	public InMobi(Activity activity, JsonObject node, ConsentStorage ConsentStorage) {
		this.consentStorage = ConsentStorage;
		// getConsent is called only here, so the SDK starts with the consent state stored at
		// construction time. Later changes in consentStorage do not reach this instance.
		InMobiSdk.init(activity, node.get("accountId").getAsString(), getConsent());
		InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);
		listener = new Listener();
		// The listener is created before the interstitial because it is passed in here. It has no
		// subscriber until load() runs.
		ad = new InMobiInterstitial(activity, node.get("placementId").getAsLong(), listener);
	}

	@NonNull
	private JSONObject getConsent() {
		// "gdpr" is sent as the string "1" or "0", not as a boolean. A JSONException is only
		// logged, so the SDK may receive a partly filled object.
		JSONObject consent = new JSONObject();
		try {
			consent.put("gdpr_consent_available", consentStorage.getConsent());
			consent.put("gdpr", consentStorage.getEeaOrUnknown() ? "1" : "0");
		} catch (JSONException e) {
			Timber.e(e);
		}
		return consent;
	}

	/**
	 * load action check out the current loading state
	 * 
	 * @return Observable which emits once when ad is loaded
	 */
	@Override
	public Observable<AdRequest> load(@NonNull final Bundle extras) {
		return Observable.create(new ObservableOnSubscribe<AdRequest>() {
			@Override
			public void subscribe(@NonNull final ObservableEmitter<AdRequest> subscriber) throws Exception {
				// An ad that is already ready completes the request at once and leaves the loading
				// flag untouched.
				if (isLoaded()) {
					emit(subscriber, true);
				} else {
					// The flag is set before the post, so isLoading() is already true while the
					// work waits for the main looper.
					loading = true;
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							try {
								// The subscriber must be set before load() so any callback has an
								// emitter to report to. One shared listener serves all requests,
								// so each load replaces the previous subscriber.
								listener.setSubscriber(subscriber);
								ad.load();
							} catch (Exception e) {
								Timber.e(e.getMessage());
								emit(subscriber, false);
							}
						}
					});
				}
			}
		});
	}

	/**
	 * shows ad if loaded
	 */
	@Override
	public void show() {
		if(isLoaded()){
			ad.show();
		}
	}

	/**
	 * checks ad is loading at the moment or not
	 * 
	 * @return true if ad is loading
	 */
	@Override
	public boolean isLoading() {
		return loading;
	}

	/**
	 * checks ad is loaded at the moment or not
	 * 
	 * @return true if ad is loaded
	 */
	@Override
	public boolean isLoaded() {
		// Readiness comes from the SDK. A null ad counts as not loaded.
		return (ad == null) ? false : ad.isReady();
	}

	/**
	 * Observable emitter based listener for various ad state emission
	 *
	 */
	private class Listener implements InMobiInterstitial.InterstitialAdListener2 {
		private ObservableEmitter<AdRequest> subscriber;

		public void setSubscriber(ObservableEmitter<AdRequest> subscriber) {
			this.subscriber = subscriber;
		}

		// on ad loading was not successful
		@Override
		public void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status) {
			loading = false;
			emit(subscriber, false);
		}

		// on ad has been received, reported as not loaded
		@Override
		public void onAdReceived(InMobiInterstitial ad) {
			loading = false;
			emit(subscriber, false);
		}

		// on ad was loaded, ready to be shown
		@Override
		public void onAdLoadSucceeded(InMobiInterstitial ad) {
			loading = false;
			emit(subscriber, true);
		}

		@Override
		public void onAdRewardActionCompleted(InMobiInterstitial ad, Map<Object, Object> rewards) {

		}

		// on ad presentation has started
		@Override
		public void onAdDisplayed(InMobiInterstitial ad) {
			if(getAdListener() != null) {
				getAdListener().onAdOpened(InMobi.this);
			}
		}

		@Override
		public void onAdWillDisplay(InMobiInterstitial ad) {

		}

		// on ad presentation was not successful
		@Override
		public void onAdDisplayFailed(InMobiInterstitial ad) {

		}

		// on ad presentation was dismissed
		@Override
		public void onAdDismissed(InMobiInterstitial ad) {
			if(getAdListener() != null) {
				getAdListener().onAdClosed(InMobi.this);
			}
		}

		// on interaction with ad has started
		@Override
		public void onAdInteraction(InMobiInterstitial ad, Map<Object, Object> params) {

		}

		// on ad has been clicked
		@Override
		public void onUserLeftApplication(InMobiInterstitial ad) {
			if(getAdListener() != null) {
				getAdListener().onAdClicked(InMobi.this);
			}
		}
	}

	@Override
	public boolean isPreloadSupported() {
		return false;
	}

	@Override
	public void onResume() {
		// do nothing
	}

	@Override
	public void onPause() {
		// do nothing
	}

	@Override
	public void onDestroy() {
		// do nothing
	}

}
