/*
 * Opens a camera only while the view is both enabled and attached: enableView and
 * onAttachedToWindow each connect if the other condition already holds, and disableView or
 * detaching disconnects. Each preview frame arrives through the PreviewCallback and is wrapped in
 * a Mat for the listener. The Mat the listener returns is copied into a cached bitmap.
 * postInvalidate then has onDraw scale that bitmap to fit the view, centred, with the listener's
 * overlay and the FPS meter drawn on top. The preview renders into an off-screen SurfaceTexture,
 * so only the bitmap is seen.
 */
package com.fenritix.anid.app.face.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import java.io.IOException;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * The camera preview, after OpenCV's JavaCameraView: it runs the android.hardware.Camera preview while
 * enabled and attached, hands each NV21 frame to its listener as Mats, and shows the Mat the listener
 * returns with the listener's overlay.
 */
public class JavaCameraView extends View implements Camera.PreviewCallback {

    private static final String TAG = "JavaCameraView";

    /**
     * Any other value is used as a camera index. An index or facing that matches no camera falls
     * back to camera 0, and CAMERA_ID_ANY picks camera 0 at once.
     */
    public static final int CAMERA_ID_ANY = -1;
    public static final int CAMERA_ID_BACK = 99;
    public static final int CAMERA_ID_FRONT = 98;

    /** Degrees to turn a camera frame by to show it upright on the display. */
    public int mDisplayRotation;

    private FaceCameraListener.CameraViewListener mListener;
    private int mCameraIndex = CAMERA_ID_ANY;
    private boolean mEnabled;
    private FpsCounter mFpsMeter;
    protected Camera mCamera;
    private SurfaceTexture mSurfaceTexture;
    private int mFrameWidth;
    private int mFrameHeight;
    private Bitmap mCacheBitmap;

    public JavaCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCvCameraViewListener(FaceCameraListener.CameraViewListener listener) {
        mListener = listener;
    }

    public void setCameraIndex(int cameraIndex) {
        mCameraIndex = cameraIndex;
    }

    public void enableFpsMeter() {
        mFpsMeter = new FpsCounter();
    }

    /**
     * All four lifecycle methods lock the view, so connecting and disconnecting never interleave.
     */
    public synchronized void enableView() {
        mEnabled = true;
        if (isAttachedToWindow())
            connectCamera();
    }

    public synchronized void disableView() {
        mEnabled = false;
        disconnectCamera();
    }

    @Override
    protected synchronized void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mEnabled)
            connectCamera();
    }

    @Override
    protected synchronized void onDetachedFromWindow() {
        // Disconnects before super, while the view is still attached.
        disconnectCamera();
        super.onDetachedFromWindow();
    }

    private void connectCamera() {
        // Returns early when a camera is already open, so enabling twice, or attaching while
        // enabled, opens only one.
        if (mCamera != null)
            return;
        int cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (mCameraIndex == CAMERA_ID_ANY
                    || mCameraIndex == i
                    || (mCameraIndex == CAMERA_ID_FRONT && info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
                    || (mCameraIndex == CAMERA_ID_BACK && info.facing == Camera.CameraInfo.CAMERA_FACING_BACK)) {
                cameraId = i;
                break;
            }
        }
        try {
            mCamera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            Log.e(TAG, "Camera " + cameraId + " failed to open", e);
            return;
        }
        Camera.getCameraInfo(cameraId, info);
        // getRotation gives 0 to 3 quarter turns, so degrees is 0, 90, 180 or 270.
        int degrees = 90 * ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        // Front cameras are mirrored, so their angle is added and then negated. A back camera with
        // orientation 90 on a display turned 90 gives (90 - 90 + 360) % 360 = 0. A front camera
        // with orientation 270 on display 0 gives (360 - 270) % 360 = 90.
        mDisplayRotation = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (360 - (info.orientation + degrees) % 360) % 360
                : (info.orientation - degrees + 360) % 360;

        Camera.Parameters params = mCamera.getParameters();
        // NV21 is set explicitly because onPreviewFrame converts with COLOR_YUV2RGBA_NV21 and
        // sizes its buffer for that layout.
        params.setPreviewFormat(android.graphics.ImageFormat.NV21);
        mCamera.setParameters(params);
        // The frame size is whatever preview size the parameters already hold; this code never
        // sets one.
        mFrameWidth = params.getPreviewSize().width;
        mFrameHeight = params.getPreviewSize().height;
        if (mFpsMeter != null)
            mFpsMeter.setSize(mFrameWidth, mFrameHeight);
        try {
            // startPreview needs a target, and a SurfaceTexture provides one without anything on
            // screen. If setting it fails, the error is only logged and the preview is still
            // started.
            mSurfaceTexture = new SurfaceTexture(10);
            mCamera.setPreviewTexture(mSurfaceTexture);
        } catch (IOException e) {
            Log.e(TAG, "Camera preview texture failed", e);
        }
        // The callback is installed before startPreview, so frames are delivered from the start.
        mCamera.setPreviewCallback(this);
        mCamera.startPreview();
        if (mListener != null)
            mListener.onCameraViewStarted(mFrameWidth, mFrameHeight);
    }

    private void disconnectCamera() {
        if (mCamera == null)
            return;
        // Preview is stopped and the callback removed before release. The camera != mCamera check
        // in onPreviewFrame drops any frame that still arrives.
        mCamera.stopPreview();
        mCamera.setPreviewCallback(null);
        mCamera.release();
        mCamera = null;
        // The texture is released only after the camera that drew into it is gone.
        mSurfaceTexture.release();
        if (mListener != null)
            mListener.onCameraViewStopped();
    }

    /**
     * Wraps the NV21 frame (the Y plane over the interleaved V/U plane) as the listener's CameraFrame,
     * and shows what the listener returns.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The camera != mCamera check drops late frames from a camera that has been disconnected
        // or replaced.
        if (mListener == null || camera != mCamera)
            return;
        // NV21 holds a full Y plane of height rows plus a half-height interleaved chroma plane, so
        // a 640x480 frame becomes a 720x640 single-channel Mat of 460800 bytes.
        final Mat yuv = new Mat(mFrameHeight + mFrameHeight / 2, mFrameWidth, CvType.CV_8UC1);
        yuv.put(0, 0, data);
        // The frame's methods read yuv, which is released right after this call returns, so the
        // listener may use them only inside onCameraFrame.
        Mat shown = mListener.onCameraFrame(new FaceCameraListener.CameraFrame() {
            @Override
            public Mat fullFrame() {
                Mat rgba = new Mat();
                // Each call converts into a new 4-channel RGBA Mat.
                Imgproc.cvtColor(yuv, rgba, Imgproc.COLOR_YUV2RGBA_NV21, 4);
                return rgba;
            }

            @Override
            public Mat analysisRegion(int rowStart, int rowEnd, int colStart, int colEnd) {
                // Region coordinates index the yuv Mat, so rows below mFrameHeight come from the Y
                // plane, which is why the region is gray. clone copies the region so it stays
                // valid after yuv is released.
                return yuv.submat(rowStart, rowEnd, colStart, colEnd).clone();
            }
        });
        yuv.release();
        if (shown != null && !shown.empty()) {
            // The bitmap is reallocated only when the returned Mat changes size. A null or empty
            // result keeps the last bitmap on screen.
            if (mCacheBitmap == null || mCacheBitmap.getWidth() != shown.cols() || mCacheBitmap.getHeight() != shown.rows())
                mCacheBitmap = Bitmap.createBitmap(shown.cols(), shown.rows(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(shown, mCacheBitmap);
        }
        if (mFpsMeter != null)
            mFpsMeter.update();
        // postInvalidate can be called from any thread, unlike invalidate; onDraw then draws the
        // new bitmap.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCacheBitmap == null)
            return;
        // Fits the bitmap inside the view while keeping its aspect ratio. A 640x480 frame in a
        // 1080x1920 view gives scale min(1.6875, 4.0) = 1.6875 and is drawn 1080x810, with 555 px
        // above and below.
        float scale = Math.min(getWidth() / (float) mCacheBitmap.getWidth(), getHeight() / (float) mCacheBitmap.getHeight());
        int w = (int) (mCacheBitmap.getWidth() * scale);
        int h = (int) (mCacheBitmap.getHeight() * scale);
        canvas.drawBitmap(mCacheBitmap, null, new Rect((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2), null);
        // The overlay is drawn on the untransformed canvas, in view coordinates rather than bitmap
        // coordinates, so the listener must apply the scale and offset itself.
        if (mListener != null)
            mListener.drawOverlay(canvas);
        if (mFpsMeter != null)
            mFpsMeter.draw(canvas, 20, 30);
    }
}
