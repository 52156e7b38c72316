/*
 * Runs FaceDetector, FaceDetectionUtils and MotionFilter on grayscale photos read from
 * src/test/data/face, with OpenCV loaded once for the class. FaceDetector.detect returns a Mat for
 * a face it finds in a photo, or null when there is none. FaceDetectionUtils.detect then judges
 * that Mat and fills a FaceDetectionResult in place with acceptance, position and message.
 * MotionFilter is fed whole frames to tell whether the view is steady, and face rectangles to tell
 * whether the face moves.
 */
package com.fenritix.anid.opencv.algo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.vision.algo.OpenCvLoader;

import org.junit.BeforeClass;
import org.junit.Test;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;

public class FaceDetectorTest {

    @BeforeClass
    public static void loadOpenCv() {
        // The native OpenCV libraries must be loaded before any Mat is created, so this runs once
        // ahead of every test.
        OpenCvLoader.loadLibraries();
    }

    static Mat photo(String name) {
        // The path is relative to the working directory, so the tests must run from the module
        // root; imread returns an empty Mat when a file cannot be read.
        return Imgcodecs.imread("src/test/data/face/" + name, Imgcodecs.IMREAD_GRAYSCALE);
    }

    @Test
    public void findsTheFaceInAPortraitAndNoneInAPhotoWithout() {
        FaceDetector detector = new FaceDetector(new Size(40, 40));
        Mat face = detector.detect(photo("astronaut.png"));
        assertNotNull(face);
        FaceDetectionUtils.FaceDetectionResult result = new FaceDetectionUtils.FaceDetectionResult();
        Mat normalised = new Mat();
        // normalised takes an output image; acceptance, position and message land in result.
        FaceDetectionUtils.detect(face, normalised, result);
        assertTrue(result.accepted);
        // the face lies round her nose, in the frame's coordinates
        assertTrue(result.position.contains(new Point(124, 120)));
        assertTrue(result.position.width > 80 && result.position.width < 130);

        assertNull(detector.detect(photo("coffee.png")));
    }

    @Test
    public void rejectsAFaceWithoutContrast() {
        Mat face = new FaceDetector(new Size(40, 40)).detect(photo("astronaut.png"));
        Mat faded = new Mat();
        // convertTo with alpha 0.1 and beta 200 maps each pixel p to 0.1p + 200, so the full 0 to
        // 255 range shrinks to roughly 200 to 226, leaving almost no contrast.
        face.convertTo(faded, -1, 0.1, 200);
        FaceDetectionUtils.FaceDetectionResult result = new FaceDetectionUtils.FaceDetectionResult();
        FaceDetectionUtils.detect(faded, new Mat(), result);
        assertFalse(result.accepted);
        assertNotNull(result.message);
    }

    @Test
    public void motionFilterWaitsForASteadyFrameAndAMovingFace() {
        Mat frame = photo("astronaut.png");
        MotionFilter filter = new MotionFilter();
        // A single frame is not enough: the same frame fed twice makes the filter ready, and a
        // different frame clears it again.
        filter.feed(frame);
        assertFalse(filter.isReady());
        filter.feed(frame);
        assertTrue(filter.isReady());
        Mat turned = new Mat();
        // Flip code 1 mirrors around the vertical axis, which changes the frame.
        Core.flip(frame, turned, 1);
        filter.feed(turned);
        assertFalse(filter.isReady());

        // The same rectangle fed and queried counts as still, while one shifted by 2 pixels right
        // and 1 down counts as moving.
        filter.feed(new Rect(70, 60, 100, 100));
        assertFalse(filter.isMoving(new Rect(70, 60, 100, 100)));
        filter.feed(new Rect(72, 61, 100, 100));
        assertTrue(filter.isMoving(new Rect(72, 61, 100, 100)));
    }
}
