/*
 * Stores a captured face as a new face image row for a partner, but only when the frame's best
 * match falls short of the SURE level.
 */
package com.fenritix.anid.app.face.clockin;

import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.app.face.capture.CapturedFace;
import com.fenritix.anid.opencv.algo.FaceRecognizer;
import com.fenritix.anid.web.service.pojo.FaceImagePojo;

import java.util.Date;
import java.util.UUID;

import org.opencv.core.Mat;

import app.recognition.FaceMatch;
import app.recognition.FrameResult;
import app.vision.algo.VisionFactory;

public class ClockInCaptureHelper
{
	/**
	 * Builds the record under a fresh random UUID and lets CapturedFace fill the image fields
	 * through the matcher. It then stamps the partner and the current date, inserts the row and
	 * returns that UUID.
	 */
	private static UUID saveFaceImage(Mat originalFrame, Mat grayFace, long partnerId, FaceRecognizer matcher)
	{
		CapturedFace processor = new CapturedFace(originalFrame, grayFace);
		FaceImagePojo faceImage;
		faceImage = new FaceImagePojo(UUID.randomUUID());
		processor.fillPojo(faceImage, matcher);
		faceImage.setPartnerId(partnerId);
		faceImage.setCaptureDate(new Date());
		AppDatabase.getInstance().getFaceImageTable().insert(faceImage);

		return faceImage.getUuid();
	}

	public static void saveIfNotSure(FrameResult frameResult, FaceRecognizer recognizer)
	{
		if (frameResult.getBestMatch().getLevel() != FaceMatch.MatchLevel.SURE)
		{
			// A null recognizer is replaced by a new matcher from VisionFactory, and the best
			// match's id becomes the partner id.
			saveFaceImage(frameResult.getGray(), frameResult.getMask(), frameResult.getBestMatch().getId(), recognizer == null ? VisionFactory.createMatcher() : recognizer);
		}
	}
}
