/*
 * Holds a latitude and longitude fixed at construction; the getters return them unchanged, and
 * nothing checks their range.
 */
package com.belnelor.irestore.qamanager.Data;

/**
 * A job's position on the map.
 */
public class MapLatLongClass {

    private double latitude;
    private double longitude;

    public MapLatLongClass(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
