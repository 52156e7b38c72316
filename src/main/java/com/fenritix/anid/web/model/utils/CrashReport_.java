/*
 * JPA static metamodel for CrashReport. The persistence provider fills each SingularAttribute
 * field when it initialises, and Criteria queries then use these fields to refer to CrashReport
 * properties by type rather than by string name. Each field's name and type parameter must match
 * the matching CrashReport property, or the provider cannot bind it.
 */
package com.fenritix.anid.web.model.utils;

import javax.persistence.metamodel.SingularAttribute;

import com.fenritix.anid.web.model.security.MobileDevice;

/**
 * Declared abstract because only its static fields are used; they are null until the provider sets
 * them, and volatile makes that assignment visible to other threads.
 */
public abstract class CrashReport_ {
	public static volatile SingularAttribute<CrashReport, String> androidVersion;
	public static volatile SingularAttribute<CrashReport, String> appVersionCode;
	public static volatile SingularAttribute<CrashReport, String> appVersionName;
	public static volatile SingularAttribute<CrashReport, String> availMemSize;
	public static volatile SingularAttribute<CrashReport, String> brand;
	public static volatile SingularAttribute<CrashReport, String> build;
	public static volatile SingularAttribute<CrashReport, String> crashConfig;
	/**
	 * The only attribute here whose value type is an entity rather than a String or Long, so
	 * queries can join or filter on the linked device.
	 */
	public static volatile SingularAttribute<CrashReport, MobileDevice> device;
	public static volatile SingularAttribute<CrashReport, String> deviceFeatures;
	public static volatile SingularAttribute<CrashReport, String> display;
	public static volatile SingularAttribute<CrashReport, String> dumpSysMemInfo;
	public static volatile SingularAttribute<CrashReport, String> environment;
	public static volatile SingularAttribute<CrashReport, String> filePath;
	/**
	 * Typed Long to match getId, which equals and hashCode also depend on.
	 */
	public static volatile SingularAttribute<CrashReport, Long> id;
	public static volatile SingularAttribute<CrashReport, String> initialConfig;
	public static volatile SingularAttribute<CrashReport, String> installationId;
	public static volatile SingularAttribute<CrashReport, String> packageName;
	public static volatile SingularAttribute<CrashReport, String> phoneModel;
	public static volatile SingularAttribute<CrashReport, String> product;
	public static volatile SingularAttribute<CrashReport, String> reportId;
	public static volatile SingularAttribute<CrashReport, String> settingsGlobal;
	public static volatile SingularAttribute<CrashReport, String> settingsSecure;
	public static volatile SingularAttribute<CrashReport, String> settingsSystem;
	public static volatile SingularAttribute<CrashReport, String> sharedPrefs;
	public static volatile SingularAttribute<CrashReport, String> stackTrace;
	public static volatile SingularAttribute<CrashReport, String> totalMemSize;
	public static volatile SingularAttribute<CrashReport, String> userAppCrashDate;
	public static volatile SingularAttribute<CrashReport, String> userAppStartDate;
	public static volatile SingularAttribute<CrashReport, String> userEmail;
}
