/*
 * Abstract base for account records tied to a single day, carrying the date, a description, an id,
 * a version counter and a uuid. As in WorkHourSpec, equality and hashing use only the id.
 * Subclasses add the data for their own kind of day and call the UUID constructor.
 */
package com.fenritix.anid.web.model.daymark;

import com.fenritix.anid.web.model.security.ClientAccount;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public abstract class DayMark implements Serializable {

	private static final long serialVersionUID = 1L;

	private ClientAccount account;

	private Date day;

	private String description;

	// UID
	private Long id;

	private int ver;

	private UUID uuid;
	
	/**
	 * Leaves uuid null; only the public constructor or setUuid sets it.
	 */
	protected DayMark() {
	}

	public DayMark(UUID uuid) {
		this.uuid = uuid;
	}

	/**
	 * The DayMark instanceof check means instances of different subclasses with the same id
	 * compare equal, and two instances with null ids are also equal.
	 */
	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (other == null) {
			return false;
		}
		if (!(other instanceof DayMark)) {
			return false;
		}
		DayMark castOther = (DayMark) other;
		if (getId() == null) {
			if (castOther.getId() != null) {
				return false;
			}
		} else if (!getId().equals(castOther.getId())) {
			return false;
		}

		return true;
	}

	public ClientAccount getAccount() {
		return account;
	}

	public Date getDay() {
		return day;
	}

	public String getDescription() {
		return description;
	}

	public Long getId() {
		return id;
	}

	public UUID getUuid() {
		return uuid;
	}

	public int getVer() {
		return ver;
	}

	/**
	 * Adds the id hash to 31, matching equals; null ids all hash to 31.
	 */
	@Override
	public int hashCode() {
		int hashCode = 31;
		hashCode = hashCode
				+ ((getId() == null) ? 0 : getId().hashCode());

		return hashCode;
	}

	public void setAccount(ClientAccount account) {
		this.account = account;
	}

	public void setDay(Date day) {
		this.day = day;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * id and ver can be set only here or from subclasses, keeping them out of the public mutators.
	 */
	protected void setId(Long id) {
		this.id = id;
	}

	public void setUuid(UUID uuid) {
		this.uuid = uuid;
	}

	protected void setVer(int ver) {
		this.ver = ver;
	}
}
