/*
 * Immutable holder of a state name with its latitude and longitude, set once in the constructor
 * and read through getters.
 */
package com.app.autocallrecorder.utils;

public class CityLocation {

    private final String state;
    private final double latitude;
    private final double longitude;

    public CityLocation(String state, double latitude, double longitude) {
        this.state = state;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getState() {
        return state;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
