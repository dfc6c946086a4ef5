/*
 * Caches game thumbnails in an LRU map keyed by slug and pixel size, with each entry weighed in
 * kilobytes by sizeOf. getOrCreateGameThumb answers from the cache at once or asks Graphics to
 * load the thumb. A loaded bitmap goes through handleBitmapThumb, which rounds featured thumbs,
 * stores the result and passes it to the listener.
 */
package com.soltavik.games.libraries.cache;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.util.LruCache;

import com.soltavik.games.libraries.games.object.Game;
import com.soltavik.games.libraries.ui.Graphics;
import com.soltavik.games.libraries.ui.UIConfig;

import java.lang.ref.SoftReference;

public class BitmapsCache extends LruCache<String, Bitmap>
{
    public BitmapsCache(int maxSize)
    {
        super(maxSize);
    }


    public final void getOrCreateGameThumb(@NonNull final SoftReference<Game> game, final int size, final BitmapCacheListener bitmapCacheListener)
    {
        if(game.get() == null)
            return;

        // The key joins slug and requested size, so slug "chess" at size 128 becomes "chess_128"
        // and each size of one game is cached separately.
        Bitmap bitmap = get(game.get().getSlug() + "_" + size);
        if(bitmap == null)
        {
            Graphics.getThumb(game.get(), size, game.get().isFeatured(), new Graphics.BitmapListener()
            {
                @Override
                public void onBitmapReady(final Bitmap bm)
                {
                    handleBitmapThumb(bm, game, size, bitmapCacheListener);
                }

                @Override
                public void onImageLoading()
                {
                    bitmapCacheListener.onLoading();
                }
            });
        }
        else
            bitmapCacheListener.onBitmapReady(bitmap);
    }

    private void handleBitmapThumb(final Bitmap bm, final SoftReference<Game> game, final int size,
                                   final BitmapCacheListener bitmapCacheListener)
    {
        // A null or recycled bitmap, or a game already collected, is neither cached nor reported,
        // so the listener gets no onBitmapReady in that case.
        if(bm == null || bm.isRecycled() || game.get() == null)
        {
            return;
        }

        final boolean isFeatured = game.get().isFeatured();
        Bitmap imageBitmap = bm;
        if(isFeatured)
        {
            // The corner radius is an eighth of the regular image size, so a size of 160 gives 20;
            // a null result keeps the square bitmap.
            Bitmap tmp = Graphics.getRoundedCornerBitmap(bm, (int) (0.125 * UIConfig.getInstance().getRegularImageSize()));
            if(tmp != null)
                imageBitmap = tmp;
        }
        put(game.get().getSlug() + "_" + size, imageBitmap);
        bitmapCacheListener.onBitmapReady(imageBitmap);
    }

    @Override
    protected int sizeOf(String key, Bitmap value)
    {
        // Weighs entries in KB to match the kilobyte budget: a 200x200 ARGB_8888 bitmap is 160000
        // bytes, counted as 156.
        return value.getByteCount() / 1024;
    }

    public interface BitmapCacheListener
    {
        void onLoading();
        void onBitmapReady(Bitmap bitmap);
    }
}
