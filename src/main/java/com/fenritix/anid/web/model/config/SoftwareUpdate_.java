package com.fenritix.anid.web.model.config;

import bt.c_2;

public abstract class SoftwareUpdate_ {

	/**
	 * Static handles for SoftwareUpdate fields, null until assigned. wipeAfterUpgrade is boxed
	 * here.
	 */
	public static volatile c_2<SoftwareUpdate, Integer> id;
	public static volatile c_2<SoftwareUpdate, String> version;
	public static volatile c_2<SoftwareUpdate, PlatformsAnID> platform;
	public static volatile c_2<SoftwareUpdate, String> downloadLink;
	public static volatile c_2<SoftwareUpdate, Boolean> wipeAfterUpgrade;

}
