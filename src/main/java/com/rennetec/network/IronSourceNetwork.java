package com.rennetec.network;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.rennetec.consent.ConsentStorage;
import com.google.gson.JsonObject;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.annotations.NonNull;

import timber.log.Timber;

/**
 * Typed on Object because this network is driven only through static IronSource calls and holds no
 * ad instance.
 */
public class IronSourceNetwork extends Ad<Object> {

	/**
	 * back up activity
	 */
	private Activity activity;

	/**
	 * constructor fot the ad network
	 * 
	 * @param activity
	 *            current activity
	 * @param node
	 *            Json node valued with appKey
	 */
	public IronSourceNetwork(Activity activity, JsonObject node, ConsentStorage ConsentStorage) {
		this.activity = activity;
		// Consent is passed only when the user is in the EEA or the region is unknown. It is set
		// before init so the SDK starts with it.
		if (ConsentStorage.getEeaOrUnknown()) {
			IronSource.setConsent(ConsentStorage.getConsent());
		}
		IronSource.init(this.activity, node.get("appKey").getAsString());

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
				if (isLoaded()) {
					emit(subscriber, true);
				} else {
					setLoading(true);
					// SDK calls are posted to the main looper, so subscribe() may run on any
					// thread.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							try {
								// Each load registers a fresh Listener bound to this request's
								// emitter, so callbacks reach only the latest subscriber.
								IronSource.setInterstitialListener(new Listener(subscriber));
								IronSource.loadInterstitial();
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

	@Override
	public void onResume() {
		// Lifecycle events are forwarded with the activity captured at construction.
		IronSource.onResume(activity);
	}

	@Override
	public void onPause() {
		IronSource.onPause(activity);
	}

	@Override
	public void onDestroy() {
		// do nothing
	}

	/**
	 * Shows ad if loaded
	 */
	@Override
	public void show() {
		if(isLoaded()) {
			IronSource.showInterstitial();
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
	 * checks ad is loaded/cached at the moment or not
	 * 
	 * @return true if ad is loaded/cached
	 */
	@Override
	public boolean isLoaded() {
		// Readiness is read from static SDK state, not from anything held by this instance.
		return IronSource.isInterstitialReady();
	}

	/**
	 * Observable emitter based listener for various ad state emission
	 *
	 */
	private class Listener implements InterstitialListener {
		private ObservableEmitter<AdRequest> subscriber;

		public Listener(ObservableEmitter<AdRequest> subscriber) {
			this.subscriber = subscriber;
		}

		// on ad loading was successful
		@Override
		public void onInterstitialAdReady() {
			emit(this.subscriber, true);
		}

		// on ad loading was not successful
		@Override
		public void onInterstitialAdLoadFailed(IronSourceError error) {
			emit(this.subscriber, false);
		}

		// on ad presentation was not successful
		@Override
		public void onInterstitialAdShowFailed(IronSourceError error) {
			// Show failures go to the ad listener rather than the load emitter, which belongs to
			// the loading phase.
			if(getAdListener() != null) {
				getAdListener().onAdFailed();
			}
		}

		// on ad displayed
		@Override
		public void onInterstitialAdShowSucceeded() {

		}

		// on ad presentation has started
		public void onInterstitialAdOpened() {
			if(getAdListener() != null) {
				getAdListener().onAdOpened(IronSourceNetwork.this);
			}
		}

		// on ad presentation was dismissed
		public void onInterstitialAdClosed() {
			if(getAdListener() != null) {
				getAdListener().onAdClosed(IronSourceNetwork.this);
			}
		}

		// on ad has been clicked
		public void onInterstitialAdClicked() {
			if(getAdListener() != null) {
				getAdListener().onAdClicked(IronSourceNetwork.this);
			}
		}

	}

	@Override
	public boolean isPreloadSupported() {
		return false;
	}
}
