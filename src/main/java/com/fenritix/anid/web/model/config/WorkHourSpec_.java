/*
 * JPA static metamodel for WorkHourSpec. The persistence provider assigns these static fields when
 * the persistence unit starts, and criteria queries use them as typed attribute references in
 * place of string names. Each field stays null until that initialization, so any use before it
 * fails.
 */
package com.fenritix.anid.web.model.config;

import javax.persistence.metamodel.SetAttribute;
import javax.persistence.metamodel.SingularAttribute;

import com.fenritix.anid.web.model.security.ClientAccount;

import java.util.Date;
import java.util.UUID;

public abstract class WorkHourSpec_ {
	public static volatile SingularAttribute<WorkHourSpec, ClientAccount> account;

	/**
	 * SetAttribute marks a collection-valued attribute, which criteria queries reach through a
	 * join rather than a plain path.
	 */
	public static volatile SetAttribute<WorkHourSpec, BreakSpec> breaks;

	public static volatile SingularAttribute<WorkHourSpec, Integer> breakMins;

	public static volatile SingularAttribute<WorkHourSpec, Float> normalHours;

	public static volatile SingularAttribute<WorkHourSpec, WorkHourSpec.OTType> onNonWorkingDays;

	public static volatile SingularAttribute<WorkHourSpec, Float> ot1Hours;

	public static volatile SingularAttribute<WorkHourSpec, Float> ot2Hours;

	public static volatile SingularAttribute<WorkHourSpec, WorkHourSpec.OTType> outsideOfWH;

	public static volatile SetAttribute<WorkHourSpec, WorkHourRate> rates;

	public static volatile SingularAttribute<WorkHourSpec, WorkHourRate> rate;

	/**
	 * Typed as TimeSpec, so criteria paths can navigate into the day start and end values.
	 */
	public static volatile SingularAttribute<WorkHourSpec, TimeSpec> dayEnd;

	public static volatile SingularAttribute<WorkHourSpec, TimeSpec> dayStart;

	public static volatile SingularAttribute<WorkHourSpec, Boolean> dayEndForLater;

	public static volatile SingularAttribute<WorkHourSpec, Boolean> dayStartForEarlier;

	public static volatile SingularAttribute<WorkHourSpec, Integer> id;

	public static volatile SingularAttribute<WorkHourSpec, Date> lastUpdatedAt;

	public static volatile SingularAttribute<WorkHourSpec, Integer> ver;

	public static volatile SingularAttribute<WorkHourSpec, WeekDaysSpec> workDays;
	
	public static volatile SingularAttribute<WorkHourSpec, UUID> uuid;

}
