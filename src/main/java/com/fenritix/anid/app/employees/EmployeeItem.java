/*
 * An immutable value for one employee row: the constructor sets each field once, and the getters
 * return them. Identity rests on partnerId alone. Two items with the same id but different names,
 * counts or flags are equal and hash alike, which affects any set, map or list lookup that
 * compares items.
 */
package com.fenritix.anid.app.employees;

import java.util.UUID;

/**
 * One row of the employee list, read from the partner provider by EmployeesFragment.
 */
public class EmployeeItem {

	/**
	 * The only field used by equals and hashCode.
	 */
	private final long partnerId;
	private final String name;
	private final String ids;
	private final String teamName;
	private final int fingerCount;
	private final int faceCount;
	private final UUID profilePictureId;
	private final String userName;
	private final String pin;
	private final boolean allowNoVerify;
	private final boolean askProject;

	public EmployeeItem(long partnerId, String name, String ids, String teamName, int fingerCount, int faceCount,
			UUID profilePictureId, String userName, String pin, boolean allowNoVerify, boolean askProject) {
		this.partnerId = partnerId;
		this.name = name;
		this.ids = ids;
		this.teamName = teamName;
		this.fingerCount = fingerCount;
		this.faceCount = faceCount;
		this.profilePictureId = profilePictureId;
		this.userName = userName;
		this.pin = pin;
		this.allowNoVerify = allowNoVerify;
		this.askProject = askProject;
	}

	public long getPartnerId() {
		return partnerId;
	}

	public String getName() {
		return name;
	}

	public String getIds() {
		return ids;
	}

	public String getTeamName() {
		return teamName;
	}

	public int getFingerCount() {
		return fingerCount;
	}

	public int getFaceCount() {
		return faceCount;
	}

	public UUID getProfilePictureId() {
		return profilePictureId;
	}

	public String getUserName() {
		return userName;
	}

	public String getPin() {
		return pin;
	}

	public boolean isAllowNoVerify() {
		return allowNoVerify;
	}

	public boolean isAskProject() {
		return askProject;
	}

	/** The same employee, whichever load of the list the item comes from, so a selection outlives a reload. */
	@Override
	public boolean equals(Object other) {
		// instanceof also returns false for null, and a subclass instance with the same partnerId
		// compares equal.
		return other instanceof EmployeeItem && ((EmployeeItem) other).partnerId == partnerId;
	}

	@Override
	public int hashCode() {
		// Hashes the same long that equals compares, so equal items share a hash; Long.hashCode
		// folds the high and low 32 bits together.
		return Long.valueOf(partnerId).hashCode();
	}
}
