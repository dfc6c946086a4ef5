/*
 * Callbacks a downloader uses to report start, percent progress, the finished stream and failure.
 */
package com.soltavik.games.api.interfaces;

import java.io.InputStream;
import java.lang.ref.SoftReference;

public interface IDownload {

    void onDownloadStarted(String url);

    void onDownloadFinished(SoftReference<InputStream> in, boolean isAsset);

    void onProgressChanged(int progressPercent);

    void onFailed(Exception e);

}
