/*
 * Abstract base for records keyed by a UUID instead of a Long id. It also holds an optional Long
 * rowid, the update time and updater, and the local dirty and deleted flags that the Dirty
 * interface exposes.
 */
package com.fenritix.anid.web.service.pojo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fenritix.anid.web.service.pojo.session.Dirty;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public abstract class SynchronizedRecordUid implements Dirty, Serializable {

	private static final long serialVersionUID = 1L;

	private Date lastUpdatedAt;

	private long lastUpdatedBy;

	/**
	 * Kept beside the UUID key; its getter is marked JsonIgnore, so Jackson leaves it out when
	 * writing this object.
	 */
	private Long rowid;

	private Boolean localDirty = false;

	private Boolean localDeleted = false;

	private UUID uuid;

	public SynchronizedRecordUid() {
		super();
	}

	/**
	 * Keeps both flags at their false defaults and leaves rowid and lastUpdatedAt null and
	 * lastUpdatedBy 0.
	 */
	public SynchronizedRecordUid(

			UUID uuid) {
		super();

		this.uuid = uuid;
	}

	/**
	 * Stores the flags as passed, so a null here makes getLocalDirty or getLocalDeleted return
	 * null.
	 */
	public SynchronizedRecordUid(

			UUID uuid,
			Boolean localDirty,
			Boolean localDeleted) {
		super();

		this.uuid = uuid;
		this.localDirty = localDirty;
		this.localDeleted = localDeleted;
	}

	public Date getLastUpdatedAt() {
		return lastUpdatedAt;
	}

	public long getLastUpdatedBy() {
		return lastUpdatedBy;
	}

	public Boolean getLocalDeleted() {
		return localDeleted;
	}

	@Override
	public Boolean getLocalDirty() {
		return localDirty;
	}

	@JsonIgnore
	public Long getRowid() {
		return rowid;
	}

	public UUID getUuid() {
		return uuid;
	}

	public void setLastUpdatedAt(Date lastUpdatedAt) {
		this.lastUpdatedAt = lastUpdatedAt;
	}

	public void setLastUpdatedBy(long lastUpdatedBy) {
		this.lastUpdatedBy = lastUpdatedBy;
	}

	public void setLocalDeleted(Boolean localDeleted) {
		this.localDeleted = localDeleted;
	}

	@Override
	public void setLocalDirty(Boolean localDirty) {
		this.localDirty = localDirty;
	}

	public void setRowid(Long rowid) {
		this.rowid = rowid;
	}

	public void setUuid(UUID uuid) {
		this.uuid = uuid;
	}

}
