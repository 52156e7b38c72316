/*
 * JPA static metamodel for the WorkSession entity. The persistence provider fills each static
 * attribute when the persistence unit starts. Criteria queries and paths can then name fields such
 * as day, partner, allocated or hours in a type-safe way instead of using strings. The fields hold
 * nothing until that happens, so they are meant only for building queries at run time. hours and
 * money share the Paid type, and project and team both point to OrgNode.
 */
package com.fenritix.anid.web.model.session;

import javax.persistence.metamodel.SingularAttribute;

import com.fenritix.anid.web.model.geo.GeoLocation;
import com.fenritix.anid.web.model.organization.OrgNode;
import com.fenritix.anid.web.model.partner.Partner;
import com.fenritix.anid.web.model.recorded.RecordedActivity;
import com.fenritix.anid.web.model.security.ClientAccount;

import java.util.Date;
import java.util.UUID;

public abstract class WorkSession_ {

	public static volatile SingularAttribute<WorkSession, UUID> uuid;
	public static volatile SingularAttribute<WorkSession, Date> synchronizedAt;
	public static volatile SingularAttribute<WorkSession, Date> lastUpdatedAt;
	public static volatile SingularAttribute<WorkSession, Date> month;
	public static volatile SingularAttribute<WorkSession, Date> day;
	public static volatile SingularAttribute<WorkSession, Partner> partner;
	public static volatile SingularAttribute<WorkSession, String> task;
	public static volatile SingularAttribute<WorkSession, Date> beginAt;
	public static volatile SingularAttribute<WorkSession, RecordedActivity> begin;
	public static volatile SingularAttribute<WorkSession, RecordedActivity> end;
	public static volatile SingularAttribute<WorkSession, Partner> lastUpdatedBy;
	public static volatile SingularAttribute<WorkSession, ClientAccount> account;
	public static volatile SingularAttribute<WorkSession, Date> endAt;
	public static volatile SingularAttribute<WorkSession, OrgNode> project;
	public static volatile SingularAttribute<WorkSession, OrgNode> team;
	public static volatile SingularAttribute<WorkSession, GeoLocation> location;
	public static volatile SingularAttribute<WorkSession, Boolean> allocated;
	public static volatile SingularAttribute<WorkSession, Boolean> removed;
	public static volatile SingularAttribute<WorkSession, Boolean> fixed;
	public static volatile SingularAttribute<WorkSession, Paid> hours;
	public static volatile SingularAttribute<WorkSession, Paid> money;
	public static volatile SingularAttribute<WorkSession, Boolean> merged;

}
