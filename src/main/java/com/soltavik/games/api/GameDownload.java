/*
 * Makes one game version playable from local storage. It trims old local games and reuses an
 * unpacked version folder if one exists. Otherwise it downloads the version's zip through
 * AsyncDownload when online, or opens a bundled raw-resource zip when offline, and unzips it. As
 * the task's IDownload listener it forwards start and progress to YoobApplication.loaderListener,
 * unpacks the finished archive and reports its folder path. On failure it reruns download() until
 * the retry limit is spent. Packs live in <app path>/<slug>/<version>/ or <app
 * path>/precached/<slug>/, and a folder counts only if it holds index.html or index.htm.
 */
package com.soltavik.games.api;

import android.support.annotation.NonNull;

import com.soltavik.games.YoobApplication;
import com.soltavik.games.api.interfaces.IDownload;
import com.soltavik.games.libraries.analytics.Tracker;
import com.soltavik.games.libraries.archive.Zip;
import com.soltavik.games.libraries.games.object.Game;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.SoftReference;

import timber.log.Timber;

/**
 * Loading latest game version
 */

public class GameDownload implements IDownload {

    private static final String TAG = "Yoob_GameDownload";

    public static final String PRE_CACHED_DIR = "precached";
    private static final String ARCHIVE_EXTENSTION = ".zip";

    /**
     * onFailed retries while the counter is below this, so a game gets at most four retries, five
     * attempts in all, before loaderListener.onDownloadFailed is called.
     */
    private static final int MAX_DOWNLOAD_RETRIES = 4;

    /**
     * deleteLocalGames starts trimming once this many local games are listed.
     */
    private static final int MAX_LOCAL_GAMES = 3;


    /**
     * Held softly, so each use goes through game.get(); download() checks it for null before the
     * other steps rely on it.
     */
    private SoftReference<Game> game;
    private File destination, preCachedDestination;

    private int downloadRetriesCounter = 0;

    private boolean isPreCachedFile = false;

    private AsyncDownload downloadTask;

    private String gamePath;
    private String preCachedPath;


    /**
     * Create a new game download for the given game
     *
     * @param game
     */
    public GameDownload(@NonNull SoftReference<Game> game) {
        this.game = game;
    }


    /**
     * Delete old local games (except given game)
     *
     * @param excludeGame a game that we wish to not delete (active game)
     */
    public static void deleteLocalGames(Game excludeGame) {

        YoobApplication.gamesManager.updateLocalVersions();

        // The game being opened is wiped first if it has no complete version, which clears a
        // half-unpacked folder before it is fetched again.
        if (!localVersionExists(excludeGame)) deleteAllLocalVersions(excludeGame);

        YoobApplication.gamesManager.updateLocalVersions();

        int localCounter = YoobApplication.gamesManager.getLocalGamesList().getListSize();

        if (localCounter < MAX_LOCAL_GAMES) return;

        // Walks the list from its end, decrementing before reading, so the counter is also the
        // index: with 4 local games it deletes indexes 3 and 2, then stops at 2 and leaves the
        // first two entries. The excluded game is skipped but still uses up a step.
        while (localCounter > 0 && localCounter >= MAX_LOCAL_GAMES) {
            Timber.tag(TAG).i("deleteLocalGames " + localCounter);
            localCounter--;
            // A failure for one entry, such as an index out of range, is logged and the loop moves
            // on to the next lower index.
            try {

                Game game = YoobApplication.gamesManager.getLocalGamesList().getGamesList().get(localCounter);

                if (game != null) {

                    if (game.getSlug().equals(excludeGame.getSlug())) continue;
                    deleteAllLocalVersions(game);
                    game.setLocalVersionExists(localVersionExists(game));
                    Timber.tag(TAG).i("Successfully deleted " + game.getSlug());
                } else {
                    break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        YoobApplication.gamesManager.updateLocalVersions();
    }


    /**
     * Delete game & precache
     *
     * @param game
     */
    public static boolean deleteAllLocalVersions(Game game) {
        // Removes the game's downloaded-versions folder and its precached folder; true only if
        // both deletions report success.
        return deleteDirectory(new File(YoobApplication.getAppPath() + "/" + game.getSlug()))
                && deleteDirectory(new File(YoobApplication.getAppPath() + "/" + PRE_CACHED_DIR + "/" + game.getSlug()));
    }


    /**
     * Check if game has any local version useing game versoin
     *
     * @return
     */
    public static boolean localVersionExists(Game game) {

        boolean hasLocalVersion = false;

        try {
            // A version is complete only when <app path>/<slug>/<version> exists and holds
            // index.html or index.htm; any exception yields false.
            File gamePackFile = new File(YoobApplication.getAppPath() + "/" + game.getSlug() + "/" + game.getVersion());
            if (gamePackFile.exists()
                    && (new File(YoobApplication.getAppPath() + "/" + game.getSlug() + "/" + game.getVersion() + "/" + "index.html").exists()
                    || new File(YoobApplication.getAppPath() + "/" + game.getSlug() + "/" + game.getVersion() + "/" + "index.htm").exists())) {
                hasLocalVersion = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return hasLocalVersion;

    }


    /**
     * Check if game has precahced local data
     *
     * @param game
     * @return
     */
    public static boolean preCachedVersionExists(Game game) {

        boolean preCachedExists = false;

        try {
            // Same test as localVersionExists but under precached/<slug>, with no version level.
            File precachedGamePackFile = new File(YoobApplication.getAppPath() + "/" + PRE_CACHED_DIR + "/" + game.getSlug());

            if (precachedGamePackFile.exists()
                    && (new File(YoobApplication.getAppPath() + "/" + PRE_CACHED_DIR + "/" + game.getSlug() + "/" + "index.html").exists()
                    || new File(YoobApplication.getAppPath() + "/" + PRE_CACHED_DIR + "/" + game.getSlug() + "/" + "index.htm").exists())) {
                preCachedExists = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return preCachedExists;
    }


    /**
     * Check if the game's index file exists
     *
     * @return
     */
    private boolean indexFileExists() {
        return new File(YoobApplication.getAppPath() + "/" + game.get().getSlug() + "/" + game.get().getVersion() + "/" + "index.html").exists()
                || new File(YoobApplication.getAppPath() + "/" + game.get().getSlug() + "/" + game.get().getVersion() + "/" + "index.htm").exists();
    }


    /**
     * Download game from url
     */
    public void download() {

        // Failing here still goes through onFailed, so it uses up a retry like any other failure.
        if (game == null || game.get() == null || YoobApplication.loaderListener == null) {
            onFailed(new Exception("Game reference & File destination cannot / loaderListener be null"));
            return;
        }

        //Delete current version if its index file is missing
        if (!indexFileExists()) deleteCurrentVersion();

        //Keep the number of local games under the limit
        deleteLocalGames(game.get());

        // The bundled zip is used only when offline and the game's raw resource id is above zero.
        isPreCachedFile = !YoobApplication.isOnline() && game.get().getPreCachedZipId() > 0;

        destination = new File(YoobApplication.getAppPath() + "/"
                + game.get().getSlug() + "/"
                + game.get().getVersion());

        preCachedDestination = new File(YoobApplication.getAppPath() + "/" + PRE_CACHED_DIR + "/"
                + game.get().getSlug());

        // The trailing slash lets file names be appended; this string is also the path handed to
        // loaderListener.
        gamePath = destination.getAbsolutePath() + "/";
        preCachedPath = preCachedDestination.getAbsolutePath() + "/";


        //If this version exists - no need to redownload
        if (destination.exists()) {
            // The index check above has already deleted any version folder without an index file,
            // so a folder that still exists is treated as complete and played without downloading.
            YoobApplication.loaderListener.onDownloadFinished(gamePath);
            return;
        }

        //If this version exists - no need to redownload
        if (!YoobApplication.isOnline() && preCachedDestination.exists()) {
            YoobApplication.loaderListener.onDownloadFinished(preCachedPath);
            return;
        }

        // The folder must exist before AsyncDownload writes archive.zip into it.
        if (!destination.exists()) destination.mkdirs();

        if (YoobApplication.isOnline()) {
            downloadTask = new AsyncDownload(this, gamePath + "archive" + ARCHIVE_EXTENSTION);
            // Slug and version are joined with no separator: slug "abc" and version 7 fetch
            // GAMES_DOWNLOAD_URL + "abc7.zip".
            downloadTask.execute(API.GAMES_DOWNLOAD_URL + game.get().getSlug() + game.get().getVersion() + ARCHIVE_EXTENSTION);
        } else if (isPreCachedFile) {

            if (!preCachedDestination.exists()) preCachedDestination.mkdirs();

            try {
                // The bundled zip is unpacked synchronously on this thread, with isPreCached true
                // so it lands in the precached folder.
                onDownloadFinished(new SoftReference<InputStream>(YoobApplication.getContext().getResources().openRawResource(game.get().getPreCachedZipId())), true);
            } catch (Exception e) {
                e.printStackTrace();
                onFailed(e);
            }
        } else {
            // Offline with no bundled zip: this uses up a retry, and onFailed calls download()
            // again.
            onFailed(new Exception("Download failed"));
        }
    }


    /**
     * Delete possible uncopmleted local game version
     */
    public void cancel() {
        // cancel(false) does not interrupt the worker; if the task still reports running, the
        // partly written version folder is removed so it is not later taken as installed.
        if (downloadTask != null) {
            downloadTask.cancel(false);
            if (downloadTask.inProgress()) {
                deleteCurrentVersion();
            }
        }
    }

    /**
     * Delete current version if needed
     */
    private void deleteCurrentVersion() {

        try {
            File currentVersion = new File(YoobApplication.getAppPath() + "/" + game.get().getSlug() + "/" + game.get().getVersion());
            if (!currentVersion.exists()) return;
            deleteDirectory(currentVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delete all but current game version
     */
    private void deleteOldVersions() {
        File gameVersions = new File(YoobApplication.getAppPath() + "/" + game.get().getSlug() + "/");

        if (!gameVersions.exists()) return;

        File[] versions = gameVersions.listFiles();
        for (int i = 0; i < versions.length; i++) {
            try {
                // Only folders whose names parse as integers below the current version are
                // removed; a non-numeric name throws and the catch skips it.
                if (versions[i].isDirectory() && Integer.parseInt(versions[i].getName()) < game.get().getVersion()) {
                    deleteDirectory(versions[i]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Delete all content from folder
     *
     * @param path
     */
    private static boolean deleteDirectory(File path) {
        // Deletes depth first because File.delete fails on a non-empty directory; returns the
        // result of deleting path itself, so false for null or a missing path.
        if (path == null) return false;
        if (path.isDirectory()) {
            for (File child : path.listFiles()) {
                if (child.isDirectory()) {
                    deleteDirectory(child);
                } else {
                    child.delete();
                }
            }
        }
        return path.delete();
    }


    @Override
    public void onDownloadStarted(String url) {
        if (YoobApplication.loaderListener != null)
            YoobApplication.loaderListener.onDownloadStarted(url);
    }

    @Override
    public void onProgressChanged(int progress) {
        if (YoobApplication.loaderListener != null)
            YoobApplication.loaderListener.onProgressChanged(progress, true);
    }

    @Override
    public void onDownloadFinished(SoftReference<InputStream> file, boolean isPreCached) {


        if(isPreCached){
            try {
                Tracker.event(Tracker.PRE_CACHED_CATEGORY, Tracker.CLICK_ACTION, game.get().getSlug() );
            }catch (Exception e){}
        }

        // Clears the app-wide reference to the active download before unzipping.
        YoobApplication.gameDownload = null;

        try {
            // The target folder follows the isPreCached argument: the precached folder for the
            // bundled zip, the version folder for a downloaded archive.
            Zip.unzipGamePack(file.get(), isPreCached ? preCachedDestination : destination);

            game.get().setLocalVersionExists(localVersionExists(game.get()));

            //Once local game finished downloading refresh grid to show game as available
            YoobApplication.refreshGrid();

            if (YoobApplication.loaderListener != null)
                YoobApplication.loaderListener.onDownloadFinished(isPreCachedFile ? preCachedPath : gamePath);

            destination.delete();
            // After a successful unpack, folders with lower version numbers for this game are
            // removed.
            deleteOldVersions();

            file.clear();
        } catch (Exception e) {
            e.printStackTrace();
            //A pack that failed to unzip is not kept as a local version
            deleteDirectory(isPreCached ? preCachedDestination : destination);
            onFailed(e);
        }


        Timber.tag(TAG).i("onDownloaded");
    }

    @Override
    public void onFailed(Exception e) {
        Timber.tag(TAG).e("onFailed: " + e.getMessage());

        YoobApplication.gameDownload = null;

        // Each failure, including those raised synchronously inside download(), raises the counter
        // before retrying, so nested onFailed and download() calls stop after
        // MAX_DOWNLOAD_RETRIES.
        if (downloadRetriesCounter < MAX_DOWNLOAD_RETRIES) {
            Timber.tag(TAG).e("Game download fallback counter: " + downloadRetriesCounter);
            downloadRetriesCounter++;
            // Stops the current task and removes its partial folder before the next attempt.
            cancel();
            download();
        } else if (YoobApplication.loaderListener != null) {
            // The loader learns of the failure only after the retries run out, and gets the last
            // exception.
            YoobApplication.loaderListener.onDownloadFailed(e);
        }
    }
}
