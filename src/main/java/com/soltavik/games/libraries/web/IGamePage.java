/*
 * Lifecycle contract for a page that loads a game by URL.
 */
package com.soltavik.games.libraries.web;

public interface IGamePage {
    void load(String url);

    void onHide();

    void onShow();

    void destroyDrawingCache();

    void onDestroy();
}
