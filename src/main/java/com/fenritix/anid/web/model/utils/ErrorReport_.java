package com.fenritix.anid.web.model.utils;

import bt.c_2;

import java.util.Date;

/**
 * Field names and types mirror the properties of ErrorReport.
 */
public abstract class ErrorReport_ {
	public static volatile c_2<ErrorReport, String> exceptionMessage;
	/**
	 * Typed Long, matching ErrorReport.getId.
	 */
	public static volatile c_2<ErrorReport, Long> id;
	public static volatile c_2<ErrorReport, Date> loggedDate;
	public static volatile c_2<ErrorReport, String> stackTrace;
	public static volatile c_2<ErrorReport, String> userAgent;
	public static volatile c_2<ErrorReport, String> userComment;
	public static volatile c_2<ErrorReport, String> userIp;
	public static volatile c_2<ErrorReport, String> userName;
}
