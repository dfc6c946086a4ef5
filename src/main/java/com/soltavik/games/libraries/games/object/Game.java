/*
 * Holds one game's catalogue data as read by Gson (id, orientation text, featured flag, related
 * ids) along with local state: the installed version, whether a downloaded copy exists, and a
 * pre-cached zip id. initOrientation turns the orientation text into an ActivityInfo constant.
 * isGameAvailableOffline combines the local fields to decide whether the game can run without a
 * download.
 */
package com.soltavik.games.libraries.games.object;

import android.content.pm.ActivityInfo;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.soltavik.games.api.GameDownload;

import java.util.List;

public class Game
{
    public static final String TAG = "Game";

    @SerializedName("game_id")
    private long gameId;

    /**
     * title and slug carry no annotation, so Gson matches them by field name.
     */
    private String title;
    private String slug;
    @SerializedName("orientation")
    private String orientationStr;
    @SerializedName("featured")
    private boolean isFeatured = false;
    @SerializedName("related")
    private List<Long> relatedGames;

    private int version = 0;
    /**
     * Set only by initOrientation. Until that runs it stays 0, which is the value of
     * SCREEN_ORIENTATION_LANDSCAPE.
     */
    private int orientationInt;
    public boolean localVersionExists = false;
    private int preCachedZipId = 0;

    public static final String ORIENTATION_LAND = "land";

    public Game(String title, String slug, int version, int preCachedZipId)
    {
        this.title = title;
        this.slug = slug;
        this.version = version;
        this.preCachedZipId = preCachedZipId;
    }

    public void setLocalVersionExists(boolean localVersionExists)
    {
        this.localVersionExists = localVersionExists;
    }

    public long getGameId() {
        return gameId;
    }

    public void setGameId(long gameId) {
        this.gameId = gameId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public int getOrientation()
    {
        return orientationInt;
    }
    public List<Long> getRelatedGames() {
        return relatedGames;
    }

    public void setRelatedGames(List<Long> relatedGames) {
        this.relatedGames = relatedGames;
    }

    public boolean isFeatured() {
        return isFeatured;
    }

    public void setFeatured(boolean featured) {
        isFeatured = featured;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public boolean isLocalVersionExists() {
        return localVersionExists;
    }

    public int getPreCachedZipId() {
        return preCachedZipId;
    }

    public void setPreCachedZipId(int preCachedZipId) {
        this.preCachedZipId = preCachedZipId;
    }

    public String getOrientationStr() {
        return orientationStr;
    }

    public void setOrientationStr(String orientationStr) {
        this.orientationStr = orientationStr;
    }

    public void initOrientation()
    {
        // Only the exact text "land" gives landscape; null, empty, "Land" or any other value gives
        // portrait.
        orientationInt = (!TextUtils.isEmpty(orientationStr) && orientationStr.equals(ORIENTATION_LAND))
                            ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                            : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    public boolean isGameAvailableOffline(boolean forceCheck)
    {
        // Storage is checked only when asked and the version is positive; otherwise the cached
        // flag stands.
        if(getVersion() > 0 && forceCheck)
            setLocalVersionExists(GameDownload.localVersionExists(this));

        // A downloaded copy counts only with a positive version, while any positive preCachedZipId
        // is enough on its own. Version 0 with zip id 3 gives true; version 2 with no local copy
        // and zip id 0 gives false.
        return (isLocalVersionExists() && getVersion() > 0)
                || (getPreCachedZipId() > 0);
    }

    @Override
    public String toString()
    {
        // Orientation and related games are left out.
        return "Game{" +
                "gameId=" + gameId +
                ", title='" + title + '\'' +
                ", slug='" + slug + '\'' +
                ", isFeatured=" + isFeatured +
                ", version=" + version +
                ", localVersionExists=" + localVersionExists +
                ", preCachedZipId=" + preCachedZipId +
                '}';
    }
}
