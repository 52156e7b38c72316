/*
 * Synchronized record tying a partner to an organisation node over a validity window from effFrom
 * to effTo.
 */
package com.fenritix.anid.web.service.pojo;

import java.util.Date;

public class OrgNodeLinkPojo extends SynchronizedRecord {

	private static final long serialVersionUID = 1L;

	private Long partnerId;
	private Date effFrom;
	private Date effTo;
	private Long orgNodeId;

	public OrgNodeLinkPojo() {
		super();
	}

	/**
	 * Id, dirty and deleted go to SynchronizedRecord; the remaining values are stored as given,
	 * with no check that effFrom precedes effTo or that either date is non-null.
	 */
	public OrgNodeLinkPojo(Long id, Boolean dirty, Boolean deleted, Long partnerId, Date effFrom, Date effTo,
			Long orgNodeId) {
		super(id, dirty, deleted);
		this.partnerId = partnerId;
		this.effFrom = effFrom;
		this.effTo = effTo;
		this.orgNodeId = orgNodeId;
	}

	public Date getEffFrom() {
		return effFrom;
	}

	public Date getEffTo() {
		return effTo;
	}

	public Long getOrgNodeId() {
		return orgNodeId;
	}

	public Long getPartnerId() {
		return partnerId;
	}

	public void setEffFrom(Date effFrom) {
		this.effFrom = effFrom;
	}

	public void setEffTo(Date effTo) {
		this.effTo = effTo;
	}

	public void setOrgNodeId(Long orgNodeId) {
		this.orgNodeId = orgNodeId;
	}

	public void setPartnerId(Long partnerId) {
		this.partnerId = partnerId;
	}
	
}
