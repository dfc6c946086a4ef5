/*
 * Displays recently played games as square thumbnails in a RecyclerView, one item per entry of its
 * list. Each bind resets the recycled item, tags it with its game and asks the shared bitmap cache
 * for a thumbnail at imageSize. The cache callback then sizes the item, sets the bitmap and
 * installs a click handler that forwards the game to the constructor's listener. setList swaps the
 * whole list and redraws every item.
 */
package com.soltavik.games.libraries.ui.gamesHistory;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.soltavik.games.R;
import com.soltavik.games.YoobApplication;
import com.soltavik.games.libraries.cache.BitmapsCache;
import com.soltavik.games.libraries.games.object.Game;
import com.soltavik.games.libraries.ui.grid.listener.OnGameClickListener;

import java.lang.ref.SoftReference;
import java.util.List;

public class GamesHistoryAdapter extends RecyclerView.Adapter<GamesHistoryAdapter.GamesHistoryViewHolder> {

    private Context context;
    private List<Game> gamesHistoryList;
    private int imageSize;
    private OnGameClickListener onGameClickListener;

    public GamesHistoryAdapter(Context context, OnGameClickListener onGameClickListener, List<Game> gamesHistoryList, int imageSize) {
        this.onGameClickListener = onGameClickListener;
        this.context = context;
        this.gamesHistoryList = gamesHistoryList;
        this.imageSize = imageSize;
    }

    @Override
    public GamesHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflated root is cast to ImageView in onBindViewHolder, so the item layout must have
        // an ImageView as its root; attachToRoot is false because the RecyclerView attaches the
        // view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.games_history_item, parent, false);
        return new GamesHistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final GamesHistoryViewHolder holder, int position) {
        final Game currGame = gamesHistoryList.get(position);
        // The thumbnail arrives through the cache listener. Size, image and click handler are
        // applied only when a usable bitmap is delivered, and only to the holder still bound to
        // this game; until then the holder shows no earlier game.
        holder.itemView.setTag(currGame);
        ((ImageView) holder.itemView).setImageDrawable(null);
        holder.itemView.setOnClickListener(null);
        // Each bind issues a new cache request, and the tag check in the callback discards results
        // meant for an earlier binding of the same holder.
        YoobApplication.cacheManagement.bitmapsCache.getOrCreateGameThumb(new SoftReference<>(currGame), imageSize, new BitmapsCache.BitmapCacheListener() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                // With a null or recycled bitmap, or a holder since bound to another game, the
                // holder is left as it is.
                if (bitmap == null || bitmap.isRecycled() || holder.itemView.getTag() != currGame) {
                    return;
                }

                // The cast holds because the view sits in a RecyclerView; width and height both
                // become imageSize, the same size requested from the cache, so each item is a
                // square.
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                params.width = imageSize;
                params.height = imageSize;
                holder.itemView.setLayoutParams(params);

                ((ImageView) holder.itemView).setImageBitmap(bitmap);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onGameClickListener != null) {
                            onGameClickListener.onGameClick(new SoftReference<>(currGame));
                        }
                    }
                });
            }

            @Override
            public void onLoading() {
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so setList(null) leaves the strip with no items.
        return gamesHistoryList == null ? 0 : gamesHistoryList.size();
    }

    public void setList(List<Game> gameList) {
        // The list is kept by reference, and notifyDataSetChanged rebinds every visible item
        // rather than computing per-item changes.
        this.gamesHistoryList = gameList;
        notifyDataSetChanged();
    }

    public class GamesHistoryViewHolder extends RecyclerView.ViewHolder {

        public GamesHistoryViewHolder(View itemView) {
            super(itemView);
        }
    }
}
