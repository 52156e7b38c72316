/*
 * Drives the app's main activity under Robolectric through AppHost, with a fresh StandInServer and
 * app host for each test. Tests act the way a person would, through menu clicks, drawer clicks,
 * log-in and sign-up screens, then run the app in short steps until the screen shows the expected
 * state. Each wait loop has a cap so a stuck app fails the assertion rather than hanging.
 * started() picks up the activities the app launches, and current() reads the fragment shown in
 * the main activity that is live at that moment. The service-message test uses reflection to send
 * messages straight to the activity's private reply messenger.
 */
package com.fenritix.anid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.approval.ApprovalTabsFragment;
import app.checkin.ManualCheckInFragment;
import app.everyone.WhereIsEveryoneFragment;
import app.reports.LogsFragment;

import com.fenritix.anid.app.account.SignupActivity;
import com.fenritix.anid.app.account.SignupPendingFragment;
import com.fenritix.anid.app.account.WorkHoursFragment;
import com.fenritix.anid.app.common.UpgradeActivity;
import com.fenritix.anid.app.common.WelcomeFragment;
import com.fenritix.anid.app.common.help.HelpActivity;
import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.app.database.DBViewActivity;
import com.fenritix.anid.app.employees.EmployeesFragment;
import com.fenritix.anid.app.face.clockin.FaceClockInFragment;
import com.fenritix.anid.app.fingers.app.AuthenticationActivity;
import com.fenritix.anid.app.fingers.app.FingerScanFragment;
import com.fenritix.anid.app.fingers.preference.GeneralPreferences;
import com.fenritix.anid.app.teams.TeamListFragment;
import com.fenritix.anid.web.service.pojo.OrgNodePojo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;

/** The start and the jobs of the main activity, its drawer, menu and service messages. */
@RunWith(RobolectricTestRunner.class)
public class AnIDMainActivityTest {
    /**
     * Built anew in start() and stopped in stop(), so no server or app state carries over between
     * tests.
     */
    private AppHost host;
    /**
     * The activity from the first launch; tests reassign it after any point where the host may
     * have relaunched the app.
     */
    private AnIDMainActivity main;

    @Before
    public void start() throws Exception {
        // Port 0 is passed, so each test's server gets its own address.
        host = new AppHost(0);
        // ACTION_MAIN starts the activity the way the launcher icon does.
        main = host.launch(new Intent(Intent.ACTION_MAIN));
    }

    @After
    public void stop() throws Exception {
        host.stop();
    }

    private Fragment current() {
        // Goes through host.main rather than the main field, because a restart makes the host
        // build a new activity and the field would then point at the old one.
        return host.main.get().getFragmentManager().findFragmentById(R.id.main_fragment_id);
    }

    /**
     * Takes started activities off the app's queue until one matches type, discarding those before
     * it; an intent with no component never matches.
     */
    private <T extends Activity> T started(Class<T> type) {
        Intent intent = shadowOf(host.app).getNextStartedActivity();
        while (intent != null && !type.getName().equals(intent.getComponent() == null ? null : intent.getComponent().getClassName())) {
            intent = shadowOf(host.app).getNextStartedActivity();
        }
        assertNotNull("started " + type.getSimpleName(), intent);
        // Builds the matched activity from its own intent and runs it through setup, so extras set
        // by the caller reach it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void startsLoggedOutOnTheWelcomeScreen() {
        assertTrue(current() instanceof WelcomeFragment);
        // When logged out, the drawer holds a single item.
        assertEquals(1, ((ListView) main.findViewById(R.id.left_drawer)).getAdapter().getCount());
        shadowOf(main).clickMenuItem(R.id.menu_login);
        assertNotNull(started(AuthenticationActivity.class));
    }

    @Test
    public void logInShowsTheRoleItemsWithCountsAndEachOpensItsFragment() throws Exception {
        assertTrue(host.logIn("admin", "admin-pw"));
        // Waits up to 60 × 500 ms = 30 s for the counts that arrive with the first sync.
        for (int i = 0; i < 60 && !host.screen().contains("Employees (5)"); i++) {
            host.run(500);
        }
        String screen = host.screen();
        // Five employees and three teams are expected from the server's data file for admin.
        assertTrue(screen, screen.contains("Employees (5)") && screen.contains("Teams and projects (3)"));

        // The log-in may have restarted the app, so the live activity is taken from the host
        // again.
        main = host.main.get();
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // A null marks a position the loop does not click, such as a header, which has no fragment
        // to check.
        List<Class<?>> expected = Arrays.asList(null, FingerScanFragment.class, FaceClockInFragment.class,
                ManualCheckInFragment.class, null, LogsFragment.class, WhereIsEveryoneFragment.class, null,
                EmployeesFragment.class, TeamListFragment.class, ApprovalTabsFragment.class, WorkHoursFragment.class);
        // Also checks the admin sees exactly these twelve items and no extra role items.
        assertEquals(expected.size(), drawer.getAdapter().getCount());
        for (int position = 0; position < expected.size(); position++) {
            if (expected.get(position) != null) {
                shadowOf(drawer).performItemClick(position);
                // Gives the fragment transaction time to run before current() reads it.
                host.run(100);
                assertEquals(expected.get(position), current().getClass());
            }
        }

        shadowOf(main).clickMenuItem(R.id.menu_login);
        AuthenticationActivity auth = started(AuthenticationActivity.class);
        // Log-out is offered from the log-in screen's menu and asks for confirmation, which the
        // next line gives.
        shadowOf(auth).clickMenuItem(R.id.logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 60 && !(current() instanceof WelcomeFragment); i++) {
            host.run(500);
        }
        assertTrue(host.screen(), current() instanceof WelcomeFragment);
    }

    @Test
    public void aDeviceArchivedOnTheServerIsLoggedOutAtItsNextSync() throws Exception {
        assertTrue(host.logIn("emp", "emp-pw"));
        for (int i = 0; i < 60 && current() instanceof WelcomeFragment; i++) {
            host.run(500);
        }
        assertFalse(current() instanceof WelcomeFragment);

        // Marks every device the server knows as archived, so the app's next sync is refused.
        host.server.getStore().devices.values().forEach(device -> device.archived = true);
        // Requests a sync at once rather than waiting for the regular interval.
        AnIDApplication.requestImmediateSync(host.app);
        for (int i = 0; i < 60 && !(current() instanceof WelcomeFragment); i++) {
            host.run(500);
        }
        assertTrue(host.screen(), current() instanceof WelcomeFragment);
        // The token is overwritten with an empty string rather than removed; the null default
        // would show if it were removed.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(host.app).getString("authToken", null));
    }

    @Test
    public void aWipeRequestedByTheServerEmptiesTheLocalDatabaseAndSynchsAnew() throws Exception {
        assertTrue(host.logIn("admin", "admin-pw"));
        for (int i = 0; i < 60 && current() instanceof WelcomeFragment; i++) {
            host.run(500);
        }
        // Node 99 exists only locally, so it can come back only if the wipe fails.
        AppDatabase.getInstance().getOrgNodeTable().save(new OrgNodePojo(99L, false, false, OrgNodePojo.OrgNodeType.TEAM, "Local only", "/99", null, false, null));

        host.server.getStore().devices.values().forEach(device -> device.wipeDbRequested = true);
        AnIDApplication.requestImmediateSync(host.app);
        // Waits for an explicit FALSE; holdsNode returns null while the tables are dropped and not
        // yet recreated, which must not count as done.
        for (int i = 0; i < 60 && !Boolean.FALSE.equals(holdsNode(99L)); i++) {
            host.run(500);
        }
        // Then waits for node 22 to come back through the fresh sync.
        for (int i = 0; i < 60 && !Boolean.TRUE.equals(holdsNode(22L)); i++) {
            host.run(500);
        }
        assertEquals("Site Team", AppDatabase.getInstance().getOrgNodeTable().findById(OrgNodePojo.class, 22L).getName());
        assertEquals(null, AppDatabase.getInstance().getOrgNodeTable().findById(OrgNodePojo.class, 99L));
    }

    @Test
    public void aSignUpStaysPendingUntilItsFirstLogIn() throws Exception {
        shadowOf(main).clickMenuItem(R.id.menu_login);
        // Sign-up is reached from the log-in screen.
        started(AuthenticationActivity.class).findViewById(R.id.signup).performClick();
        SignupActivity signup = started(SignupActivity.class);
        ((EditText) signup.findViewById(R.id.signup_username)).setText("new@example.com");
        ((EditText) signup.findViewById(R.id.signup_password)).setText("secret");
        // Called directly with no view, as the button's handler would be.
        signup.signUp(null);
        for (int i = 0; i < 300 && !signup.isFinishing(); i++) {
            host.run(100);
        }
        assertTrue(signup.isFinishing());

        // Built directly with Robolectric, outside the host, so the new activity starts from
        // whatever sign-up saved and must choose the pending screen itself.
        main = Robolectric.buildActivity(AnIDMainActivity.class).setup().get();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.main_fragment_id) instanceof SignupPendingFragment);
    }

    @Test
    public void optionsMenuOpensItsScreens() {
        shadowOf(main).clickMenuItem(R.id.menu_manage_via_web);
        Intent web = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The web link is based on general_server_url, which the host set to this server.
        assertTrue(web.getDataString().startsWith(host.server.getUrl()));

        // Each check builds a new menu so the second call starts empty.
        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.menu_db_view).isVisible());
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("general_debug_mode", true).commit();
        menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        // The database view item appears only once general_debug_mode is set.
        assertTrue(menu.findItem(R.id.menu_db_view).isVisible());
        shadowOf(main).clickMenuItem(R.id.menu_db_view);
        assertEquals(DBViewActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());

        shadowOf(main).clickMenuItem(R.id.menu_preferences);
        GeneralPreferences preferences = started(GeneralPreferences.class);
        CheckBoxPreference debug = (CheckBoxPreference) preferences.findPreference("general_debug_mode");
        debug.setChecked(true);
        // Turning debug mode on asks for a password; a wrong one must leave the box unchecked.
        debug.getOnPreferenceClickListener().onPreferenceClick(debug);
        AlertDialog password = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.identifyPassword)).setText("not the password");
        password.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse("debug mode stays behind its password", debug.isChecked());
        ((EditTextPreference) preferences.findPreference("general_server_url")).getEditor().putString("general_server_url", "http://elsewhere").commit();
        Preference reset = preferences.findPreference("set_default_general_preferences");
        reset.getOnPreferenceClickListener().onPreferenceClick(reset);
        // The reset writes the default URL back, replacing the host's server URL for the rest of
        // this test.
        assertEquals("https://server.example", PreferenceManager.getDefaultSharedPreferences(main).getString("general_server_url", null));

        shadowOf(main).clickMenuItem(R.id.menu_help);
        HelpActivity help = started(HelpActivity.class);
        help.getActionBar().selectTab(help.getActionBar().getTabAt(1));
        // Lets the selected tab create its views before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1.0", ((TextView) help.findViewById(R.id.textVersion)).getText().toString());
        assertTrue(((TextView) help.findViewById(R.id.textReleaseNotes)).getText().length() > 0);
    }

    @Test
    public void serviceMessagesReachTheScreen() throws Exception {
        // replyMessenger is private; reflection gives the test the messenger the service replies
        // to.
        Field field = AnIDMainActivity.class.getDeclaredField("replyMessenger");
        field.setAccessible(true);
        Messenger messenger = (Messenger) field.get(main);
        // The logged-out service reports so on its first pass and then every 30 s; the messages below come after that report.
        for (int i = 0; i < 350 && !"Unauthenticated.".equals(ShadowToast.getTextOfLatestToast()); i++) {
            // 350 × 100 ms allows 35 s, which covers one 30 s period after the first pass.
            host.run(100);
        }

        // The codes and keys are the ones the activity's handler reads. The asserts below show
        // CONN_STATUS 0 hides the status view, PROGRESS_PERCENT 40 shows the progress bar and
        // REC_NUMBER 12 makes a toast starting with 12.
        messenger.send(message(3, "CONN_STATUS", 0));
        messenger.send(message(9, "PROGRESS_PERCENT", 40));
        messenger.send(message(4, "REC_NUMBER", 12));
        Message version = Message.obtain(null, 7);
        version.getData().putString("NEW_VERSION", "2.0");
        // A loopback HTTP server on a free port serves a three-byte body at /AnID.apk as the
        // update download.
        HttpServer downloads = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        downloads.createContext("/AnID.apk", exchange -> {
            exchange.sendResponseHeaders(200, 3);
            exchange.getResponseBody().write(new byte[] {1, 2, 3});
            exchange.close();
        });
        downloads.start();
        // The link uses the port actually bound, read back from the server.
        version.getData().putString("UPDATE_LINK", "http://127.0.0.1:" + downloads.getAddress().getPort() + "/AnID.apk");
        messenger.send(version);
        // Processes the queued messages on the main thread before the views are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, main.findViewById(R.id.finger_progressbar).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.connectionStatus).getVisibility());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("12 "));
        // The version message must have started UpgradeActivity; the loop waits up to 30 s for it
        // to download and finish.
        UpgradeActivity upgrade = started(UpgradeActivity.class);
        for (int i = 0; i < 300 && !upgrade.isFinishing(); i++) {
            host.run(100);
        }
        // Stops at once with no grace delay.
        downloads.stop(0);
        Intent install = shadowOf(upgrade).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent points at a content URI on the app's file provider, not at the raw
        // file path.
        assertEquals("content://com.fenritix.anid.fileprovider/shared_files/AnID.latest.apk", install.getData().toString());
        // Three bytes, the same length as the body served above.
        assertEquals(3, new File(upgrade.getFilesDir(), "shared_files/AnID.latest.apk").length());

        // A percentage of -1 hides the progress bar again.
        messenger.send(message(9, "PROGRESS_PERCENT", -1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.finger_progressbar).getVisibility());
        assertEquals(main.getResources().getColor(android.R.color.holo_blue_light),
                ((ColorDrawable) main.findViewById(R.id.connectionStatus).getBackground()).getColor());
    }

    /** Whether the local database holds the node; null while the service's reset has dropped the tables and not yet made them again. */
    private static Boolean holdsNode(long id) {
        try {
            return AppDatabase.getInstance().getOrgNodeTable().findById(OrgNodePojo.class, id) != null;
        } catch (SQLiteException betweenDropAndCreate) {
            return null;
        }
    }

    /**
     * getData creates the message's bundle when it has none, so the int can be put straight in.
     */
    private static Message message(int what, String key, int value) {
        Message message = Message.obtain(null, what);
        message.getData().putInt(key, value);
        return message;
    }
}
