/*
 * Tracks whether the user holds the premium subscription and stores the answer in preferences
 * under IS_USER_PREMIUM. init reads that stored flag first. When the flag is true, the callbacks
 * get onUserIsPremium and no billing processor is created, so purchasePremium, release and
 * handleOnActivityResult then do nothing. Otherwise a processor is built; once it reports
 * initialization, owned purchases are reloaded and the subscription check decides the state, which
 * is saved and reported. Callers must pass activity results through handleOnActivityResult and
 * call release when done.
 */
package com.soltavik.games.libraries.inAppBilling;

import android.app.Activity;
import android.content.Intent;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.soltavik.games.YoobApplication;

public class InAppBillingHelper implements BillingProcessor.IBillingHandler {

	/**
	 * Callbacks are skipped silently when the helper was built with null.
	 */
	public interface InAppBillingCallbacks{
		public void onInAppBillingError(int errorCode);
		public void onUserIsNotPremium();
		public void onUserIsPremium();
	}
	
	private static final String PREMIUM_LICENSE_KEY = "YOUR_GOOGLE_PLAY_LICENSE_KEY";
	private static final String PREMIUM_PRODUCT_ID = "yoob.premium.subscription";

	/**
	 * In-memory copy of the premium state, set by init from preferences and by each later check.
	 */
	private boolean isPremium;

	private static final String IS_USER_PREMIUM = "IS_USER_PREMIUM";

	private BillingProcessor bp;

	private InAppBillingCallbacks inAppBillingCallbacks;
	private Activity activity;

	public void onProductPurchased(String productId, TransactionDetails details) {
		setUserPremium();
	}

	public void onPurchaseHistoryRestored() {
		if(bp != null)
			handlePurchaseHistory();
	}

	/**
	 * Both initialization and history restore run this same check. A subscription record means
	 * premium; no record sets the stored flag back to false.
	 */
	private synchronized void handlePurchaseHistory(){
		if (bp.getSubscriptionTransactionDetails(PREMIUM_PRODUCT_ID) != null){
			setUserPremium();
        }else{
			setUserNotPremium();
		}
	}

	public void onBillingError(int errorCode, Throwable error) {
		// Error codes 1 and 3 are not reported to the callbacks
		if(inAppBillingCallbacks != null && 1 != errorCode && 3 != errorCode)
			inAppBillingCallbacks.onInAppBillingError(errorCode);
	}

	public void onBillingInitialized() {
		if(bp != null){
			// Refreshes owned purchases from the store so the check that follows sees current
			// data.
			bp.loadOwnedPurchasesFromGoogle();
			handlePurchaseHistory();
		}
	}

	public InAppBillingHelper(InAppBillingCallbacks inAppBillingCallbacks, Activity activity){
		this.inAppBillingCallbacks = inAppBillingCallbacks;
		this.activity = activity;
	}

	public void init(){
		//check if user is premium
		if(isPremium = YoobApplication.preference.getBoolean(IS_USER_PREMIUM, false)){
			if(inAppBillingCallbacks != null)
				inAppBillingCallbacks.onUserIsPremium();
		} else {
			bp = BillingProcessor.newBillingProcessor(activity, PREMIUM_LICENSE_KEY, this);
			bp.initialize();
		}
	}

	public boolean areInAppPurchasesAvailable(){
		return BillingProcessor.isIabServiceAvailable(activity);
	}
	
	private void setUserPremium(){
		isPremium = true;
		YoobApplication.preference.putBoolean(IS_USER_PREMIUM, true);
		YoobApplication.preference.commit();
		if(inAppBillingCallbacks != null)
			inAppBillingCallbacks.onUserIsPremium();
	}
	
	private void setUserNotPremium(){
		isPremium = false;
		YoobApplication.preference.putBoolean(IS_USER_PREMIUM, false);
		YoobApplication.preference.commit();
		if(inAppBillingCallbacks != null)
			inAppBillingCallbacks.onUserIsNotPremium();
	}

	public void purchasePremium(){
		if(bp != null)
			bp.subscribe(activity, PREMIUM_PRODUCT_ID);
	}

	public void release(){
		if (bp != null)
			bp.release();
	}

	/**
	 * Returns false when no processor exists, so the caller must handle the result itself.
	 */
	public boolean handleOnActivityResult(int requestCode, int resultCode, Intent data){
		return bp != null && bp.handleActivityResult(requestCode, resultCode, data);
	}

	public boolean isPremium(){
		return isPremium;
	}
	
	public static boolean isPremiumStatic(){
		return YoobApplication.preference.getBoolean(IS_USER_PREMIUM, false);
	}
	
	/**
	 * Changes only the in-memory flag; preferences and callbacks are left untouched.
	 */
	public void setPremium(boolean isPremium){
		this.isPremium = isPremium;
	}
}
