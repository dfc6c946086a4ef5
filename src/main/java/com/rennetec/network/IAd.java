/*
 * Contract that each ad network wrapper meets: an Observable load, readiness and loading queries,
 * show, and lifecycle hooks.
 */
package com.rennetec.network;

import android.os.Bundle;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;

interface IAd {
	boolean isLoading();

	boolean isLoaded();

	void show();

	Observable<AdRequest> load(@NonNull Bundle params);

	boolean isPreloadSupported();

	void onResume();

	void onPause();

	void onDestroy();
}
