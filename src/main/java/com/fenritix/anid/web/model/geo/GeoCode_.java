/*
 * JPA static metamodel for GeoCode: the persistence provider assigns each static attribute, and
 * criteria queries use them to name GeoCode fields with checked types.
 */
package com.fenritix.anid.web.model.geo;

import javax.persistence.metamodel.SingularAttribute;

import java.util.Date;

/**
 * Metamodel class for GeoCode
 * 
 */

public abstract class GeoCode_ {

    public static volatile SingularAttribute<GeoCode, GeoLocation> geoLocation;

    public static volatile SingularAttribute<GeoCode, Long> id;

    public static volatile SingularAttribute<GeoCode, Date> lastQueried;

    public static volatile SingularAttribute<GeoCode, Double> latitude;

    public static volatile SingularAttribute<GeoCode, Double> longitude;

    public static volatile SingularAttribute<GeoCode, String> nominatimResponse;

}
