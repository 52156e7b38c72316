/*
 * Platform values held in the platform field of SoftwareUpdate.
 */
package com.fenritix.anid.web.model.config;

public enum PlatformsAnID {
	ANDROID, LINUX, WINDOWS, RASPBERRY_PI
}
