/*
 * Checks the server's newest games-list version against the one saved locally, and stores a newer
 * version name together with its games list. getTheNewestVersion fetches and parses the version
 * JSON. isNewestVersion builds on it: it compares the result with getCurrentVersionName and
 * reports through IVersion. storeNewVersion and the two getters share one Preference store, so the
 * name saved there is what later comparisons use.
 */
package com.soltavik.games.api;

import android.support.annotation.NonNull;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.soltavik.games.YoobApplication;
import com.soltavik.games.api.interfaces.IVersion;
import com.soltavik.games.api.object.Version;
import com.soltavik.games.libraries.analytics.Tracker;
import com.soltavik.games.libraries.os.Preference;

import org.json.JSONObject;

public class VersionsManagement {

    public final static String CURRENT_VERSION_KEY = "current_version";


    /**
     * Holds the saved version name under CURRENT_VERSION_KEY and the games list under
     * YoobApplication.GAMES_LIST_KEY.
     */
    private Preference preference;
    private API api;

    public VersionsManagement(Preference preference, API api) {
        this.preference = preference;
        this.api = api;
    }

    /**
     * get the newest version from the server
     */
    public void getTheNewestVersion(@NonNull final Response.Listener<Version> listener,
                                    @NonNull final Response.ErrorListener errorListener) {

        api.jsonObjectRequest(API.VERSION_DETAILS_URL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Two failures land here: a Version parse failure (such as a missing "version" or
                // "link" key) and an exception thrown by the caller's own listener. Both are
                // passed to errorListener wrapped in a VolleyError, so the caller sees one error
                // path.
                try {
                    listener.onResponse(new Version(response));
                } catch (Exception  e) {
                    e.printStackTrace();
                    errorListener.onErrorResponse(new VolleyError(e));
                }
            }
        }, errorListener);


    }

    /**
     * checks is that newest version
     * @param versionInterface callback that notifies about result
     */
    public void isNewestVersion(@NonNull final IVersion versionInterface) {
        getTheNewestVersion(new Response.Listener<Version>() {
            @Override
            public void onResponse(Version response) {
                Tracker.event(Tracker.API_CATEGORY, Tracker.MISSION_COMPLETED_ACTION, "isNewestVersion");
                // This is plain string equality. Any difference from the stored name counts as an
                // old version, including when nothing was stored and the default name is used.
                if(response.name.equals(getCurrentVersionName())) {
                    versionInterface.onIsNewestVersion();
                } else {
                    versionInterface.onIsOldVersion(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Tracker.event(Tracker.API_CATEGORY, Tracker.MISSION_FAILED_ACTION, "isNewestVersion");
                versionInterface.onVersionError(error);
            }
        });
    }


    /**
     * save the newest version and games list to preference
     * {@link Preference}
     * Key: {@value #CURRENT_VERSION_KEY} - version name
     * @return true if stored
     */
    public boolean storeNewVersion(@NonNull Version newVersion, @NonNull JSONObject gamesList) {

        // Both keys are written before a single commit, and true is returned only when no step
        // threw.
        try {
            preference.putString(CURRENT_VERSION_KEY, newVersion.name);
            preference.putString(YoobApplication.GAMES_LIST_KEY, gamesList.toString());
            preference.commit();

            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * get local games list stored in Preferences
     *
     * @return games list - null if not found
     */
    public String getGamesList() {


        try {
            // Returns null both when the key is absent and when reading throws.
            return preference.getString(YoobApplication.GAMES_LIST_KEY, null);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Get current version of games list (read from shared prefs)
     */
    public String getCurrentVersionName() {
        return preference.getString(CURRENT_VERSION_KEY, YoobApplication.DEFAULT_JSON_VERSION_NAME);
    }

}
