/*
 * Holds per-account settings as plain properties with getters and setters. Identity is the
 * database id alone, so equals and hashCode ignore every other field. The subscription and the
 * work-hour spec are kept out of JSON output and out of toString.
 */
package com.fenritix.anid.web.model.security;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fenritix.anid.web.model.config.WorkHourSpec;
import com.fenritix.anid.web.model.licensing.Subscription;

import java.io.Serializable;
import java.util.Date;

/**
 * Settings for a given account (=top level hierarchy).
 */
public class ClientAccount implements Serializable {

	public static enum ViewBy {
		PROJECT, TEAM
	}

	/**
	 * Upper bound on accountId length; setAccountId does not check it.
	 */
	public static final int MAX_ACCOUNT_ID_LENGTH = 15;

	private static final long serialVersionUID = 1L;

	private String accountId;
	private boolean collectFailedFingers;
	private String email;

	private Long id;

	private Date lastUpdatedAt;

	private String note;

	@Deprecated
	private boolean sendMonthlyReport;

	private Subscription subscription;

	/**
	 * Version counter; only this class, its subclasses and its package can set it, through the
	 * protected setVer.
	 */
	private int ver;

	/**
	 * New accounts start with PROJECT until setDefaultViewBy changes it.
	 */
	private ViewBy defaultViewBy = ViewBy.PROJECT;

	private WorkHourSpec whs;

	/**
	 * Two accounts are equal when their ids are equal, including when both ids are null, so two
	 * accounts without ids compare equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (!(obj instanceof ClientAccount)) return false;
		ClientAccount other = (ClientAccount) obj;
		if (getId() == null) {
			if (other.getId() != null) return false;
		}
		else if (!getId().equals(other.getId())) return false;
		return true;
	}

	public String getAccountId() {
		return accountId;
	}

	/**
	 * @return the defaultViewBy
	 */
	public ViewBy getDefaultViewBy() {
		return defaultViewBy;
	}

	public String getEmail() {
		return email;
	}

	public Long getId() {
		return id;
	}

	public Date getLastUpdatedAt() {
		return lastUpdatedAt;
	}

	public String getNote() {
		return note;
	}

	@JsonIgnore
	public Subscription getSubscription() {
		return subscription;
	}

	public int getVer() {
		return ver;
	}

	@JsonIgnore
	public WorkHourSpec getWhs() {
		return whs;
	}

	/**
	 * Follows the same rule as equals: a null id gives 31, and id 5 gives 31 + Long.hashCode(5) =
	 * 36.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	public boolean isCollectFailedFingers() {
		return collectFailedFingers;
	}

	@Deprecated
	public boolean isSendMonthlyReport() {
		return sendMonthlyReport;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	/**
	 * @param collectFailedFingers the collectFailedFingers to set
	 */
	public void setCollectFailedFingers(boolean collectFailedFingers) {
		this.collectFailedFingers = collectFailedFingers;
	}

	/**
	 * @param defaultViewBy the defaultViewBy to set
	 */
	public void setDefaultViewBy(ViewBy defaultViewBy) {
		this.defaultViewBy = defaultViewBy;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setLastUpdatedAt(Date lastUpdatedAt) {
		this.lastUpdatedAt = lastUpdatedAt;
	}

	public void setNote(String note) {
		this.note = note;
	}

	/**
	 * @param sendMonthlyReport the sendMonthlyReport to set
	 */
	@Deprecated
	public void setSendMonthlyReport(boolean sendMonthlyReport) {
		this.sendMonthlyReport = sendMonthlyReport;
	}

	public void setSubscription(Subscription subscription) {
		this.subscription = subscription;
	}

	protected void setVer(int ver) {
		this.ver = ver;
	}

	public void setWhs(WorkHourSpec whs) {
		this.whs = whs;
	}

	/**
	 * Leaves out subscription and whs, so printing never reads those related objects.
	 */
	@Override
	public String toString() {
		return "ClientAccount [id=" + id + ", ver=" + ver + ", accountId=" + accountId + ", note=" + note + ", email=" + email + "]";
	}

}
