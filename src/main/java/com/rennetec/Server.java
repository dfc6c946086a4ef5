/*
 * Wraps one OkHttpClient for the RenneTec server. waterfall() sends an asynchronous GET with the
 * token and the app's package as query parameters and reports to the caller's Callback; socket()
 * opens a web socket to the fixed socket address.
 */
package com.rennetec;

import android.content.Context;

import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocketListener;

/**
 * The RenneTec server: the waterfall over HTTP and the report and tag web sockets.
 */
public class Server {
    private static final String WATERFALL_URL = "http://api.sdk.example/v7/waterfall";
    private static final String SOCKET_URL = "ws://api.sdk.example/v7/socket";

    /**
     * A single client per Server, shared by the HTTP call and the web sockets.
     */
    private final OkHttpClient client = new OkHttpClient();
    private final String apiToken;
    private final String packageName;

    public Server(Context context, String apiToken) {
        this.apiToken = apiToken;
        this.packageName = context.getPackageName();
    }

    public String getPackageName() {
        return packageName;
    }

    public void waterfall(Callback callback) {
        HttpUrl url = HttpUrl.parse(WATERFALL_URL).newBuilder()
                .addQueryParameter("token", apiToken)
                .addQueryParameter("package", packageName)
                .build();
        // enqueue runs the call on OkHttp's dispatcher threads, so the callback runs off the main
        // thread.
        client.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }

    public void socket(WebSocketListener listener) {
        client.newWebSocket(new Request.Builder().url(SOCKET_URL).build(), listener);
    }
}
