package com.fenritix.anid.web.model.security.uploaded;

import com.fenritix.anid.web.model.security.MobileDevice;
import com.fenritix.anid.web.model.security.MobileDeviceUpload;

import java.util.Date;

/**
 * Represents a debug file uploaded by a mobile device
 */
public class DebugFileUpload extends MobileDeviceUpload {
	private static final long serialVersionUID = 1L;
	
	/**
	 * The no-arg constructor is for the persistence provider. Application code uses the
	 * three-argument constructor.
	 */
	protected DebugFileUpload() {
		// no code necessary
	}
	
	public DebugFileUpload(MobileDevice device, Date uploadedAt, byte[] uploadedData) {
		super(device, uploadedAt, uploadedData);
	}
}
