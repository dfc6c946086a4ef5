/*
 * Builds a JSON object holding a "key" name and a "value" entry. The array constructor copies the
 * elements into a JSONArray, which stays empty when the array is null.
 */
package com.soltavik.games.libraries.userDetails;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Data extends JSONObject {
    private static final String KEY = "key";
    private static final String VALUE = "value";

    public <T> Data(String key, T value) throws JSONException {
        this.put(KEY, key);
        this.put(VALUE, value);
    }

    public <T> Data(String key, T[] valuesList) throws JSONException {
        this.put(KEY, key);
        JSONArray valuesArray = new JSONArray();

        if (valuesList != null) {
            for (T value : valuesList) {
                valuesArray.put(value);
            }
        }

        this.put(VALUE, valuesArray);
    }
}
