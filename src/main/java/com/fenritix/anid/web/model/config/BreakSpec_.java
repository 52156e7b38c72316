/*
 * JPA static metamodel for BreakSpec; the persistence provider fills these typed attribute handles
 * at startup so Criteria queries can name BreakSpec fields with checked types.
 */
package com.fenritix.anid.web.model.config;

import javax.persistence.metamodel.SingularAttribute;

import java.util.UUID;

public abstract class BreakSpec_ {

	public static volatile SingularAttribute<BreakSpec, UUID> uuid;
	public static volatile SingularAttribute<BreakSpec, BreakSpec.BreakType> type;
	public static volatile SingularAttribute<BreakSpec, Integer> minutes;
	public static volatile SingularAttribute<BreakSpec, WeekDaysSpec> days;
	public static volatile SingularAttribute<BreakSpec, Integer> onSessionLongerThan;

}
