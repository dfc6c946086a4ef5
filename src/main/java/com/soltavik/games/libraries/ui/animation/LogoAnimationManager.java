/*
 * Repeatedly plays a random short animation on a logo view at random intervals. Each run builds an
 * AnimatorSet of a randomly chosen type, gives it a duration from GeneralUtil.getRandomNumber with
 * the duration constants and a random interpolator, starts it, and reposts itself with a delay
 * drawn from the timeout constants. startAnimation removes any pending run before scheduling the
 * first one, and stopAnimations removes the pending run. An animation already playing is not
 * cancelled.
 */
package com.soltavik.games.libraries.ui.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.OvershootInterpolator;

import com.soltavik.games.libraries.userDetails.utils.GeneralUtil;

import java.util.ArrayList;
import java.util.List;

public class LogoAnimationManager {
    private static final int MIN_ANIMATION_TIMEOUT = 5000;
    private static final int MAX_ANIMATION_TIMEOUT = 10000;
    private static final int MAX_ANIMATION_DURATION = 3000;
    private static final int MIN_ANIMATION_DURATION = 500;

    /**
     * Shared by all instances; the one chosen is set on the whole AnimatorSet, so it applies to
     * every child animator.
     */
    private static TimeInterpolator[] animationInterpolator = {
            new AnticipateInterpolator(),
            new OvershootInterpolator(),
            new AnticipateOvershootInterpolator(),
            new BounceInterpolator(),
            new AccelerateDecelerateInterpolator()
    };

    /**
     * Type keys; rotationX and rotationY are also View property names and are passed straight to
     * ObjectAnimator by the default branch, while scale and rotation are expanded in the switch.
     */
    private static String[] animationType = {
            "rotationX",
            "rotationY",
            "rotation",
            "scale"
    };

    private Handler animationHandler;
    private Runnable animationRunnable;
    private View logo;

    public LogoAnimationManager(View logo) {
        // Bound to the constructing thread's looper, so each run and its animations start on that
        // thread.
        animationHandler = new Handler();
        animationRunnable = new Runnable() {
            @Override
            public void run() {
                // A null logo ends the run without reposting, so the cycle stays stopped until
                // startAnimation is called again.
                if (LogoAnimationManager.this.logo == null) {
                    return;
                }
                AnimatorSet randomAnimation = getRandomObjectAnimator();
                randomAnimation.setDuration(GeneralUtil.getRandomNumber(MIN_ANIMATION_DURATION, MAX_ANIMATION_DURATION));
                randomAnimation.setInterpolator(animationInterpolator[GeneralUtil.getRandomFromArr(animationInterpolator.length)]);
                randomAnimation.start();

                // The delay counts from the start of this animation, not its end; e.g. a 3000 ms
                // animation with a 5000 ms delay leaves the logo still for 2000 ms.
                animationHandler.postDelayed(LogoAnimationManager.this.animationRunnable, GeneralUtil.getRandomNumber(MIN_ANIMATION_TIMEOUT, MAX_ANIMATION_TIMEOUT));
            }
        };

        this.logo = logo;
    }

    private AnimatorSet getRandomObjectAnimator() {
        AnimatorSet animatorSet = new AnimatorSet();
        // Sized for the two animators the scale and rotation cases add.
        List<Animator> animations = new ArrayList<>(2);

        String randomAnimationType = animationType[GeneralUtil.getRandomFromArr(animationType.length)];

        // rotation spins around the X and Y axes together rather than using View's rotation
        // property; scale grows to 1.5 times and returns to 1.
        switch (randomAnimationType) {
            case "scale" : {
                animations.add(ObjectAnimator.ofFloat(logo, "scaleX", 1f, 1.5f, 1f));
                animations.add(ObjectAnimator.ofFloat(logo, "scaleY", 1f, 1.5f, 1f));

                break;
            }
            case "rotation" : {
                animations.add(ObjectAnimator.ofFloat(logo, "rotationX", 0f, 360f));
                animations.add(ObjectAnimator.ofFloat(logo, "rotationY", 0f, 360f));

                break;
            }
            default:
                animations.add(ObjectAnimator.ofFloat(logo, randomAnimationType, 0f, 360f));
        }

        // Playing the animators together makes both axes share the set's duration and
        // interpolator.
        animatorSet.playTogether(animations.toArray(new ObjectAnimator[animations.size()]));

        return animatorSet;
    }

    public void startAnimation() {
        if (animationHandler == null || animationRunnable == null) {
            return;
        }
        // Removing first keeps only one run posted, however often this is called.
        stopAnimations();
        animationHandler.postDelayed(animationRunnable, GeneralUtil.getRandomNumber(MIN_ANIMATION_TIMEOUT, MAX_ANIMATION_TIMEOUT));
    }

    public void stopAnimations() {
        if (animationHandler == null || animationRunnable == null) {
            return;
        }
        animationHandler.removeCallbacks(animationRunnable);
    }
}
