/*
 * Exercises face clock-in through the main activity in Robolectric. setUp prepares a clock-in
 * supervisor session, partner 14 in the local database, a front camera and a server sign-in. scan
 * then opens the face screen and shows the camera the partner's QR badge, rendered from the
 * server's PDF, followed by a face photo. One test enrols the face first and expects a check-in
 * tied to that face. The other uses a partner with no faces and expects a no-match dialog whose
 * approval request is logged.
 */
package com.fenritix.anid.app.face.clockin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.widget.TextView;

import app.face.FaceImage2;
import app.server.ServerClient;
import app.vision.algo.VisionFactory;

import com.fenritix.anid.app.AnIDMainActivity;
import com.fenritix.anid.app.R;
import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.app.face.camera.CameraFeed;
import com.fenritix.anid.app.face.camera.JavaCameraView;
import com.fenritix.anid.app.face.capture.CapturedFace;
import com.fenritix.anid.app.fingers.service.Comms;
import com.fenritix.anid.app.fingers.service.ConnectionService;
import com.fenritix.anid.opencv.algo.FaceDetectionUtils;
import com.fenritix.anid.opencv.algo.FaceDetector;
import com.fenritix.anid.web.service.pojo.FaceImagePojo;
import com.fenritix.anid.web.service.pojo.LoggedEventPojo;
import com.fenritix.anid.web.service.pojo.PartnerActivity;
import com.fenritix.anid.web.service.pojo.PartnerRecord;
import com.fenritix.anid.web.service.pojo.QRCodeTagData;
import com.fenritix.anid.web.service.pojo.UserRole;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInFixture;
import sessions.SessionsFixture;


@RunWith(RobolectricTestRunner.class)
public class FaceClockInFragmentTest {

    /**
     * Shared with the capture and registration tests, which pass it to CameraFeed and capture.
     */
    public static final String FACE = "src/test/data/face/astronaut.png";

    @Before
    public void setUp() throws Exception {
        StandInFixture.start();
        SessionsFixture.openDatabase();
        // The local session: user Clock with the clock-in supervisor role.
        SessionsFixture.login("Clock", UserRole.CLOCKIN_SUPERVISOR, 13L);
        SessionsFixture.partner(14L, "Eddie Employee");
        // An auth token and a remembered drawer entry go into default preferences before any
        // activity reads them. scan then expects the main activity to open on FaceClockInFragment.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("authToken", "token").putInt("anid_main_remembered_drawer", 2).commit();
        CameraFeed.frontCamera();
        // The server sign-in that badgePhoto's createQrCodePdf call relies on.
        StandInFixture.signIn("clock", "clock-pw");
    }

    @After
    public void tearDown() {
        StandInFixture.stop();
    }

    /** The face of the photo as a capture records it (CapturedFace). */
    public static FaceImagePojo capture(String photo) {
        Mat gray = Imgcodecs.imread(photo, Imgcodecs.IMREAD_GRAYSCALE);
        // FaceDetector crops the face from the gray photo, and FaceDetectionUtils fills normalised
        // from that crop. CapturedFace then fills the pojo from both, using the matcher
        // VisionFactory creates.
        Mat face = new FaceDetector(new Size(40, 40)).detect(gray);
        Mat normalised = new Mat();
        FaceDetectionUtils.detect(face, normalised, new FaceDetectionUtils.FaceDetectionResult());
        // A fresh random uuid per call, so each capture is a distinct face record.
        FaceImagePojo pojo = new FaceImagePojo(UUID.randomUUID());
        new CapturedFace(face, normalised).fillPojo(pojo, VisionFactory.createMatcher());
        return pojo;
    }

    /** Enrols the face of the photo for the partner, as a reviewed capture is saved. */
    public static UUID enrol(long partnerId, String photo) {
        FaceImagePojo pojo = capture(photo);
        // The wrapper is built only to call setPartnerId. The returned uuid is what the check-in
        // test expects as the matched face.
        new FaceImage2(pojo).setPartnerId(partnerId);
        return pojo.getUuid();
    }

    /**
     * A photo of the QR-code PDF that the app prints for the partner (EmployeesFragment's tag, the server's PDF): its
     * first page held up to the camera with the partner's badge in the middle.
     */
    static String badgePhoto(Activity activity, PartnerRecord partner) throws Exception {
        // Comms supplies the username, device id and auth token that createQrCodePdf takes.
        Comms comms = new Comms(activity);
        byte[] pdf = ServerClient.getInstance().createQrCodePdf(comms.getUsername(), comms.getAndroidId(), comms.getAuthToken(),
                Collections.singletonList(new QRCodeTagData(partner.getId(), partner.getExternalId(), partner.getName())));
        try (PDDocument doc = PDDocument.load(pdf)) {
            // A 640 by 480 gray camera picture. The first page, rendered at scale 1.6, is drawn at
            // offset 136, 56 inside it.
            BufferedImage photo = new BufferedImage(640, 480, BufferedImage.TYPE_BYTE_GRAY);
            photo.createGraphics().drawImage(new PDFRenderer(doc).renderImage(0, 1.6f, ImageType.GRAY), 136, 56, null);
            // Written to a temp file because CameraFeed.show takes a photo path.
            File file = File.createTempFile("badge", ".png");
            ImageIO.write(photo, "png", file);
            return file.getPath();
        }
    }

    /** Opens the face screen, shows the partner's QR badge to the camera, then the face. */
    static AnIDMainActivity scan(String partnerId, String face) throws Exception {
        // The synch service answers nothing here.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(RuntimeEnvironment.getApplication(), ConnectionService.class),
                new Messenger(new Handler(Looper.getMainLooper())).getBinder());
        // setup takes the activity through resume. Idling the main looper then lets posted
        // fragment work finish before the current fragment is checked.
        AnIDMainActivity main = Robolectric.buildActivity(AnIDMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getCurrentFragment() instanceof FaceClockInFragment);

        // Switches the face screen to QR scanning. Three badge frames must identify the partner,
        // which the verify text confirms by naming them.
        main.findViewById(R.id.face_scan_qr_code).performClick();
        JavaCameraView camera = (JavaCameraView) main.findViewById(R.id.fd_activity_surface_view);
        // Read from the local database, so the badge carries the partner's stored id, external id
        // and name.
        PartnerRecord partner = AppDatabase.getInstance().getPartnerTable().findById(PartnerRecord.class, Long.parseLong(partnerId));
        CameraFeed.show(camera, badgePhoto(main, partner), 3);
        assertEquals(main.getString(R.string.face_verifying, partner.getName()),
                ((TextView) main.findViewById(R.id.face_verify_text)).getText().toString());
        // Then twelve face frames are fed and the looper is idled, so the match result can open
        // its dialog.
        CameraFeed.show(camera, face, 12);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void qrCodeThenTheEnrolledFaceChecksTheEmployeeIn() throws Exception {
        // Enrolling partner 14 first gives the matcher a face to compare against.
        UUID enrolled = enrol(14, FACE);
        AnIDMainActivity main = scan("14", FACE);

        FaceConfirmDialog dialog = (FaceConfirmDialog) main.getFragmentManager().findFragmentByTag("face_confirm_fragment");
        assertEquals("Eddie Employee", ((TextView) dialog.getView().findViewById(R.id.employee_name)).getText().toString());
        // Checking in from the confirm dialog must record a CHECKIN for partner 14 that carries
        // the enrolled face's uuid.
        dialog.getView().findViewById(R.id.checkin).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        PartnerActivity recorded = AppDatabase.getInstance().getPartnerActivityTable().findLatestForPartner(14);
        assertEquals(PartnerActivity.ActivityType.CHECKIN, recorded.getType());
        assertEquals(enrolled, recorded.getFaceId());
    }

    @Test
    public void aPartnerWithoutEnrolledFacesGetsAnApprovalRequest() throws Exception {
        // Partner 15 is added locally with no enrolled face, and the test expects the rejection
        // dialog instead of a confirmation.
        SessionsFixture.partner(15L, "Wendy Worker");
        AnIDMainActivity main = scan("15", FACE);

        NoMatchDialogFragment dialog = (NoMatchDialogFragment) main.getFragmentManager().findFragmentByTag("face_reject_fragment");
        assertTrue(((TextView) dialog.getView().findViewById(R.id.face_ckin_no_matches_message)).getText().toString().startsWith("Wendy Worker checking in at"));
        // Requesting approval must log exactly one APPROVAL_REQUEST event for partner 15 with a
        // template, and must still record the check-in.
        dialog.getView().findViewById(R.id.btn_request_approval).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<LoggedEventPojo> requests = AppDatabase.getInstance().getLoggedEventTable().queryRecords(LoggedEventPojo.class, "type=?",
                new String[]{LoggedEventPojo.EventType.APPROVAL_REQUEST.toString()});
        assertEquals(1, requests.size());
        assertEquals(Long.valueOf(15), requests.get(0).getPartnerId());
        assertNotNull(requests.get(0).getTemplate());
        assertEquals(PartnerActivity.ActivityType.CHECKIN, AppDatabase.getInstance().getPartnerActivityTable().findLatestForPartner(15).getType());
    }
}
