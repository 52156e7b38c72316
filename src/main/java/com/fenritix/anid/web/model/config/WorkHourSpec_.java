package com.fenritix.anid.web.model.config;

import bt.b_2;
import bt.c_2;

import com.fenritix.anid.web.model.security.ClientAccount;

import java.util.Date;
import java.util.UUID;

/**
 * One static holder per WorkHourSpec property under the same name. Keep these names in step with
 * the entity's fields.
 */
public abstract class WorkHourSpec_ {
	/**
	 * Volatile makes a value assigned to these statics visible to every thread.
	 */
	public static volatile c_2<WorkHourSpec, ClientAccount> account;

	public static volatile b_2<WorkHourSpec, BreakSpec> breaks;

	public static volatile c_2<WorkHourSpec, Integer> breakMins;

	public static volatile c_2<WorkHourSpec, Float> normalHours;

	public static volatile c_2<WorkHourSpec, WorkHourSpec.OTType> onNonWorkingDays;

	public static volatile c_2<WorkHourSpec, Float> ot1Hours;

	public static volatile c_2<WorkHourSpec, Float> ot2Hours;

	public static volatile c_2<WorkHourSpec, WorkHourSpec.OTType> outsideOfWH;

	public static volatile b_2<WorkHourSpec, WorkHourRate> rates;

	public static volatile c_2<WorkHourSpec, WorkHourRate> rate;

	public static volatile c_2<WorkHourSpec, TimeSpec> dayEnd;

	public static volatile c_2<WorkHourSpec, TimeSpec> dayStart;

	public static volatile c_2<WorkHourSpec, Boolean> dayEndForLater;

	public static volatile c_2<WorkHourSpec, Boolean> dayStartForEarlier;

	public static volatile c_2<WorkHourSpec, Integer> id;

	public static volatile c_2<WorkHourSpec, Date> lastUpdatedAt;

	public static volatile c_2<WorkHourSpec, Integer> ver;

	public static volatile c_2<WorkHourSpec, WeekDaysSpec> workDays;
	
	public static volatile c_2<WorkHourSpec, UUID> uuid;

}
