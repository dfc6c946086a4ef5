/*
 * Base class for each ad network wrapper. It holds the wrapped network object, the listener,
 * waterfall metadata and a loading flag, and supplies emit. Subclasses start a load in subscribe
 * and call emit once from the network callback, which resets loading and sends one AdRequest
 * before completing.
 */
package com.rennetec.network;

import com.rennetec.RennetecCrashlyticsUtils;
import com.rennetec.InnerAdListener;

import io.reactivex.ObservableEmitter;

import org.json.JSONObject;

public abstract class Ad<T> implements IAd {
	/**
	 * Declared volatile, so a write made on one thread is visible to a later read on another.
	 */
	protected volatile T ad;
	protected T ad2nd;
	protected Integer waterfallPosition;
	protected InnerAdListener adListener;
	protected String networkName;
	protected String lastTag;
	protected Integer priority;
	protected boolean loading = false;

	/**
	 * Clears loading first, so isLoading reports false even when the emitter is null; a null
	 * emitter is sent to crash logging instead of being signalled.
	 */
	protected void emit(ObservableEmitter<AdRequest> emitter, boolean success) {
		setLoading(false);
		if (emitter != null) {
			emitter.onNext(new AdRequest(this, success));
			emitter.onComplete();
		} else {
			RennetecCrashlyticsUtils.logException(new Throwable("Subscriber is null"));
		}
	}

	public void setNetworkName(String networkName) {
		this.networkName = networkName;
	}

	public void setPriority(Integer priority) {
		this.priority = priority;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	public void setAdListener(InnerAdListener adListener) {
		this.adListener = adListener;
	}

	protected void setLastTag(String lastTag) {
		this.lastTag = lastTag;
	}

	public InnerAdListener getAdListener() {
		return adListener;
	}

	public T getAd() {
		return ad;
	}

	public String getLastTag() {
		return lastTag;
	}

	public String getNetworkName() {
		return networkName;
	}

	public void setWaterfallPosition(int waterfallPosition) {
		this.waterfallPosition = waterfallPosition;
	}

	/**
	 * Returns null until setWaterfallPosition has been called, because the int is boxed into an
	 * Integer field.
	 */
	public Integer getPosition() {
		return waterfallPosition;
	}

	public Integer getPriority() {
		return priority;
	}

	@Override
	public String toString() {
		return "Ad{" +
				"ad=" + ad +
				", ad2nd=" + ad2nd +
				", waterfallPosition=" + waterfallPosition +
				", adListener=" + adListener +
				", networkName='" + networkName + '\'' +
				", lastTag='" + lastTag + '\'' +
				", priority=" + priority +
				", loading=" + loading +
				'}';
	}

	public JSONObject getExtraDetailsForReport(){
		return null;
	}

	@Override
	public boolean isLoaded() {
		return false;
	}
}
