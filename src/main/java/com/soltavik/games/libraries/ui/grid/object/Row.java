/*
 * Plain holder for one grid row: two display flags and an ordered, mutable list of the games the
 * row shows.
 */
package com.soltavik.games.libraries.ui.grid.object;

import com.soltavik.games.libraries.games.object.Game;

import java.util.LinkedList;

public class Row {
    public boolean featured = false;
    public boolean leftFeatured = true;
    public LinkedList<Game> gamesList = new LinkedList<>();

    /**
     * The one-argument form sets leftFeatured to false, overriding the field's default of true.
     */
    public Row(boolean featured) {
        this(featured, false);
    }

    public Row(boolean featured, boolean leftFeatured) {
        this.featured = featured;
        this.leftFeatured = leftFeatured;
    }
}
