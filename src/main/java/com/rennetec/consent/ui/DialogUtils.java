/*
 * Reads the app's label and icon from its ApplicationInfo, drawing the icon into a bitmap.
 */
package com.rennetec.consent.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * The app's name and icon for the consent dialogs.
 */
public class DialogUtils {

    public static String getApplicationName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        // A labelRes of 0 means the label is a literal; String.valueOf turns a missing one into
        // "null".
        return info.labelRes == 0 ? String.valueOf(info.nonLocalizedLabel) : context.getString(info.labelRes);
    }

    public static Bitmap getApplicationIcon(Context context) {
        Drawable icon = context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
        // Drawables with no intrinsic size report -1; clamping to 1 keeps createBitmap from
        // failing.
        int width = Math.max(1, icon.getIntrinsicWidth());
        int height = Math.max(1, icon.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, width, height);
        icon.draw(canvas);
        return bitmap;
    }
}
