package com.fenritix.anid.app.face.clockin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.widget.TextView;

import app.face.FaceImage2;
import app.views.QrCodeRenderer;
import app.vision.algo.VisionFactory;

import com.fenritix.anid.app.AnIDMainActivity;
import com.fenritix.anid.app.R;
import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.app.face.camera.CameraFeed;
import com.fenritix.anid.app.face.camera.JavaCameraView;
import com.fenritix.anid.app.face.capture.CapturedFace;
import com.fenritix.anid.app.fingers.service.ConnectionService;
import com.fenritix.anid.opencv.algo.FaceDetectionUtils;
import com.fenritix.anid.opencv.algo.FaceDetector;
import com.fenritix.anid.web.service.pojo.FaceImagePojo;
import com.fenritix.anid.web.service.pojo.LoggedEventPojo;
import com.fenritix.anid.web.service.pojo.PartnerActivity;
import com.fenritix.anid.web.service.pojo.PartnerRecord;
import com.fenritix.anid.web.service.pojo.UserRole;
import com.google.zxing.BarcodeFormat;

import java.io.File;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sessions.SessionsFixture;


@RunWith(RobolectricTestRunner.class)
public class FaceClockInFragmentTest {

    public static final String FACE = "src/test/data/face/astronaut.png";

    @Before
    public void setUp() {
        SessionsFixture.openDatabase();
        SessionsFixture.login("Clock", UserRole.CLOCKIN_SUPERVISOR, 13L);
        SessionsFixture.partner(14L, "Eddie Employee");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("authToken", "token").putInt("anid_main_remembered_drawer", 2).commit();
        CameraFeed.frontCamera();
    }

    /** The face of the photo as a capture records it (CapturedFace). */
    public static FaceImagePojo capture(String photo) {
        Mat gray = Imgcodecs.imread(photo, Imgcodecs.IMREAD_GRAYSCALE);
        Mat face = new FaceDetector(new Size(40, 40)).detect(gray);
        Mat normalised = new Mat();
        FaceDetectionUtils.detect(face, normalised, new FaceDetectionUtils.FaceDetectionResult());
        FaceImagePojo pojo = new FaceImagePojo(UUID.randomUUID());
        new CapturedFace(face, normalised).fillPojo(pojo, VisionFactory.createMatcher());
        return pojo;
    }

    /** Enrols the face of the photo for the partner, as a reviewed capture is saved. */
    public static UUID enrol(long partnerId, String photo) {
        FaceImagePojo pojo = capture(photo);
        new FaceImage2(pojo).setPartnerId(partnerId);
        return pojo.getUuid();
    }

    /** A photo of the QR code that QrCodeRenderer draws for the text, held up in front of a white wall. */
    static String qrPhoto(String text) throws Exception {
        Bitmap code = QrCodeRenderer.encode(text, BarcodeFormat.QR_CODE, 240, 240);
        int[] pixels = new int[240 * 240];
        code.getPixels(pixels, 0, 240, 0, 0, 240, 240);
        byte[] gray = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++)
            gray[i] = (byte) pixels[i];
        Mat photo = new Mat(480, 640, CvType.CV_8UC1, new Scalar(255));
        photo.submat(120, 360, 200, 440).put(0, 0, gray);
        File file = File.createTempFile("qrcode", ".png");
        Imgcodecs.imwrite(file.getPath(), photo);
        return file.getPath();
    }

    /** Opens the face screen, shows the partner's QR code to the camera, then the face. */
    static AnIDMainActivity scan(String partnerId, String face) throws Exception {
        // The synch service answers nothing here.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(RuntimeEnvironment.getApplication(), ConnectionService.class),
                new Messenger(new Handler(Looper.getMainLooper())).getBinder());
        AnIDMainActivity main = Robolectric.buildActivity(AnIDMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getCurrentFragment() instanceof FaceClockInFragment);

        main.findViewById(R.id.face_scan_qr_code).performClick();
        JavaCameraView camera = (JavaCameraView) main.findViewById(R.id.fd_activity_surface_view);
        CameraFeed.show(camera, qrPhoto(partnerId), 3);
        PartnerRecord partner = AppDatabase.getInstance().getProfileTable().findById(PartnerRecord.class, Long.parseLong(partnerId));
        assertEquals(main.getString(R.string.face_verifying, partner.getName()),
                ((TextView) main.findViewById(R.id.face_verify_text)).getText().toString());
        CameraFeed.show(camera, face, 12);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void qrCodeThenTheEnrolledFaceChecksTheEmployeeIn() throws Exception {
        UUID enrolled = enrol(14, FACE);
        AnIDMainActivity main = scan("14", FACE);

        FaceConfirmDialog dialog = (FaceConfirmDialog) main.getFragmentManager().findFragmentByTag("face_confirm_fragment");
        assertEquals("Eddie Employee", ((TextView) dialog.getView().findViewById(R.id.employee_name)).getText().toString());
        dialog.getView().findViewById(R.id.checkin).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        PartnerActivity recorded = AppDatabase.getInstance().getContactTable().findLatestForPartner(14);
        assertEquals(PartnerActivity.ActivityType.CHECKIN, recorded.getType());
        assertEquals(enrolled, recorded.getFaceId());
    }

    @Test
    public void aPartnerWithoutEnrolledFacesGetsAnApprovalRequest() throws Exception {
        SessionsFixture.partner(15L, "Wendy Worker");
        AnIDMainActivity main = scan("15", FACE);

        NoMatchDialogFragment dialog = (NoMatchDialogFragment) main.getFragmentManager().findFragmentByTag("face_reject_fragment");
        assertTrue(((TextView) dialog.getView().findViewById(R.id.face_ckin_no_matches_message)).getText().toString().startsWith("Wendy Worker checking in at"));
        dialog.getView().findViewById(R.id.btn_request_approval).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<LoggedEventPojo> requests = AppDatabase.getInstance().getPhotoTable().queryRecords(LoggedEventPojo.class, "type=?",
                new String[]{LoggedEventPojo.EventType.APPROVAL_REQUEST.toString()});
        assertEquals(1, requests.size());
        assertEquals(Long.valueOf(15), requests.get(0).getPartnerId());
        assertNotNull(requests.get(0).getTemplate());
        assertEquals(PartnerActivity.ActivityType.CHECKIN, AppDatabase.getInstance().getContactTable().findLatestForPartner(15).getType());
    }
}
