/*
 * Checks fingerprint verification for partner 14, whose single enrolled finger comes from
 * FingerScanFragmentTest.openWithEnrolledEmployee. A published capture event shows how the screen
 * prepares the scan for matching. A match result is then published as the match thread would
 * publish it. The activity must finish with RESULT_OK and the partner id. The scanner manager and
 * match thread are released afterwards, so later tests start without them.
 */
package com.fenritix.anid.app.fingers.app.verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import app.fingerprint2.FingerMatcher.MatchCandidate;
import app.fingerprint2.FingerTemplate;

import com.fenritix.anid.app.common.EncodedImage;
import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.app.fingers.app.FingerScanFragment;
import com.fenritix.anid.app.fingers.app.FingerScanFragmentTest;
import com.fenritix.anid.app.fingers.app.FingerScannerManager;
import com.fenritix.anid.app.fingers.app.scan.CaptureCompletedEvent;
import com.fenritix.anid.app.fingers.app.scan.FingerprintMatchThread;
import com.fenritix.anid.app.fingers.app.scan.MatchCompletedEvent;
import com.fenritix.anid.app.fingers.app.scan.ScanResult;
import com.fenritix.anid.util.EventBusFacade;
import com.fenritix.anid.web.service.pojo.FingerPrintPojo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FingerVerifyActivityTest {

	@After
	public void tearDown() {
		FingerScannerManager.releaseInstance();
		FingerprintMatchThread.release();
	}

	@Test
	public void aCaptureIsMatchedOnlyAgainstThePartnersPrintsAndAMatchReturnsThePartner() throws Exception {
		FingerScanFragmentTest.openWithEnrolledEmployee();
		FingerPrintPojo finger = AppDatabase.getInstance().getFingerTable().listByPartner(14, false).get(0);
		Activity activity = Robolectric.buildActivity(FingerVerifyActivity.class,
				FingerVerifyActivity.createIntent(RuntimeEnvironment.getApplication(), 14)).setup().get();

		ScanResult scan = new ScanResult();
		// A 4 by 4 image of zeroes is enough, because the test only checks what the capture
		// handler sets on the scan.
		scan.setImage(new EncodedImage(new byte[16], 4, 4, 500, 500));
		EventBusFacade.publish(new CaptureCompletedEvent(scan));
		shadowOf(Looper.getMainLooper()).idle();
		// The sample ids are reduced to the uuid of partner 14's one finger, which limits matching
		// to that partner's prints.
		assertEquals(Collections.singletonList(finger.getUuid()), scan.getSampleIds());
		assertEquals(FingerScanFragment.Operation.VERIFY, scan.getMatchSettings());
		assertTrue(scan.isMatched());

		// What the match thread reports; the thread itself ends at the hidden matcher settings.
		scan.setTemplate(new FingerTemplate(finger.getSafisIsoTemplate(), FingerTemplate.TemplateFormat.SOURCEAFIS_ISO));
		scan.setCandidates(new ArrayList<>(Collections.singletonList(new MatchCandidate(finger, 20f))));
		// The candidate is partner 14's own finger, so completing the match is what lets the
		// screen finish.
		EventBusFacade.publish(new MatchCompletedEvent(scan));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The partner id comes back under partner_id; the default 0 would show up if the extra
		// were missing.
		assertEquals(14, shadowOf(activity).getResultIntent().getLongExtra("partner_id", 0));
	}
}
