/*
 * Drives FixActivity on Robolectric with a work session stored with a begin time and never closed.
 * The first test reaches it through LogsFragment's second navigation tab and takes the intent the
 * list click starts; the second builds FixActivity straight from createIntent. Both close the
 * session through the time dialog and read the row back from AppDatabase to check its end, begin,
 * isFixed flag and hours. forgottenSession sets db, and each test must set controller, because
 * tearDown uses it.
 */
package com.fenritix.anid.app.logs.fix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TimePicker;

import com.fenritix.anid.app.R;
import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.web.service.pojo.UserRole;
import com.fenritix.anid.web.service.pojo.session.WorkSessionPojo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.UUID;

import app.reports.LogsFragment;
import sessions.SessionsFixture;

/** A session left open yesterday is picked on the Fix tab and closed at an entered time. */
@RunWith(RobolectricTestRunner.class)
public class FixActivityTest {
	/**
	 * Set by forgottenSession; each test reads the edited session back from this same database.
	 */
	private AppDatabase db;
	/**
	 * Holds whichever activity the test built so that tearDown can take it through pause, stop and
	 * destroy; a test has to assign it before tearDown runs.
	 */
	private ActivityController<? extends Activity> controller;

	@After
	public void tearDown() {
		// The event bus outlives the test: the screens leave it as they do when the activity ends.
		controller.pause().stop().destroy();
	}


	/**
	 * Returns yesterday at the given hour and minute with seconds and milliseconds zeroed, so it
	 * equals a Date built from the same fields; yesterdayAt(9, 0) is yesterday at 09:00:00.000.
	 */
	private static Calendar yesterdayAt(int hour, int minute) {
		Calendar at = Calendar.getInstance();
		// Calendar.add rolls the month and year as needed, so this stays correct on the first day
		// of a month.
		at.add(Calendar.DATE, -1);
		at.set(Calendar.HOUR_OF_DAY, hour);
		at.set(Calendar.MINUTE, minute);
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		return at;
	}

	/** Signs in Boss and stores Ann's session begun at begin and never closed. */
	private WorkSessionPojo forgottenSession(Calendar begin) throws Exception {
		db = SessionsFixture.openDatabase();
		SessionsFixture.login("Boss", UserRole.ACCOUNT_ADMIN, 1L);
		SessionsFixture.partner(7L, "Ann");
		WorkSessionPojo forgotten = new WorkSessionPojo(UUID.randomUUID());
		forgotten.setPartnerId(7L);
		forgotten.setBeginAt(begin.getTime());
		db.getWorkSessionTable().insertOrReplace(forgotten);
		return forgotten;
	}

	@Test
	public void forgottenSessionIsClosedAtTheEnteredTime() throws Exception {
		Calendar yesterday = yesterdayAt(9, 0);
		WorkSessionPojo forgotten = forgottenSession(yesterday);

		// A plain Activity hosts LogsFragment; keeping its controller lets tearDown end it.
		controller = Robolectric.buildActivity(Activity.class).setup();
		Activity host = controller.get();
		host.getFragmentManager().beginTransaction().add(android.R.id.content, new LogsFragment()).commitNow();
		// Switches to the second tab, and idling the main looper lets the tab change and the list
		// load finish before the list is read.
		host.getActionBar().setSelectedNavigationItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		// The tab's fragment sits in R.id.contained_fragment, and its list must hold exactly the
		// one session stored above.
		ListView needsFix = (ListView) host.getFragmentManager().findFragmentById(R.id.contained_fragment).getView().findViewById(android.R.id.list);
		assertEquals(1, needsFix.getCount());
		needsFix.performItemClick(null, 0, needsFix.getItemIdAtPosition(0));
		// Robolectric does not start the next activity itself, so the intent the click asked for
		// is taken from the shadow and used to build FixActivity directly.
		Intent fixIntent = shadowOf(host).getNextStartedActivity();

		FixActivity fix = Robolectric.buildActivity(FixActivity.class, fixIntent).setup().get();
		ListView rows = (ListView) fix.findViewById(R.id.listView1);
		// Inflates row 0 without a convert view, so its button can be clicked without laying out
		// the ListView.
		View row = rows.getAdapter().getView(0, null, rows);
		Button close = (Button) row.findViewById(R.id.fix_merge_button);
		assertEquals("Close (enter time)", close.getText().toString());
		close.performClick();
		// Idling lets the dialog opened by the click appear before getLatestAlertDialog reads it.
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		TimePicker picker = (TimePicker) dialog.findViewById(R.id.timePicker1);
		// From a 09:00 begin, 17:30 on the same day gives 8.5 hours, the total checked below.
		picker.setCurrentHour(17);
		picker.setCurrentMinute(30);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		WorkSessionPojo fixed = db.getWorkSessionTable().findByUuid(WorkSessionPojo.class, forgotten.getUuid());
		assertTrue(fixed.isFixed());
		// The expected end is made by moving the same Calendar, so the date, seconds and
		// milliseconds match the begin.
		yesterday.set(Calendar.HOUR_OF_DAY, 17);
		yesterday.set(Calendar.MINUTE, 30);
		assertEquals(yesterday.getTime(), fixed.getEndAt());
		assertEquals(8.5, fixed.getHours().getTotal().doubleValue(), 0.001);
		// Confirming the dialog also finishes FixActivity.
		assertTrue(fix.isFinishing());
	}

	/** Minus eight hours from a begin just after midnight gives 16:30 the day before, and the two ends are swapped. */
	@Test
	public void minusEightHoursFromJustAfterMidnightClosesOnThePreviousDay() throws Exception {
		Calendar begin = yesterdayAt(0, 30);
		WorkSessionPojo forgotten = forgottenSession(begin);

		// The list is skipped here: FixActivity is built from createIntent with the session's
		// UUID, and tearDown ends this controller.
		controller = Robolectric.buildActivity(FixActivity.class,
				FixActivity.createIntent(RuntimeEnvironment.getApplication(), forgotten.getUuid())).setup();
		ListView rows = (ListView) controller.get().findViewById(R.id.listView1);
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.fix_merge_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The minus-hours button is pressed once and the dialog confirmed without setting a time.
		dialog.findViewById(R.id.fix_minus_hrs_btn).performClick();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		WorkSessionPojo fixed = db.getWorkSessionTable().findByUuid(WorkSessionPojo.class, forgotten.getUuid());
		// The old begin, 00:30, has become the end; moving the same Calendar back 8 hours rolls it
		// into the previous day at 16:30, the expected new begin.
		assertEquals(begin.getTime(), fixed.getEndAt());
		begin.add(Calendar.HOUR_OF_DAY, -8);
		assertEquals(begin.getTime(), fixed.getBeginAt());
	}
}
