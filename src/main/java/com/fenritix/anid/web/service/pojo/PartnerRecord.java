/*
 * Synchronized record for a partner's identity and contact details, including an optional login
 * user id, a profile picture UUID and a numeric PIN. The static newPin helper produces fresh PINs
 * from a shared SecureRandom, and concatIds joins the external and secondary ids for display.
 * Field values arrive through the full constructor or setters and are stored as given.
 */
package com.fenritix.anid.web.service.pojo;

import java.security.SecureRandom;
import java.util.UUID;

public class PartnerRecord extends SynchronizedRecord {

	/**
	 * Always returns exactly PIN_LENGTH decimal digits. The value is below 10^6, so Long.toString
	 * gives at most six digits, and the loop left-pads shorter ones with zeros, turning 42 into
	 * 000042 after four passes.
	 */
	public static String newPin() {
		// nextDouble() is below 1, so the product is below 10^PIN_LENGTH. For example, 0.5 gives
		// 500000 and 0.0000425 gives floor(42.5) = 42.
		String pin = Long.toString((long) (Math.floor(PIN_RANDOM.nextDouble() * Math.pow(10, PIN_LENGTH))));
		while (pin.length() < PIN_LENGTH) {
			pin = "0" + pin;
		}
		return pin;
	}

	/**
	 * Used by newPin both as the scaling power and as the padding target, so changing it changes
	 * the length of every new PIN.
	 */
	public static final int PIN_LENGTH = 6;

	// PINs are secrets, so they come from a cryptographically strong source
	private static final SecureRandom PIN_RANDOM = new SecureRandom();
	
	private static final long serialVersionUID = 1L;

	private String externalId;
	private String secondaryId;
	private String name;
	private String email;
	private String mobilePhone;
	private String homePhone;
	private String officePhone;
	/**
	 * Primitive flag separate from the deleted value passed to SynchronizedRecord; false by
	 * default.
	 */
	private boolean removed;
	private String pin;
	private Long userId;
	private boolean allowNoVerify;
	private boolean askProject;
	private UUID profilePictureId;

	public PartnerRecord() {
		super();
	}

	/**
	 * Id, dirty and deleted go to SynchronizedRecord. pin is stored as given, so a caller wanting
	 * a fresh one calls newPin first.
	 */
	public PartnerRecord(Long id, Boolean dirty, Boolean deleted, String externalId,
						 String secondaryId, String name, String email, String mobilePhone,
						 String homePhone, String officePhone, boolean removed, String pin,
						 Long userId, boolean allowNoVerify, boolean askProject, UUID profilePictureId) {
		super(id, dirty, deleted);
		this.externalId = externalId;
		this.secondaryId = secondaryId;
		this.name = name;
		this.email = email;
		this.mobilePhone = mobilePhone;
		this.homePhone = homePhone;
		this.officePhone = officePhone;
		this.removed = removed;
		this.pin = pin;
		this.userId = userId;
		this.allowNoVerify = allowNoVerify;
		this.askProject = askProject;
		this.profilePictureId = profilePictureId;
	}

	/**
	 * Null and empty ids are treated alike. With externalId A1 and secondaryId B2 the result is
	 * "A1 / B2"; with only B2 it starts with the separator, giving " / B2"; with only A1 it is
	 * "A1"; with neither it is the empty string.
	 */
	public String concatIds() {
		String result = "";
		if (this.getExternalId() != null && !this.getExternalId().isEmpty()) {
			result = "" + this.getExternalId();
		}
		if (this.getSecondaryId() != null && !this.getSecondaryId().isEmpty()) {
			result = result + " / " + this.getSecondaryId();
		}
		return result;
	}
	
	public String getEmail() {
		return email;
	}

	public String getExternalId() {
		return externalId;
	}

	public String getHomePhone() {
		return homePhone;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public String getName() {
		return name;
	}

	public String getOfficePhone() {
		return officePhone;
	}

	public String getPin() {
		return pin;
	}


	public String getSecondaryId() {
		return secondaryId;
	}

	public Long getUserId() {
		return userId;
	}

	public boolean isAllowNoVerify() {
		return allowNoVerify;
	}

	public boolean isAskProject() {
		return askProject;
	}

	public boolean isRemoved() {
		return removed;
	}

	public void setAllowNoVerify(boolean allowNoVerify) {
		this.allowNoVerify = allowNoVerify;
	}

	public void setAskProject(boolean askProject) {
		this.askProject = askProject;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}

	public void setHomePhone(String homePhone) {
		this.homePhone = homePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOfficePhone(String officePhone) {
		this.officePhone = officePhone;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public void setRemoved(boolean removed) {
		this.removed = removed;
	}

	public void setSecondaryId(String secondaryId) {
		this.secondaryId = secondaryId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	/**
	 * Lists contact fields, removed, pin and userId, but not allowNoVerify, askProject or
	 * profilePictureId.
	 */
	@Override
	public String toString() {
		return "PartnerRecord [externalId=" + externalId + ", secondaryId=" + secondaryId + ", name=" + name + ", email=" + email + ", mobilePhone=" + mobilePhone
				+ ", homePhone=" + homePhone + ", officePhone=" + officePhone + ", removed=" + removed + ", pin=" + pin + ", userId=" + userId + "]";
	}

	public UUID getProfilePictureId() {
		return profilePictureId;
	}

	public void setProfilePictureId(UUID profilePictureId) {
		this.profilePictureId = profilePictureId;
	}
}
