/*
 * Process-wide static store for the user's last known geolocation, replaced on each
 * setUserLocation call. Until the first call, the string getters return "XX" and getUserLocation
 * returns null.
 */
package com.soltavik.games.libraries.analytics;

import android.location.Location;

import com.soltavik.games.api.object.UserLocation;

public class UserGeo {

    private static String DEFAULT_VALUE = "XX";

    private static UserLocation userLocation;

    /**
     * Stores the user's location
     */
    public static void setUserLocation(double latitude, double longitude, String timeZone, String cc, String postalCode) {
        userLocation = new UserLocation(latitude, longitude, timeZone, cc, postalCode);
    }

    public static Location getUserLocation() {
        // Returns the Location built inside UserLocation, so only its latitude, longitude and
        // provider label are set.
        return userLocation == null ? null : userLocation.getLocation();
    }

    public static String getUserTimeZone() {
        return userLocation == null ? DEFAULT_VALUE : userLocation.getTimeZone();
    }

    public static String getUserCC() {
        return userLocation == null ? DEFAULT_VALUE : userLocation.getCountryCode();
    }

    public static String getUserPostalCode() {
        return userLocation == null ? DEFAULT_VALUE : userLocation.getPostalCode();
    }
}
