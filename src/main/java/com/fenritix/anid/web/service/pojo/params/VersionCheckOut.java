/*
 * Serializable response to a version check, holding a VersionCheckResult, a new version string, an
 * update link and a wipe flag. With no explicit constructor, a fresh instance has null references
 * and wipe set to false until the setters run.
 */
package com.fenritix.anid.web.service.pojo.params;

import com.fenritix.anid.web.service.pojo.VersionCheckResult;

import java.io.Serializable;

public class VersionCheckOut implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Result of the operation
	 */
	private VersionCheckResult versionCheckResult;

	/**
	 * New version to be installed
	 */
	private String newVersion;

	/**
	 * Update site URL
	 */
	private String updateLink;

	/**
	 * In case of update, whether or not wipe to be executed
	 */
	private boolean wipe;

	public String getNewVersion() {
		return newVersion;
	}

	public String getUpdateLink() {
		return updateLink;
	}

	public VersionCheckResult getVersionCheckResult() {
		return versionCheckResult;
	}

	/**
	 * Uses the is prefix because wipe is a primitive boolean, which defaults to false instead of
	 * null.
	 */
	public boolean isWipe() {
		return wipe;
	}

	public void setNewVersion(String newVersion_) {
		newVersion = newVersion_;
	}

	public void setUpdateLink(String updateLink_) {
		updateLink = updateLink_;
	}

	public void setVersionCheckResult(VersionCheckResult result_) {
		versionCheckResult = result_;
	}

	public void setWipe(boolean wipe) {
		this.wipe = wipe;
	}

	@Override
	public String toString() {
		// Leaves out the wipe flag, so this text never shows it.
		return "VersionCheckOut [versionCheckResult=" + versionCheckResult
				+ ", newVersion=" + newVersion + ", updateLink=" + updateLink
				+ "]";
	}
}
