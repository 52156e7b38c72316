package com.fenritix.anid.web.service.pojo.session;

import com.fenritix.anid.web.model.session.IWorkSession;
import com.fenritix.anid.web.service.pojo.SynchronizedRecordUid;

import java.math.RoundingMode;
import java.util.Date;
import java.util.UUID;

/**
 * Một phiên làm việc
 */
public class WorkSessionPojo extends SynchronizedRecordUid implements
		IWorkSession {

	private static final long serialVersionUID = 1L;

	/**
	 * Two decimal places. With RoundingMode.UP, setScale(2) turns 1.231 into 1.24 and -1.231 into
	 * -1.24, since UP rounds away from zero.
	 */
	public static final int SCALE_HOURS = 2;

	public static final int SCALE_MONEY = 2;

	// Quy tắc làm tròn số của số giờ và tiền
	public static final RoundingMode ROUND_HOURS = RoundingMode.UP;

	/**
	 * Money also rounds away from zero, so any nonzero remainder raises the amount: 10.001 at two
	 * places becomes 10.01.
	 */
	public static final RoundingMode ROUND_MONEY = RoundingMode.UP;

	// Đã được tách lương ra thành các đối tượng Partner,Project,Team
	private boolean allocated;
	// Thời điểm bắt đầu
	private Date beginAt;
	private UUID beginId;
	private Date day;
	private Date endAt;
	private UUID endId;
	/**
	 * Not null on creation, but the setters accept null, and the getters return this live object,
	 * so a caller that changes it changes this session.
	 */
	private PaidPojo hours = new PaidPojo();
	private PaidPojo money = new PaidPojo();
	private Date month;
	/**
	 * Boxed ids may be null, unlike the primitive flags below, which default to false.
	 */
	private Long partnerId;
	private Long projectId;
	private String task;
	private Long teamId;
	private Long locationId;
	private boolean removed;
	private boolean fixed;
	private boolean merged;

	public WorkSessionPojo() {
		super();
	}

	/**
	 * Other fields keep their defaults, with hours and money as fresh PaidPojo objects whose
	 * values are all null.
	 */
	public WorkSessionPojo(UUID uuid_) {
		super(uuid_);
	}

	public WorkSessionPojo(UUID uuid_, Boolean localDirty_,
			Boolean remoteDirty_) {
		super(uuid_, localDirty_, remoteDirty_);
	}

	/**
	 * @return the beginAt
	 */
	@Override
	public Date getBeginAt() {
		return beginAt;
	}

	/**
	 * @return the beginId
	 */
	public UUID getBeginId() {
		return beginId;
	}

	/**
	 * @return the day
	 */
	@Override
	public Date getDay() {
		return day;
	}

	/**
	 * @return the endAt
	 */
	@Override
	public Date getEndAt() {
		return endAt;
	}

	/**
	 * @return the endId
	 */
	public UUID getEndId() {
		return endId;
	}

	/**
	 * @return the hours
	 */
	@Override
	public PaidPojo getHours() {
		return hours;
	}

	/**
	 * @return the locationId
	 */
	public Long getLocationId() {
		return locationId;
	}

	/**
	 * @return the money
	 */
	@Override
	public PaidPojo getMoney() {
		return money;
	}

	/**
	 * @return the month
	 */
	@Override
	public Date getMonth() {
		return month;
	}

	/**
	 * @return the partnerId
	 */
	@Override
	public Long getPartnerId() {
		return partnerId;
	}

	/**
	 * @return the projectId
	 */
	public Long getProjectId() {
		return projectId;
	}

	/**
	 * @return the task
	 */
	public String getTask() {
		return task;
	}

	/**
	 * @return the teamId
	 */
	public Long getTeamId() {
		return teamId;
	}

	/**
	 * @return the allocated
	 */
	@Override
	public boolean isAllocated() {
		return allocated;
	}

	/**
	 * @return the fixed
	 */
	public boolean isFixed() {
		return fixed;
	}

	public boolean isMerged() {
		return merged;
	}

	/**
	 * @return the removed
	 */
	public boolean isRemoved() {
		return removed;
	}

	/**
	 * @param allocated
	 *            the allocated to set
	 */
	@Override
	public void setAllocated(boolean allocated) {
		this.allocated = allocated;
	}

	/**
	 * @param beginAt
	 *            the beginAt to set
	 */
	@Override
	public void setBeginAt(Date beginAt) {
		this.beginAt = beginAt;
	}

	/**
	 * @param beginId
	 *            the beginId to set
	 */
	public void setBeginId(UUID beginId) {
		this.beginId = beginId;
	}

	/**
	 * @param day
	 *            the day to set
	 */
	@Override
	public void setDay(Date day) {
		this.day = day;
	}

	/**
	 * @param endAt
	 *            the endAt to set
	 */
	@Override
	public void setEndAt(Date endAt) {
		this.endAt = endAt;
	}

	/**
	 * @param endId
	 *            the endId to set
	 */
	public void setEndId(UUID endId) {
		this.endId = endId;
	}

	/**
	 * @param fixed
	 *            the fixed to set
	 */
	public void setFixed(boolean fixed) {
		this.fixed = fixed;
	}

	/**
	 * @param hours
	 *            the hours to set
	 */
	public void setHours(PaidPojo hours) {
		// Replaces the held object rather than copying into it; PaidPojo.copy keeps the current
		// instance instead.
		this.hours = hours;
	}

	/**
	 * @param locationId
	 *            the locationId to set
	 */
	public void setLocationId(Long locationId) {
		this.locationId = locationId;
	}

	public void setMerged(boolean merged) {
		this.merged = merged;
	}

	/**
	 * @param money
	 *            the money to set
	 */
	public void setMoney(PaidPojo money) {
		// As with setHours, the given object is stored and shared, not copied.
		this.money = money;
	}

	/**
	 * @param month
	 *            the month to set
	 */
	@Override
	public void setMonth(Date month) {
		this.month = month;
	}

	/**
	 * @param partnerId
	 *            the partnerId to set
	 */
	public void setPartnerId(Long partnerId) {
		this.partnerId = partnerId;
	}

	/**
	 * @param projectId
	 *            the projectId to set
	 */
	public void setProjectId(Long projectId) {
		this.projectId = projectId;
	}

	/**
	 * @param removed
	 *            the removed to set
	 */
	public void setRemoved(boolean removed) {
		this.removed = removed;
	}

	/**
	 * @param task
	 *            the task to set
	 */
	public void setTask(String task) {
		this.task = task;
	}

	/**
	 * @param teamId
	 *            the teamId to set
	 */
	public void setTeamId(Long teamId) {
		this.teamId = teamId;
	}

	@Override
	public String toString() {
		// Hours, money, day, month and the allocated, removed, fixed and merged flags are not
		// printed.
		return "WorkSessionPojo [uuid=" + getUuid() + ", partnerId="
				+ partnerId + ", projectId=" + projectId + ", teamId="
				+ teamId + ", task=" + task + ", locationId=" + locationId
				+ ", beginId=" + beginId + ", beginAt=" + beginAt + ", endId="
				+ endId + ", endAt=" + endAt + "]";
	}
}
