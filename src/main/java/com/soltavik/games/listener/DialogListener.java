/*
 * Callbacks for taps on a dialog's positive button, negative button and title.
 */
package com.soltavik.games.listener;

public interface DialogListener {

	void onPositiveButtonClicked();
	void onNegativeButtonClicked();
	void onTitleClicked();
}
