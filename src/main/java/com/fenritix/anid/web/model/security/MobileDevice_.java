package com.fenritix.anid.web.model.security;

import bt.a_2;
import bt.c_2;

import com.fenritix.anid.web.model.utils.CrashReport;

import java.util.Date;

/**
 * Holds one static field per MobileDevice attribute, named and typed to match the entity. The
 * fields stay null until assigned from outside.
 */
public abstract class MobileDevice_ {

	public static volatile c_2<MobileDevice, String> androidId;
	public static volatile c_2<MobileDevice, String> appVersion;
	public static volatile c_2<MobileDevice, Boolean> archived;
	public static volatile c_2<MobileDevice, String> authToken;
	/**
	 * The two list attributes, crashReports and uploads, are declared with a_2; all the others use
	 * c_2.
	 */
	public static volatile a_2<MobileDevice, CrashReport> crashReports;
	public static volatile c_2<MobileDevice, Date> created;
	public static volatile c_2<MobileDevice, Integer> currentRevision;
	public static volatile c_2<MobileDevice, String> errorStackTrace;
	public static volatile c_2<MobileDevice, Boolean> faceLicenseAllocated;
	public static volatile c_2<MobileDevice, Boolean> fingerLicenseAllocated;
	public static volatile c_2<MobileDevice, Long> id;
	public static volatile c_2<MobileDevice, Date> lastSynched;
	public static volatile c_2<MobileDevice, String> manufacturer;
	public static volatile c_2<MobileDevice, String> model;
	public static volatile c_2<MobileDevice, String> name;
	public static volatile c_2<MobileDevice, String> phoneId;
	public static volatile c_2<MobileDevice, Boolean> sendDebugRequested;
	public static volatile c_2<MobileDevice, Boolean> special;
	public static volatile a_2<MobileDevice, MobileDeviceUpload> uploads;
	public static volatile c_2<MobileDevice, User> user;
	public static volatile c_2<MobileDevice, Boolean> wipeDbRequested;

}
