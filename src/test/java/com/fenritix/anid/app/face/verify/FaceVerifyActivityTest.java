/*
 * Checks that the face verification screen accepts only the face enrolled for the partner it is
 * opened for. Each test opens the session database, loads OpenCV and selects the front camera
 * first. The screen is then started for one partner id and its camera view is fed a face image.
 * The main looper is drained so the screen can finish with a result before it is read.
 */
package com.fenritix.anid.app.face.verify;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.vision.algo.OpenCvLoader;

import com.fenritix.anid.app.R;
import com.fenritix.anid.app.face.camera.CameraFeed;
import com.fenritix.anid.app.face.camera.JavaCameraView;
import com.fenritix.anid.app.face.clockin.FaceClockInFragmentTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import sessions.SessionsFixture;

@RunWith(RobolectricTestRunner.class)
public class FaceVerifyActivityTest {

    @Before
    public void setUp() {
        SessionsFixture.openDatabase();
        // OpenCV is loaded by the main activity before these screens can be opened.
        OpenCvLoader.loadLibraries();
        CameraFeed.frontCamera();
    }

    /**
     * Builds the activity from the createIntent intent for the partner id and hands the face to
     * the camera view. Idling the main looper runs the posted work, so the returned shadow already
     * holds the screen's result.
     */
    private ShadowActivity verify(long partnerId, String face) {
        FaceVerifyActivity activity = Robolectric.buildActivity(FaceVerifyActivity.class,
                FaceVerifyActivity.createIntent(RuntimeEnvironment.getApplication(), partnerId)).setup().get();
        // The camera view is the root of the fragment in the layout, so it carries the fragment's id.
        CameraFeed.show((JavaCameraView) activity.findViewById(R.id.face_camera_view_fragment), face, 12);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity);
    }

    @Test
    public void theEnrolledFaceIsVerifiedAndAnotherIsNot() {
        SessionsFixture.partner(14L, "Eddie Employee");
        FaceClockInFragmentTest.enrol(14L, FaceClockInFragmentTest.FACE);
        ShadowActivity verified = verify(14L, FaceClockInFragmentTest.FACE);
        // -1 is the value of Activity.RESULT_OK, and the result intent carries the verified
        // partner id back under ret_partner_id.
        assertEquals(-1, verified.getResultCode());
        assertEquals(14L, verified.getResultIntent().getLongExtra("ret_partner_id", 0));

        SessionsFixture.partner(15L, "Wendy Worker");
        // Partner 15 has no face enrolled, so the same face now ends with result code -2 instead
        // of -1.
        assertEquals(-2, verify(15L, FaceClockInFragmentTest.FACE).getResultCode());
    }
}
