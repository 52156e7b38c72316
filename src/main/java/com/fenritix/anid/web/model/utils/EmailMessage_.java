package com.fenritix.anid.web.model.utils;

import bt.c_2;

import java.util.Date;

public abstract class EmailMessage_ {
	/**
	 * Field names and types mirror the properties of EmailMessage.
	 */
	public static volatile c_2<EmailMessage, String> body;
	public static volatile c_2<EmailMessage, Date> createdAt;
	public static volatile c_2<EmailMessage, String> fromAdd;
	public static volatile c_2<EmailMessage, Long> id;
	public static volatile c_2<EmailMessage, String> stackTrace;
	public static volatile c_2<EmailMessage, String> subject;
	public static volatile c_2<EmailMessage, String> toAdd;
	/**
	 * Typed Integer for the primitive int ver.
	 */
	public static volatile c_2<EmailMessage, Integer> ver;
}
