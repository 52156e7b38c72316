/*
 * Serializable record of one logged device event, such as an error, a battery reading or an
 * approval request, keyed by the UUID its SynchronizedRecordUid base holds. The rich constructor
 * fills only the event type, time, message, match statistics and app version. Scanner timings,
 * images, template and approval fields arrive through setters afterwards. Some setters return this
 * so those calls can be chained, while others return void and must be called separately. Jackson
 * ignores a property named appVersion, and the version travels in appVersionInt instead.
 */
package com.fenritix.anid.web.service.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;
import java.util.UUID;

/**
 * Any incoming appVersion property is dropped rather than failing the read; toString still labels
 * appVersionInt as appVersion.
 */
@JsonIgnoreProperties("appVersion")
public class LoggedEventPojo extends SynchronizedRecordUid {

	private static final long serialVersionUID = 1L;

	public enum ApprovalStatus {
		APPROVED, REJECTED, EXPIRED;
	}

	public enum EventType {
		ERROR, 
		SCANNER_ERROR, 
		FINGER_NOT_RECOGNISED,
		BATTERY_VOLTAGE,
		SN_ACT_FAIL,
		SN_ACT_SUCCESS,
		USB_ERROR,
		SYNCH_ERROR,
		APPROVAL_REQUEST;
	}

	/**
	 * Stays null on every constructor path; only setApprovalStatus assigns it, and setApprovedAt
	 * and setApprovedBy set the matching time and approver.
	 */
	private ApprovalStatus approvalStatus;
	private Date approvedAt;
	private String approvedBy;
	private Integer extractTime;
	private Integer identifyTime;
	/**
	 * The binary fields keep the array reference they are given, so a caller that changes the
	 * array afterwards changes this record too, and the getters hand out that same array.
	 */
	private byte[] image;
	private byte[] otherData;
	private String otherDataFileName;
	private Long partnerId;
	private String scanner;
	private Integer scanningTime;
	private byte[] template;
	private byte[] thumbnail;
	private EventType type;
	private Date dateTime;
	private String message;
	private Integer matchCompares;
	private Integer population;
	private Integer appVersionInt;

	public LoggedEventPojo() {
		super();
	}
	
	public LoggedEventPojo(UUID uuid) {
		super(uuid);
	}
	
	/**
	 * Passes true and false to the base in the same positions where PartnerActivity's convenience
	 * constructors pass their dirty and deleted flags, so a newly built event starts marked like
	 * those new activities.
	 */
	public LoggedEventPojo(UUID uuid, EventType type, Date dateTime, String message, Integer matchCompares, Integer population, Integer appVersionInt) {
		super(uuid, true, false);
		this.type = type;
		this.dateTime = dateTime;
		this.message = message;
		this.matchCompares = matchCompares;
		this.population = population;
		this.appVersionInt = appVersionInt;
	}

	public ApprovalStatus getApprovalStatus() {
		return approvalStatus;
	}

	public Date getApprovedAt() {
		return approvedAt;
	}

	public String getApprovedBy() {
		return approvedBy;
	}

	public Integer getAppVersionInt() {
		return appVersionInt;
	}

	public Date getDateTime() {
		return dateTime;
	}

	public Integer getExtractTime() {
		return extractTime;
	}

	public Integer getIdentifyTime() {
		return identifyTime;
	}

	public byte[] getImage() {
		return image;
	}

	public Integer getMatchCompares() {
		return matchCompares;
	}

	public String getMessage() {
		return message;
	}

	public byte[] getOtherData() {
		return otherData;
	}

	public String getOtherDataFileName() {
		return otherDataFileName;
	}

	public Long getPartnerId() { return partnerId; }

	public Integer getPopulation() {
		return population;
	}

	public String getScanner() {
		return scanner;
	}

	public Integer getScanningTime() {
		return scanningTime;
	}

	public byte[] getTemplate() {
		return template;
	}

	public byte[] getThumbnail() {
		return thumbnail;
	}

	public EventType getType() {
		return type;
	}

	public void setApprovalStatus(ApprovalStatus approvalStatus) {
		this.approvalStatus = approvalStatus;
	}

	public void setApprovedAt(Date approvedAt) {
		this.approvedAt = approvedAt;
	}

	public void setApprovedBy(String approvedBy) {
		this.approvedBy = approvedBy;
	}

	public void setAppVersionInt(Integer appVersionInt) {
		this.appVersionInt = appVersionInt;
	}

	/**
	 * Returns this, so calls like setDateTime(d).setMessage(m).setType(t) chain; a setter
	 * returning void ends a chain.
	 */
	public LoggedEventPojo setDateTime(Date dateTime) {
		this.dateTime = dateTime;
		return this;
	}

	public LoggedEventPojo setExtractTime(Integer extractTime) {
		this.extractTime = extractTime;
		return this;
	}

	public LoggedEventPojo setIdentifyTime(Integer identifyTime) {
		this.identifyTime = identifyTime;
		return this;
	}

	public LoggedEventPojo setImage(byte[] image) {
		this.image = image;
		return this;
	}

	public void setMatchCompares(Integer matchCompares) {
		this.matchCompares = matchCompares;
	}

	public LoggedEventPojo setMessage(String message) {
		this.message = message;
		return this;
	}

	public void setOtherData(byte[] otherData) {
		this.otherData = otherData;
	}

	public void setOtherDataFileName(String otherDataFileName) {
		this.otherDataFileName = otherDataFileName;
	}

	public void setPartnerId(Long partnerId) { this.partnerId = partnerId; }

	public void setPopulation(Integer population) {
		this.population = population;
	}

	public LoggedEventPojo setScanner(String scanner) {
		this.scanner = scanner;
		return this;
	}

	public LoggedEventPojo setScanningTime(Integer scanningTime) {
		this.scanningTime = scanningTime;
		return this;
	}

	public LoggedEventPojo setTemplate(byte[] template) {
		this.template = template;
		return this;
	}

	public void setThumbnail(byte[] thumbnail) {
		this.thumbnail = thumbnail;
	}

	public LoggedEventPojo setType(EventType type) {
		this.type = type;
		return this;
	}

	/**
	 * Leaves out the byte arrays, partner id, approval fields, match statistics and other-data
	 * file name, so this text never contains image or template bytes.
	 */
	@Override
	public String toString() {
		return "LoggedEventPojo [type=" + type + ", appVersion=" + appVersionInt + ", dateTime=" + dateTime + ", message=" + message + ", scanner=" + scanner 
				+ ", scanningTime=" + scanningTime + ", extractTime=" + extractTime + ", identifyTime=" + identifyTime
				+ "]";
	}
}
