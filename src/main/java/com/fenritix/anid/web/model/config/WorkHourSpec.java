/*
 * Holds one account's working-hour configuration: the default day window, normal and overtime hour
 * limits, the overtime tier for hours outside the window or on non-working days, and sets of
 * breaks and rates chosen by weekday. The date-based lookups turn a Date into a Calendar day of
 * week in the default time zone and return the first set member whose weekday spec covers it.
 * Because the sets are HashSets, the winner among several overlapping members depends on iteration
 * order. Equality and hashing rest on id alone. updateHours keeps the normal, OT1 and OT2 values
 * consistent after they are edited.
 */
package com.fenritix.anid.web.model.config;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fenritix.anid.web.model.security.ClientAccount;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

public class WorkHourSpec implements Serializable {

	/**
	 * Tier stored by onNonWorkingDays and outsideOfWH; both fields default to NORMAL.
	 */
	public enum OTType {
		NORMAL, OT1, OT2, OT3
	}

	/**
	 * Defaults used only by the UUID constructor, giving a day window from 07:30 to 18:00.
	 */
	private static final int DEF_DAYEND_HOURS = 18;

	private static final int DEF_DAYEND_MINUTES = 0;

	private static final int DEF_DAYSTART_HOURS = 7;

	private static final int DEF_DAYSTART_MINUTES = 30;

	/**
	 * Set by a field initializer, so both constructors start with 8 normal hours.
	 */
	private static final float DEF_NORMAL_HOURS = 8f;

	private static final long serialVersionUID = 1L;

	private ClientAccount account;

	/**
	 * Getters return these live sets, and setters replace them wholesale, so edits made through
	 * getBreaks or getRates change this object directly.
	 */
	private Set<BreakSpec> breaks = new HashSet<BreakSpec>();

	private Set<WorkHourRate> rates = new HashSet<WorkHourRate>();

	private TimeSpec dayStart;

	private TimeSpec dayEnd;

	/**
	 * Stored and printed by toString but read by no logic in this class.
	 */
	private boolean dayEndForLater;

	private boolean dayStartForEarlier;

	private Integer id;

	private Date lastUpdatedAt;

	private Float normalHours = DEF_NORMAL_HOURS;

	private OTType onNonWorkingDays = OTType.NORMAL;

	/**
	 * May be null; updateHours forces ot2Hours to null whenever ot1Hours is null.
	 */
	private Float ot1Hours;

	private Float ot2Hours;

	private OTType outsideOfWH = OTType.NORMAL;

	private int ver;

	private UUID uuid;

	private WeekDaysSpec workDays = new WeekDaysSpec();

	/**
	 * Leaves dayStart, dayEnd and uuid null; the day getters then create empty TimeSpec objects on
	 * first access.
	 */
	protected WorkHourSpec() {
	}

	public WorkHourSpec(UUID uuid) {
		dayStart = new TimeSpec();
		dayStart.setHour(DEF_DAYSTART_HOURS);
		dayStart.setMinute(DEF_DAYSTART_MINUTES);
		dayEnd = new TimeSpec();
		dayEnd.setHour(DEF_DAYEND_HOURS);
		dayEnd.setMinute(DEF_DAYEND_MINUTES);

		// Setup unique identifier
		this.uuid = uuid;
	}

	/**
	 * Compares only id, so two instances whose ids are both null are equal; instanceof also lets a
	 * subclass instance equal a plain one.
	 */
	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (other == null) {
			return false;
		}
		if (!(other instanceof WorkHourSpec)) {
			return false;
		}
		WorkHourSpec castOther = (WorkHourSpec) other;
		if (getId() == null) {
			if (castOther.getId() != null) {
				return false;
			}
		} else if (!getId().equals(castOther.getId())) {
			return false;
		}

		return true;
	}

	@JsonIgnore
	public ClientAccount getAccount() {
		return account;
	}

	/**
	 * Ignores weekdays and returns the first break of the type found in set order, or null.
	 */
	public BreakSpec getBreak(BreakSpec.BreakType type) {
		for (BreakSpec aBreak : getBreaks()) {
			if (aBreak.getType() == type) {
				return aBreak;
			}
		}
		return null;
	}

	/**
	 * DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); a Date on a Monday gives 2, which
	 * isSetForDOW tests. date must be non-null, since Calendar.setTime rejects null.
	 */
	public BreakSpec getBreak(BreakSpec.BreakType type, Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int dow = cal.get(Calendar.DAY_OF_WEEK);

		for (BreakSpec aBreak : getBreaks()) {
			if ( (aBreak.getType() == type)&&(aBreak.getDays().isSetForDOW(dow)) ){
				return aBreak;
			}
		}
		return null;
	}

	/**
	 * Returns null rather than 0 when no break of the type covers the date's weekday, so callers
	 * must handle null.
	 */
	public Integer getBreakMins(BreakSpec.BreakType type, Date date) {
		BreakSpec breakSpec = getBreak(type, date);

		if (breakSpec == null) {
			return null;
		} else {
			return breakSpec.getMinutes();
		}
	}

	public Set<BreakSpec> getBreaks() {
		return breaks;
	}

	/**
	 * Lazily creates an empty TimeSpec so callers never get null, even after the no-arg
	 * constructor or setDayEnd(null).
	 */
	public TimeSpec getDayEnd() {
		if (dayEnd == null) {
			dayEnd = new TimeSpec();
		}
		return dayEnd;
	}

	public TimeSpec getDayStart() {
		if (dayStart == null) {
			dayStart = new TimeSpec();
		}
		return dayStart;
	}

	public Integer getId() {
		return id;
	}

	public Date getLastUpdatedAt() {
		return lastUpdatedAt;
	}

	public Float getNormalHours() {
		return normalHours;
	}

	public OTType getOnNonWorkingDays() {
		return onNonWorkingDays;
	}

	public Float getOt1Hours() {
		return ot1Hours;
	}

	public Float getOt2Hours() {
		return ot2Hours;
	}

	public OTType getOutsideOfWH() {
		return outsideOfWH;
	}

	/**
	 * Returns the first rate whose days include the date's weekday, or null; overlapping day sets
	 * make the pick depend on HashSet order.
	 */
	public WorkHourRate getRate(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int dow = cal.get(Calendar.DAY_OF_WEEK);

		for (WorkHourRate aRate : getRates()) {
			if (aRate.getDays().isSetForDOW(dow)) {
				return aRate;
			}
		}
		return null;
	}

	/**
	 * A null uuid matches nothing and yields null instead of matching a rate with a null uuid.
	 */
	public WorkHourRate getRate(UUID uuid) {
		for (WorkHourRate aRate : getRates()) {
			if (uuid != null && uuid.equals(aRate.getUuid())) {
				return aRate;
			}
		}
		return null;
	}

	public Set<WorkHourRate> getRates() {
		return rates;
	}

	public UUID getUuid() {
		return uuid;
	}

	public int getVer() {
		return ver;
	}

	public WeekDaysSpec getWorkDays() {
		return workDays;
	}

	/**
	 * 31 plus the id hash, consistent with equals. Changing id while the object sits in a
	 * hash-based collection leaves it in the wrong bucket.
	 */
	@Override
	public int hashCode() {
		int hashCode = 31;
		hashCode = hashCode
				+ ((getId() == null) ? 0 : getId().hashCode());

		return hashCode;
	}

	public boolean isDayEndForLater() {
		return dayEndForLater;
	}

	public boolean isDayStartForEarlier() {
		return dayStartForEarlier;
	}

	/**
	 * Removes every break of the given type, not just the first, and does so through the iterator
	 * so the set can change during the loop.
	 */
	public void removeBreak(BreakSpec.BreakType type) {
		Iterator<BreakSpec> iterator = getBreaks().iterator();
		while (iterator.hasNext()) {
			BreakSpec aBreak = iterator.next();
			if (aBreak.getType().equals(type)) {
				iterator.remove();
			}
		}
	}

	public void setAccount(ClientAccount account) {
		this.account = account;
	}

	protected void setBreaks(Set<BreakSpec> breaks) {
		this.breaks = breaks;
	}

	public void setDayEnd(TimeSpec dayEnd) {
		this.dayEnd = dayEnd;
	}

	public void setDayEndForLater(boolean dayEndForLater) {
		this.dayEndForLater = dayEndForLater;
	}

	public void setDayStart(TimeSpec dayStart) {
		this.dayStart = dayStart;
	}

	public void setDayStartForEarlier(boolean dayStartForEarlier) {
		this.dayStartForEarlier = dayStartForEarlier;
	}

	protected void setId(Integer id) {
		this.id = id;
	}

	public void setLastUpdatedAt(Date lastUpdatedAt) {
		this.lastUpdatedAt = lastUpdatedAt;
	}

	public void setNormalHours(Float normalHours) {
		this.normalHours = normalHours;
	}

	public void setOnNonWorkingDays(OTType onNonWorkingDays) {
		this.onNonWorkingDays = onNonWorkingDays;
	}

	public void setOt1Hours(Float ot1Hours) {
		this.ot1Hours = ot1Hours;
	}

	public void setOt2Hours(Float ot2Hours) {
		this.ot2Hours = ot2Hours;
	}

	public void setOutsideOfWH(OTType outsideOfWH) {
		this.outsideOfWH = outsideOfWH;
	} 

	public void setRates(Set<WorkHourRate> rates) {
		this.rates = rates;
	}

	public void setUuid(UUID uuid) {
		this.uuid = uuid;
	}
	
	public void setVer(int ver) {
		this.ver = ver;
	}

	public void setWorkDays(WeekDaysSpec workDays) {
		this.workDays = workDays;
	}

	@Override
	public String toString() {
		return "WorkHourSpec [normalHours=" + normalHours + ", ot1Hours="
				+ ot1Hours + ", ot2Hours=" + ot2Hours + ", workDays="
				+ workDays + ", roundTo=" + "" + ", dayStart=" + dayStart
				+ ", dayEnd=" + dayEnd + ", outsideOfWH=" + outsideOfWH
				+ ", dayStartForEarlier="
				+ dayStartForEarlier + ", dayEndForLater=" + dayEndForLater
				+ ", breaks=" + breaks + ", rates=" + rates + "]";
	}

	/**
	 * Update for the following logic combination
	 * 1. If Normal Hours is null, then both Ot1 and Ot2 mustbe null
	 * 2. If Ot1 is null, then Ot2 must be null
	 */
	public void updateHours() {
		// Checks run in this order so that nulling a missing normal value also cascades: normal
		// null, OT1 5, OT2 3 clears both overtime values; normal 8, OT1 null, OT2 2 clears only
		// OT2.
		if (getNormalHours() == null) {
			setOt1Hours(null);
			setOt2Hours(null);
		}
		
		if (getOt1Hours() == null) {
			setOt2Hours(null);
		}
	}
	

}
