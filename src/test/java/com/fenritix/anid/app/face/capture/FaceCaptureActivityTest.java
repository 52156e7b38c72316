/*
 * Runs a face capture end to end in Robolectric. CameraFeed feeds FaceCaptureActivity frames of
 * the shared test photo, and the activity returns the captured faces as its result.
 * FaceReviewActivity then saves them for partner 14. The test checks that one face is stored and
 * that it becomes the partner's profile picture.
 */
package com.fenritix.anid.app.face.capture;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ToggleButton;

import app.face.FaceImage2;

import app.vision.algo.OpenCvLoader;

import com.fenritix.anid.app.R;
import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.app.face.camera.CameraFeed;
import com.fenritix.anid.app.face.camera.JavaCameraView;
import com.fenritix.anid.app.face.clockin.FaceClockInFragmentTest;
import com.fenritix.anid.web.service.pojo.PartnerRecord;

import java.io.Serializable;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import sessions.SessionsFixture;

@RunWith(RobolectricTestRunner.class)
public class FaceCaptureActivityTest {

    @Test
    public void capturedFaceIsReviewedAndSavedForThePartner() {
        // Opened before any activity, so that partner 14 and the saved faces have a database to go
        // into.
        SessionsFixture.openDatabase();
        // OpenCV is loaded by the main activity before these screens can be opened.
        OpenCvLoader.loadLibraries();
        SessionsFixture.partner(14L, "Eddie Employee");
        // Registers a front camera with ShadowCamera so that the capture screen finds one to open.
        CameraFeed.frontCamera();

        FaceCaptureActivity capture = Robolectric.buildActivity(FaceCaptureActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FaceCaptureActivity.class)
                        .putExtra("arg_faces_to_capture", 1).putExtra("arg_title", "New face")).setup().get();
        ((ToggleButton) capture.findViewById(R.id.face_capture_toggle)).setChecked(true);
        // Up to 12 frames of the photo, sent after the capture toggle is checked.
        CameraFeed.show((JavaCameraView) capture.findViewById(R.id.fd_activity_surface_view), FaceClockInFragmentTest.FACE, 12);
        // Runs the main-thread work the frames posted, so the activity's result is set before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity captured = shadowOf(capture);
        assertEquals(Activity.RESULT_OK, captured.getResultCode());
        // An unchecked cast from the Serializable extra. One face was requested and exactly one
        // must come back.
        List<FaceImage2> faces = (List<FaceImage2>) captured.getResultIntent().getSerializableExtra("result_faces_captured_list");
        assertEquals(1, faces.size());

        FaceReviewActivity review = Robolectric.buildActivity(FaceReviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FaceReviewActivity.class)
                        .putExtra("partner_id_to_save", 14L).putExtra("faces_captured_list", (Serializable) faces)).setup().get();
        // Saving writes the faces for partner 14. The last assertion expects the first face's uuid
        // as the profile picture.
        shadowOf(review).clickMenuItem(R.id.menu_save);

        AppDatabase db = AppDatabase.getInstance();
        assertEquals(1, db.getFaceImageTable().countByPartner(14L, false));
        assertEquals(faces.get(0).getPojo().getUuid(), db.getPartnerTable().findById(PartnerRecord.class, 14L).getProfilePictureId());
    }
}
