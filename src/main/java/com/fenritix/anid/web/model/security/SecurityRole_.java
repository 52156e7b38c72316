/*
 * JPA static metamodel of SecurityRole; the persistence provider assigns these attributes so
 * criteria queries can name its fields, with the int version appearing as Integer.
 */
package com.fenritix.anid.web.model.security;

import javax.persistence.metamodel.SingularAttribute;

public abstract class SecurityRole_ {

	public static volatile SingularAttribute<SecurityRole, String> description;
	public static volatile SingularAttribute<SecurityRole, Integer> id;
	public static volatile SingularAttribute<SecurityRole, String> permissions;
	public static volatile SingularAttribute<SecurityRole, String> roleName;
	public static volatile SingularAttribute<SecurityRole, Integer> ver;

}
