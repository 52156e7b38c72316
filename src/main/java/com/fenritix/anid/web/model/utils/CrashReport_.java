package com.fenritix.anid.web.model.utils;

import bt.c_2;

import com.fenritix.anid.web.model.security.MobileDevice;

/**
 * Holds one static field per property of CrashReport, named after that property. Nothing here
 * assigns them, so they stay null until set from outside. Add or rename a field together with its
 * property.
 */
public abstract class CrashReport_ {
	public static volatile c_2<CrashReport, String> androidVersion;
	public static volatile c_2<CrashReport, String> appVersionCode;
	public static volatile c_2<CrashReport, String> appVersionName;
	public static volatile c_2<CrashReport, String> availMemSize;
	public static volatile c_2<CrashReport, String> brand;
	public static volatile c_2<CrashReport, String> build;
	public static volatile c_2<CrashReport, String> crashConfig;
	/**
	 * The only entry typed to MobileDevice, matching the device association.
	 */
	public static volatile c_2<CrashReport, MobileDevice> device;
	public static volatile c_2<CrashReport, String> deviceFeatures;
	public static volatile c_2<CrashReport, String> display;
	public static volatile c_2<CrashReport, String> dumpSysMemInfo;
	public static volatile c_2<CrashReport, String> environment;
	public static volatile c_2<CrashReport, String> filePath;
	/**
	 * Typed Long, matching CrashReport.getId.
	 */
	public static volatile c_2<CrashReport, Long> id;
	public static volatile c_2<CrashReport, String> initialConfig;
	public static volatile c_2<CrashReport, String> installationId;
	public static volatile c_2<CrashReport, String> packageName;
	public static volatile c_2<CrashReport, String> phoneModel;
	public static volatile c_2<CrashReport, String> product;
	public static volatile c_2<CrashReport, String> reportId;
	public static volatile c_2<CrashReport, String> settingsGlobal;
	public static volatile c_2<CrashReport, String> settingsSecure;
	public static volatile c_2<CrashReport, String> settingsSystem;
	public static volatile c_2<CrashReport, String> sharedPrefs;
	public static volatile c_2<CrashReport, String> stackTrace;
	public static volatile c_2<CrashReport, String> totalMemSize;
	public static volatile c_2<CrashReport, String> userAppCrashDate;
	public static volatile c_2<CrashReport, String> userAppStartDate;
	public static volatile c_2<CrashReport, String> userEmail;
}
