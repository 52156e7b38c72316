/*
 * Two constants used as the image type in FaceImagePojo.
 */
package com.fenritix.anid.web.service.pojo;

public enum FaceImageType {
	BW,
	RGBA
}
