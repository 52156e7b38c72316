package com.fenritix.anid.web.model.config;

import bt.a_2;
import bt.c_2;

public abstract class Config_ {

	/**
	 * Static handles for Config fields, null until assigned.
	 */
	public static volatile c_2<Config, String> id;
	/**
	 * Uses a_2 rather than c_2, matching the List-valued softwareUpdate field.
	 */
	public static volatile a_2<Config, SoftwareUpdate> softwareUpdate;

	public static volatile c_2<Config, String> googleAnalTrackId;
	public static volatile c_2<Config, String> geoCoderNominatimUrl;
	public static volatile c_2<Config, Long> geoCoderWaitBetweenRequests;
	public static volatile c_2<Config, String> adminEmail;
	/**
	 * Boxed Integer and Boolean stand for the primitive int and boolean fields.
	 */
	public static volatile c_2<Config, Integer> maxQueryResults;
	public static volatile c_2<Config, Long> conversationTOMillis;
	public static volatile c_2<Config, String> dateFmt;
	public static volatile c_2<Config, String> dateTimeFmt;
	public static volatile c_2<Config, String> dateTimeLongFmt;
	public static volatile c_2<Config, String> currencyFmt;
	public static volatile c_2<Config, String> serverUrl;
	public static volatile c_2<Config, Boolean> emailAllowed;

}
