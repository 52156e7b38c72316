/*
 * Runs the Logs screen in a bare activity over three sessions made today, two for partner 7 and
 * one for partner 8. Each session comes from a check-in and a check-out through WorkSessionRunner
 * and WorkSessionSource. A work-hour spec with one everyday rate, 10 normal and 15 first overtime,
 * is stored first. The test then switches the action bar navigation between the session list,
 * employee totals and team totals, filters by search text and picks yesterday from the options
 * menu.
 */
package app.reports;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.fenritix.anid.app.R;
import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.web.model.config.WeekDaysSpec;
import com.fenritix.anid.web.model.config.WorkHourRate;
import com.fenritix.anid.web.model.config.WorkHourSpec;
import com.fenritix.anid.web.service.pojo.LocationProxy;
import com.fenritix.anid.web.service.pojo.PartnerActivity;
import com.fenritix.anid.web.service.pojo.UserRole;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

import app.database.tables.WorkSessionSource;
import sessions.SessionsFixture;
import worksession.WorkSessionRunner;

/** The Logs screen over today's sessions: the session list, the employee totals with pay, the search and the time selector. */
@RunWith(RobolectricTestRunner.class)
public class LogsFragmentTest {
	private AppDatabase db;
	private ActivityController<Activity> controller;
	private Activity host;

	@Before
	public void setUp() {
		db = SessionsFixture.openDatabase();
		WorkHourSpec spec = new WorkHourSpec(UUID.randomUUID());
		WorkHourRate rate = new WorkHourRate(UUID.randomUUID());
		WeekDaysSpec everyDay = new WeekDaysSpec();
		// Seven true flags make the rate apply on every weekday, so the expected pay does not
		// depend on which day the test runs.
		everyDay.putBoolArray(new boolean[]{true, true, true, true, true, true, true});
		rate.setDays(everyDay);
		rate.setNormal(10f);
		rate.setOt1(15f);
		spec.setRates(Collections.singleton(rate));
		// Stored before any session is made, so the spec is in place when the runner calculates
		// the day's hours.
		db.getJsonStoreTable().put("WorkHourSpec", spec);
		SessionsFixture.login("Boss", UserRole.ACCOUNT_ADMIN, 1L);
		SessionsFixture.partner(7L, "Ann");
		SessionsFixture.partner(8L, "Bob");
		// Partner 7 works 8 to 12 and 13 to 18, 4 + 5 = 9 hours recalculated together as one day;
		// partner 8 works 9 to 10.
		clock(7L, 8, 12);
		clock(7L, 13, 18);
		clock(8L, 9, 10);

		controller = Robolectric.buildActivity(Activity.class).setup();
		host = controller.get();
		host.getFragmentManager().beginTransaction().add(android.R.id.content, new LogsFragment()).commitNow();
		shadowOf(Looper.getMainLooper()).idle();
	}


	@After
	public void tearDown() {
		// The event bus outlives the test: the screens leave it as they do when the activity ends.
		controller.pause().stop().destroy();
	}

	/** Checks the partner in and out today through the session runner, as the clock-in screens do. */
	private static void clock(long partnerId, int fromHour, int toHour) {
		// The first pass finds no open session and checks in; the second finds the one just opened
		// and checks out.
		for (int hour : new int[]{fromHour, toHour}) {
			Calendar time = Calendar.getInstance();
			// Today at the whole hour in the default zone, so both times fall on the same local
			// day the runner groups sessions by.
			time.set(Calendar.HOUR_OF_DAY, hour);
			time.set(Calendar.MINUTE, 0);
			time.set(Calendar.SECOND, 0);
			time.set(Calendar.MILLISECOND, 0);
			PartnerActivity activity = new PartnerActivity(partnerId, 1L, null, null, null, time.getTime(), "UTC",
					new LocationProxy(null, null, null, null, null), 1);
			WorkSessionRunner runner = new WorkSessionRunner(activity, new WorkSessionSource());
			runner.start();
			// start() only calculates; finish() stores the activity and every session of that day.
			runner.finish();
		}
	}

	private ListView shownList() {
		// Idles first so a pending navigation, search or menu change has put its fragment in place
		// before the list is read.
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) host.getFragmentManager().findFragmentById(R.id.contained_fragment).getView().findViewById(android.R.id.list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void sessionsAndEmployeeTotalsFollowTheSearchAndTheTimeSelection() {
		// The screen first lists the sessions: three, one per check-in and check-out pair.
		assertEquals(3, shownList().getCount());

		// Navigation item 2 shows one total row per employee.
		host.getActionBar().setSelectedNavigationItem(2);
		ListView totals = shownList();
		assertEquals(2, totals.getCount());
		View ann = totals.getAdapter().getView(0, null, totals);
		assertEquals("Ann", text(ann, R.id.name));
		// 9 hours in one day: 8 normal at 10, then 1 overtime at 15.
		assertEquals("8", text(ann, R.id.hoursNormal));
		assertEquals("1", text(ann, R.id.hoursOt1));
		assertEquals("$80.00", text(ann, R.id.payNormal));
		assertEquals("$15.00", text(ann, R.id.payOt1));
		assertEquals("", text(ann, R.id.payOt2));
		// The first extra column counts days in the employee view, one here, and is headed
		// Headcount in the team view at item 3.
		assertEquals("1", text(ann, R.id.hoursExtra1));
		assertEquals("Days", text(ann, R.id.hoursExtra1Hdr));

		host.getActionBar().setSelectedNavigationItem(3);
		ListView teams = shownList();
		assertEquals("Headcount", text(teams.getAdapter().getView(0, null, teams), R.id.hoursExtra1Hdr));
		host.getActionBar().setSelectedNavigationItem(2);

		((SearchFragment) host.getFragmentManager().findFragmentByTag("SearchCriteria_Frag")).onQueryTextChange("bo");
		totals = shownList();
		assertEquals(1, totals.getCount());
		assertEquals("Bob", ((Cursor) totals.getAdapter().getItem(0)).getString(1));

		Menu menu = shadowOf(host).getOptionsMenu();
		// Yesterday has no sessions, and the title becomes Logs followed by yesterday as
		// day/month.
		host.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.yesterday));
		assertEquals(0, shownList().getCount());
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		assertEquals("Logs " + new SimpleDateFormat("d/M", Locale.US).format(yesterday.getTime()), host.getActionBar().getTitle());
	}
}
