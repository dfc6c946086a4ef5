/*
 * A frame layout that draws a translucent band across its children once for each
 * startShimmerAnimation call. The animator moves progress from 0 to 1 and asks for a redraw at
 * each step. dispatchDraw turns progress into the band's place. A negative progress, set when the
 * animation ends or is stopped, means no band is drawn.
 */
package com.soltavik.games.libraries.ui.element;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.FrameLayout;

/**
 * A frame whose content a band of shine crosses once, from left to right, per animation.
 */
public class ShimmerLayout extends FrameLayout {
    private static final long SHIMMER_DURATION = 1200;

    private final Paint paint = new Paint();
    private int shimmerColor = Color.WHITE;
    private ValueAnimator animator;
    /**
     * Below zero means idle; from 0 to 1 it is the band's place along the sweep.
     */
    private float progress = -1;

    public ShimmerLayout(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public void setShimmerColor(int color) {
        shimmerColor = color;
    }

    public void startShimmerAnimation() {
        // Cancelling any running sweep first keeps one animator at a time, so a restart begins
        // again from the left edge.
        stopShimmering();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(SHIMMER_DURATION);
        animator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progress = -1;
                invalidate();
            }
        });
        animator.start();
    }

    public void stopShimmering() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        progress = -1;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (progress < 0 || getWidth() == 0) {
            return;
        }
        float band = getWidth() / 2f;
        // The band is half the width and travels from fully left of the view to fully right. At
        // width 200 the band is 100: progress 0 puts it at -100..0, and progress 1 puts it at
        // 200..300.
        float start = -band + progress * (getWidth() + band);
        // The color's own alpha is replaced by 128, about half opacity.
        int shine = Color.argb(128, Color.red(shimmerColor), Color.green(shimmerColor), Color.blue(shimmerColor));
        paint.setShader(new LinearGradient(start, 0, start + band, 0,
                new int[]{Color.TRANSPARENT, shine, Color.TRANSPARENT}, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }
}
