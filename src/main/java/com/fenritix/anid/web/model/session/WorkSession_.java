package com.fenritix.anid.web.model.session;

import bt.c_2;

import com.fenritix.anid.web.model.geo.GeoLocation;
import com.fenritix.anid.web.model.organization.OrgNode;
import com.fenritix.anid.web.model.partner.Partner;
import com.fenritix.anid.web.model.recorded.RecordedActivity;
import com.fenritix.anid.web.model.security.ClientAccount;

import java.util.Date;
import java.util.UUID;

/**
 * Holds one static field per WorkSession attribute, each typed by WorkSession and the attribute's
 * value type. Nothing here assigns them, so they stay null until set from outside. Volatile makes
 * such an assignment visible to every thread.
 */
public abstract class WorkSession_ {

	public static volatile c_2<WorkSession, UUID> uuid;
	public static volatile c_2<WorkSession, Date> synchronizedAt;
	public static volatile c_2<WorkSession, Date> lastUpdatedAt;
	public static volatile c_2<WorkSession, Date> month;
	public static volatile c_2<WorkSession, Date> day;
	public static volatile c_2<WorkSession, Partner> partner;
	public static volatile c_2<WorkSession, String> task;
	public static volatile c_2<WorkSession, Date> beginAt;
	public static volatile c_2<WorkSession, RecordedActivity> begin;
	public static volatile c_2<WorkSession, RecordedActivity> end;
	public static volatile c_2<WorkSession, Partner> lastUpdatedBy;
	public static volatile c_2<WorkSession, ClientAccount> account;
	public static volatile c_2<WorkSession, Date> endAt;
	public static volatile c_2<WorkSession, OrgNode> project;
	public static volatile c_2<WorkSession, OrgNode> team;
	public static volatile c_2<WorkSession, GeoLocation> location;
	public static volatile c_2<WorkSession, Boolean> allocated;
	public static volatile c_2<WorkSession, Boolean> removed;
	public static volatile c_2<WorkSession, Boolean> fixed;
	public static volatile c_2<WorkSession, Paid> hours;
	public static volatile c_2<WorkSession, Paid> money;
	public static volatile c_2<WorkSession, Boolean> merged;

}
