/*
 * Shows a camera preview and, once the motion filter is ready, searches each frame for a face or a
 * QR code, reporting hits to the hosting activity through FrameListener. Each frame is turned
 * upright, cut to the region FrameLayout2 computes and fed to MotionFilter. The filtered frame
 * then goes either through FaceDetector and FaceDetectionUtils or to the QR decoder. The displayed
 * image is mirrored for the front camera, rotated by the device rotation, and blacked out when
 * onFaceFound returns true. setCameraRunning starts or stops the camera view.
 */
package com.fenritix.anid.app.face.camera;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenritix.anid.app.R;
import com.fenritix.anid.opencv.algo.FaceDetectionUtils;
import com.fenritix.anid.opencv.algo.FaceDetector;
import com.fenritix.anid.opencv.algo.MotionFilter;

import app.imaging.FrameLayout2;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;

public class FaceCameraFragment
    extends Fragment
    implements FaceCameraListener.CameraViewListener {

    public enum DetectionMode {

        FACE, QRCODE
    }

    /**
     * Shared by every instance: white at size 50 for the status message, blue at size 20 for the
     * motion score.
     */
    private static final Paint titlePaint = new Paint();

    private static final Paint statusPaint = new Paint();

    static {
        titlePaint.setColor(Color.WHITE);
        titlePaint.setTextSize(50);

        statusPaint.setColor(Color.BLUE);
        statusPaint.setTextSize(20);
    }


    /**
     * Callbacks the hosting activity has to implement.
     */
    public static interface FrameListener {

        /**
         * Called when a face was detected in the given image frame and is
         * ready to be captured.
         *
         * @param frame      the frame in which the face was found.
         * @param faceMask   the matrix returned by the face detector.
         * @param pointsMask the matrix filled by the face detection analysis.
         * @return whether the displayed frame should be blanked.
         */
        boolean onFaceFound(Mat frame,
                            Mat faceMask,
                            Mat pointsMask);

        /**
         * Called with the text decoded from a QR-Code in the image frame.
         *
         * @param qrCode the decoded text
         */
        void onQrCodeDecoded(final String qrCode);

    }

    /**
     * The camera view to show the camera images.
     */
    private JavaCameraView cameraView;

    /**
     * The camera that was selected.
     */
    private CameraFacing cameraFacing;

    private DetectionMode detectionMode;


    /**
     * The frame-layout utility that computes the region of the frame to analyse.
     */
    private final FrameLayout2 frameTransform;

    /**
     * The face detector to use when scanning the frames.
     */
    private FaceDetector faceDetector;

    /**
     * The matrix returned for display.
     */
    private final Mat displayMat;

    /**
     * Matrix filled by the face detection analysis.
     */
    private final Mat tempMat;

    /**
     * Struct to hold the most recent face detection result.
     */
    private final FaceDetectionUtils.FaceDetectionResult detectionResult;

    private final MotionFilter motionFilter;

    /**
     * Set by setCameraRunning and read by onResume to decide whether to re-enable the view after a
     * pause.
     */
    private boolean running;

    private String statusText;

    /**
     * Becomes true on the first detected face and is reset by setCameraRunning. The "no face"
     * message appears only after a face has been seen.
     */
    private boolean hadFace;

    public FaceCameraFragment() {
        this.frameTransform = new FrameLayout2();
        this.cameraFacing = CameraFacing.FRONT;
        this.detectionMode = DetectionMode.FACE;
        this.motionFilter = new MotionFilter();
        this.displayMat = new Mat();
        this.tempMat = new Mat();
        this.detectionResult = new FaceDetectionUtils.FaceDetectionResult();

        this.running = false;
        this.statusText = null;
        this.hadFace = false;
    }

    public void setDetectionMode(DetectionMode detectionMode) {
        this.detectionMode = detectionMode;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Below API 23 the platform calls only this overload, so the listener check lives here; from
     * API 23 the Context overload performs it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < 23) {
            requireListener(activity);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        requireListener(context);
    }

    /**
     * Fails early when the host lacks FrameListener, so the casts of getActivity() in
     * onCameraFrame hold.
     */
    private void requireListener(Context context) {
        if (!FrameListener.class.isInstance(context)) {
            throw new RuntimeException(String.format(
                "Activity has to implement %s",
                FrameListener.class.getName()));
        }
    }

    @Override
    public synchronized Mat onCameraFrame(FaceCameraListener.CameraFrame frame) {
        // Bring the frame to an upright (portrait layout) orientation.
        Mat sourceFrame = frame.fullFrame();
        int deviceRotation = cameraView.mDisplayRotation;
        int rotation;
        // For the front camera, 90 and 270 are swapped for the unmirrored analysis frame, while 0
        // and 180 pass through unchanged. The display path instead mirrors the image and uses the
        // device rotation as is.
        if (cameraFacing == CameraFacing.FRONT) {
            if (deviceRotation == 270) {
                rotation = 90;
            } else if (deviceRotation == 90) {
                rotation = 270;
            } else {
                rotation = deviceRotation;
            }
        } else {
            rotation = deviceRotation;
        }

        boolean foundFaceAndUserIsMaking = false;

        frameTransform.setRotation(rotation);
        frameTransform.computeLayout(sourceFrame.width(), sourceFrame
            .height());
        Point roiTopLeft = frameTransform.rect.tl();
        Point roiBottomRight = frameTransform.rect.br();

        // Built on the first frame and sized from that frame's region. A 480 by 640 region gives a
        // minimum face side of 640 × 0.33 ≈ 211 pixels, and later frames keep this detector.
        if (faceDetector == null) {
            double minFaceSize = Math.max(
                frameTransform.rect.width,
                frameTransform.rect.height) * 0.33f;
            faceDetector = new FaceDetector(new Size(minFaceSize,
                minFaceSize));
        }

        // Both views cover the same rows and columns: grayRoi feeds the motion filter and roi
        // becomes the displayed image.
        Mat grayRoi = frame.analysisRegion(
            (int) roiTopLeft.y,
            (int) roiBottomRight.y,
            (int) roiTopLeft.x,
            (int) roiBottomRight.x);
        Mat roi = sourceFrame.submat(
            (int) roiTopLeft.y,
            (int) roiBottomRight.y,
            (int) roiTopLeft.x,
            (int) roiBottomRight.x);

        motionFilter.feed(grayRoi);

        if (motionFilter.isReady()) {
            Mat filteredFrame = motionFilter.getFilteredFrame();
            if (rotation != 0) {
                rotateMat(filteredFrame, filteredFrame, rotation);
            }

            if (detectionMode == DetectionMode.FACE) {
                statusText = null;
                Mat faceMask = faceDetector.detect(filteredFrame);
                if (faceMask != null) {
                    if (!hadFace) {
                        hadFace = true;

                    }

                    // Fills tempMat and detectionResult, then feeds the face position back into
                    // the motion filter. onFaceFound is called only for an accepted face at a
                    // position isMoving reports.
                    FaceDetectionUtils.detect(faceMask, tempMat, detectionResult);

                    motionFilter.feed(detectionResult.position);

                    if (detectionResult.accepted && motionFilter.isMoving(detectionResult.position)) {
                        foundFaceAndUserIsMaking =
                            ((FrameListener) getActivity())
                                .onFaceFound(filteredFrame, faceMask, tempMat);

                    }

                    // Copies the message into statusText and then clears it, so the shared result
                    // passes each message to the overlay once.
                    if (detectionResult.message != null && !detectionResult.message.isEmpty()) {
                        statusText = detectionResult.message;
                        detectionResult.message = null;
                    }

                } else {
                    if (hadFace) {
                        statusText = getString(R.string.no_face);
                    }
                }

            } else if (detectionMode == DetectionMode.QRCODE) {
                String qrCode = QrDecoder.decode(filteredFrame);
                if (qrCode != null) {
                    ((FrameListener) getActivity())
                        .onQrCodeDecoded(qrCode);
                }

            } else {
                throw new RuntimeException("Unimplemented: " + detectionMode);
            }

            grayRoi.release();
            filteredFrame.release();
        }

        // Do the real mirroring and rotation for the displayMat.
        if (cameraFacing == CameraFacing.FRONT) {
            // Mirrors around the vertical axis before rotating into displayMat, which is reused on
            // every frame.
            Core.flip(roi, roi, 1);
        }
        rotateMat(roi, this.displayMat, deviceRotation);


        sourceFrame.release();
        roi.release();

        if (foundFaceAndUserIsMaking) {

            // Make the image black when a face was found.
            displayMat.setTo(new Scalar(0));
        }

        return displayMat;
    }

    @Override
    public void drawOverlay(final Canvas canvas) {

        // Draws the status text at (100, 100) and the motion score 30 pixels in from the right and
        // top edges.
        if (statusText != null && !statusText.isEmpty()) {
            canvas.drawText(statusText, 100, 100, titlePaint);
        }

        canvas.drawText(String.valueOf(motionFilter.getScore()),
            canvas.getWidth() - 30,
            30,
            statusPaint
        );

    }

    @Override
    public void onCameraViewStarted(int width, int height) {

    }

    @Override
    public void onCameraViewStopped() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // Keep the fragment instance across configuration changes.
        setRetainInstance(true);

        View view = inflater.inflate(R.layout.face_capture_fragment,
            container, false);

        cameraView = (JavaCameraView) view.findViewById(R.id.fd_activity_surface_view);
        cameraView.setCvCameraViewListener(this);
        cameraView.enableFpsMeter();
        cameraView.setCameraIndex(cameraFacing.getIndex());

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The fragment owns these matrices and setRetainInstance keeps it across configuration
        // changes, so they are released only here.
        displayMat.release();
        tempMat.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        cameraView.disableView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (running) {
            cameraView.enableView();
        }
    }

    /**
     * Copies src into dst unless they are the same Mat, then turns dst in 90-degree steps, each
     * step a transpose followed by a flip. A positive angle flips around the vertical axis and
     * turns clockwise; a negative angle flips around the horizontal axis and turns
     * counterclockwise. So 270 gives three clockwise steps, -90 gives one counterclockwise step,
     * and 0 or 360 gives none.
     */
    private void rotateMat(Mat src, Mat dst, int angle) {
        if (src != dst) {
            src.copyTo(dst);
        }

        angle = (angle / 90) % 4;
        angle = angle * 90;
        int flipMode = angle > 0 ? 1 : 0;

        angle = Math.abs(angle / 90);

        for (int i = 0; i != angle; i++) {
            Core.transpose(dst, dst);
            Core.flip(dst, dst, flipMode);
        }
    }

    /**
     * Switches the view through runOnUiThread, so callers need not be on the UI thread. Resetting
     * hadFace makes the "no face" message wait for a new face.
     */
    public void setCameraRunning(boolean running) {
        this.running = running;
        hadFace = false;

        final boolean f_active = running;

        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (f_active) {
                    cameraView.enableView();
                } else {
                    cameraView.disableView();
                }
            }

        });
    }


}
