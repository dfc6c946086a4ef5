package com.soltavik.games.libraries.ui.gamesHistory;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spaces history items. With space 8, each item gets 8 on its right, top and bottom, and only the
 * first item also gets 8 on its left.
 */
public class GamesHistoryDecoration extends RecyclerView.ItemDecoration {

    private int space;

    public GamesHistoryDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.right = space;
        outRect.bottom = space;
        outRect.top = space;

        // Add left margin only for the first item to avoid double space between items
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.left = space;
        }
    }
}
