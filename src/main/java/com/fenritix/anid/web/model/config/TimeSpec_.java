/*
 * Typed JPA metamodel handles for the TimeSpec hour and minute fields.
 */
package com.fenritix.anid.web.model.config;

import javax.persistence.metamodel.SingularAttribute;

public abstract class TimeSpec_ {

	public static volatile SingularAttribute<TimeSpec, Integer> hour;
	public static volatile SingularAttribute<TimeSpec, Integer> minute;

}
