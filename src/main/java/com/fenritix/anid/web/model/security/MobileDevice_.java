/*
 * JPA static metamodel of MobileDevice: each static field names one persistent property and its
 * Java type. The persistence provider assigns them when it starts up, after which criteria queries
 * can refer to properties without string names. Until then the fields are null. The primitive
 * booleans of MobileDevice appear here as Boolean.
 */
package com.fenritix.anid.web.model.security;

import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.SingularAttribute;

import com.fenritix.anid.web.model.utils.CrashReport;

import java.util.Date;

public abstract class MobileDevice_ {

	/**
	 * Each attribute's name matches the MobileDevice field it describes, and the provider uses
	 * that name to assign it.
	 */
	public static volatile SingularAttribute<MobileDevice, String> androidId;
	public static volatile SingularAttribute<MobileDevice, String> appVersion;
	public static volatile SingularAttribute<MobileDevice, Boolean> archived;
	public static volatile SingularAttribute<MobileDevice, String> authToken;
	/**
	 * The two list attributes, crashReports and uploads, are declared with ListAttribute; all the others use
	 * SingularAttribute.
	 */
	public static volatile ListAttribute<MobileDevice, CrashReport> crashReports;
	public static volatile SingularAttribute<MobileDevice, Date> created;
	public static volatile SingularAttribute<MobileDevice, Integer> currentRevision;
	public static volatile SingularAttribute<MobileDevice, String> errorStackTrace;
	public static volatile SingularAttribute<MobileDevice, Boolean> faceLicenseAllocated;
	public static volatile SingularAttribute<MobileDevice, Boolean> fingerLicenseAllocated;
	public static volatile SingularAttribute<MobileDevice, Long> id;
	public static volatile SingularAttribute<MobileDevice, Date> lastSynched;
	public static volatile SingularAttribute<MobileDevice, String> manufacturer;
	public static volatile SingularAttribute<MobileDevice, String> model;
	public static volatile SingularAttribute<MobileDevice, String> name;
	public static volatile SingularAttribute<MobileDevice, String> phoneId;
	public static volatile SingularAttribute<MobileDevice, Boolean> sendDebugRequested;
	public static volatile SingularAttribute<MobileDevice, Boolean> special;
	public static volatile ListAttribute<MobileDevice, MobileDeviceUpload> uploads;
	/**
	 * A SingularAttribute whose type is an entity, so criteria queries can join or fetch the
	 * owning user through it.
	 */
	public static volatile SingularAttribute<MobileDevice, User> user;
	public static volatile SingularAttribute<MobileDevice, Boolean> wipeDbRequested;

}
