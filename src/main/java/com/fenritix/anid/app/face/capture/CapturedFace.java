/*
 * Holds private copies of one captured face: the black-and-white frame, the face region and a
 * thumbnail made from the frame. These Mats stay valid until release() frees them. fillPojo
 * encodes them into a FaceImagePojo, so it must run before release().
 */
package com.fenritix.anid.app.face.capture;

import com.fenritix.anid.opencv.algo.FaceRecognizer;
import com.fenritix.anid.web.service.pojo.FaceImagePojo;
import com.fenritix.anid.web.service.pojo.FaceImageType;

import app.imaging.ImageEncoder;

import org.opencv.core.Mat;

public class CapturedFace {

	private final Mat image;
	private final Mat faceMat;
	private final Mat thumbnail;

	/**
	 * Copying lets the caller reuse or release the Mats it passed in.
	 */
	public CapturedFace(Mat bw, Mat face) {
		image = new Mat();
		bw.copyTo(image);
		faceMat = new Mat();
		face.copyTo(faceMat);
		thumbnail = new Mat();
        ImageEncoder.resizeToThumbnail(bw, thumbnail);
	}

	public Mat getFaceMat() {
		return faceMat;
	}

	public void release() {
		image.release();
		faceMat.release();
		thumbnail.release();
	}

	public void fillPojo(FaceImagePojo faceImagePojo, FaceRecognizer recognizer) {
		faceImagePojo.setImageType(FaceImageType.BW);

		faceImagePojo.setImage(ImageEncoder.encodePng(image));
		// The template comes from the face region, while the stored image and thumbnail come from
		// the whole black-and-white frame.
		faceImagePojo.setTemplate(ImageEncoder.serializeTemplate(recognizer.extract(faceMat)));
        faceImagePojo.setThumbnail(ImageEncoder.encodeJpeg(thumbnail, 60));
	}
}
