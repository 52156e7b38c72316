package com.fenritix.anid.opencv.algo;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDouble;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * Checks a detected face and normalises it for the recognizer.
 */
public final class FaceDetectionUtils {

    /** Faces whose gray levels spread less than this (standard deviation) are too dark, too bright or blurred. */
    static final double MIN_CONTRAST = 20;

    public static class FaceDetectionResult {
        /** Where the face lies in the frame it was detected in. */
        public Rect position;
        public boolean accepted;
        public String message;
    }

    /**
     * Writes the face scaled to the recognizer's size with its histogram equalised into out, and
     * fills result: the face position and whether its contrast is enough to recognise it.
     */
    public static void detect(Mat face, Mat out, FaceDetectionResult result) {
        Size wholeSize = new Size();
        Point offset = new Point();
        face.locateROI(wholeSize, offset);
        result.position = new Rect((int) offset.x, (int) offset.y, face.cols(), face.rows());

        MatOfDouble mean = new MatOfDouble();
        MatOfDouble stdDev = new MatOfDouble();
        Core.meanStdDev(face, mean, stdDev);
        result.accepted = stdDev.toArray()[0] >= MIN_CONTRAST;
        result.message = result.accepted ? null : "Low contrast: more light on the face";
        mean.release();
        stdDev.release();

        Imgproc.resize(face, out, new Size(FeatureMatcher.SIZE, FeatureMatcher.SIZE), 0, 0, Imgproc.INTER_AREA);
        Imgproc.equalizeHist(out, out);
    }

    private FaceDetectionUtils() {}
}
