/*
 * Each call reads fresh display metrics through the activity's window manager, so two calls made
 * around a rotation can disagree.
 */
package com.soltavik.games.libraries.os;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * The screen size in pixels, without the system bars.
 */
public class Screen {

    public static int width(Activity activity) {
        return metrics(activity).widthPixels;
    }

    public static int height(Activity activity) {
        return metrics(activity).heightPixels;
    }

    private static DisplayMetrics metrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }
}
