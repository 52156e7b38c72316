package com.fenritix.anid.web.model.security;

import bt.c_2;

import java.util.Date;

/**
 * Holds one static field per MobileDeviceUpload attribute. Keep names and types matching the
 * entity.
 */
public abstract class MobileDeviceUpload_ {

	public static volatile c_2<MobileDeviceUpload, byte[]> data;
	public static volatile c_2<MobileDeviceUpload, MobileDevice> device;
	public static volatile c_2<MobileDeviceUpload, Long> id;
	public static volatile c_2<MobileDeviceUpload, Date> uploaded;

}
