/*
 * Base activity that locks the screen to the orientation the current game requests and records
 * whether the device already matched it. It can also run a caller's action after an ad. The
 * pending action sits in a volatile field and is cleared by the synchronized doAction. Whichever
 * path gets there first runs it: the ad-closed callback, the delayed check when no ad opened, or a
 * direct call when no ad is shown or there is no ad management.
 */
package com.soltavik.games.libraries.ui.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.soltavik.games.YoobApplication;
import com.soltavik.games.libraries.ads.AdsManagement;

public class OrientationActivity extends FragmentActivity{
    protected boolean sameOrientation = true;


    /**
     * Holds at most one pending action. Each call to applyActionAfterAd replaces it, and doAction
     * clears it after running, so several paths reaching doAction still run it only once.
     */
    private volatile AdsManagement.AfterAdAction action;
    protected void applyActionAfterAd(AdsManagement.AfterAdAction action) {
        this.action = action;
        if (YoobApplication.adsManagement != null) {
            // A true result means an ad was accepted for showing; the callback switches to the UI
            // thread so the action always runs there, whatever thread delivers onAdClosed.
            if (YoobApplication.adsManagement.show(new AdsManagement.AdsClosedCallbacks() {
                @Override
                public void onAdClosed() {
                    OrientationActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            doAction();
                        }
                    });
                }
            }, true)) {
                // The ad may never actually open, so a timed fallback is armed; if it does open,
                // the action waits for onAdClosed instead.
                checkOpenedAds();
            } else {
                doAction();
            }
        } else {
            doAction();
        }
    }

    // Runs the pending action if no ad has opened after the delay.
    private void checkOpenedAds() {
        // The no-argument Handler binds to the calling thread's looper, so this must run on a
        // looper thread such as the UI thread; the delay is 3500 milliseconds.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (YoobApplication.adsManagement == null || !YoobApplication.adsManagement.adOpened) {
                    doAction();
                }
            }
        }, 3500);
    }

    /**
     * The check, run and clear happen under one lock, so a second caller finds null and does
     * nothing.
     */
    private synchronized void doAction() {
        if (action != null) {
            action.doIt();
            action = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);




        // Without a current game there is no orientation to apply, so the activity finishes at
        // once.
        if (YoobApplication.currentGame == null || YoobApplication.currentGame.get() == null) {
            finish();
            return;
        }
        setRequestedOrientation(YoobApplication.currentGame.get().getOrientation());
        // Reads the configuration the activity was created in, before the requested orientation
        // has any effect.
        int currentActivityOrientation = getResources().getConfiguration().orientation;
        // True only for an exact landscape or portrait match; any other requested value, such as a
        // sensor-based one, makes sameOrientation false.
        if ((currentActivityOrientation == Configuration.ORIENTATION_LANDSCAPE && YoobApplication.currentGame.get().getOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                || (currentActivityOrientation == Configuration.ORIENTATION_PORTRAIT && YoobApplication.currentGame.get().getOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)) {
            sameOrientation = true;
        } else {
            sameOrientation = false;
        }
    }
}
