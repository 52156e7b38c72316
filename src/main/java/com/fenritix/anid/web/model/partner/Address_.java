/*
 * Declares the static JPA metamodel attributes for Address, one per property, each typed by owner
 * and value class for criteria queries; the persistence provider fills these fields when the
 * persistence unit starts, and ver appears boxed as Integer.
 */
package com.fenritix.anid.web.model.partner;

import javax.persistence.metamodel.SingularAttribute;

public abstract class Address_ {

	public static volatile SingularAttribute<Address, String> country;
	public static volatile SingularAttribute<Address, Long> id;
	public static volatile SingularAttribute<Address, String> line1;
	public static volatile SingularAttribute<Address, String> line2;
	public static volatile SingularAttribute<Address, String> line3;
	public static volatile SingularAttribute<Address, String> line4;
	public static volatile SingularAttribute<Address, String> postcode;
	public static volatile SingularAttribute<Address, String> unit;
	public static volatile SingularAttribute<Address, Integer> ver;

}
