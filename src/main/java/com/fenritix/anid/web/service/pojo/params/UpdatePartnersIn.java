/*
 * Bundles an Auth value with a list of PartnerRecord entries into one serializable request; the
 * constructor or the setters fill it, and the getters return the same references.
 */
package com.fenritix.anid.web.service.pojo.params;

import com.fenritix.anid.web.service.pojo.PartnerRecord;

import java.io.Serializable;
import java.util.List;

public class UpdatePartnersIn implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Authentication data */
	private Auth auth;

	/** Partner to be changed */
	private List<PartnerRecord> partners;

	/**
	 * Default constructor
	 */
	protected UpdatePartnersIn() {
		super();
	}

	/**
	 * Constructor
	 */
	public UpdatePartnersIn(Auth auth_, List<PartnerRecord> partners_) {
		auth = auth_;
		// Keeps the caller's list reference rather than a copy, so later edits to that list show
		// through getPartners.
		partners = partners_;
	}

	public Auth getAuth() {
		return auth;
	}

	public List<PartnerRecord> getPartners() {
		return partners;
	}

	public void setAuth(Auth auth) {
		this.auth = auth;
	}

	public void setPartner(List<PartnerRecord> partners_) {
		partners = partners_;
	}
}
