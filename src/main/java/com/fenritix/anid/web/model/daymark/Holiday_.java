package com.fenritix.anid.web.model.daymark;

import bt.c_2;

/**
 * Holds only Holiday's own properties. The inherited ones are reached through DayMark_.
 */
public abstract class Holiday_ extends DayMark_ {
public static volatile c_2<Holiday, Float> givenNormal;
public static volatile c_2<Holiday, Float> givenOt1;
public static volatile c_2<Holiday, Float> givenOt2;
public static volatile c_2<Holiday, Float> givenOt3;
public static volatile c_2<Holiday, Boolean> hoursApplied;
public static volatile c_2<Holiday, Float> hoursNormal;
public static volatile c_2<Holiday, Float> hoursOt1;
public static volatile c_2<Holiday, Float> hoursOt2;
}
