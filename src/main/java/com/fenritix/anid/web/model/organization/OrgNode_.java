/*
 * JPA static metamodel for OrgNode, the abstract base that Company_ and the other node metamodels
 * extend, so their queries can use these attributes.
 */
package com.fenritix.anid.web.model.organization;

import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.SingularAttribute;

import com.fenritix.anid.web.model.security.ClientAccount;

import java.util.UUID;

/**
 * Metamodel class for OrgNode
 * 
 */

public abstract class OrgNode_ {

	public static volatile SingularAttribute<OrgNode, ClientAccount> account;

	/**
	 * A ListAttribute because children is a List, which lets queries join from a node to its child
	 * nodes.
	 */
	public static volatile ListAttribute<OrgNode, OrgNode> children;

	public static volatile SingularAttribute<OrgNode, Long> id;

	public static volatile SingularAttribute<OrgNode, String> name;

	public static volatile SingularAttribute<OrgNode, OrgNode> parentOrg;

	public static volatile SingularAttribute<OrgNode, Boolean> removed;

	public static volatile SingularAttribute<OrgNode, String> tasksDef;

	public static volatile SingularAttribute<OrgNode, UUID> uuid;

	public static volatile SingularAttribute<OrgNode, Integer> ver;

}
