/*
 * Holds a latitude/longitude pair rounded to five decimal places, along with a stored response
 * string, the time it was last queried and an optional linked GeoLocation. The public constructor
 * does the rounding through roundLatLong, so codes built from the same coordinates hold equal
 * values. The protected setters store values exactly as given. Equality and hashing use only the
 * id.
 */
package com.fenritix.anid.web.model.geo;

import java.io.Serializable;
import java.util.Date;

public class GeoCode implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Ninety days in milliseconds, 7,776,000,000; the long literal at the end makes the last
     * multiplication long, since the result exceeds the int range.
     */
    public static final long ENTRY_VALIDITY = 90 * 24 * 60 * 60 * 1000l;
    private static final long ONE_DAY = 24 * 60 * 60 * 1000l;
    private static final double ROUND_CONSTANT = 100000.0;
    private static final long SEVEN_DAYS = 7 * 24 * 60 * 60 * 1000l;
    private static final long THIRTY_DAYS = 30 * 24 * 60 * 60 * 1000l;

    /**
     * Multiplies by 100000, rounds to the nearest long and divides back; for example 12.3456789
     * becomes 1234567.89, rounds to 1234568, then gives 12.34568.
     */
    public static double roundLatLong(double value) {
        return Math.round(value * ROUND_CONSTANT) / ROUND_CONSTANT;
    }

    private Long id;

    private Date lastQueried;

    private Double latitude;

    private GeoLocation geoLocation;

    private String nominatimResponse;

    private Double longitude;

    protected GeoCode() {
    }

    /**
     * A null latitude or longitude throws NullPointerException when it is unboxed for
     * roundLatLong.
     */
    public GeoCode(Double latitude, Double longitude) {
        super();

        // store lat long rounded
        this.latitude = roundLatLong(latitude);
        this.longitude = roundLatLong(longitude);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof GeoCode)) {
            return false;
        }
        GeoCode other = (GeoCode) obj;
        // Two instances whose ids are both null count as equal, which matches hashCode giving 31
        // for a null id.
        if (getId() == null) {
            if (other.getId() != null) {
                return false;
            }
        } else if (!getId().equals(other.getId())) {
            return false;
        }
        return true;
    }

    public GeoLocation getGeoLocation() {
        return geoLocation;
    }

    public Long getId() {
        return this.id;
    }

    public Date getLastQueried() {
        return this.lastQueried;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getNominatimResponse() {
        return this.nominatimResponse;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
        return result;
    }

    public void setGeoLocation(GeoLocation geoLocation) {
        this.geoLocation = geoLocation;
    }

    protected void setId(Long id) {
        this.id = id;
    }

    public void setLastQueried(Date lastQueried) {
        this.lastQueried = lastQueried;
    }

    protected void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    protected void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setNominatimResponse(String nominatimResponse) {
        this.nominatimResponse = nominatimResponse;
    }
}
