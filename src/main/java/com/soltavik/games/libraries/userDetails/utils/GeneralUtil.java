/*
 * Static helpers that share one Random: a version-code lookup, random picks, a GC request and an
 * on-screen visibility check.
 */
package com.soltavik.games.libraries.userDetails.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import java.util.Random;

public class GeneralUtil {
    private static final Random random = new Random();

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure to read the package info gives 0 instead of an exception.
            return 0;
        }
    }

    public static void callGC() {
        System.gc();
    }

    /**
     * A random number from min to max, both included.
     */
    public static int getRandomNumber(int min, int max) {
        // The + 1 makes max reachable: min 2 and max 4 draw 0..2 and return 2..4.
        return min + random.nextInt(max - min + 1);
    }

    /**
     * A random index into an array of the given length.
     */
    public static int getRandomFromArr(int length) {
        return random.nextInt(length);
    }

    public static boolean isViewVisibleOnScreen(View view) {
        // The check is false when any ancestor is hidden or when the view is clipped fully out of
        // the window.
        return view != null && view.isShown() && view.getGlobalVisibleRect(new Rect());
    }
}
