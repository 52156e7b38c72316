package com.fenritix.anid.web.model.config;

import bt.c_2;

public abstract class TimeSpec_ {

	/**
	 * Static handles for hour and minute, null until assigned.
	 */
	public static volatile c_2<TimeSpec, Integer> hour;
	public static volatile c_2<TimeSpec, Integer> minute;

}
