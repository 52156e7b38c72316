/*
 * Stores one on/off flag per weekday and gives several views of the same seven flags: a
 * Monday-first boolean array, a compact letter mask, a comma list of day names, and a lookup by
 * date or Calendar day constant. putBoolArray, setAll and the setters write the flags; the other
 * methods only read them.
 */
package com.fenritix.anid.web.model.config;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class WeekDaysSpec implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean mon;
	private boolean tue;
	private boolean wed;
	private boolean thu;
	private boolean fri;
	private boolean sat;
	private boolean sun;
	
	public WeekDaysSpec() {
		super();
	}

	/**
	 * Returns only the fragment to append, not the whole list: empty when the day is unset, else
	 * the name, prefixed with ", " once list already holds a day. With Mon, Wed and Sun set,
	 * asStringList builds "Mon, Wed, Sun".
	 */
	private String addDayList(String list, boolean src, String val) {
		if (!src) {
			val = "";
		} else if (!"".equals(list)) {
			val = ", " + val;
		}
		
		return val;
	}
	
	public boolean[] asBoolArray() {
		return new boolean[] {
			isMon(),
			isTue(),
			isWed(),
			isThu(),
			isFri(),
			isSat(),
			isSun()
		};
	}

	/**
	 * Monday-first, one character per day with "_" for unset, so Monday and Friday alone give
	 * "M___F__"; the two T and two S letters differ only by position.
	 */
	public String asString() {
		return bToS(mon, "M") + bToS(tue, "T") + bToS(wed, "W") + bToS(thu, "T")
				+ bToS(fri, "F") + bToS(sat, "S") + bToS(sun, "S");
	}

	public String asStringList() {
		String ret = "";
		
		ret += addDayList(ret, mon, "Mon");
		ret += addDayList(ret, tue, "Tue");
		ret += addDayList(ret, wed, "Wed");
		ret += addDayList(ret, thu, "Thu");
		ret += addDayList(ret, fri, "Fri");
		ret += addDayList(ret, sat, "Sat");
		ret += addDayList(ret, sun, "Sun");
		
		return ret;
	}

	private String bToS(boolean src, String trueStr) {
		return src ? trueStr : "_";
	}

	/**
	 * @return the fri
	 */
	public boolean isFri() {
		return fri;
	}

	/**
	 * @return the mon
	 */
	public boolean isMon() {
		return mon;
	}

	/**
	 * @return the sat
	 */
	public boolean isSat() {
		return sat;
	}

	/**
	 * Uses Calendar.getInstance(), so the weekday is taken in the JVM default time zone.
	 */
	public boolean isSetForDay(Date day) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(day);

		return isSetForDOW(cal.get(Calendar.DAY_OF_WEEK));
	}

	/**
	 * Expects Calendar constants, where SUNDAY is 1 and SATURDAY is 7, unlike the Monday-first
	 * array order; any other value throws RuntimeException.
	 */
	public boolean isSetForDOW(int i) {
		boolean ret;

		switch (i) {
		case Calendar.SUNDAY:
			ret = isSun();
			break;
		case Calendar.MONDAY:
			ret = isMon();
			break;
		case Calendar.TUESDAY:
			ret = isTue();
			break;
		case Calendar.WEDNESDAY:
			ret = isWed();
			break;
		case Calendar.THURSDAY:
			ret = isThu();
			break;
		case Calendar.FRIDAY:
			ret = isFri();
			break;
		case Calendar.SATURDAY:
			ret = isSat();
			break;
		default:
			throw new RuntimeException("Invalid dayOfWeek: " + i);
		}

		return ret;
	}

	/**
	 * @return the sun
	 */
	public boolean isSun() {
		return sun;
	}

	/**
	 * @return the thu
	 */
	public boolean isThu() {
		return thu;
	}

	/**
	 * @return the tue
	 */
	public boolean isTue() {
		return tue;
	}

	/**
	 * @return the wed
	 */
	public boolean isWed() {
		return wed;
	}

	/**
	 * Reads the same Monday-first order as asBoolArray; an array shorter than seven throws
	 * ArrayIndexOutOfBoundsException after the earlier days are already set, and extra elements
	 * are ignored.
	 */
	public void putBoolArray(boolean[] days) {
		setMon(days[0]);
		setTue(days[1]);
		setWed(days[2]);
		setThu(days[3]);
		setFri(days[4]);
		setSat(days[5]);
		setSun(days[6]);
	}

	public void setAll(boolean val) {
		setMon(val);
		setTue(val);
		setWed(val);
		setThu(val);
		setFri(val);
		setSat(val);
		setSun(val);
	}

	/**
	 * @param fri
	 *            the fri to set
	 */
	public void setFri(boolean fri) {
		this.fri = fri;
	}

	/**
	 * @param mon
	 *            the mon to set
	 */
	public void setMon(boolean mon) {
		this.mon = mon;
	}

	/**
	 * @param sat
	 *            the sat to set
	 */
	public void setSat(boolean sat) {
		this.sat = sat;
	}

	/**
	 * @param sun
	 *            the sun to set
	 */
	public void setSun(boolean sun) {
		this.sun = sun;
	}

	/**
	 * @param thu
	 *            the thu to set
	 */
	public void setThu(boolean thu) {
		this.thu = thu;
	}

	/**
	 * @param tue
	 *            the tue to set
	 */
	public void setTue(boolean tue) {
		this.tue = tue;
	}

	/**
	 * @param wed
	 *            the wed to set
	 */
	public void setWed(boolean wed) {
		this.wed = wed;
	}

	@Override
	public String toString() {
		return "WeekDaysSpec [mon=" + mon + ", tue=" + tue + ", wed=" + wed
				+ ", thu=" + thu + ", fri=" + fri + ", sat=" + sat + ", sun="
				+ sun + "]";
	}

}
