package app.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fenritix.anid.app.AnIDMainActivity;
import com.fenritix.anid.app.AppHost;
import com.fenritix.anid.app.R;
import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.app.fingers.service.ConnectionService;
import com.fenritix.anid.app.teams.ProjectSelectActivity;
import com.fenritix.anid.web.service.pojo.PartnerRecord;
import com.fenritix.anid.web.service.pojo.session.WorkSessionPojo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import app.drawer.DrawerItem;
import server.StandInFixture;
import sessions.SessionsFixture;

/** The drawer's Manual screen: a worker is checked in and out with the verification the worker needs. */
@RunWith(RobolectricTestRunner.class)
public class ManualCheckInFragmentTest {
	private AppDatabase db;
	private AppHost host;
	private AnIDMainActivity main;

	@Before
	public void setUp() throws Exception {
		db = SessionsFixture.openDatabase();
		host = new AppHost(0);
		StandInFixture.signIn("admin", "admin-pw");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	@After
	public void tearDown() throws Exception {
		// Every test launches the app through this host, so stopping it here ends that launch
		// before the next test.
		host.stop();
	}

	/**
	 * allowNoVerify lets a press check in at once, pin makes a press ask for that PIN, and
	 * askProject sends the worker to project selection first. The update writes these onto the
	 * fixture's stored partner record.
	 */
	private PartnerRecord worker(long id, String name, boolean allowNoVerify, String pin, boolean askProject) {
		PartnerRecord partner = SessionsFixture.partner(id, name);
		partner.setAllowNoVerify(allowNoVerify);
		partner.setPin(pin);
		partner.setAskProject(askProject);
		db.getPartnerTable().update(partner);
		return partner;
	}

	/**
	 * Looks up a drawer entry by its name resource so its counter can be read; it uses main, so
	 * the app must already be launched.
	 */
	private DrawerItem drawerItem(int name) {
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		for (int i = 0; i < drawer.getCount(); i++) {
			DrawerItem item = (DrawerItem) drawer.getItemAtPosition(i);
			if (item.getName() == name) {
				return item;
			}
		}
		// A missing entry fails the test with the name resource id in the message.
		throw new AssertionError("no drawer item " + name);
	}

	private void openManual() {
		main = host.launch(new Intent(Intent.ACTION_MAIN));
		showManual();
	}

	/** Opens Manual from the drawer of the running app. */
	private void showManual() {
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		for (int i = 0; i < drawer.getCount(); i++) {
			if (((DrawerItem) drawer.getItemAtPosition(i)).getName() == R.string.manual) {
				drawer.performItemClick(null, i, i);
			}
		}
		// Idling lets the fragment change started by the drawer click finish before the screen is
		// used.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses the visible check button of the worker's row. */
	private WorkerItem press(long partnerId) {
		// The adapter builds a fresh row view for the worker's item. The button clicked follows
		// isCheckedIn, so two presses check in and then out. The returned item is the adapter's
		// own object, so later isCheckedIn() calls see its updated state.
		ManualCheckInFragment fragment = (ManualCheckInFragment) main.getCurrentFragment();
		ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
		ManualListAdapter adapter = (ManualListAdapter) list.getAdapter();
		WorkerItem item = (WorkerItem) adapter.findByPartnerId(partnerId);
		View row = adapter.getView(adapter.getPosition(item), null, list);
		row.findViewById(item.isCheckedIn() ? R.id.manualCheckOutBtn : R.id.manualCheckInBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return item;
	}

	/**
	 * With no verification needed, the first press opens a session and the Manual counter reads 1.
	 * The second press closes it, leaving a latest session with a total hour count, and the Logs
	 * counter reads 2.
	 */
	@Test
	public void workerAllowedWithoutVerificationIsCheckedInAndOut() {
		worker(7L, "Ann", true, null, false);
		openManual();

		WorkerItem ann = press(7L);
		assertTrue(ann.isCheckedIn());
		assertNotNull(db.getWorkSessionTable().findOpenSession(7L));
		assertEquals(Integer.valueOf(1), drawerItem(R.string.manual).getCounter());

		press(7L);
		assertFalse(ann.isCheckedIn());
		assertNull(db.getWorkSessionTable().findOpenSession(7L));
		assertNotNull(db.getWorkSessionTable().findLatestSince(7L, new java.util.Date(0)).getHours().getTotal());
		assertEquals(Integer.valueOf(2), drawerItem(R.string.logs).getCounter());
	}

	@Test
	public void backInsideATeamGoesUpInsteadOfLeaving() throws Exception {
		worker(9L, "Cid", true, null, false);
		main = host.launch(new Intent(Intent.ACTION_MAIN));
		// Manual is opened once the app has synched: the teams come with the service's first pass.
		ConnectionService service = host.service.get();
		// sleepCountDown is read by reflection and polled until it is positive, taken as the sign
		// that the service's first pass is done.
		StandInFixture.waitFor(() -> ReflectionHelpers.<Integer>getField(service, "sleepCountDown") > 0);
		showManual();
		ManualCheckInFragment fragment = (ManualCheckInFragment) main.getCurrentFragment();
		ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
		// Scans for the first TeamItem row; the loop has no bound of its own, so the test depends
		// on the synched list holding a team.
		int team = 0;
		while (!(list.getAdapter().getItem(team) instanceof TeamItem)) {
			team++;
		}
		list.performItemClick(null, team, team);

		// The first back, inside the team, must leave the activity running; the second, at the
		// root, finishes it.
		main.onBackPressed();
		assertFalse("back inside a team is swallowed", main.isFinishing());
		main.onBackPressed();
		assertTrue("back at the root leaves", main.isFinishing());
	}

	/**
	 * Types the PIN into the latest dialog's PIN field, confirms with the positive button and
	 * idles so the check runs.
	 */
	private void enterPin(String pin) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.pinCheckPin)).setText(pin);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void wrongPinIsRefusedAndTheRightOneChecksIn() throws Exception {
		// Worker 8 may not skip verification and has PIN 1234, so the wrong PIN below leaves no
		// open session.
		worker(8L, "Bob", false, "1234", false);
		openManual();

		press(8L);
		enterPin("9999");
		assertNull(db.getWorkSessionTable().findOpenSession(8L));

		// The service is idle after its first pass, its next poll minutes away, as by day.
		ConnectionService service = host.service.get();
		StandInFixture.waitFor(() -> ReflectionHelpers.<Integer>getField(service, "sleepCountDown") > 0);
		// The 300 puts the next poll far off, so the last assertion passes only if the clock-in
		// itself shortens the wait.
		ReflectionHelpers.setField(service, "sleepCountDown", 300);
		press(8L);
		enterPin("1234");
		assertNotNull(db.getWorkSessionTable().findOpenSession(8L));
		// The activity saved for the PIN check-in carries app version 1.
		assertEquals(Integer.valueOf(1), db.getPartnerActivityTable().findLatestForPartner(8L).getAppVersion());
		// The clock-in goes up within the service's short wait for dirty data.
		assertTrue(ReflectionHelpers.<Integer>getField(service, "sleepCountDown") <= 20);
	}

	@Test
	public void askProjectWorkerChecksInOnThePickedProjectAndTask() {
		worker(9L, "Cid", true, null, true);
		openManual();

		// Worker 9 may skip verification but must pick a project: the press starts
		// ProjectSelectActivity and opens no session yet.
		press(9L);
		ShadowActivity shadowMain = shadowOf((Activity) main);
		Intent pick = shadowMain.getNextStartedActivity();
		assertEquals(ProjectSelectActivity.class.getName(), pick.getComponent().getClassName());
		assertNull(db.getWorkSessionTable().findOpenSession(9L));
		// A RESULT_OK reply carrying org node 42 and task paint, under the extra keys the screen
		// reads, completes the check-in on that project and task.
		shadowMain.receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra("ret_selected_orgnode_id", 42L).putExtra("ret_selected_task", "paint"));
		shadowOf(Looper.getMainLooper()).idle();

		WorkSessionPojo session = db.getWorkSessionTable().findOpenSession(9L);
		assertEquals(Long.valueOf(42), session.getProjectId());
		assertEquals("paint", session.getTask());
	}
}
