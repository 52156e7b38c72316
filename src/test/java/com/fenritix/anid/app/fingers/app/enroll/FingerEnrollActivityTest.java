/*
 * Walks the finger enrollment wizard for partner 13, using local data in which partner 14 already
 * has a right index finger enrolled. Each scan selects a finger and confirms it. It then publishes
 * a capture event and a match result in that order, and idles the main looper so the wizard can
 * swap its main fragment. With no candidates the wizard moves on to FingerTestFragment. After a
 * restart, a candidate belonging to partner 14 leads to AlreadyEnrolledFragment instead. The match
 * thread and the server are released after the test.
 */
package com.fenritix.anid.app.fingers.app.enroll;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;

import app.fingerprint2.FingerMatcher.MatchCandidate;
import app.fingerprint2.FingerTemplate;

import com.fenritix.anid.app.R;
import com.fenritix.anid.app.common.EncodedImage;
import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.app.fingers.app.FingerScanFragmentTest;
import com.fenritix.anid.app.fingers.app.scan.CaptureCompletedEvent;
import com.fenritix.anid.app.fingers.app.scan.FingerprintMatchThread;
import com.fenritix.anid.app.fingers.app.scan.MatchCompletedEvent;
import com.fenritix.anid.app.fingers.app.scan.ScanResult;
import com.fenritix.anid.util.EventBusFacade;
import com.fenritix.anid.web.service.pojo.FingerPrintPojo;

import db.FingerPosition;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

import server.StandInFixture;

/**
 * Enrolling a finger as far as the hidden matcher settings allow: pick a finger, scan, and the match result decides
 * between the test scan and "already enrolled". The test hands the wizard the match thread's result, since the
 * thread itself ends at the hidden string (as does the test scan's scoring).
 */
@RunWith(RobolectricTestRunner.class)
public class FingerEnrollActivityTest {

    @After
    public void tearDown() {
        FingerprintMatchThread.release();
        StandInFixture.stop();
    }

    @Test
    public void aScannedFingerGoesOnToItsTestScanUnlessSomeoneElseHasItEnrolled() throws Exception {
        StandInFixture.start();
        FingerScanFragmentTest.openWithEnrolledEmployee();
        // The finger is read back from the table, so the candidate in the second scan refers to
        // the stored row.
        FingerPrintPojo enrolled = AppDatabase.getInstance().getFingerTable().listByPartner(14, false).get(0);
        // The wizard is opened for partner 13, not 14, so a match on partner 14's finger belongs
        // to someone else.
        FingerEnrollActivity activity = Robolectric.buildActivity(FingerEnrollActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FingerEnrollActivity.class).putExtra("partner_id", 13L)).setup().get();

        assertTrue(scanFinger(activity, Collections.<MatchCandidate>emptyList()) instanceof FingerTestFragment);

        activity.findViewById(R.id.finger_enroll_restart_button).performClick();
        FingerprintMatchThread.release(); // the thread ended at the hidden string
        Fragment shown = scanFinger(activity, Collections.singletonList(new MatchCandidate(enrolled, 40f)));
        assertTrue(shown instanceof AlreadyEnrolledFragment);
    }

    /**
     * Returns whichever fragment sits in main_fragment once both events have been handled. Between
     * the two calls in the test, only the candidate list differs.
     */
    private static Fragment scanFinger(FingerEnrollActivity activity, java.util.List<MatchCandidate> candidates) {
        activity.onFingerSelected(FingerPosition.RIGHT_INDEX);
        activity.findViewById(R.id.finger_enroll_ok_button).performClick();
        ScanResult scan = new ScanResult();
        // 16 bytes fill a 4 by 4 image at one byte per pixel.
        scan.setImage(new EncodedImage(new byte[16], 4, 4, 500, 500));
        EventBusFacade.publish(new CaptureCompletedEvent(scan));
        // The template is set after the capture event and before the match event. This way the
        // match result carries the enrolled finger's own template, as a real match of that finger
        // would.
        scan.setTemplate(new FingerTemplate(AppDatabase.getInstance().getFingerTable().listByPartner(14, false).get(0)
                .getSafisIsoTemplate(), FingerTemplate.TemplateFormat.SOURCEAFIS_ISO));
        scan.setCandidates(new ArrayList<>(candidates));
        EventBusFacade.publish(new MatchCompletedEvent(scan));
        // Without this idle, the fragment change posted to the main looper would not have happened
        // yet when the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getFragmentManager().findFragmentById(R.id.main_fragment);
    }
}
