/*
 * Hosts a game page in a WebView with JavaScript and DOM storage enabled, and implements IGamePage
 * lifecycle calls over it. A JavaScript bridge and two client classes route page events (progress,
 * load start and finish, errors, ad requests) to YoobApplication's static loaderListener and
 * adsManagement, each call being skipped when the listener is null. urlToLoad, set by load, limits
 * error reports to the main page. Navigation to pages outside the game path is refused. destroy
 * also clears a static field found by reflection.
 */
package com.soltavik.games.libraries.web;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soltavik.games.YoobApplication;

import java.lang.reflect.Field;

import timber.log.Timber;

public class GameWebView extends WebView implements IGamePage {

    private static final String TAG = "Yoob_WebViewPage";

    /**
     * This script runs at every page start and sets window.interstitial on the page.
     */
    public static final String REMOVE_HTML_ADS_JS = "javascript:window.interstitial=1;";

    /**
     * The global name under which the page's JavaScript reaches JSMobileInterface.
     */
    public static final String JS_INTERFACE_NAME = "SuperMegaHOPY";

    private String urlToLoad;

    public GameWebView(Context context, Activity activity) {
        super(context);

        //Enable JS inside the WebView
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);

        getSettings().setLoadWithOverviewMode(true);
        getSettings().setUseWideViewPort(true);

        addJavascriptInterface(new JSMobileInterface(), JS_INTERFACE_NAME);

        //Set webViewClient and webViewChromeClient
        setWebViewClient(new WebClient());
        setWebChromeClient(new ChromeClient());
    }

    private class ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);
            if (YoobApplication.loaderListener != null) {
                YoobApplication.loaderListener.onProgressChanged(progress, false);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            boolean noHttps = false;

            if (title != null) {
                // The title is matched as a substring against the browser error-page titles in
                // errorTitles.
                for (String errorTitle : errorTitles) {
                    if (title.contains(errorTitle)) {
                        noHttps = true;
                        break;
                    }
                }

                //Title shows a browser error page
                if (noHttps) {
                    view.stopLoading();

                    // An error is reported only when a load was started through load().
                    if (!TextUtils.isEmpty(urlToLoad) && YoobApplication.loaderListener != null) {
                        YoobApplication.loaderListener.onReceivedLoadError(0, null, null);
                    }
                }
            }
        }
    }

    private static Field sConfigCallback;

    static {
        // The lookup fails on platforms without this class. The field then stays null and destroy
        // skips it.
        try {
            Class<?> browserFrame = Class.forName("android.webkit.BrowserFrame");
            sConfigCallback = browserFrame.getDeclaredField("sConfigCallback");
            sConfigCallback.setAccessible(true);
        } catch (Exception e) {
        }
    }

    @Override
    public void destroy() {
        super.destroy();

        try {
            if (sConfigCallback != null) {
                // The static field is set to null. Any failure is rethrown as an unchecked
                // exception.
                sConfigCallback.set(null, null);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void load(String url) {
        urlToLoad = url;
        loadUrl(url);
    }

    @Override
    public void onHide() {
        onPause();
        // pauseTimers applies to every WebView in the process, not only this one, and onShow
        // resumes them.
        pauseTimers();
    }

    @Override
    public void onShow() {
        onResume();
        resumeTimers();
    }

    @Override
    public void destroyDrawingCache() {
        // Instead of the view's drawing cache, this clears the WebView resource cache, including
        // disk files.
        clearCache(true);
    }

    @Override
    public void onDestroy() {
        destroy();
    }

    private static final String[] errorTitles = new String[]{"This web page is not available", "The page cannot be found"};

    private class WebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // This scheme is an ad request from the page. It shows an ad and is never loaded.
            if (url.compareTo("api://showInterstitial") == 0) {
                Timber.tag(TAG).i("shouldOverrideUrlLoading: onAdRequested");
                YoobApplication.adsManagement.show(false);

                //No need to continue
                return true;
            }

            //Non game pages are blocked
            if (!url.contains("play/?g=")) {
                return true;
            }

            if (YoobApplication.loaderListener != null) {
                return YoobApplication.loaderListener.shouldOverrideUrlLoading(url);
            }

            // Returning false lets the WebView load the URL itself.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The script URL is loaded with no extra headers.
            loadUrl(REMOVE_HTML_ADS_JS, null);

            if (YoobApplication.loaderListener != null) {
                YoobApplication.loaderListener.onLoadStarted(url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (YoobApplication.loaderListener != null) {
                YoobApplication.loaderListener.onLoadFinished(url);
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);

            // HTTP errors on subresources are ignored. Only a failure of the main URL is reported.
            if (!TextUtils.isEmpty(urlToLoad) && YoobApplication.loaderListener != null && TextUtils.equals(request.getUrl().toString(), urlToLoad)) {
                YoobApplication.loaderListener.onReceivedLoadError(0, null, null);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            // Only a timeout is reported: -8 is WebViewClient.ERROR_TIMEOUT, and only for the main
            // URL.
            if (!TextUtils.isEmpty(urlToLoad) && YoobApplication.loaderListener != null && failingUrl.equals(urlToLoad) && errorCode == -8) {
                YoobApplication.loaderListener.onReceivedLoadError(0, null, null);
            }
        }
    }
}
