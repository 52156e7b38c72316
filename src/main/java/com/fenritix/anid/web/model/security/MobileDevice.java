/*
 * Records a mobile device registered to a user: hardware identity, app version, sync and revision
 * state, request flags and license flags, plus its crash reports and uploads. Uploads form a
 * two-sided link. addUpload and removeUpload set or clear the upload's device before changing the
 * list, and outside code sees the list only through the read-only view from getUploadsRO. Identity
 * is the database id alone.
 */
package com.fenritix.anid.web.model.security;

import com.fenritix.anid.web.model.utils.CrashReport;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.hibernate.annotations.LazyCollection;
import org.hibernate.annotations.LazyCollectionOption;

public class MobileDevice implements Serializable {

	/**
	 * Size limits for error stack traces (20480) and for other string fields (50); the setters in
	 * this class do not enforce either one.
	 */
	public static final int MAX_STACKTRACE_LENGTH = 20480;

	public static final int MAX_STR_LENS = 50;

	private static final long serialVersionUID = 1L;

	private String androidId;

	private String appVersion;

	private boolean archived;

	private String authToken;

	private Date created;

	/**
	 * EXTRA lazy loading lets Hibernate answer size and contains queries on the collection without
	 * loading every element.
	 */
	@LazyCollection(LazyCollectionOption.EXTRA)
	private List<CrashReport> crashReports = new ArrayList<>();

	private Integer currentRevision;

	private String errorStackTrace;

	/**
	 * Set to false explicitly, like the other request flags; archived and special get Java's
	 * default false, so every boolean starts false on a new device.
	 */
	private boolean faceLicenseAllocated = false;

	private boolean fingerLicenseAllocated = false;

	private Long id;

	private Date lastSynched;

	private String manufacturer;

	private String model;

	private String name;

	private String phoneId;

	private boolean sendDebugRequested = false;

	private boolean special;

	private boolean wipeDbRequested = false;

	@LazyCollection(LazyCollectionOption.EXTRA)
	private List<MobileDeviceUpload> uploads = new ArrayList<>();

	private User user;

	/**
	 * Sets the back-reference first, so the upload and the device point at each other once it
	 * joins the list. Duplicates are not checked, so adding the same upload twice lists it twice.
	 */
	public void addUpload(MobileDeviceUpload upload) {
		upload.setDevice(this);
		this.uploads.add(upload);
	}

	/**
	 * Compares by id only; two devices whose ids are both null are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (!(obj instanceof MobileDevice)) return false;
		MobileDevice other = (MobileDevice) obj;
		if (getId() == null) {
			if (other.getId() != null) return false;
		}
		else if (!getId().equals(other.getId())) return false;
		return true;
	}

	public String getAndroidId() {
		return androidId;
	}

	/**
	 * @return the appVersion
	 */
	public String getAppVersion() {
		return appVersion;
	}

	/**
	 * @return the authToken
	 */
	public String getAuthToken() {
		return authToken;
	}

	/**
	 * Returns the live list, so callers can change crash reports directly, unlike uploads.
	 */
	public List<CrashReport> getCrashReports() {
		return crashReports;
	}

	public Date getCreated() {
		return created;
	}

	/**
	 * @return the currentRevision
	 */
	public Integer getCurrentRevision() {
		return currentRevision;
	}

	public String getErrorStackTrace() {
		return errorStackTrace;
	}

	public Long getId() {
		return id;
	}

	public Date getLastSynched() {
		return lastSynched;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public String getModel() {
		return model;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	public String getPhoneId() {
		return phoneId;
	}

	/**
	 * @return the sendDebugRequested
	 */
	public boolean getSendDebugRequested() {
		return sendDebugRequested;
	}

	/**
	 * Wraps the list in a view that throws UnsupportedOperationException on any change, so changes
	 * must go through addUpload and removeUpload; the view still reflects later changes.
	 */
	public List<MobileDeviceUpload> getUploadsRO() {
		return Collections.unmodifiableList(uploads);
	}

	public User getUser() {
		return user;
	}

	/**
	 * Consistent with equals: a null id gives 31, and id 7 gives 38.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	/**
	 * @return the archived
	 */
	public boolean isArchived() {
		return archived;
	}

	/**
	 * @return the faceLicenseAllocated
	 */
	public boolean isFaceLicenseAllocated() {
		return faceLicenseAllocated;
	}

	/**
	 * @return the fingerLicenseAllocated
	 */
	public boolean isFingerLicenseAllocated() {
		return fingerLicenseAllocated;
	}

	/**
	 * @return the special
	 */
	public boolean isSpecial() {
		return special;
	}

	/**
	 * @return the wipeDbRequested
	 */
	public boolean isWipeDbRequested() {
		return wipeDbRequested;
	}

	/**
	 * Clears the upload's device even if the upload was not in this list. List.remove matches with
	 * the upload's equals, which compares ids, so it removes the first upload with the same id.
	 */
	public void removeUpload(MobileDeviceUpload upload) {
		upload.setDevice(null);
		this.uploads.remove(upload);
	}

	public void setAndroidId(String androidId) {
		this.androidId = androidId;
	}

	/**
	 * @param appVersion the appVersion to set
	 */
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	/**
	 * @param archived the archived to set
	 */
	public void setArchived(boolean archived) {
		this.archived = archived;
	}

	/**
	 * @param authToken the authToken to set
	 */
	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	/**
	 * @param currentRevision the currentRevision to set
	 */
	public void setCurrentRevision(Integer currentRevision) {
		this.currentRevision = currentRevision;
	}

	public void setErrorStackTrace(String errorStackTrace) {
		this.errorStackTrace = errorStackTrace;
	}

	public void setLastSynched(Date lastSynched) {
		this.lastSynched = lastSynched;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public void setModel(String model) {
		this.model = model;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	public void setPhoneId(String phoneId) {
		this.phoneId = phoneId;
	}

	/**
	 * @param sendDebugRequested the sendDebugRequested to set
	 */
	public void setSendDebugRequested(boolean sendDebugRequested) {
		this.sendDebugRequested = sendDebugRequested;
	}

	/**
	 * @param special the special to set
	 */
	public void setSpecial(boolean special) {
		this.special = special;
	}

	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * @param wipeDbRequested the wipeDbRequested to set
	 */
	public void setWipeDbRequested(boolean wipeDbRequested) {
		this.wipeDbRequested = wipeDbRequested;
	}

	/**
	 * Includes the user object, so its text depends on User.toString.
	 */
	@Override
	public String toString() {
		return "MobileDevice [id=" + id + ", user=" + user + ", androidId=" + androidId + ", manufacturer=" + manufacturer + ", model=" + model + "]";
	}

}
