/*
 * Serves the app path over HTTP on the loopback address, so only clients on the device can reach
 * it. The constructor binds and starts the server at once, and each request maps its URI to a file
 * below that root.
 */
package com.soltavik.games.libraries.server;

import android.content.Context;

import com.soltavik.games.YoobApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import fi.iki.elonen.NanoHTTPD;

/**
 * Serves the app files folder on 127.0.0.1, so downloaded games load over http.
 */
public class LocalServer extends NanoHTTPD {
    private final File root;

    public LocalServer(Context context, int port) throws IOException {
        super("127.0.0.1", port);
        root = new File(YoobApplication.getAppPath());
        start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
    }

    @Override
    public Response serve(IHTTPSession session) {
        try {
            File file = new File(root, session.getUri());
            // A URI that names a directory, such as /pony-care/2/, is answered with that
            // directory's index.html.
            if (file.isDirectory()) {
                file = new File(file, "index.html");
            }
            // The canonical path must lie strictly below the root, so .. segments or links that
            // lead out answer 404, as do missing files.
            if (!file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator) || !file.isFile()) {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
            }
            return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(file.getName()), new FileInputStream(file), file.length());
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.getMessage());
        }
    }
}
