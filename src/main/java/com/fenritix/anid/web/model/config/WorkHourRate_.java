package com.fenritix.anid.web.model.config;

import bt.c_2;

import java.util.UUID;

public abstract class WorkHourRate_ {

	/**
	 * One static handle per WorkHourRate field, named and typed after it, and null until assigned.
	 */
	public static volatile c_2<WorkHourRate, UUID> uuid;
	public static volatile c_2<WorkHourRate, Float> normal;
	public static volatile c_2<WorkHourRate, Float> ot1;
	public static volatile c_2<WorkHourRate, Float> ot2;
	public static volatile c_2<WorkHourRate, Float> ot3;
	public static volatile c_2<WorkHourRate, WeekDaysSpec> days;

}
