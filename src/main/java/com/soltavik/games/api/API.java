/*
 * Wraps one Volley request queue for the app's HTTP calls: string, JSON and raw-byte GET requests
 * and JSON-body POST requests. Every request built here skips the cache and gets the shared retry
 * policy. Its error listener is wrapped so onErrorResponse logs and tracks the error before the
 * caller's listener runs. The geolocation lookup chains two JSON requests, trying the IP endpoint
 * first and the domain endpoint only after a failure, and stores the result through UserGeo.
 */
package com.soltavik.games.api;

import android.content.Context;
import android.support.annotation.NonNull;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.soltavik.games.api.volley.InputStreamVolleyRequest;
import com.soltavik.games.libraries.analytics.Tracker;
import com.soltavik.games.libraries.analytics.UserGeo;
import com.soltavik.games.libraries.games.object.Game;
import com.soltavik.games.listener.IReceive;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * API for downloading data from the server
 */

public class API implements Response.ErrorListener {


    private static final String TAG = "Yoob_API";

    /**
     * Handed to DefaultRetryPolicy as the retry count, so a failing request can be sent up to six
     * times in total before its error listener fires.
     */
    private static final int MAX_NUM_RETRIES = 5;
    /**
     * Initial timeout in milliseconds for DefaultRetryPolicy: 60 * 100 = 6000 ms.
     */
    private static final int TIMEOUT = 60 * 100;

    /**
     * Fallback endpoint, used by getUserGeo only after the IP-based lookup reports false.
     */
    private static final String GEOLOCATION_API_DOMAIN_URL = "http://geo.geoservice.example/location";
    private static final String GEOLOCATION_API_IP_URL = "http://203.0.113.10/location";

    public static final String API_URL_GIRLS = "http://m.gameportal.example/tapV3.json?os=android&yoob=1&girlgames=1";
    public static final String API_URL_BOYS = "http://m.gameportal.example/tapV3.json?os=android&yoob=1";

    /**
     * Feed fetched by UpdatedManager.downloadNewJson; it aliases the girls feed.
     */
    public static final String API_URL = API_URL_GIRLS;

    public static final String VERSION_DETAILS_URL = "http://m.gameportal.example/tapsdk.json?os=android&version=1&yoob=1";

    public static final String GAMES_DOWNLOAD_URL = "http://archive.gameportal.example/";


    /**
     * getGameUrl joins these three parts, with the game id after the first and the orientation
     * string after the second.
     */
    public static final String GAME_URL_FIRST_PART = "http://m.gameportal.example/play/?g=";
    public static final String GAME_URL_SECOND_PART = "&site=friv&os=android&h=m.gamesite.example&_orientation_=";
    public static final String GAME_URL_NO_MENU = "&nomenu=1";


    /**
     * One instance, created in the constructor, is attached to every request this class queues.
     */
    private DefaultRetryPolicy retryPolicy;

    private RequestQueue queue;

    /**
     * Set on queued requests so Volley's cancelAll(tag) can target JSON and string requests apart
     * from byte downloads.
     */
    public static final String JSON_OBJECT_TAG = "jsonObj";
    public static final String DOWNLOAD_TAG = "download";


    public API(Context context) {
        // newRequestQueue starts the queue, so requests added later are sent at once on Volley's
        // worker threads.
        queue = Volley.newRequestQueue(context);
        retryPolicy = new DefaultRetryPolicy(
                TIMEOUT,
                MAX_NUM_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }

    /**
     * Add String request to queue so we can get results
     *
     * @param url
     * @param successListener
     * @param errorListener
     * @return
     */
    public StringRequest stringRequest(String url, final Response.Listener<String> successListener, Response.ErrorListener errorListener) {

        StringRequest jsonObjReq = new StringRequest(Request.Method.GET, url, successListener, errorListener(errorListener));

        jsonObjReq.setTag(JSON_OBJECT_TAG);
        jsonObjReq.setShouldCache(false);
        jsonObjReq.setRetryPolicy(retryPolicy);
        queue.add(jsonObjReq);

        return jsonObjReq;
    }


    /**
     * Add url request to queue so we can get results
     *
     * @param url
     * @param successListener
     * @param errorListener
     * @return
     */
    public JsonObjectRequest jsonObjectRequest(String url, final Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {

        // A null body makes this a plain GET; a response that is not valid JSON reaches the error
        // listener instead of the success listener.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null, successListener, errorListener(errorListener));

        jsonObjReq.setTag(JSON_OBJECT_TAG);
        jsonObjReq.setShouldCache(false);
        jsonObjReq.setRetryPolicy(retryPolicy);
        queue.add(jsonObjReq);

        return jsonObjReq;
    }

    /**
     * Add url request to queue so we can get results
     *
     * @param url
     * @param body
     * @param successListener
     * @param errorListener
     * @return
     */
    public JsonObjectRequest jsonBodyRequest(String url, final String body, final Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {

        // Null is passed as the superclass body; getBody and getBodyContentType are overridden so
        // the given string is sent as is as a JSON POST.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, null, successListener, errorListener(errorListener)) {

            @Override
            public byte[] getBody() {
                return body.getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

        };

        jsonObjReq.setTag(JSON_OBJECT_TAG);
        jsonObjReq.setShouldCache(false);
        jsonObjReq.setRetryPolicy(retryPolicy);
        queue.add(jsonObjReq);

        return jsonObjReq;
    }


    /**
     * Try to perform geo details using the ip url first. If fails we would perform the call again this time with the domain url
     *
     * @param listener
     */
    public void getUserGeo(@NonNull final IReceive<Boolean> listener) {

        // A true result goes straight to the caller; a false one starts a second lookup that
        // reports to the original listener, so the caller normally hears one final outcome.
        geoDetails(new IReceive<Boolean>() {

            @Override
            public void onReceived(Boolean object) {
                if (object) {
                    listener.onReceived(true);
                } else {
                    //Try to send request again with the domain url
                    geoDetails(listener, GEOLOCATION_API_DOMAIN_URL);
                }
            }

        }, GEOLOCATION_API_IP_URL);


    }


    /**
     * Return game request url
     *
     * @param game
     * @return
     */
    public static String getGameUrl(Game game) {
        // Example: game id 42 and orientation string "p" give GAME_URL_FIRST_PART + "42" +
        // GAME_URL_SECOND_PART + "p" + "&nomenu=1".
        return API.GAME_URL_FIRST_PART + game.getGameId() + API.GAME_URL_SECOND_PART + game.getOrientationStr() + API.GAME_URL_NO_MENU;
    }

    /**
     * Get user geo details with gvien api address
     *
     * @param listener
     * @param geoLocationApiUrl
     */
    private void geoDetails(final IReceive<Boolean> listener, final String geoLocationApiUrl) {

        // Goes through jsonObjectRequest, so a request failure is tracked twice: under the API
        // category by the wrapper and under the ADX category below.
        this.jsonObjectRequest(geoLocationApiUrl, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {

                    // Throws when the response has no "location" object; the catch turns that into
                    // false and so into the fallback lookup.
                    JSONObject location = response.getJSONObject("location");

                    // Missing coordinates default to 0 and missing text fields to "XX"; only a
                    // missing location object counts as failure.
                    double latitude = location.optDouble("latitude", 0);
                    double longitude = location.optDouble("longitude", 0);
                    String timeZone = location.optString("time_zone", "XX");

                    // Country and postal code come from the top level of the response, not from
                    // inside location.
                    String cc = response.optString("country", "XX");
                    String zipCode = response.optString("postalCode", "XX");

                    UserGeo.setUserLocation(latitude, longitude, timeZone, cc, zipCode);

                    Tracker.event(Tracker.ADX_CATEGORY, Tracker.GOT_CC_ACTION, UserGeo.getUserCC());

                    listener.onReceived(true);

                } catch (Exception e) {
                    e.printStackTrace();

                    Tracker.event(Tracker.ADX_CATEGORY, Tracker.ERROR_ACTION, geoLocationApiUrl + " parse error: " + e.getMessage());
                    listener.onReceived(false);
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Tracker.event(Tracker.ADX_CATEGORY, Tracker.ERROR_ACTION, geoLocationApiUrl + "cc request error: " + error.getMessage());

                // For the IP lookup, false triggers the domain retry in getUserGeo; for the domain
                // lookup it reaches the caller.
                listener.onReceived(false);
            }
        });
    }

    /**
     * Download video or image in a form of byte array
     *
     * @param url
     * @param successListener
     * @param errorListener
     */
    public InputStreamVolleyRequest download(String url, final Response.Listener<byte[]> successListener, Response.ErrorListener errorListener) {

        // The success listener gets the whole response as one byte array, so the full file is held
        // in memory.
        InputStreamVolleyRequest jsonObjReq = new InputStreamVolleyRequest(Request.Method.GET, url, successListener, errorListener(errorListener), null);

        jsonObjReq.setTag(DOWNLOAD_TAG);
        jsonObjReq.setShouldCache(false);
        jsonObjReq.setRetryPolicy(retryPolicy);
        queue.add(jsonObjReq);

        return jsonObjReq;
    }

    /**
     * Tracks a request's error, then hands it to that request's own error listener
     *
     * @param errorListener
     * @return
     */
    private Response.ErrorListener errorListener(final Response.ErrorListener errorListener) {
        // Runs the class-wide tracking first, then the caller's listener; a null caller listener
        // means tracking only.
        return e -> {
            onErrorResponse(e);
            if (errorListener != null) errorListener.onErrorResponse(e);
        };
    }

    /**
     * Errorr tracking
     *
     * @param e
     */
    @Override
    public void onErrorResponse(VolleyError e) {

        Timber.tag(TAG).i("OnRrrorResponse: " + e.getMessage());
        // Every failure of a request built here is recorded under the API category, with the error
        // message as label.
        Tracker.event(Tracker.API_CATEGORY, Tracker.ERROR_ACTION, e != null ? e.getMessage() + "" : "Unknown error");
    }
}
