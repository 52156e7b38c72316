/*
 * Holds one work session for a partner: start and end times with the recorded activities at each
 * end, day and month keys, project, team, task, location, and the logged hours and money as two
 * Paid holders. Apart from getPartnerId and toString, each member only reads or writes one field
 * with no checks, so callers must keep related fields consistent. equals and hashCode are not
 * overridden, so two instances with the same uuid are still unequal.
 */
package com.fenritix.anid.web.model.session;

import com.fenritix.anid.web.model.geo.GeoLocation;
import com.fenritix.anid.web.model.organization.OrgNode;
import com.fenritix.anid.web.model.partner.Partner;
import com.fenritix.anid.web.model.recorded.RecordedActivity;
import com.fenritix.anid.web.model.security.ClientAccount;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class WorkSession implements IWorkSession, Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * beginAt and begin, like endAt and end, are set separately, and nothing here keeps a
	 * timestamp in line with its RecordedActivity.
	 */
	private Date beginAt;
	private boolean allocated;
	private RecordedActivity begin;
	/**
	 * day and month are independent fields; neither is derived from beginAt or from the other.
	 */
	private Date day;
	private RecordedActivity end;
	private Date endAt;
	private boolean fixed;
	/**
	 * Starts as an empty Paid, so getHours returns a non-null value until setHours is given null.
	 */
	private Paid hours = new Paid();
	private Date lastUpdatedAt;
	private Partner lastUpdatedBy;
	private GeoLocation location;
	/**
	 * As with hours, this stays non-null unless setMoney(null) is called.
	 */
	private Paid money = new Paid();
	private Date month;
	private boolean merged;
	private OrgNode project;
	private Partner partner;
	private boolean removed;
	private Date synchronizedAt;
	private String task;
	private OrgNode team;
	private UUID uuid;
	private ClientAccount account;

	/**
	 * Leaves the other fields at their defaults, including a null uuid and false flags; hours and
	 * money still get fresh Paid objects from their initializers.
	 */
	protected WorkSession() {
		// no code necessary
	}

	/**
	 * The uuid is stored as given; nothing here generates one or rejects null.
	 */
	public WorkSession(final UUID uuid) {
		this.uuid = uuid;
	}

	public ClientAccount getAccount() {
		return account;
	}

	public RecordedActivity getBegin() {
		return begin;
	}

	@Override
	public Date getBeginAt() {
		return beginAt;
	}

	@Override
	public Date getDay() {
		return day;
	}

	public RecordedActivity getEnd() {
		return end;
	}

	@Override
	public Date getEndAt() {
		return endAt;
	}

	/**
	 * Narrows the interface's PaidPojo return type to Paid.
	 */
	@Override
	public Paid getHours() {
		return hours;
	}

	@Override
	public Date getLastUpdatedAt() {
		return lastUpdatedAt;
	}

	public Partner getLastUpdatedBy() {
		return lastUpdatedBy;
	}

	public GeoLocation getLocation() {
		return location;
	}

	@Override
	public Paid getMoney() {
		return money;
	}

	@Override
	public Date getMonth() {
		return month;
	}

	public Partner getPartner() {
		return partner;
	}

	/**
	 * Returns null when no partner is set, and otherwise the partner's own id.
	 */
	@Override
	public Long getPartnerId() {
		return (getPartner() == null) ? null : getPartner().getId();
	}

	public OrgNode getProject() {
		return project;
	}

	public Date getSynchronizedAt() {
		return synchronizedAt;
	}

	public String getTask() {
		return task;
	}

	public OrgNode getTeam() {
		return team;
	}

	@Override
	public UUID getUuid() {
		return uuid;
	}

	@Override
	public boolean isAllocated() {
		return allocated;
	}

	public boolean isFixed() {
		return fixed;
	}

	public boolean isMerged() {
		return merged;
	}

	public boolean isRemoved() {
		return removed;
	}

	public void setAccount(final ClientAccount account) {
		this.account = account;
	}

	@Override
	public void setAllocated(final boolean allocated) {
		this.allocated = allocated;
	}

	public void setBegin(final RecordedActivity begin) {
		this.begin = begin;
	}

	@Override
	public void setBeginAt(final Date beginAt) {
		this.beginAt = beginAt;
	}

	@Override
	public void setDay(final Date day) {
		this.day = day;
	}

	public void setEnd(final RecordedActivity end) {
		this.end = end;
	}

	@Override
	public void setEndAt(final Date stopTime) {
		this.endAt = stopTime;
	}

	public void setFixed(final boolean fixed) {
		this.fixed = fixed;
	}

	/**
	 * Stores the given object itself rather than copying its values, so the caller and this
	 * session share it afterwards.
	 */
	public void setHours(final Paid hours) {
		this.hours = hours;
	}

	@Override
	public void setLastUpdatedAt(final Date lastUpdatedAt) {
		this.lastUpdatedAt = lastUpdatedAt;
	}

	public void setLastUpdatedBy(final Partner lastUpdatedBy) {
		this.lastUpdatedBy = lastUpdatedBy;
	}

	public void setLocation(final GeoLocation location) {
		this.location = location;
	}

	public void setMerged(final boolean merged) {
		this.merged = merged;
	}

	public void setMoney(final Paid money) {
		this.money = money;
	}

	@Override
	public void setMonth(final Date month) {
		this.month = month;
	}

	public void setPartner(final Partner partner) {
		this.partner = partner;
	}

	public void setProject(final OrgNode project) {
		this.project = project;
	}

	public void setRemoved(final boolean removed) {
		this.removed = removed;
	}

	public void setSynchronizedAt(final Date synchronizedAt) {
		this.synchronizedAt = synchronizedAt;
	}

	public void setTask(final String task) {
		this.task = task;
	}

	public void setTeam(final OrgNode team) {
		this.team = team;
	}

	public void setUuid(final UUID uuid) {
		this.uuid = uuid;
	}

	/**
	 * Shows only uuid, the two activities and hours; money and the timestamps are left out.
	 */
	@Override
	public String toString() {
		return "WorkSession [uuid=" + uuid + ", begin=" + begin + ", end=" + end + ", hours=" + hours + "]";
	}
}
