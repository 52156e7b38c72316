package com.fenritix.anid.web.model.config;

import bt.c_2;

import java.util.UUID;

public abstract class BreakSpec_ {

	/**
	 * One static handle per BreakSpec field, named and typed after it, and null until assigned.
	 */
	public static volatile c_2<BreakSpec, UUID> uuid;
	public static volatile c_2<BreakSpec, BreakSpec.BreakType> type;
	public static volatile c_2<BreakSpec, Integer> minutes;
	public static volatile c_2<BreakSpec, WeekDaysSpec> days;
	public static volatile c_2<BreakSpec, Integer> onSessionLongerThan;

}
