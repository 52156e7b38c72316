package com.fenritix.anid.app.face.camera;

import android.graphics.Canvas;

import org.opencv.core.Mat;

/**
 * What JavaCameraView hands its frames to, after OpenCV's CvCameraViewListener2 and CvCameraViewFrame.
 */
public interface FaceCameraListener {

    interface CameraViewListener {

        /** Returns the Mat to show for the frame. */
        Mat onCameraFrame(CameraFrame frame);

        /** Draws over the shown frame. */
        void drawOverlay(Canvas canvas);

        void onCameraViewStarted(int width, int height);

        void onCameraViewStopped();
    }

    /** One camera frame. Each call returns a new Mat, which the caller releases. */
    interface CameraFrame {

        /** The whole frame, RGBA. */
        Mat fullFrame();

        /** A region of the frame, gray. */
        Mat analysisRegion(int rowStart, int rowEnd, int colStart, int colEnd);
    }
}
