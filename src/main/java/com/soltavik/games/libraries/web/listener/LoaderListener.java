/*
 * Callbacks a web loader reports through: download start, finish and failure, whether to override
 * a URL, page load start and finish, progress and load errors.
 */
package com.soltavik.games.libraries.web.listener;

public interface LoaderListener {

	void onDownloadStarted(String url);

	void onDownloadFinished(String url);

	void onDownloadFailed(Exception e);

	boolean shouldOverrideUrlLoading(String url);

	void onLoadStarted(String url);

	void onLoadFinished(String url);

	void onProgressChanged(int progress, boolean isLoading);

	void onReceivedLoadError(int errorCode, String description, String failingUrl);

}
