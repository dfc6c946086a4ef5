/*
 * Immutable holder for a user's geolocation. Latitude and longitude are wrapped in an android
 * Location tagged with a fixed provider name, kept alongside time zone, country and postal code
 * strings.
 */
package com.soltavik.games.api.object;

import android.location.Location;

/**
 * Storage for User's location
 */
public class UserLocation {

    private Location location;
    private String timeZone;
    private String countryCode;
    private String postalCode;

    public UserLocation(double latitude, double longitude, String timeZone, String countryCode, String postalCode) {
        // The provider string only labels the Location; the coordinates are set right after.
        location = new Location("GEOLOCATION API");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        this.timeZone = timeZone;
        this.countryCode = countryCode;
        this.postalCode = postalCode;

    }

    public Location getLocation() {
        return location;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getPostalCode() {
        return postalCode;
    }
}
