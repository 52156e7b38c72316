/*
 * Base type for binary payloads sent by a mobile device, each with its device, upload time and id;
 * subclasses supply the concrete kind. Equality and hash are based on the id alone.
 */
package com.fenritix.anid.web.model.security;

import java.io.Serializable;
import java.util.Date;

import org.hibernate.annotations.Type;

public abstract class MobileDeviceUpload implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Binary data uploaded from the device
	 */
	private byte[] data;

	private MobileDevice device;

	private Long id;

	private Date uploaded;

	public MobileDeviceUpload() {
	}

	/**
	 * Sets only the device reference and leaves the device's upload list untouched, so
	 * MobileDevice.addUpload is needed to link both sides.
	 */
	public MobileDeviceUpload(MobileDevice device, Date uploaded, byte[] data) {
		super();
		this.device = device;
		this.uploaded = uploaded;
		this.data = data;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (!(obj instanceof MobileDeviceUpload)) return false;
		MobileDeviceUpload other = (MobileDeviceUpload) obj;
		if (getId() == null) {
			if (other.getId() != null) return false;
		}
		else if (!getId().equals(other.getId())) return false;
		return true;
	}

	/**
	 * Hibernate's BinaryType maps the byte array to a binary column.
	 */
	@Type(type = "org.hibernate.type.BinaryType")
	public byte[] getData() {
		return data;
	}

	public MobileDevice getDevice() {
		return device;
	}

	public Long getId() {
		return id;
	}

	public Date getUploaded() {
		return uploaded;
	}

	/**
	 * A null id hashes to 31, which matches equals, where two null ids are equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public void setDevice(MobileDevice device) {
		this.device = device;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setUploaded(Date uploaded) {
		this.uploaded = uploaded;
	}

}
