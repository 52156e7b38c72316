/*
 * JPA static metamodel for WorkHourRate; the provider fills these typed handles at startup so
 * Criteria queries can name the uuid, rate and days fields.
 */
package com.fenritix.anid.web.model.config;

import javax.persistence.metamodel.SingularAttribute;

import java.util.UUID;

public abstract class WorkHourRate_ {

	public static volatile SingularAttribute<WorkHourRate, UUID> uuid;
	public static volatile SingularAttribute<WorkHourRate, Float> normal;
	public static volatile SingularAttribute<WorkHourRate, Float> ot1;
	public static volatile SingularAttribute<WorkHourRate, Float> ot2;
	public static volatile SingularAttribute<WorkHourRate, Float> ot3;
	public static volatile SingularAttribute<WorkHourRate, WeekDaysSpec> days;

}
