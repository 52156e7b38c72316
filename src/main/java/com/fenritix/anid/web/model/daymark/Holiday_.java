/*
 * JPA metamodel for Holiday's own hour fields; by extending DayMark_, queries on Holiday can also
 * use the inherited day, account and id attributes, all set by the provider at startup.
 */
package com.fenritix.anid.web.model.daymark;

import javax.persistence.metamodel.SingularAttribute;

public abstract class Holiday_ extends DayMark_ {
public static volatile SingularAttribute<Holiday, Float> givenNormal;
public static volatile SingularAttribute<Holiday, Float> givenOt1;
public static volatile SingularAttribute<Holiday, Float> givenOt2;
public static volatile SingularAttribute<Holiday, Float> givenOt3;
public static volatile SingularAttribute<Holiday, Boolean> hoursApplied;
public static volatile SingularAttribute<Holiday, Float> hoursNormal;
public static volatile SingularAttribute<Holiday, Float> hoursOt1;
public static volatile SingularAttribute<Holiday, Float> hoursOt2;
}
