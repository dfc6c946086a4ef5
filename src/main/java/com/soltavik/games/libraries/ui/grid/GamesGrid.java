/*
 * Builds a GridLayout of game thumbnails from a list of Row objects: a regular row fills one grid
 * row, and a featured row takes two with a large thumbnail on its left or right. buildLayout walks
 * the rows and places each game through addColumn, which queries the shared bitmap cache on a
 * background task. A progress bar fills the cell when the cache reports loading, and the finished
 * view is added on the UI thread. Views are remembered by slug for updateColumnAlpha, and
 * startShimmerAnimation animates a random on-screen cell.
 */
package com.soltavik.games.libraries.ui.grid;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.soltavik.games.R;
import com.soltavik.games.YoobApplication;
import com.soltavik.games.libraries.cache.BitmapsCache;
import com.soltavik.games.libraries.games.object.Game;
import com.soltavik.games.libraries.ui.UIConfig;
import com.soltavik.games.libraries.ui.element.ShimmerLayout;
import com.soltavik.games.libraries.ui.grid.object.Row;
import com.soltavik.games.libraries.userDetails.utils.GeneralUtil;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * This class builds a dynamic grid layout of game thumbnails with regular and featured rows
 */
public class GamesGrid {

    private static final String TAG = "GamesGrid";

    // Rows list which we want to set into grid layout
    private SoftReference<LinkedList<Row>> rowsList;

    // Columns number of grid
    private int columnsInRow;

    // Layout configuration like image sizes and margins
    private UIConfig config;

    // Cache of views by game slug
    private HashMap<String, SoftReference<View>> viewsCache;

    // Scroll view which hold grid
    private ScrollView gridContainer;

    // Grid view itself
    private GridLayout gridLayout;

    // Holds the mapping of bitmaps progress bar with games in order to show the progress to user
    private Map<Game, ProgressBar> pbMap;

    public Activity activity;

    public GamesGrid(@NonNull Activity activity, @NonNull SoftReference<LinkedList<Row>> rowsList, int columnsInRow) {
        this.activity = activity;
        this.columnsInRow = columnsInRow;
        this.rowsList = rowsList;
        viewsCache = new HashMap<>();
        config = UIConfig.getInstance();
        pbMap = new HashMap<>();
    }

    public void buildLayout() throws Exception {
        // Rebuilding discards the old grid's children and creates a fresh GridLayout, so callers
        // must fetch the new view through getLayout afterwards.
        if (gridLayout != null) {
            gridLayout.removeAllViews();
            gridLayout = null;
        }

        // The rows are held through a SoftReference, so the list may have been cleared by the
        // garbage collector; either null case aborts the build with an exception.
        if (rowsList == null || rowsList.get() == null) {
            throw new Exception("Rows list is null");
        }

        gridLayout = new GridLayout(activity);
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        frameParams.setMargins(0, UIConfig.getInstance().getGridLeftMargin(), 0, 0);
        gridLayout.setLayoutParams(frameParams);
        gridLayout.setColumnCount(columnsInRow);

        int row = 0;

        for (Row line : rowsList.get()) {
            // A featured line advances row by two and a regular line by one, so row points at the
            // grid row where the next line starts.
            if (line.featured) {
                featuredLine(line, row, line.leftFeatured);
                row += 2;
            } else {
                regularLine(line, row);
                row++;
            }
        }
    }

    // Adds a featured line to the grid: the first game spans 2x2 cells on the left or right side,
    // the remaining games fill the other cells, wrapping to the next grid row when needed.
    private void featuredLine(Row line, int row, boolean isLeft) {
        int size = line.gamesList.size();
        int col = 2;
        int bias;
        if (isLeft) {
            bias = 0;
        } else {
            bias = columnsInRow - 2;
        }

        Game game = line.gamesList.get(0);
        addColumn(game, row, bias, config.getFeaturedImageSize(), 2, isLeft ? 0 : config.getColumnSpace());

        if (!isLeft) {
            col = 0;
        }

        for (int i = 1; i < size; i++) {
            // Example with columnsInRow = 4: on the left, the big game covers columns 0-1 of two
            // rows and small games go to (row,2), (row,3), then wrap to (row+1,2), (row+1,3); on
            // the right, bias is 2 and they go to (row,0), (row,1), then (row+1,0), (row+1,1).
            if ((isLeft && col < columnsInRow) || (col < bias)) {
                // Do nothing

            } else {
                // Row wrapped
                col = (isLeft) ? 2 : 0;
                row++;
            }
            game = line.gamesList.get(i);

            // On a left featured line i < size holds on every pass, so each small thumbnail gets
            // the column space as left margin; on a right one, only columns past 0 get it.
            addColumn(game, row, col, config.getRegularImageSize(), 1, (isLeft && i < size) || (!isLeft && col > 0) ? config.getColumnSpace() : 0);
            col++;
        }
    }

    // Fills a single grid row with regular-size columns
    private void regularLine(Row line, int row) {
        int size = line.gamesList.size();
        int col = 0;

        for (int i = 0; i < size; i++) {
            Game game = line.gamesList.get(i);
            addColumn(game, row, col, config.getRegularImageSize(), 1, i > 0 ? config.getColumnSpace() : 0);
            col++;
        }
    }

    // add a new column into layout
    private void addColumn(final Game game, final int rowSpec, final int columnSpec, final int thumbSize, final int specSize, final int leftMargin) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // The cache is queried from the AsyncTask's background thread; the grid changes in
                // onBitmapReady are posted through runOnUiThread.
                YoobApplication.cacheManagement.bitmapsCache.getOrCreateGameThumb(new SoftReference<Game>(game), thumbSize, new BitmapsCache.BitmapCacheListener() {
                    @Override
                    public void onBitmapReady(final Bitmap bitmap) {
                        if (bitmap == null) {
                            return;
                        }

                        final GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                        param.height = thumbSize;
                        param.width = thumbSize;
                        param.leftMargin = leftMargin;
                        param.bottomMargin = config.getColumnSpace();
                        // The thumbnail is dimmed when the device is offline, the game has no
                        // local version and getGameResId returns less than 1 for its slug.
                        final View columnView = getColumnView(bitmap, !YoobApplication.isOnline && !game.localVersionExists && YoobApplication.getGameResId(game.getSlug()) < 1);

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Both specs use specSize, so a featured thumbnail spans two
                                // columns and two rows, while a regular one spans one of each.
                                param.columnSpec = GridLayout.spec(columnSpec, specSize);
                                param.rowSpec = GridLayout.spec(rowSpec, specSize);
                                columnView.setLayoutParams(param);

                                // The placeholder is looked up by the Game object itself, so it is
                                // removed only when this same object placed it in onLoading.
                                ProgressBar pb = pbMap.get(game);
                                if (pb != null) {
                                    gridLayout.removeView(pb);
                                    Log.v(TAG, "Removed progress bar");
                                }

                                if (gridLayout != null) {
                                    gridLayout.addView(columnView);
                                }
                                // Caching the wrapper by slug lets updateColumnAlpha find it
                                // later; a second game with the same slug replaces the earlier
                                // entry.
                                viewsCache.put(game.getSlug(), new SoftReference<>(columnView));

                                columnView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (YoobApplication.onGameClickListener != null) {
                                            YoobApplication.onGameClickListener.onGameClick(new SoftReference<>(game));
                                        }
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onLoading() {
                        // The placeholder uses the same size, margins and cell span as the final
                        // thumbnail, so the grid keeps its shape while bitmaps load.
                        ProgressBar pb = new ProgressBar(activity);
                        pb.setIndeterminate(true);

                        final GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                        param.height = thumbSize;
                        param.width = thumbSize;
                        param.leftMargin = leftMargin;
                        param.bottomMargin = config.getColumnSpace();
                        param.columnSpec = GridLayout.spec(columnSpec, specSize);
                        param.rowSpec = GridLayout.spec(rowSpec, specSize);

                        pb.setLayoutParams(param);

                        pbMap.put(game, pb);
                        gridLayout.addView(pb);
                    }
                });
                return null;
            }
        }.execute();
    }

    private Drawable getSelectedItemDrawable(){
        int[] attrs = new int[] { R.attr.selectableItemBackground };
        // Resolves the theme's selectableItemBackground for touch feedback; the TypedArray is
        // recycled once the drawable has been read.
        TypedArray ta = activity.obtainStyledAttributes(attrs);
        Drawable drawableFromTheme = ta.getDrawable(0);
        ta.recycle();
        return drawableFromTheme;
    }

    // Builds the thumbnail view for a single game
    private View getColumnView(final Bitmap bitmap, boolean isBlocked) {
        ImageView columnImage = new ImageView(activity);
        // The wrapper, not the ImageView, becomes the grid child, which is what
        // startShimmerAnimation casts to ShimmerLayout.
        ShimmerLayout layout = new ShimmerLayout(activity);
        layout.setShimmerColor(ContextCompat.getColor(activity, R.color.game_dialog_background));
        layout.addView(columnImage);

        // View.setForeground exists only from API 23, so older devices get no touch highlight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            columnImage.setForeground(getSelectedItemDrawable());
        }

        columnImage.setImageBitmap(bitmap);
        columnImage.setScaleType(ImageView.ScaleType.FIT_XY);

        if (isBlocked) {
            columnImage.setAlpha(0.35f);
        }

        return layout;
    }

    // update a column with a new alpha value
    public void updateColumnAlpha(String slug, boolean isOnline) {
        try {
            // A slug with no cached view, or a view already cleared, throws here and is only
            // logged; the alpha goes on the ShimmerLayout wrapper: 1.0 online, 0.35 otherwise.
            viewsCache.get(slug).get().setAlpha((isOnline) ? 1.0f : 0.35f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean startShimmerAnimation() {
        if (gridLayout == null) {
            return false;
        }

        int startFromPos = -1, endPos = -1;
        // Finds the first run of consecutive on-screen children: with visibility [no, yes, yes,
        // no, yes], start is 1 and end is 2, and a run reaching the last child leaves end at -1.
        for (int i = 0 ; i < gridLayout.getChildCount() ; i++) {
            View v = gridLayout.getChildAt(i);

            if (GeneralUtil.isViewVisibleOnScreen(v)) {
                if (startFromPos == -1) {
                    startFromPos = i;
                }
            } else if (startFromPos != -1) {
                endPos = i - 1;
                break;
            }
        }

        if (startFromPos == -1 && endPos == -1) {
            return false;
        }

        // An open run uses the last child index as its upper bound, so [no, yes, yes] picks
        // between 1 and 2.
        int randomViewIndex = GeneralUtil.getRandomNumber(startFromPos, (startFromPos != -1 && endPos == -1) ? gridLayout.getChildCount() - 1 : endPos);
        try {
            // A chosen child that is not a ShimmerLayout, such as a loading progress bar, makes
            // the cast throw; the exception is swallowed and false is returned.
            ShimmerLayout shimmerLayout = (ShimmerLayout) gridLayout.getChildAt(randomViewIndex);
            if (shimmerLayout != null) {
                shimmerLayout.stopShimmering();
                shimmerLayout.startShimmerAnimation();
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }

    public View getLayout() {
        return gridLayout;
    }
}
