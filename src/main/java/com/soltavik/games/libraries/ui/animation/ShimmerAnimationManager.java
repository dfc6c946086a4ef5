/*
 * Periodically asks the shared games grid to play its shimmer: first after a 3000 ms delay, then
 * after delays drawn from the minimum and maximum timeout constants. The loop continues only while
 * startShimmerAnimation returns true and while a grid exists. startAnimation clears any pending
 * run before scheduling.
 */
package com.soltavik.games.libraries.ui.animation;

import android.os.Handler;

import com.soltavik.games.YoobApplication;
import com.soltavik.games.libraries.userDetails.utils.GeneralUtil;

public class ShimmerAnimationManager {
    private static final int INITIAL_ANIMATION_TIMEOUT = 3000;
    private static final int MIN_ANIMATION_TIMEOUT = 9000;
    private static final int MAX_ANIMATION_TIMEOUT = 12 * 1000;

    private Handler animationHandler;
    private Runnable animationRunnable;

    public ShimmerAnimationManager() {
        animationHandler = new Handler();
        animationRunnable = new Runnable() {
            @Override
            public void run() {
                // With no grid the run ends without reposting, which stops the loop.
                if (YoobApplication.gamesGrid == null) {
                    return;
                }
                // A false result also stops the cycle; only startAnimation resumes it.
                if (YoobApplication.gamesGrid.startShimmerAnimation()) {
                    animationHandler.postDelayed(ShimmerAnimationManager.this.animationRunnable,
                            GeneralUtil.getRandomNumber(MIN_ANIMATION_TIMEOUT, MAX_ANIMATION_TIMEOUT));
                }
            }
        };
    }

    public void startAnimation() {
        if (animationHandler == null || animationRunnable == null) {
            return;
        }
        // Removing first keeps at most one run pending.
        stopAnimation();
        animationHandler.postDelayed(animationRunnable, INITIAL_ANIMATION_TIMEOUT);
    }

    public void stopAnimation() {
        if (animationHandler == null || animationRunnable == null) {
            return;
        }
        animationHandler.removeCallbacks(animationRunnable);
    }
}
