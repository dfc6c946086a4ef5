/*
 * Holds an older game record built from explicit constructor values instead of Gson, with all
 * state in public fields. Its orientation is fixed at construction by looking for a marker in the
 * url.
 */
package com.soltavik.games.libraries.games.object;

import android.content.pm.ActivityInfo;
import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;

public class Game_old
{
    public String title, slug, url;
    public boolean featured, whiteLabel;
    public JSONArray relatedArray;
    /**
     * The constructor leaves this null; only relatedArray keeps the raw related data.
     */
    public List<Game_old> relatedGames;
    public boolean crossWalkSupport = true;
    public int amount = 0;
    public int version = 0;
    public boolean localVersionExists = false;
    public boolean isLandscape = false;
    public boolean revShare, blockOutsideLinks;
    public int orientation;
    public int preCachedZipId = 0;

    public Game_old(String title, String slug, String url, boolean isFeatured,
    boolean whiteLabel, JSONArray relatedArray, boolean crossWalkSupport, int amount, int version, boolean revShare, boolean blockOutsideLinks, int preCachedZipId)
    {
        this.title = title;
        this.slug = slug;
        this.url = url;
        this.featured = isFeatured;
        this.whiteLabel = whiteLabel;
        this.relatedArray = relatedArray;
        this.crossWalkSupport = crossWalkSupport;
        this.amount = amount;
        this.version = version;
        this.revShare = revShare;
        this.blockOutsideLinks = blockOutsideLinks;
        // Any url containing "orientation_=land" gives landscape, for example
        // "game.html?orientation_=land". A null or empty url, or one without the marker, gives
        // portrait.
        this.orientation = !TextUtils.isEmpty(url) && url.contains("orientation_=land")
                                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        // isLandscape mirrors orientation, and neither is recomputed if url changes later.
        this.isLandscape = this.orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        this.preCachedZipId = preCachedZipId;
    }

    public void setLocalVersionExists(boolean b)
    {
        this.localVersionExists = b;
    }

    @Override
    public String toString() {
        // Spreads the fields over lines for logging; preCachedZipId, localVersionExists,
        // isLandscape and relatedGames are not printed.
        return "Game{" +
                "\n\ttitle='" + title + '\'' +
                "\n\tslug='" + slug + '\'' +
                "\n\turl='" + url + '\'' +
                "\n\tfeatured=" + featured +
                "\n\twhiteLabel=" + whiteLabel +
                "\n\trealtedArray=" + relatedArray +
                "\n\tcrossWalkSupport=" + crossWalkSupport +
                "\n\tamount=" + amount +
                "\n\tversion=" + version +
                "\nrevShare=" + revShare +
                "\nblockOutsideLinks=" + blockOutsideLinks +
                "\norientation=" + orientation +
                "\n}";
    }
}
