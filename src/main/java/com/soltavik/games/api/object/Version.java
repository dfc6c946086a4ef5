/*
 * Parses a server version record from JSON; the constructor throws when the "version" or "link"
 * key is missing, as JSONObject.getString does.
 */
package com.soltavik.games.api.object;

import org.json.JSONObject;

public class Version {


    public final static String VERSION_NAME_KEY = "version";
    public final static String VERSION_URL_KEY = "link";



    public String name;
    public String url;


    public Version(JSONObject jsonObject) throws Exception {

        name = jsonObject.getString(VERSION_NAME_KEY);
        url = jsonObject.getString(VERSION_URL_KEY);
    }
}
