/*
 * Keeps the user's ad consent choice and whether their request location is in the EEA or unknown,
 * using the consent SDK's ConsentInformation and a ConsentStorage cache. The constructor seeds two
 * BehaviorRelays from the stored values so answers exist at once, then starts loadConsent, which
 * retries every 5 seconds after a failure. A successful update sets consentLoaded and stores and
 * publishes the location and status; showConsent and needShowConsent only show or ask once that
 * flag is set. Choices made in the dialog return through updateConsentStatus, which persists them,
 * hands them to the SDK and emits them to observeStatus subscribers.
 */
package com.rennetec.consent;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.rennetec.RenneTec;
import com.rennetec.R;
import com.rennetec.consent.ui.ConsentDialogFragment;
import com.rennetec.consent.ui.ProvidersDialogFragment;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.jakewharton.rxrelay2.BehaviorRelay;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import timber.log.Timber;

public class ConsentController {

    /**
     * Publisher ids sent with every consent info request.
     */
    private static final String[] publisherIds = {"pub-0000000000000000", "0000000"};
    private final ConsentStorage consentStorage;
    private final ConsentInformation consentInformation;
    /**
     * Latest consent status. It is seeded from the stored boolean, so before the first load it
     * holds only PERSONALIZED or NON_PERSONALIZED, never UNKNOWN.
     */
    private final BehaviorRelay<ConsentStatus> consentRelay;
    /**
     * Latest EEA-or-unknown flag. It is seeded from storage, which gives false when nothing was
     * stored yet.
     */
    private final BehaviorRelay<Boolean> eeaLocation;

    /**
     * Set to true on the first successful SDK update and never reset.
     */
    private boolean consentLoaded = false;

    public ConsentController(Activity activity, ConsentStorage consentStorage) {
        consentInformation = ConsentInformation.getInstance(activity);
        this.consentStorage = consentStorage;
        eeaLocation = BehaviorRelay.createDefault(consentStorage.getEeaOrUnknown());
        consentRelay = BehaviorRelay.createDefault(consentStorage.getConsent() ?
                ConsentStatus.PERSONALIZED :
                ConsentStatus.NON_PERSONALIZED);
        // Only starts the request; the results arrive later through the listener.
        loadConsent();
    }

    /**
     * Returns true when nothing more is needed (the user is outside the EEA) or when the dialog
     * was shown. Returns false only for an EEA user whose consent info has not loaded yet, so the
     * caller can try again later; the toast is shown only if the caller asks for it.
     */
    public boolean showConsent(FragmentActivity activity, RenneTec.PayClickListener payClickListener, boolean showToastIfNotLoaded, OnConsentDialogListener onConsentDialogListener) {
        // Before the first load this reads the cached value. On a fresh install that value is
        // false, so the method returns true without showing anything.
        if (!eeaLocation.getValue()) {
            return true;
        }
        if (consentLoaded) {
            goToConsentDialog(activity.getSupportFragmentManager(), payClickListener, onConsentDialogListener);
            return true;
        } else {
            if(showToastIfNotLoaded) {
                Toast.makeText(activity, activity.getString(R.string.consent_loading), Toast.LENGTH_SHORT).show();
            }
            return false;
        }
    }

    public boolean isEeaUser() {
        return eeaLocation.getValue();
    }

    /**
     * Asks the SDK for the current status. Each failure schedules another call 5000 ms later, with
     * no limit on how many times.
     */
    private void loadConsent() {
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                Timber.tag("Rennetec").w("onConsentInfoUpdated/ %s", consentStatus);
                consentLoaded = true;
                // Location is published before the status, because relays emit synchronously.
                // Status subscribers that call isEeaUser then already see the new location.
                updateLocationInfo();
                updateConsentStatus(consentStatus);
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                Timber.tag("Rennetec").e("onFailedToUpdateConsentInfo/ %s", errorDescription);
                // new Handler() posts to the Looper of the thread that runs this callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadConsent();
                    }
                }, 5000L);
            }
        });
    }

    /**
     * UNKNOWN is emitted but is neither saved nor set on the SDK, so the stored answer and the SDK
     * keep the previous choice. observeStatus turns UNKNOWN into false.
     */
    private void updateConsentStatus(ConsentStatus consentStatus) {
        Timber.tag("Rennetec").i("onConsentStatusUpdated/ %s", consentStatus.toString());
        if(consentStatus != ConsentStatus.UNKNOWN) {
            consentStorage.saveConsent(consentStatus == ConsentStatus.PERSONALIZED);
            consentInformation.setConsentStatus(consentStatus);
        }
        consentRelay.accept(consentStatus);
    }

    private void updateLocationInfo() {
        boolean requestLocationInEeaOrUnknown = consentInformation.isRequestLocationInEeaOrUnknown();
        consentStorage.saveEeaOrUnknown(requestLocationInEeaOrUnknown);
        eeaLocation.accept(requestLocationInEeaOrUnknown);
        Timber.tag("Rennetec").i("isRequestLocationInEeaOrUnknown/ %s", requestLocationInEeaOrUnknown);
    }

    /**
     * The button order alternates between calls, using a stored flag. Example with stored consent
     * false: on the first call the flag is false, so personalized comes first and the flag becomes
     * true. On the second call non-personalized comes first and the flag becomes false. The third
     * call matches the first. A personalized user always sees personalized first.
     */
    private void goToConsentDialog(FragmentManager manager, final RenneTec.PayClickListener payClickListener, final OnConsentDialogListener onConsentDialogListener) {

        boolean isLastPayOrderFirst = consentStorage.isPositiveAnswerWasFirst();
        boolean personalized = consentStorage.getConsent();

        ConsentDialogFragment dialog = ConsentDialogFragment.newInstance()
                .setProvidersNumber(consentInformation.getAdProviders().size())
                .setNonPersonalizedButtonListener(new ConsentDialogFragment.OnButtonClickListener() {
                    @Override
                    public void onClick() {
                        Timber.tag("Rennetec").i("NonPersonalized");
                        updateConsentStatus(ConsentStatus.NON_PERSONALIZED);
                        if (onConsentDialogListener != null) {
                            onConsentDialogListener.dialogClosed();
                        }
                    }
                })
                .setPersonalizedButtonListener(new ConsentDialogFragment.OnButtonClickListener() {
                    @Override
                    public void onClick() {
                        Timber.tag("Rennetec").i("Personalized");
                        updateConsentStatus(ConsentStatus.PERSONALIZED);
                        if (onConsentDialogListener != null) {
                            onConsentDialogListener.dialogClosed();
                        }
                    }
                });

        if (!personalized && isLastPayOrderFirst) {
            dialog = dialog.setOrder(ConsentDialogFragment.NON_PERSONALIZED, ConsentDialogFragment.PERSONALIZED, ConsentDialogFragment.PAY);
            consentStorage.setPositiveAnswerWasFirst(false);
        } else {
            dialog = dialog.setOrder(ConsentDialogFragment.PERSONALIZED, ConsentDialogFragment.NON_PERSONALIZED, ConsentDialogFragment.PAY);
            consentStorage.setPositiveAnswerWasFirst(true);
        }

        // With no pay listener the dialog hides its pay button.
        if (payClickListener != null) {
            dialog = dialog.setPayButtonListener(new ConsentDialogFragment.OnButtonClickListener() {
                @Override
                public void onClick() {
                    payClickListener.onClick();
                }
            });
        }

        // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
        // state. In that case the dialog may not survive a state restore.
        manager.beginTransaction().add(dialog, "consent_dialog").commitAllowingStateLoss();

    }

    /**
     * @return true if personalized
     */
    public Observable<Boolean> observeStatus() {
        // BehaviorRelay replays its latest value to each new subscriber, so the current answer
        // arrives at once. NON_PERSONALIZED and UNKNOWN both map to false, and
        // distinctUntilChanged drops a switch between the two.
        return consentRelay
                .map(new Function<ConsentStatus, Boolean>() {
                    @Override
                    public Boolean apply(ConsentStatus consentStatus) throws Exception {
                        return consentStatus.equals(ConsentStatus.PERSONALIZED);
                    }
                })
                .distinctUntilChanged();
    }

    /**
     * The back listener does nothing, because the providers dialog dismisses itself on back.
     */
    public void goToProvidersDialog(FragmentManager manager) {
        ProvidersDialogFragment dialog = ProvidersDialogFragment.newInstance()
                .setPrivacyUrl("https://privacy.example/policy")
                .setProviders(consentInformation.getAdProviders())
                .setBackButtonListener(new ProvidersDialogFragment.OnBackButtonClickListener() {
                    @Override
                    public void onClick() {}
                });

        dialog.show(manager, "providers_dialog");
    }

    /**
     * True only after a successful load, for an EEA or unknown location, when the SDK's status is
     * not PERSONALIZED. So users who chose NON_PERSONALIZED are asked again. The third logged
     * value is true when the status is not PERSONALIZED.
     */
    public boolean needShowConsent() {
        Timber.tag("Rennetec").i("needShowConsent loaded %s, eea %s, personalized %s",
                consentLoaded,
                eeaLocation.getValue(),
                consentInformation.getConsentStatus() != ConsentStatus.PERSONALIZED);
        // Reads the status from the SDK, not from consentRelay.
        return consentLoaded && eeaLocation.getValue() && consentInformation.getConsentStatus() != ConsentStatus.PERSONALIZED;
    }

    public interface OnConsentDialogListener {
        void dialogClosed();
    }

}
