/*
 * A DayMark for a holiday that holds two groups of hours. The given group has normal plus three
 * overtime values, and the logged group has normal plus two overtime values. The logged group only
 * counts for display when hoursApplied is set. Both short-description getters build compact text
 * by passing each value through addStr in a fixed order, skipping nulls.
 */
package com.fenritix.anid.web.model.daymark;

import java.util.UUID;

public class Holiday extends DayMark {

private static final long serialVersionUID = 1L;

/**
 * Appends "prefix:value", adding a space only when base is non-empty, and returns base unchanged
 * for a null value. Starting from "", "Norm" with 8.0 gives "Norm:8.0", and "OT1" with 2.5 then
 * gives "Norm:8.0 OT1:2.5". base must be non-null.
 */
private String addStr(String base, String prefix, Float val) {
	String result = base;

	if (val != null) {
		if (result.isEmpty()) {
			result = prefix + ":" + Float.toString(val);
		} else {
			result = result + " " + prefix + ":" + Float.toString(val);
		}
	}

	return result;
}

// Designed Hours on Day of Holiday

private Float givenNormal;

private Float givenOt1;

private Float givenOt2;

private Float givenOt3;

// Logged Hours on Day of Holiday

private boolean hoursApplied;

private Float hoursNormal;

private Float hoursOt1;

private Float hoursOt2;

protected Holiday() {
}

public Holiday(UUID uuid) {
	super(uuid);
}

public Float getGivenNormal() {
	return givenNormal;
}

public Float getGivenOt1() {
	return givenOt1;
}

public Float getGivenOt2() {
	return givenOt2;
}

public Float getGivenOt3() {
	return givenOt3;
}

/**
 * Yields the empty string when all four given values are null.
 */
public String getGivenShortDesc() {
	String result = "";

	result = addStr(result, "Norm", givenNormal);
	result = addStr(result, "OT1", givenOt1);
	result = addStr(result, "OT2", givenOt2);
	result = addStr(result, "OT3", givenOt3);

	return result;
}

public Float getHoursNormal() {
	return hoursNormal;
}

public Float getHoursOt1() {
	return hoursOt1;
}

public Float getHoursOt2() {
	return hoursOt2;
}

/**
 * Returns "" whenever hoursApplied is false, whatever values are stored; there is no OT3 logged
 * value to include.
 */
public String getHoursShortDesc() {
	String result = "";

	if (isHoursApplied()) {
		result = addStr(result, "Norm", hoursNormal);
		result = addStr(result, "OT1", hoursOt1);
		result = addStr(result, "OT2", hoursOt2);
	}

	return result;
}

public boolean isHoursApplied() {
	return hoursApplied;
}

/**
 * The parameter is named plannedNormal but sets the given normal hours.
 */
public void setGivenNormal(Float plannedNormal) {
	this.givenNormal = plannedNormal;
}

public void setGivenOt1(Float plannedOt1) {
	this.givenOt1 = plannedOt1;
}

public void setGivenOt2(Float plannedOt2) {
	this.givenOt2 = plannedOt2;
}

public void setGivenOt3(Float plannedOt3) {
	this.givenOt3 = plannedOt3;
}

public void setHoursApplied(boolean hoursApplied) {
	this.hoursApplied = hoursApplied;
}

public void setHoursNormal(Float hoursNormal) {
	this.hoursNormal = hoursNormal;
}

public void setHoursOt1(Float hoursOt1) {
	this.hoursOt1 = hoursOt1;
}

public void setHoursOt2(Float hoursOt2) {
	this.hoursOt2 = hoursOt2;
}

@Override
public String toString() {
	return "Holiday [getDay()=" + getDay()
			+ ", getDescription()=" + getDescription() + ", hoursApplied="
			+ hoursApplied + ", hoursNormal=" + hoursNormal + ", hoursOt1="
			+ hoursOt1 + ", hoursOt2=" + hoursOt2 + ", givenNormal="
			+ givenNormal + ", givenOt1=" + givenOt1 + ", givenOt2="
			+ givenOt2 + ", givenOt3=" + givenOt3 + "]";
}
}
