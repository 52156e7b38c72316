/*
 * JPA static metamodel for GeoLocation, giving criteria queries typed references to its country,
 * displayName and id attributes.
 */
package com.fenritix.anid.web.model.geo;

import javax.persistence.metamodel.SingularAttribute;

/**
 * Metamodel class for GeoLocation
 * 
 */

public abstract class GeoLocation_ {

	public static volatile SingularAttribute<GeoLocation, String> country;

	public static volatile SingularAttribute<GeoLocation, String> displayName;

	public static volatile SingularAttribute<GeoLocation, Long> id;

}
