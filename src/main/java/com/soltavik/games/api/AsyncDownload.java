package com.soltavik.games.api;

import android.os.AsyncTask;
import android.os.Handler;

import com.soltavik.games.YoobApplication;
import com.soltavik.games.api.interfaces.IDownload;
import com.soltavik.games.libraries.analytics.Tracker;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;

import timber.log.Timber;

/**
 * Game download using http connection, with progress callback.
 */

public class AsyncDownload extends AsyncTask<String, Integer, Object> {

    private static final String TAG = "AsyncDownload";

    //If download progress doen't update within this time - launch a fallback
    private static final int PROGRESS_TIME_OUT = 8000;

    private IDownload listener;

    private String destination;
    private String urlDestination;

    private Runnable progressCallBack;
    private Handler progressHandler;

    private boolean inProgress = false;
    private int downloadProgress = 0;

    //Holds the downloaded file's stream until onPostExecute hands on its soft reference
    private InputStream downloadedFile;


    /**
     * Create a new async download task
     *
     * @param listener
     * @param destination - local path of the downloaded file
     */
    public AsyncDownload(IDownload listener, String destination) {

        this.destination = destination;
        progressHandler = new Handler();
        this.listener = listener;
    }


    @Override
    protected void onProgressUpdate(Integer... progress) {
        inProgress = true;


        if(downloadProgress != progress[0]){
           updateProgressFallback(progress[0]);
        }

        downloadProgress = progress[0];

        if (listener != null)
            listener.onProgressChanged(progress[0]);
    }

    @Override
    protected void onPostExecute(Object result) {
        inProgress = false;

        if(progressCallBack != null){
            progressHandler.removeCallbacks(progressCallBack);
        }

        if (listener == null)
            return;
        if (result instanceof Exception) {
            listener.onFailed((Exception) result);
        } else if (result instanceof SoftReference) {
            listener.onDownloadFinished((SoftReference<InputStream>) result, false);
        }
    }

    @Override
    protected Object doInBackground(String... sUrl) {

        inProgress = true;

        HttpURLConnection connection = null;
        InputStream input = null;
        OutputStream output = null;
        try {

            urlDestination = sUrl[0];

            if(listener!=null)
                listener.onDownloadStarted(urlDestination);

            updateProgressFallback(0);

            URL url = new URL(urlDestination);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();
            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return new Exception("Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage());
            }
            // this will be useful to display download percentage
            // might be -1: server did not report the length
            int fileLength = connection.getContentLength();
            if (fileLength == -1) {
                return new Exception("File length equals to -1");
            }

            // download the file
            input = connection.getInputStream();
            output = new FileOutputStream(destination);
            byte data[] = new byte[4096];
            long total = 0;
            int count;
            while (!isCancelled() && (count = input.read(data)) != -1) {
                total += count;
                // publishing the progress....
                if (fileLength > 0) // only if total length is known
                    publishProgress((int) (total * 100 / fileLength));
                output.write(data, 0, count);
            }
        } catch (Exception e) {
            return e;
        } finally {
            try {
                if (output != null)
                    output.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            try {
                if (input != null)
                    input.close();
            } catch (Exception e3) {
                e3.printStackTrace();
            }
            if (connection != null)
                connection.disconnect();
        }

        if (isCancelled())
            return new Exception("Task is canceled");

        try {
            return new SoftReference<InputStream>(downloadedFile = new FileInputStream(destination));
        } catch (Exception e) {
            return e;
        }
    }


    /**
     * GAme download fallback mechanism
     *
     * @param progress
     */
    private void updateProgressFallback(final int progress) {

        progressCallBack = new Runnable() {

            @Override
            public void run() {

                //If game activity not found  - don't continue
                if (YoobApplication.gameActivityListener == null)
                    return;

                //If download in progress and the current progress is not updated
                if (downloadProgress == progress) {
                    Timber.tag(TAG).e("Game download timeout: " + downloadProgress + ", currentProgress " + progress);

                    Tracker.event(Tracker.DOWNLOAD_CATEGORY, Tracker.FALLBACK_LOAD_ACTION, "" + urlDestination);

                    cancel(false);
                    onPostExecute(new Exception("Too many fallbacks"));

                }
            }
        };

        progressHandler.postDelayed(progressCallBack, PROGRESS_TIME_OUT);

    }


    /**
     * Return if download in ptogress/not
     *
     * @return
     */
    public boolean inProgress() {
        return inProgress;
    }
}
