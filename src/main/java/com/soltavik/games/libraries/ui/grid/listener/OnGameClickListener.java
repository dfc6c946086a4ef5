/*
 * Callback interface that receives a chosen game through a soft reference, which may be cleared.
 */
package com.soltavik.games.libraries.ui.grid.listener;

import com.soltavik.games.libraries.games.object.Game;

import java.lang.ref.SoftReference;

public interface OnGameClickListener {
    void onGameClick(SoftReference<Game> gameRef);
}
