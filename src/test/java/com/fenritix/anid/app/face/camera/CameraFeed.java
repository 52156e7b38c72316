package com.fenritix.anid.app.face.camera;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import camera.PhotoCamera;

import org.robolectric.shadows.ShadowCamera;

/**
 * Points the camera stand-in at a photo: hands its frames to the camera that a JavaCameraView has open, through
 * Robolectric's ShadowCamera, as the device delivers preview frames.
 */
public final class CameraFeed {

    /** The device's camera: one, facing the user. */
    public static void frontCamera() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
    }

    public static Camera.Size previewSize(JavaCameraView view) {
        return view.mCamera.getParameters().getPreviewSize();
    }

    /** Up to the given number of frames, while the view keeps its camera open. */
    public static void show(JavaCameraView view, String photo, int frames) {
        Camera.Size size = previewSize(view);
        PhotoCamera sensor = new PhotoCamera(photo, size.width, size.height);
        for (int i = 0; i < frames && view.mCamera != null; i++)
            shadowOf(view.mCamera).invokePreviewCallback(sensor.nextFrame());
    }

    private CameraFeed() {}
}
