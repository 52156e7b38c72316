/*
 * Bundles an Auth value, a UserPojo and two new-password strings into one serializable request.
 * Nothing here compares the two passwords, so any check that they match happens in the code that
 * reads this object.
 */
package com.fenritix.anid.web.service.pojo.params;

import com.fenritix.anid.web.service.pojo.UserPojo;

import java.io.Serializable;

public class UpdateUserIn implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Authentication data */
	private Auth auth;

	private UserPojo userPojo;

	private String newPassword;

	private String newPasswordReentry;

	/**
	 * Default constructor
	 */
	protected UpdateUserIn() {
		// Leaves all four fields null; because it is protected, only subclasses and same-package
		// code can call it.
		super();
	}

	/**
	 * Constructor
	 */
	public UpdateUserIn(Auth auth_, UserPojo userPojo_, String newPassword_,
			String newPasswordReentry_) {
		auth = auth_;
		userPojo = userPojo_;
		newPassword = newPassword_;
		newPasswordReentry = newPasswordReentry_;
	}

	public Auth getAuth() {
		return auth;
	}

	public String getNewPassword() {
		return newPassword;
	}

	public String getNewPasswordReentry() {
		return newPasswordReentry;
	}

	public UserPojo getUserPojo() {
		return userPojo;
	}

	public void setAuth(Auth auth) {
		this.auth = auth;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	public void setNewPasswordReentry(String newPasswordReentry) {
		this.newPasswordReentry = newPasswordReentry;
	}

	public void setUserPojo(UserPojo userPojo) {
		this.userPojo = userPojo;
	}
}
