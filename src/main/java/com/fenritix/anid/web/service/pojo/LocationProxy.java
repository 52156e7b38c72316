/*
 * Holds one location fix as immutable values: the constructor stores all five once and getters
 * hand them back unchanged, with no range checks.
 */
package com.fenritix.anid.web.service.pojo;

import java.io.Serializable;

/**
 * The location fix recorded with an activity; every field may be null when no fix is known.
 */
public class LocationProxy implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String provider;
    /**
     * Boxed types let a missing value stay null instead of becoming zero.
     */
    private final Float accuracy;
    private final Double latitude;
    private final Double longitude;
    private final Double altitude;

    /**
     * Latitude, longitude and altitude share type Double, so swapped arguments still compile.
     */
    public LocationProxy(String provider, Float accuracy, Double latitude, Double longitude, Double altitude) {
        this.provider = provider;
        this.accuracy = accuracy;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    public String getProvider() {
        return provider;
    }

    public Float getAccuracy() {
        return accuracy;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Double getAltitude() {
        return altitude;
    }
}
