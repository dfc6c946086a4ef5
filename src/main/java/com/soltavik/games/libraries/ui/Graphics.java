/*
 * Helpers for game thumbnails and bitmap shaping. A thumb is read from a PNG named by the game's
 * slug in the app path and scaled to a square. A bitmap can also be masked to rounded corners, and
 * a pixel size can be turned into scaled pixels.
 */
package com.soltavik.games.libraries.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.soltavik.games.YoobApplication;
import com.soltavik.games.libraries.games.object.Game;

import java.io.File;

/**
 * Thumbs come from the unzipped image pack in the app files folder, one "slug.png" per game.
 */
public class Graphics {

    /**
     * Callback for getThumb, which calls only onBitmapReady, on the calling thread and before it
     * returns.
     */
    public interface BitmapListener {
        void onBitmapReady(Bitmap bitmap);

        void onImageLoading();
    }

    /**
     * Reads and scales the game's thumb at once; the listener gets null when the pack has none.
     */
    public static void getThumb(Game game, int size, boolean featured, BitmapListener listener) {
        Bitmap thumb = null;
        try {
            File file = new File(YoobApplication.getAppPath(), game.getSlug() + ".png");
            // decodeFile gives null for a file it cannot decode, which is then passed on just like
            // a missing file.
            Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
            if (bitmap != null) {
                // Both sides become size, so a non-square image is stretched, not cropped.
                thumb = Bitmap.createScaledBitmap(bitmap, size, size, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        listener.onBitmapReady(thumb);
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        // SRC_IN keeps the bitmap's pixels only where the rounded rectangle was already drawn, so
        // the corners outside it stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    public static float pixelsToSp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }
}
