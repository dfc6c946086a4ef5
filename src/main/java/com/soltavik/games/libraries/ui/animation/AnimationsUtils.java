/*
 * Plays a circular reveal centred on a view: outward to show it, or inward to hide it and then
 * dismiss the given dialog.
 */
package com.soltavik.games.libraries.ui.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.view.View;
import android.view.ViewAnimationUtils;

public class AnimationsUtils {

    public static void revealShow(final View view, boolean revealStatus, final Dialog dialog) {
        if (view == null) {
            return;
        }
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();

        // Half the view's diagonal, so the circle reaches the corners from the centre; each
        // squared term is divided by 4 in integer arithmetic, e.g. a 200 by 100 view gives
        // sqrt(10000 + 2500) ≈ 111.8.
        float maxRadius = (float) Math.sqrt(viewWidth * viewWidth / 4 + viewHeight * viewHeight / 4);

        if (revealStatus) {
            Animator anim = ViewAnimationUtils.createCircularReveal(view, viewWidth / 2, viewHeight / 2, 0, maxRadius);
            // Made visible before starting so the growing circle is drawn.
            view.setVisibility(View.VISIBLE);
            anim.start();
        } else {
            Animator anim = ViewAnimationUtils.createCircularReveal(view, viewWidth / 2, viewHeight / 2, maxRadius, 0);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Dismissal waits for the shrink to finish so it stays on screen, and the view
                    // is left invisible ready for the next reveal.
                    dialog.dismiss();
                    view.setVisibility(View.INVISIBLE);
                }
            });
            anim.start();
        }
    }

}
