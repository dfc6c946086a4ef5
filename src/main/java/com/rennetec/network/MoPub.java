package com.rennetec.network;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.rennetec.consent.ConsentStorage;
import com.google.gson.JsonObject;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.privacy.ConsentDialogListener;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import timber.log.Timber;

public class MoPub extends Ad<MoPubInterstitial> {
	private final String TAG = "Rennetec_Mopub";

	/** portrait ad unit id **/
	private String portraitAdUnit;

	/** landscape ad unit id **/
	private String landscapeAdUnit;

	/** Consent Storage for provide consent settings **/
	private final ConsentStorage consentStorage;

	/** activity related to the ad network **/
	private Activity activity;

	private MoPubInterstitial currentAd;
	private Listener listener;

	/**
	 * This runs after the asynchronous SDK init. It creates both interstitials and, if a load()
	 * arrived while init was pending, resumes that request now.
	 */
	private SdkInitializationListener sdkInitializationListener = new SdkInitializationListener() {
		@Override
		public void onInitializationFinished() {
			prepareAd();
			if (isLoading()) {
				loadAd();
			}
		}
	};

	private ConsentDialogListener consentDialogListener = new ConsentDialogListener() {
		@Override
		public void onConsentDialogLoaded() {
		}

		@Override
		public void onConsentDialogLoadFailed(@NonNull MoPubErrorCode code) {
		}
	};

	/**
	 * constructor fot the ad network
	 * 
	 * @param activity
	 *            current activity
	 * @param node
	 *            Json node valued with portraitAdUnitId and landscapeAdUnitId
	 */
	public MoPub(Activity activity, JsonObject node, ConsentStorage ConsentStorage) {
		this.consentStorage = ConsentStorage;
		this.activity = activity;

		listener = new Listener();
		// Reading the ad units and creating the ads is posted to the main looper. Until it runs,
		// portraitAdUnit and landscapeAdUnit are null.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				portraitAdUnit = node.get("portraitAdUnitId").getAsString();
				landscapeAdUnit = node.get("landscapeAdUnitId").getAsString();
				// The portrait unit is stored first because initializeSdk reads its id back from
				// consentStorage.
				updateAdUnit(portraitAdUnit);
				if (com.mopub.common.MoPub.isSdkInitialized()) {
					prepareAd();
				} else {
					initializeSdk();
				}
			}
		});
	}

	private void updateAdUnit(String adUnitId) {
		consentStorage.saveMopubAdUnit(adUnitId);
	}

	private void initializeSdk() {
		String adUnitId = consentStorage.getMopubAdUnit();
		// With no stored ad unit, initialization is skipped and the init listener does not fire.
		if (adUnitId != null) {
			SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(adUnitId).build();
			com.mopub.common.MoPub.initializeSdk(activity.getApplicationContext(), sdkConfiguration,
					sdkInitializationListener);
		}
	}

	private void prepareConsent() {
		PersonalInfoManager personalInfoManager = com.mopub.common.MoPub.getPersonalInformationManager();
		if (personalInfoManager != null) {
			// EEA-or-unknown users are forced into GDPR scope before the dialog check, so
			// shouldShowConsentDialog sees that state.
			if (consentStorage.getEeaOrUnknown()) {
				personalInfoManager.forceGdprApplies();
			}
			if (personalInfoManager.shouldShowConsentDialog()) {
				personalInfoManager.loadConsentDialog(consentDialogListener);
			}
		}
	}

	/**
	 * Both orientations are created up front so loadAd can pick either one. If creation throws, ad
	 * and ad2nd keep their previous values.
	 */
	private void prepareAd() {
		try {
			ad = new MoPubInterstitial(activity, portraitAdUnit);
			ad2nd = new MoPubInterstitial(activity, landscapeAdUnit);
		} catch (Exception e) {}
	}

	/**
	 * load action check out the current loading state
	 * 
	 * @return Observable which emits once when ad is loaded
	 */
	@Override
	public Observable<AdRequest> load(Bundle extras) {
		return Observable.create(new ObservableOnSubscribe<AdRequest>() {
			@Override
			public void subscribe(@io.reactivex.annotations.NonNull final ObservableEmitter<AdRequest> subscriber)
					throws Exception {
				if (isLoaded()) {
					emit(subscriber, true);
				} else {
					setLoading(true);
					// The subscriber is stored before either path starts, so whichever path
					// completes can report to it.
					listener.setSubscriber(subscriber);
					if (com.mopub.common.MoPub.isSdkInitialized()) {
						loadAd();
					} else {
						// When the SDK is not yet initialized, the init listener resumes the load
						// because loading was set above.
						initializeSdk();
					}
				}
			}
		});
	}

	private void loadAd() {
		// Only ORIENTATION_PORTRAIT selects ad; every other value, including undefined, selects
		// ad2nd. isLoaded and show use currentAd, so rotating after loading still shows the ad
		// that was loaded.
		currentAd = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? ad : ad2nd;
		// reinit listener for case, when two ads (portrait & landscape) initialized. Until the
		// constructor's posted runnable has created them, currentAd is null and the load fails.
		try {
			currentAd.setInterstitialAdListener(listener);
			currentAd.load();
		} catch (Exception e) {
			Timber.e(e.getMessage());
			emit(listener.getSubscriber(),false);
		}
	}

	/**
	 * checks ad is loaded at the moment or not
	 * 
	 * @return true if ad is loaded at the moment
	 */
	@Override
	public boolean isLoaded() {
		return currentAd != null && currentAd.isReady();
	}

	/**
	 * shows ad if loaded
	 */
	@Override
	public void show() {
		if (currentAd != null && isLoaded()) {
			currentAd.show();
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
	 * Observable emitter based listener for various ad state emission
	 *
	 */
	private class Listener implements MoPubInterstitial.InterstitialAdListener {
		private ObservableEmitter<AdRequest> subscriber;

		public void setSubscriber(ObservableEmitter<AdRequest> subscriber) {
			this.subscriber = subscriber;
		}

		public ObservableEmitter<AdRequest> getSubscriber() {
			return this.subscriber;
		}

		@Override
		public void onInterstitialLoaded(MoPubInterstitial interstitial) {
			emit(subscriber,true);
		}

		@Override
		public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
			emit(subscriber,false);
		}

		@Override
		public void onInterstitialShown(MoPubInterstitial interstitial) {
			// Consent preparation runs only once an interstitial is shown, so the SDK is already
			// initialized at this point.
			prepareConsent();
			if(getAdListener() != null) {
				getAdListener().onAdOpened(MoPub.this);
			}
		}

		@Override
		public void onInterstitialClicked(MoPubInterstitial interstitial) {
			if(getAdListener() != null) {
				getAdListener().onAdClicked(MoPub.this);
			}
		}

		@Override
		public void onInterstitialDismissed(MoPubInterstitial interstitial) {
			if(getAdListener() != null) {
				getAdListener().onAdClosed(MoPub.this);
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
