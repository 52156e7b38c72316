/*
 * JPA static metamodel for WeekDaysSpec, holding typed handles for the seven day flags that the
 * persistence provider assigns at startup for use in Criteria queries.
 */
package com.fenritix.anid.web.model.config;

import javax.persistence.metamodel.SingularAttribute;

public abstract class WeekDaysSpec_ {

	/**
	 * Boolean rather than boolean because generic attribute types need the boxed class.
	 */
	public static volatile SingularAttribute<WeekDaysSpec, Boolean> mon;
	public static volatile SingularAttribute<WeekDaysSpec, Boolean> tue;
	public static volatile SingularAttribute<WeekDaysSpec, Boolean> wed;
	public static volatile SingularAttribute<WeekDaysSpec, Boolean> thu;
	public static volatile SingularAttribute<WeekDaysSpec, Boolean> fri;
	public static volatile SingularAttribute<WeekDaysSpec, Boolean> sat;
	public static volatile SingularAttribute<WeekDaysSpec, Boolean> sun;
	public static volatile SingularAttribute<WeekDaysSpec, Boolean> setForDay;
	public static volatile SingularAttribute<WeekDaysSpec, Boolean> setForDOW;

}
