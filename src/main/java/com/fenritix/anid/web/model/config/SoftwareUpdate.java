package com.fenritix.anid.web.model.config;

import java.io.Serializable;

/**
 * One downloadable update for a platform. With no equals or hashCode, instances compare by
 * identity, even with the same id.
 */
public class SoftwareUpdate implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until set, as no constructor assigns it.
	 */
	private Integer id;
	private String version;
	private PlatformsAnID platform;
	private String downloadLink;
	/**
	 * False unless set.
	 */
	private boolean wipeAfterUpgrade;

	public SoftwareUpdate() {
		super();
	}

	public String getDownloadLink() {
		return downloadLink;
	}

	/**
	 * @return the id
	 */
	public Integer getId() {
		return id;
	}

	/**
	 * @return the platform
	 */
	public PlatformsAnID getPlatform() {
		return platform;
	}

	/**
	 * @return the version
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * @return the wipeAfterUpgrade
	 */
	public boolean isWipeAfterUpgrade() {
		return wipeAfterUpgrade;
	}

	/**
	 * @param downloadLink
	 *            the downloadLink to set
	 */
	public void setDownloadLink(String downloadLink) {
		this.downloadLink = downloadLink;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * @param platform
	 *            the platform to set
	 */
	public void setPlatform(PlatformsAnID platform) {
		this.platform = platform;
	}

	/**
	 * @param version
	 *            the version to set
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * @param wipeAfterUpgrade
	 *            the wipeAfterUpgrade to set
	 */
	public void setWipeAfterUpgrade(boolean wipeAfterUpgrade) {
		this.wipeAfterUpgrade = wipeAfterUpgrade;
	}

}
