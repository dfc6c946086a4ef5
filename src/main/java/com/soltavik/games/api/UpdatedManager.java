/*
 * Runs a content update in two chained steps. It downloads the zip at version.url through the
 * app's API and unpacks it as an images pack into the app path. Only then does it fetch the main
 * JSON feed and hand it, with the version, to versionsManagement for storing. The listener gets
 * onUpdatedFinished once storing succeeds, or onUpdateFailed from whichever step fails first,
 * which ends the chain.
 */
package com.soltavik.games.api;

import android.support.annotation.NonNull;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.soltavik.games.YoobApplication;
import com.soltavik.games.api.interfaces.IUpdate;
import com.soltavik.games.api.object.Version;
import com.soltavik.games.libraries.archive.Zip;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.json.JSONObject;

public class UpdatedManager {

    private IUpdate listener;
    private Version version;

    /**
     * Mange the updated process including bitmaps and json file
     *
     * @param listener
     * @param version
     */
    public UpdatedManager(@NonNull IUpdate listener, @NonNull Version version) {
        this.listener = listener;
        this.version = version;
    }


    /**
     * Download and unzip the updated images pack into the app path
     */
    public void update() {

        YoobApplication.api.download(version.url,

                new Response.Listener<byte[]>() {
                    @Override
                    public void onResponse(byte[] data) {
                        try {

                            // The JSON feed is requested only if the images unpack without
                            // throwing.
                            Zip.unzipImagesPack(new ByteArrayInputStream(data), YoobApplication.getAppPath() + File.separator);
                            downloadNewJson();

                        } catch (Exception e) {
                            listener.onUpdateFailed(e);
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        // Request errors also pass through API's own tracking before reaching this
                        // listener.
                        listener.onUpdateFailed(e);
                    }
                });

    }


    /**
     * Download the new updated json
     */
    public void downloadNewJson() {

        YoobApplication.api.jsonObjectRequest(API.API_URL, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject data) {

                        // storeNewVersion's boolean decides the outcome; false is wrapped in an
                        // exception for the listener.
                        if (YoobApplication.versionsManagement.storeNewVersion(version, data)) {
                            listener.onUpdatedFinished();
                        } else {
                            listener.onUpdateFailed(new Exception("Failed to store the new version"));
                        }
                    }
                }

                , new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        listener.onUpdateFailed(e);
                    }
                });

    }


}
