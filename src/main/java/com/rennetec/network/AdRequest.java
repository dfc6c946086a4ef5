/*
 * Pairs an ad with whether its network's load succeeded; both are fixed at construction.
 */
package com.rennetec.network;

/**
 * The outcome of one network's load.
 */
public class AdRequest {
    private final Ad ad;
    private final boolean loaded;

    public AdRequest(Ad ad, boolean loaded) {
        this.ad = ad;
        this.loaded = loaded;
    }

    public Ad getAd() {
        return ad;
    }

    public boolean isLoaded() {
        return loaded;
    }
}
