/*
 * Holds an optional hour and minute and converts them to and from "H:MM" text, with asString
 * writing that form and putString reading it back.
 */
package com.fenritix.anid.web.model.config;

import java.io.Serializable;

public class TimeSpec implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer hour;
	
	private Integer minute;
	
	public TimeSpec() {
		super();
	}

	/**
	 * Pads only the minute to two digits, so hour 9 and minute 5 give "9:05"; a lone null part
	 * prints as empty, as in ":05".
	 */
	public String asString() {
		String ret = "";
		
		if (hour == null && minute == null) {
			ret = "";
		} else {
			String tmp = minute == null ? "" : minute.toString();
			if (tmp.length() == 1) {
				tmp = "0" + tmp;
			}
			ret = (hour == null ? "" : hour.toString()) + ":" + tmp;
		}
		
		return ret;
	}
	
	/**
	 * @return the hour
	 */
	public Integer getHour() {
		return hour;
	}

	/**
	 * @return the minute
	 */
	public Integer getMinute() {
		return minute;
	}

	/**
	 * Null or empty input sets 0:00 rather than clearing; text without a colon throws
	 * ArrayIndexOutOfBoundsException and a non-numeric part throws NumberFormatException.
	 */
	public void putString(String timeSpecStr) {
		if (timeSpecStr == null || timeSpecStr.isEmpty()) {
			setHour(0);
			setMinute(0);
			return;
		}

		String[] parts = timeSpecStr.split(":");

		setHour(Integer.valueOf(parts[0]));
		setMinute(Integer.valueOf(parts[1]));
	}
	
	/**
	 * @param hour
	 *            the hour to set
	 */
	public void setHour(Integer hour) {
		this.hour = hour;
	}

	/**
	 * @param minute
	 *            the minute to set
	 */
	public void setMinute(Integer minute) {
		this.minute = minute;
	}

	@Override
	public String toString() {
		return "TimeSpec [hour=" + hour + ", minute=" + minute + "]";
	}

}
