/*
 * Java methods exposed to a game page's JavaScript through @JavascriptInterface, called on the
 * WebView's bridge thread rather than the main thread. Each event has a no-argument form that
 * delegates to a two-argument form with nulls. Every method logs. Game over, stopped, paused,
 * resume and level up also go through the no-argument showAd to adsManagement.show(false).
 */
package com.soltavik.games.libraries.web;

import android.webkit.JavascriptInterface;

import com.soltavik.games.YoobApplication;

import timber.log.Timber;

public class JSMobileInterface {

    private static final String TAG = "Yoob_JsMobileInterface";

    @JavascriptInterface
    public void showAd(String arg, String callback) {
        Timber.tag(TAG).i("showAd");
        YoobApplication.adsManagement.show(false);
    }

    @JavascriptInterface
    public void showAd() {
        showAd(null, null);
        Timber.tag(TAG).i("showAd");
    }

    @JavascriptInterface
    public void redirect(String url) {
        Timber.tag(TAG).i("redirect: " + url);
    }

    @JavascriptInterface
    public void showLeaderBoard(String arg, String callback) {
        Timber.tag(TAG).i("showLeaderBoard: " + arg + ", f: " + callback);
    }

    @JavascriptInterface
    public void showLeaderBoard() {
        showLeaderBoard(null, null);
    }

    @JavascriptInterface
    public void gameover(String arg, String callback) {
        Timber.tag(TAG).i("gameover: " + arg + ", c: " + callback);
        showAd();
    }

    @JavascriptInterface
    public void gameover() {
        gameover(null, null);
    }

    @JavascriptInterface
    public void started(String arg, String callback) {
        Timber.tag(TAG).i("started: " + arg + ", c: " + callback);
    }

    @JavascriptInterface
    public void started() {
        started(null, null);
    }

    @JavascriptInterface
    public void stopped(String arg, String callback) {
        Timber.tag(TAG).i("stopped: " + arg + ", c: " + callback);
        showAd();
    }

    @JavascriptInterface
    public void stopped() {
        stopped(null, null);
    }

    @JavascriptInterface
    public void paused(String arg, String callback) {
        Timber.tag(TAG).i("paused: " + arg + ", c: " + callback);
        showAd();
    }

    @JavascriptInterface
    public void paused() {
        paused(null, null);
    }

    @JavascriptInterface
    public void resume(String arg, String callback) {
        Timber.tag(TAG).i("resume: " + arg + ", c: " + callback);
        showAd();
    }

    @JavascriptInterface
    public void resume() {
        resume(null, null);
    }

    @JavascriptInterface
    public void levelup(String arg, String callback) {
        Timber.tag(TAG).i("levelup: " + arg + ", c: " + callback);
        showAd();
    }

    @JavascriptInterface
    public void levelup() {
        levelup(null, null);
    }

    @JavascriptInterface
    public void scored(int score) {
        Timber.tag(TAG).i("scored: " + score);
    }
}
