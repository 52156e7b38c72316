/*
 * JPA static metamodel for OrgNodeLink, giving typed criteria-query references to its effective
 * dates, Integer id, linked OrgNode and ver.
 */
package com.fenritix.anid.web.model.organization;

import javax.persistence.metamodel.SingularAttribute;

import java.util.Date;

/**
 * Metamodel class for OrgNodeLink
 * 
 */

public abstract class OrgNodeLink_ {

	/**
	 * effFrom and effTo bound the interval in which the link applies.
	 */
	public static volatile SingularAttribute<OrgNodeLink, Date> effFrom;

	public static volatile SingularAttribute<OrgNodeLink, Date> effTo;

	public static volatile SingularAttribute<OrgNodeLink, Integer> id;

	public static volatile SingularAttribute<OrgNodeLink, OrgNode> orgNode;

	public static volatile SingularAttribute<OrgNodeLink, Integer> ver;

}
