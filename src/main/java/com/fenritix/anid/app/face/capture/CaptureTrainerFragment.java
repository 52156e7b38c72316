/*
 * Keeps the faces captured during a session in a fragment that survives activity recreation. A
 * face is kept only when it differs enough from those already stored, or when enough time has
 * passed since the last capture. buildRecords later turns every stored face into a FaceImage2 and
 * empties the list. The capture, release and build methods are synchronized, so frames from the
 * camera thread and record building from a background thread do not interleave.
 */
package com.fenritix.anid.app.face.capture;

import android.app.Fragment;
import android.os.Bundle;

import com.fenritix.anid.opencv.algo.FaceMatcher;
import com.fenritix.anid.opencv.algo.FaceRecognizer;
import com.fenritix.anid.web.service.pojo.FaceImagePojo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import app.face.FaceImage2;

import org.opencv.core.Mat;

import app.vision.algo.VisionFactory;

/***
 * Retained Fragment holding the faces captured so far.
 *
 */
public class CaptureTrainerFragment extends Fragment {

	private List<CapturedFace> capturedFaces;
	private long nextCaptureTime;
	/**
	 * Smallest distance from the face being tested to any stored face, refreshed by each
	 * tryCapture call.
	 */
	private double minDistance;

	public CaptureTrainerFragment() {
		capturedFaces = new ArrayList<CapturedFace>();
		nextCaptureTime = 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps the captured list and the timer across configuration
		// changes.
		setRetainInstance(true);
	}

	private void updateMinDistance(Mat face) {
		// Starts at 1.0, so an empty list leaves the distance at 1.0 and the face counts as new.
		minDistance = 1.0;
		for (CapturedFace capturedFace : capturedFaces) {
			double d = FaceMatcher.distance(face, capturedFace.getFaceMat());
			if (d < minDistance) {
				minDistance = d;
			}
		}
	}

	synchronized public CapturedFace tryCapture(Mat bwImage, Mat face) {
		updateMinDistance(face);

		CapturedFace val;
		long currentTime = new Date().getTime();
		// The first call always captures, because nextCaptureTime is 0. After that, a face at
		// distance 0.30 is kept at once, while one at 0.10 is kept only once 4 seconds have passed
		// since the last capture.
		if (minDistance >= 0.28 || currentTime >= nextCaptureTime) {
			val = new CapturedFace(bwImage, face);
			capturedFaces.add(val);
			nextCaptureTime = currentTime + 4 * 1000;
		} else {
			val = null; // do nothing
		}
		return val;
	}

	synchronized public void releaseCaptures() {
		for (CapturedFace capturedFace : capturedFaces) {
			capturedFace.release();
		}
		capturedFaces.clear();
	}

	synchronized public List<FaceImage2> buildRecords() {
		List<FaceImage2> faceImages = new ArrayList<>();
		// One matcher serves template extraction for every face in this batch.
		FaceRecognizer matcher = VisionFactory.createMatcher();
		for (CapturedFace capturedFace : capturedFaces) {
			FaceImagePojo pojo = new FaceImagePojo(UUID.randomUUID());
			pojo.setCaptureDate(new Date());
			capturedFace.fillPojo(pojo, matcher);
			capturedFace.release();
			faceImages.add(new FaceImage2(pojo));
		}
		// Empties the list, so the next session starts from zero captures.
		releaseCaptures();

		return faceImages;
	}


	/**
	 * Returns the live list, not a copy; callers read its size to track progress.
	 */
	public List<CapturedFace> getCapturedFaces() {
		return capturedFaces;
	}
}
