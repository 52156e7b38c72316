package com.fenritix.anid.web.model.config;

import java.io.Serializable;
import java.util.UUID;

/**
 * Break rule keyed by uuid. Equality and hash use only the uuid, so two specs with different
 * settings but the same uuid are equal.
 */
public class BreakSpec implements Serializable {
    /**
     * Default for onSessionLongerThan, in minutes like the field it seeds.
     */
    private static final int SESSIONS_LONGER_THAN = 120;

    private static final long serialVersionUID = 1L;

    public enum BreakType {
		LUNCH, TEA
	}

    /**
     * Unique id of this spec.
     */
    private UUID uuid;
    /**
     * The type of this break
     */
    private BreakType type;
    /**
     * Length of the break in minutes.
     */
    private Integer minutes;
    /**
     * Only on sessions longer than this many minutes
     */
    private Integer onSessionLongerThan = SESSIONS_LONGER_THAN;
    /**
     * Days of the week
     */
    private WeekDaysSpec days = new WeekDaysSpec();
	
	/**
	 * Leaves uuid and type null, and all such instances compare equal to each other. days starts
	 * with every weekday false.
	 */
	protected BreakSpec() {
	}
	
	public BreakSpec(UUID uuid) {
		super();
		this.uuid = uuid;
	}

	/**
	 * This is the only constructor that generates an id, and the random uuid makes each new spec
	 * distinct.
	 */
	public BreakSpec(BreakType type) {
		super();
		this.type = type;
		this.uuid = UUID.randomUUID();
	}

	@Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }

        if (!(obj instanceof BreakSpec)) {
            return false;
        }

		BreakSpec other = (BreakSpec) obj;
		return getUuid() == null ? other.getUuid() == null : getUuid().equals(other.getUuid());
	}
    
	/**
	 * @return the days
	 */
	public WeekDaysSpec getDays() {
		return days;
	}

	/**
	 * @return the minutes
	 */
	public Integer getMinutes() {
		return minutes;
	}

	/**
	 * @return the onSessionLongerThan
	 */
	public Integer getOnSessionLongerThan() {
		return onSessionLongerThan;
	}

	public BreakType getType() {
		return type;
	}

	public UUID getUuid() {
		return uuid;
	}

	/**
	 * A null uuid hashes to 31. Changing the uuid changes the hash, so take a spec out of hashed
	 * collections before calling setUuid.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		return prime + ((getUuid() == null) ? 0 : getUuid().hashCode());
	}

	/**
	 * @param days the days to set
	 */
	public void setDays(WeekDaysSpec days) {
		this.days = days;
	}

	/**
	 * @param minutes the minutes to set
	 */
	public void setMinutes(Integer minutes) {
		this.minutes = minutes;
	}

	/**
	 * @param onSessionLongerThan the onSessionLongerThan to set
	 */
	public void setOnSessionLongerThan(Integer onSessionLongerThan) {
		this.onSessionLongerThan = onSessionLongerThan;
	}

	public void setType(BreakType type) {
		this.type = type;
	}

	public void setUuid(UUID uuid) {
		this.uuid = uuid;
	}

	@Override
	public String toString() {
		return "BreakSpec [uuid=" + uuid + ", type=" + type + ", minutes=" + minutes + ", onSessionLongerThan="
				+ onSessionLongerThan + ", days=" + days + "]";
	}

}
