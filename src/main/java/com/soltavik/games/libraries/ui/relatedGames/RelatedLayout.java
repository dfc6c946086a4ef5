/*
 * Builds a strip of tappable thumbnails for the games related to one game, sized from the
 * immersive screen dimensions kept in YoobApplication. The constructor fixes orientation, thumb
 * size and spacing. buildLayout then fills the LinearLayout that getView returns, and it does
 * nothing once that layout has a parent. Each thumb fetches its bitmap from the bitmaps cache
 * through a callback. A tap opens a confirm dialog, and confirming finishes the activity, tracks
 * the click and passes the game to the app-wide click listener. The lastRelatedGameClick timestamp
 * is shared between the tap handler and onGameClicked, and debounces launches.
 */
package com.soltavik.games.libraries.ui.relatedGames;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.crashlytics.android.Crashlytics;
import com.soltavik.games.R;
import com.soltavik.games.YoobApplication;
import com.soltavik.games.libraries.analytics.Tracker;
import com.soltavik.games.libraries.cache.BitmapsCache;
import com.soltavik.games.libraries.games.object.Game;
import com.soltavik.games.libraries.ui.UIConfig;
import com.soltavik.games.libraries.ui.dialog.ConfirmDialog;
import com.soltavik.games.listener.DialogListener;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class RelatedLayout {

    /**
     * The strip's share of the screen height, in both orientations.
     */
    private static final float PORTRAIT_MENU = 0.1f;
    private static final float LANDSCAPE_MENU = 0.1f;

    //Only 85 percent of menu width is occupied
    private static final float GAME_MENU_CONTENT_SIZE = 0.85f;

    /**
     * The gap between thumbs, as a fraction of the thumb size.
     */
    private static final float THUMB_MARGIN = 0.09f;

    /**
     * The debounce window in milliseconds after a confirmed launch.
     */
    private static final int MIN_TIME_BETWEEN_GAMES_CLICK = 1000;

    private SoftReference<Game> game;

    private Activity context;

    private LinearLayout relatedLayout;
    private int width;
    private int height;
    private int thumbSize;
    private int thumbMargin;
    private boolean portraitMenu;

    /**
     * Zero means no launch yet. The value is set only in onGameClicked, so taps that only open the
     * dialog do not start the window.
     */
    private long lastRelatedGameClick = 0;

    public RelatedLayout(Activity context, SoftReference<Game> game, boolean isLandscape) {
        this.context = context;
        this.game = game;
        relatedLayout = new LinearLayout(context);

        portraitMenu = !isLandscape;

        // In portrait the strip is a column whose thickness comes from the screen height. For
        // example, a height of 1920 px gives (int)(1920 × 0.1 × 0.85) = 163 px thumbs, and the
        // margin is then (int)(163 × 0.09) = 14 px.
        if (portraitMenu) {
            width = (int) (YoobApplication.immersiveScreenHeightPx * PORTRAIT_MENU * GAME_MENU_CONTENT_SIZE);
            height = YoobApplication.immersiveScreenWidthPx;

            thumbSize = width;
            relatedLayout.setOrientation(LinearLayout.VERTICAL);
        } else {
            width = YoobApplication.immersiveScreenWidthPx;
            height = (int) (YoobApplication.immersiveScreenHeightPx * LANDSCAPE_MENU * GAME_MENU_CONTENT_SIZE);

            thumbSize = height;
            relatedLayout.setOrientation(LinearLayout.HORIZONTAL);
        }

        thumbMargin = (int) (thumbSize * THUMB_MARGIN);

        relatedLayout.setGravity(Gravity.CENTER);
    }

    public void buildLayout() throws Exception {
        // Once the layout is attached, building again would append a second set of thumbs, so the
        // method returns early.
        if (relatedLayout.getParent() != null) {
            return;
        }

        // The method throws when the soft reference was cleared or the game has no related ids.
        // The caller must handle this.
        if (game.get() == null || game.get().getRelatedGames() == null || game.get().getRelatedGames().size() == 0) {
            throw new Exception("Related games list is null");
        }

        // The related ids are resolved into Game objects, and the thumbs follow the order of the
        // returned list.
        List<Game> gamesList = YoobApplication.gamesManager.getGamesByIds(game.get().getRelatedGames());
        int listSize = gamesList.size();

        for (int gameIndex = 0; gameIndex < listSize; gameIndex++) {
            try {
                // The last thumb gets no trailing margin. A failure on one thumb is logged and
                // skipped, so the remaining thumbs are still added.
                relatedLayout.addView(addGameThumb(gamesList.get(gameIndex), gameIndex + 1 == listSize));
            } catch (Exception e) {
                Timber.e(e);
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Returns a new list holding every game when online, and otherwise only the games available
     * offline. The input list is left unchanged.
     */
    public List<Game> filterGames(List<Game> origGamesList) {
        List<Game> gamesListToReturn = new ArrayList<>();

        for (Game tempGame : origGamesList) {
            if (YoobApplication.isOnline || tempGame.isGameAvailableOffline(false)) {
                gamesListToReturn.add(tempGame);
            }
        }

        return gamesListToReturn;
    }

    private View addGameThumb(final Game relatedGame, boolean lastGame) {
        final ImageView thumb = new ImageView(context);

        LinearLayout.LayoutParams thumbParams = new LinearLayout.LayoutParams(thumbSize, thumbSize);

        // Spacing goes only between thumbs: on the bottom in a vertical strip and on the right in
        // a horizontal one.
        if (!lastGame) {
            if (portraitMenu) {
                thumbParams.setMargins(0, 0, 0, thumbMargin);
            } else {
                thumbParams.setMargins(0, 0, thumbMargin, 0);
            }
        }

        thumb.setLayoutParams(thumbParams);
        // The bitmap is stretched to fill the square thumb.
        thumb.setScaleType(ImageView.ScaleType.FIT_XY);

        // A null bitmap leaves the thumb blank. onLoading shows no placeholder.
        YoobApplication.cacheManagement.bitmapsCache.getOrCreateGameThumb(new SoftReference<Game>(relatedGame), UIConfig.getInstance().getRegularImageSize(), new BitmapsCache.BitmapCacheListener() {
            @Override
            public void onLoading() {
            }

            @Override
            public void onBitmapReady(Bitmap bitmap) {
                if (bitmap != null) {
                    thumb.setImageBitmap(bitmap);
                }
            }
        });

        thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps within 1000 ms of the last launch are ignored. For example, after a launch
                // at time t, a tap at t+800 returns here and a tap at t+1001 proceeds.
                if (lastRelatedGameClick > 0 && (System.currentTimeMillis() - lastRelatedGameClick) <= MIN_TIME_BETWEEN_GAMES_CLICK) {
                    return;
                }

                // Without a listener the dialog is never opened, since confirming could do
                // nothing.
                if (YoobApplication.onGameClickListener == null) {
                    return;
                }

                // Tapping the title and pressing the positive button both launch the game. Cancel
                // only closes the dialog.
                ConfirmDialog.gameDialog(new DialogListener() {

                    @Override
                    public void onTitleClicked() {
                        onGameClicked(relatedGame);
                    }

                    @Override
                    public void onPositiveButtonClicked() {
                        onGameClicked(relatedGame);
                    }

                    @Override
                    public void onNegativeButtonClicked() {
                    }
                }, context, relatedGame, context.getString(R.string.start_playing), relatedGame.getTitle(), context.getString(R.string.ok), context.getString(R.string.cancel));
            }
        });

        return thumb;
    }

    private void onGameClicked(Game relatedGame) {
        // The listener is checked again because the dialog is answered some time after the tap.
        if (YoobApplication.onGameClickListener == null) {
            return;
        }

        try {
            // The hosting activity is finished before the listener is told. Any exception along
            // this path is logged, and the debounce timestamp may then stay unset.
            context.finish();

            Tracker.event(Tracker.RELATED_CATEGORY, Tracker.CLICK_ACTION, relatedGame.getSlug());

            lastRelatedGameClick = System.currentTimeMillis();

            YoobApplication.onGameClickListener.onGameClick(new SoftReference<>(relatedGame));
        } catch (Exception e) {
            Timber.e(e);
            Crashlytics.logException(e);
        }
    }

    public View getView() {
        return relatedLayout;
    }
}
