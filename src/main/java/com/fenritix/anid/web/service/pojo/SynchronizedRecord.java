/*
 * Abstract base for records keyed by a Long id. Each record holds who last updated it and when,
 * plus local dirty and deleted flags. Subclasses pass the id and both flags up through the
 * three-argument constructor, and the dirty flag is also reached through the Dirty interface.
 */
package com.fenritix.anid.web.service.pojo;

import com.fenritix.anid.web.service.pojo.session.Dirty;

import java.io.Serializable;
import java.util.Date;

public abstract class SynchronizedRecord implements Dirty, Serializable {

	private static final long serialVersionUID = 1L;
		
	private Date lastUpdatedAt;

	private long lastUpdatedBy;

	/**
	 * Starts false with the no-arg constructor, but the three-argument constructor stores whatever
	 * Boolean it gets, null included; localDeleted behaves the same way.
	 */
	private Boolean localDirty = false;

	private Boolean localDeleted = false;
	
	private Long id;

	public SynchronizedRecord() {
		super();
	}
	
	public SynchronizedRecord(
			Long id,
			Boolean localDirty,
			Boolean localDeleted) {
		super();
		this.id = id;
		this.localDirty = localDirty;
		this.localDeleted = localDeleted;
	}
	
	public Long getId() {
		return id;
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

	public void setId(Long id) {
		this.id = id;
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

}
