/*
 * Serializable request carrying the installed app version, a username and a PlatformsAnID value,
 * filled through the three-argument constructor or the setters.
 */
package com.fenritix.anid.web.service.pojo.params;

import com.fenritix.anid.web.model.config.PlatformsAnID;

import java.io.Serializable;

public class VersionCheckIn implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Version of the application currently installed
	 */
	private String currentAppVersion;

	/**
	 * Username
	 */
	private String username;

	/**
	 * Platform of the device
	 */
	private PlatformsAnID platform;

	/**
	 * Default constructor
	 */
	protected VersionCheckIn() {
		// Leaves all three fields null; because it is protected, only subclasses and same-package
		// code can call it.
		super();
	}

	/**
	 * Constructor
	 */
	public VersionCheckIn(String currentAppVersion_, String username_,
			PlatformsAnID platform_) {
		// Stores the arguments as given, with no null check and no format check on the version
		// string.
		currentAppVersion = currentAppVersion_;
		username = username_;
		platform = platform_;
	}

	public String getCurrentAppVersion() {
		return currentAppVersion;
	}

	public PlatformsAnID getPlatform() {
		return platform;
	}

	public String getUsername() {
		return username;
	}

	public void setCurrentAppVersion(String currentAppVersion_) {
		currentAppVersion = currentAppVersion_;
	}

	public void setPlatform(PlatformsAnID platform_) {
		platform = platform_;
	}

	public void setUsername(String username_) {
		username = username_;
	}

	@Override
	public String toString() {
		// Prints only the version and the username; the platform does not appear in this text.
		return "VersionCheckIn [currentAppVersion=" + currentAppVersion
				+ ", username=" + username + "]";
	}
}
