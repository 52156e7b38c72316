package com.fenritix.anid.opencv.algo;

import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;
import org.opencv.core.Rect;
import org.opencv.core.Size;

import app.vision.cascades.CascadeClassifiers;

/**
 * Finds the largest frontal face with the LBP face cascade (CascadeClassifiers.faceCascade).
 */
public class FaceDetector {

    private final Size minFaceSize;

    public FaceDetector(Size minFaceSize) {
        this.minFaceSize = minFaceSize;
    }

    /**
     * Returns the face as a region of the given gray frame (so FaceDetectionUtils can locate it),
     * or null when there is none.
     */
    public Mat detect(Mat gray) {
        MatOfRect faces = new MatOfRect();
        CascadeClassifiers.faceCascade.detectMultiScale(gray, faces, 1.1, 3, 0, minFaceSize, new Size());
        Rect largest = null;
        for (Rect face : faces.toArray()) {
            if (largest == null || face.area() > largest.area())
                largest = face;
        }
        faces.release();
        return largest == null ? null : gray.submat(largest);
    }
}
