package com.fenritix.anid.web.model.config;

import java.io.Serializable;
import java.util.UUID;

/**
 * Rate set keyed by uuid. Equality and hash use only the uuid, and a null uuid hashes to 31.
 */
public class WorkHourRate implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Unique id of this rate.
	 */
	private UUID uuid;

	/**
	 * Days of the week
	 */
	private WeekDaysSpec days = new WeekDaysSpec();

	/**
	 * Normal rate, overtime 1, etc.
	 */
	private Float normal;
	/**
	 * Each rate is a nullable Float, null until set. No order between normal and ot1 to ot3 is
	 * enforced here.
	 */
	private Float ot1;
	private Float ot2;
	private Float ot3;

	/**
	 * Leaves uuid null, so all such instances compare equal. days starts with every weekday false.
	 */
	protected WorkHourRate() {
	}

	/**
	 * Unlike BreakSpec, no constructor here generates a uuid, so callers supply it.
	 */
	public WorkHourRate(UUID uuid) {
		super();
		this.uuid = uuid;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}

		if (!(obj instanceof WorkHourRate)) {
			return false;
		}

		WorkHourRate other = (WorkHourRate) obj;
		return getUuid() == null ? other.getUuid() == null : getUuid().equals(other.getUuid());
	}

	/**
	 * @return the days
	 */
	public WeekDaysSpec getDays() {
		return days;
	}

	/**
	 * @return the normal
	 */
	public Float getNormal() {
		return normal;
	}

	/**
	 * @return the ot1
	 */
	public Float getOt1() {
		return ot1;
	}

	/**
	 * @return the ot2
	 */
	public Float getOt2() {
		return ot2;
	}

	/**
	 * @return the ot3
	 */
	public Float getOt3() {
		return ot3;
	}

	public UUID getUuid() {
		return uuid;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		return prime + ((getUuid() == null) ? 0 : getUuid().hashCode());
	}

	/**
	 * @param days
	 *            the days to set
	 */
	public void setDays(WeekDaysSpec days) {
		this.days = days;
	}

	/**
	 * @param normal
	 *            the normal to set
	 */
	public void setNormal(Float normal) {
		this.normal = normal;
	}

	/**
	 * @param ot1
	 *            the ot1 to set
	 */
	public void setOt1(Float ot1) {
		this.ot1 = ot1;
	}

	/**
	 * @param ot2
	 *            the ot2 to set
	 */
	public void setOt2(Float ot2) {
		this.ot2 = ot2;
	}

	/**
	 * @param ot3
	 *            the ot3 to set
	 */
	public void setOt3(Float ot3) {
		this.ot3 = ot3;
	}

	public void setUuid(UUID uuid) {
		this.uuid = uuid;
	}

}
