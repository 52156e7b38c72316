package com.fenritix.anid.web.model.config;

import bt.c_2;

public abstract class WeekDaysSpec_ {

	public static volatile c_2<WeekDaysSpec, Boolean> mon;
	public static volatile c_2<WeekDaysSpec, Boolean> tue;
	public static volatile c_2<WeekDaysSpec, Boolean> wed;
	public static volatile c_2<WeekDaysSpec, Boolean> thu;
	public static volatile c_2<WeekDaysSpec, Boolean> fri;
	public static volatile c_2<WeekDaysSpec, Boolean> sat;
	public static volatile c_2<WeekDaysSpec, Boolean> sun;
	/**
	 * setForDay and setForDOW take their names from the isSetForDay and isSetForDOW methods, not
	 * from fields.
	 */
	public static volatile c_2<WeekDaysSpec, Boolean> setForDay;
	public static volatile c_2<WeekDaysSpec, Boolean> setForDOW;

}
