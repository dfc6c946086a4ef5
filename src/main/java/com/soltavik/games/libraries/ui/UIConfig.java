package com.soltavik.games.libraries.ui;

import com.soltavik.games.YoobApplication;

/**
 * Grid measures worked out from the screen size that YoobApplication measured: about one column
 * per 0.6 inch of width (four at least), a column space of 2% of the width, and square thumbs that
 * fill the rest; a featured thumb spans two columns and the space between them.
 */
public class UIConfig {
    private static final UIConfig instance = new UIConfig();

    private static final int MIN_COLUMNS = 4;
    private static final double INCHES_PER_COLUMN = 0.6;
    private static final float COLUMN_SPACE_RATIO = 0.02f;

    public static UIConfig getInstance() {
        return instance;
    }

    private UIConfig() {
    }

    public int getColumnsInRow() {
        return Math.max(MIN_COLUMNS, (int) (YoobApplication.ppiRatio / INCHES_PER_COLUMN));
    }

    public int getColumnSpace() {
        return (int) (YoobApplication.screenWidthPx * COLUMN_SPACE_RATIO);
    }

    public int getGridLeftMargin() {
        return getColumnSpace();
    }

    public int getRegularImageSize() {
        int columns = getColumnsInRow();
        int free = YoobApplication.screenWidthPx - 2 * getGridLeftMargin() - (columns - 1) * getColumnSpace();
        return Math.max(1, free / columns);
    }

    public int getFeaturedImageSize() {
        return 2 * getRegularImageSize() + getColumnSpace();
    }
}
