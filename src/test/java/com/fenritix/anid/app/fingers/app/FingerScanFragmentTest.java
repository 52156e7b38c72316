package com.fenritix.anid.app.fingers.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.widget.ListView;

import app.fingerprint2.FingerMatcher.MatchCandidate;

import com.fenritix.anid.app.AnIDMainActivity;
import com.fenritix.anid.app.R;
import com.fenritix.anid.app.common.EncodedImage;
import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.app.database.DBViewActivity;
import com.fenritix.anid.app.fingers.app.scan.CaptureCompletedEvent;
import com.fenritix.anid.app.fingers.app.scan.FingerprintMatchThread;
import com.fenritix.anid.app.fingers.app.scan.MatchCompletedEvent;
import com.fenritix.anid.app.fingers.app.scan.ScanResult;
import com.fenritix.anid.app.fingers.service.ConnectionService;
import com.fenritix.anid.util.EventBusFacade;
import com.fenritix.anid.web.model.config.WorkHourSpec;
import com.fenritix.anid.web.service.pojo.FingerPrintPojo;
import com.fenritix.anid.web.service.pojo.LoggedEventPojo;
import com.fenritix.anid.web.service.pojo.PartnerActivity;
import com.fenritix.anid.web.service.pojo.PartnerRecord;
import com.fenritix.anid.web.service.pojo.UserPojo;
import com.fenritix.anid.web.service.pojo.UserRole;
import com.squareup.otto.Subscribe;

import db.FingerPosition;
import db.TemplateEncoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import route.PathFinderTest;

/**
 * Clock-in by fingerprint from the app's scan screen, the capture coming from the image file
 * reader. Matching itself stops at FingerMatchEngine (its matcher settings are a hidden string), so
 * the test hands the screen the match result that the match thread reports.
 */
@RunWith(RobolectricTestRunner.class)
public class FingerScanFragmentTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ScanResult captured;
	private File reader;

	@Subscribe
	public void onCapture(CaptureCompletedEvent event) {
		captured = event.getScanResult();
	}

	@Before
	public void setUp() throws Exception {
		reader = new File(app.getExternalFilesDir(null), "Scanner");
		reader.mkdirs();
		// A new app process has no scanners yet; earlier tests ran in this one.
		FingerScannerManager.releaseInstance();
		openWithEnrolledEmployee();
		EventBusFacade.subscribe(this);
	}

	/**
	 * The local data of a signed-in clock-in supervisor (partner 13) and an employee (partner 14)
	 * with one enrolled finger.
	 */
	public static void openWithEnrolledEmployee() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		AppDatabase db = AppDatabase.getInstance();

		for (long id = 13; id <= 14; id++) {
			PartnerRecord partner = new PartnerRecord();
			partner.setId(id);
			partner.setName(id == 13 ? "Cleo Clock" : "Eddie Employee");
			db.getPartnerTable().save(partner);
		}
		UserPojo user = new UserPojo();
		user.setId(3L);
		user.setUserName("clock");
		user.setPartnerId(13L);
		user.setRole(UserRole.CLOCKIN_SUPERVISOR);
		db.getUserTable().save(user);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("authToken", "token")
				.putString("authUser", "clock").putLong("authUserPartId", 13).commit();
		FingerPrintPojo finger = new FingerPrintPojo();
		finger.setUuid(UUID.randomUUID());
		finger.setPartnerId(14);
		finger.setFingerPos(FingerPosition.RIGHT_INDEX.getCode());
		finger.setSafisIsoTemplate(new TemplateEncoder().encode(PathFinderTest.print(1)));
		db.getFingerTable().insert(finger);
		db.getJsonStoreTable().put("WorkHourSpec", new WorkHourSpec(UUID.randomUUID()));
	}

	@After
	public void tearDown() {
		EventBusFacade.unsubscribe(this);
		FingerScannerManager.releaseInstance();
		FingerprintMatchThread.release();
	}

	/** Puts a finger on the reader and waits until the screen has received its capture. */
	private ScanResult scan(String name) throws Exception {
		byte[] pixels = new byte[64 * 80];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = (byte) (i % 64 / 4 % 2 == 0 ? 40 : 220);
		}
		return scan(name, EncodedImage.encodePng(pixels, 64, 80, 500, 500));
	}

	/** Puts the file in the reader's folder, waits until the reader has taken it and the screen has received its capture. */
	private ScanResult scan(String name, byte[] file) throws Exception {
		FileOutputStream out = new FileOutputStream(new File(reader, name));
		out.write(file);
		out.close();
		captured = null;
		for (int i = 0; i < 300 && new File(reader, name).exists(); i++) {
			Thread.sleep(50);
		}
		assertFalse(new File(reader, name).exists());
		for (int i = 0; i < 300 && captured == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return captured;
	}

	/** What the match thread reports for the scan; its thread has ended at the hidden string. */
	private void matched(ScanResult scan, FingerPrintPojo finger) {
		FingerprintMatchThread.release();
		scan.setCandidates(new java.util.ArrayList<>(Collections.singletonList(new MatchCandidate(finger, 40f))));
		EventBusFacade.publish(new MatchCompletedEvent(scan));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void enrolledFingerOnTheReaderClocksTheEmployeeInThenOut() throws Exception {
		// The synch service answers nothing here.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ConnectionService.class),
				new Messenger(new Handler(Looper.getMainLooper())).getBinder());
		AnIDMainActivity activity = Robolectric.buildActivity(AnIDMainActivity.class).setup().get();
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		for (int i = 0; i < drawer.getCount(); i++) {
			if (((app.drawer.DrawerItem) drawer.getItemAtPosition(i)).getName() == R.string.finger) {
				drawer.performItemClick(null, i, i);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.clockIn).performClick();

		ScanResult first = scan("a.png");
		assertEquals(64, first.getImage().getWidth());
		assertEquals(FingerScanFragment.Operation.CLOCKIN, first.getMatchSettings());
		assertFalse(new File(reader, "a.png").exists());
		FingerPrintPojo finger = AppDatabase.getInstance().getFingerTable().listByPartner(14, false).get(0);
		matched(first, finger);
		matched(scan("b.png"), finger);

		List<PartnerActivity> recorded = AppDatabase.getInstance().getPartnerActivityTable()
				.queryRecords(PartnerActivity.class, "partnerId = ?", new String[] {"14"});
		assertEquals(2, recorded.size());
		assertEquals(PartnerActivity.ActivityType.CHECKIN, recorded.get(0).getType());
		assertEquals(PartnerActivity.ActivityType.CHECKOUT, recorded.get(1).getType());
		assertEquals(2, ((ListView) activity.findViewById(R.id.finger_results_list)).getAdapter().getCount());

		// the team head count's cell opens the DB viewer in that team mode
		ListView teams = (ListView) activity.findViewById(R.id.finger_team_stats_list);
		activity.headcountAllClicked(teams.getAdapter().getView(0, null, teams).findViewById(R.id.headcount_all));
		Intent dbView = shadowOf(activity).getNextStartedActivity();
		assertEquals(DBViewActivity.ViewMode.TEAM_ALL, dbView.getSerializableExtra("SELECT_FROM_DB"));
		// the viewer lists the day's activities of the members, the check-in and check-out among them
		assertTrue(Robolectric.buildActivity(DBViewActivity.class, dbView).setup().get().getListAdapter().getCount() >= recorded.size());

		// a file that is no readable PNG is taken once: it is gone, with one scanner error
		assertTrue(scan("c.png", "no picture".getBytes()).getErrorMessage() != null);
		assertEquals(1, AppDatabase.getInstance().getLoggedEventTable().queryRecords(LoggedEventPojo.class, "type=?",
				new String[] {LoggedEventPojo.EventType.SCANNER_ERROR.toString()}).size());
	}
}
