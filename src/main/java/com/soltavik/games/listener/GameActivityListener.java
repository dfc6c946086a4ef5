/*
 * Actions a game screen asks its owner for: closing, loading URLs, ads and resuming timers.
 */
package com.soltavik.games.listener;

public interface GameActivityListener {

	void closeByListener();
	void loadUrl(String url);
	void showAd();
	void forceResumeTimers();
}
