/*
 * Static JPA metamodel for City, giving typed country, id and name attributes that the persistence
 * provider sets at startup.
 */
package com.fenritix.anid.web.model.partner;

import javax.persistence.metamodel.SingularAttribute;

public abstract class City_ {

	public static volatile SingularAttribute<City, String> country;
	public static volatile SingularAttribute<City, Long> id;
	public static volatile SingularAttribute<City, String> name;

}
