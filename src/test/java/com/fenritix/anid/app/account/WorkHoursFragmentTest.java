/*
 * Tests WorkHoursFragment's preferences hosted in a bare Activity, each test against a server
 * started fresh by StandInFixture. The test signs in and syncs before the fragment is added.
 * Server data is planted through getStore before show is called, so the sync and the fragment see
 * it. Taps call the preference click listeners directly, dialogs are taken as the latest
 * AlertDialog, and each confirmation is followed by idling the main looper so posted work has run
 * before asserting. Replies that arrive later are awaited with waitFor. The default time zone is
 * pinned for each test and put back afterwards.
 */
package com.fenritix.anid.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.widget.EditText;
import android.widget.Spinner;

import app.server.ServerClient;

import com.fenritix.anid.app.R;
import com.fenritix.anid.app.common.QRCodeActivity;
import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.web.model.config.WorkHourSpec;
import com.fenritix.anid.web.model.licensing.Subscription;
import com.fenritix.anid.web.model.security.ClientAccount;
import com.fenritix.anid.web.service.pojo.AuthResult;
import com.fenritix.anid.web.service.pojo.PartnerActivity;
import com.fenritix.anid.web.service.pojo.params.AuthenticateIn;

import deviceauth.DeviceAuthMessages;
import export.HeadcountDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import server.StandInFixture;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WorkHoursFragmentTest {

    /**
     * Captured when the test object is made, so tearDown can restore the JVM's own zone after
     * setUp changes the process-wide default.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private StandInServer server;
    private Activity host;
    private WorkHoursFragment fragment;

    @Before
    public void setUp() throws Exception {
        // Fixing the zone keeps date text, such as month labels and the recalculation start date,
        // independent of the machine running the tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        // start returns the server so a test can seed its store before signing in.
        server = StandInFixture.start();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        StandInFixture.stop();
    }

    /**
     * Passwords follow the pattern user plus "-pw", so show("admin") signs in with "admin-pw".
     * commitNow adds the fragment at once, so its preferences can be found as soon as show
     * returns.
     */
    private void show(String user) throws Exception {
        StandInFixture.signIn(user, user + "-pw");
        StandInFixture.syncLocalDb();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        fragment = new WorkHoursFragment();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    /**
     * Calls the listener directly instead of clicking a view; a key missing from the screen, or a
     * preference without a listener, ends in a NullPointerException.
     */
    private void click(String key) {
        Preference preference = fragment.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    private static AlertDialog latest() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Presses the positive button and drains the main looper, so a save or a follow-up dialog the
     * button posted has already happened on return.
     */
    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The QR activity gets its content Base64-encoded in the "qr_code_to_show" extra; this checks
     * the target class and returns the decoded UTF-8 text.
     */
    private static String qrText(Intent qr) {
        assertEquals(QRCodeActivity.class.getName(), qr.getComponent().getClassName());
        return new String(Base64.getDecoder().decode(qr.getStringExtra("qr_code_to_show")), StandardCharsets.UTF_8);
    }

    @Test
    public void savesWorkDaysAndTheHourChainAndRefusesAnInvalidEmail() throws Exception {
        show("admin");
        click("whs_work_days");
        // Items 0 and 4 of the work-days list are ticked, and the summary then reads "Mon, Fri".
        latest().getListView().performItemClick(null, 0, 0);
        latest().getListView().performItemClick(null, 4, 4);
        ok(latest());
        assertEquals("Mon, Fri", fragment.findPreference("whs_work_days").getSummary());

        // Clearing the normal hours stores null and shows Remaining as the summary; the first
        // overtime entry is then disabled.
        click("whs_hours_normal");
        ((EditText) shadowOf(latest()).getView()).setText("");
        ok(latest());
        assertEquals("Remaining", fragment.findPreference("whs_hours_normal").getSummary());
        assertFalse(fragment.findPreference("whs_hours_ot1").isEnabled());
        WorkHourSpec stored = AppDatabase.getInstance().getJsonStoreTable().get("WorkHourSpec", WorkHourSpec.class);
        assertTrue(stored.getWorkDays().isMon() && stored.getWorkDays().isFri() && !stored.getWorkDays().isTue());
        assertNull(stored.getNormalHours());

        // An invalid address brings up a new dialog with the not_a_valid_email message and leaves
        // the stored account email unchanged.
        click("account_email");
        ((EditText) shadowOf(latest()).getView()).setText("not-an-email");
        ok(latest());
        assertEquals(host.getString(R.string.not_a_valid_email), shadowOf(latest()).getMessage().toString());
        assertEquals("office@example.com",
                AppDatabase.getInstance().getJsonStoreTable().get("Account", ClientAccount.class).getEmail());

        // Confirming the recalculation brings up a dialog whose message starts the work log at the
        // first day of a month.
        click("recalc_this_month");
        ok(latest());
        assertTrue(String.valueOf(shadowOf(latest()).getMessage()).startsWith("Recalculating the work log from 1/"));

        // Pay rates opens HourlyRatesActivity instead of a dialog.
        click("whs_pay_rates");
        assertEquals(HourlyRatesActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showsADirectSubscriptionFromTheServerAndLocksIt() throws Exception {
        // The subscription is seeded before show, but its summary appears only after the fragment
        // has fetched it, so the test polls with waitFor.
        Subscription subscription = new Subscription(UUID.randomUUID());
        subscription.setSource(Subscription.SubscriptionSource.DIRECT);
        subscription.setNoOfEmployees(50);
        subscription.setValidFrom(new Date(0));
        server.getStore().subscription = subscription;
        show("admin");

        Preference preference = fragment.findPreference("subscription");
        StandInFixture.waitFor(() -> "50 employees (direct), renews monthly".equals(String.valueOf(preference.getSummary())));
        // A direct subscription leaves the preference disabled.
        assertFalse(preference.isEnabled());
    }

    @Test
    public void aSubscriptionReplyAfterTheScreenHasClosedIsDropped() throws Exception {
        // The latch opens when something first calls getValidFrom on the seeded subscription,
        // which shows the server has begun answering for it.
        CountDownLatch served = new CountDownLatch(1);
        Subscription subscription = new Subscription(UUID.randomUUID()) {
            @Override
            public Date getValidFrom() {
                served.countDown();
                return super.getValidFrom();
            }
        };
        subscription.setSource(Subscription.SubscriptionSource.DIRECT);
        subscription.setValidFrom(new Date(0));
        server.getStore().subscription = subscription;
        show("admin");
        // The fragment is removed straight after show, so the subscription reply arrives for a
        // screen that is already gone.
        host.getFragmentManager().beginTransaction().remove(fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        // After the reply is served, the loop waits up to five seconds for the main looper to get
        // pending work, then runs it. The test passes if running that reply without the fragment
        // throws nothing.
        assertTrue(served.await(30, TimeUnit.SECONDS));
        long end = System.currentTimeMillis() + 5000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tappingTheEmailBeforeTheAccountIsStoredOpensNothing() throws Exception {
        show("admin");
        // Deleting the Account document after the sync leaves the email preference nothing to
        // edit, so tapping it must open no dialog.
        AppDatabase.getInstance().getJsonStoreTable().deleteById("Account");

        click("account_email");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * The headcount preference shows a HeadcountDialog fragment; executePendingTransactions makes
     * it findable by its tag at once.
     */
    private AlertDialog openHeadcount() {
        click("report_headcount_monthly");
        host.getFragmentManager().executePendingTransactions();
        return (AlertDialog) ((HeadcountDialog) host.getFragmentManager().findFragmentByTag("headcount_report_share_dlg")).getDialog();
    }

    @Test
    public void sharesTheServersMonthlyHeadcount() throws Exception {
        PartnerActivity checkIn = new PartnerActivity();
        checkIn.setUuid(UUID.randomUUID());
        checkIn.setPartnerId(15L);
        checkIn.setType(PartnerActivity.ActivityType.CHECKIN);
        // GregorianCalendar months start at 0, so month 2 is March. This single check-in gives the
        // server exactly one month to offer, March 2024.
        checkIn.setDateTime(new GregorianCalendar(2024, 2, 5, 8, 0).getTime());
        server.getStore().activities.put(checkIn.getUuid(), checkIn, 1);
        show("admin");

        AlertDialog dialog = openHeadcount();
        Spinner months = (Spinner) shadowOf(dialog).getView();
        // The spinner is filled only once the months reply arrives, hence the wait on its
        // adapter's count.
        StandInFixture.waitFor(() -> months.getAdapter() != null && months.getAdapter().getCount() == 1);
        assertEquals("March 2024", months.getSelectedItem());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The file is written and the share intent is started after OK in the background, so the
        // test waits for a started activity.
        StandInFixture.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent send = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/vnd.ms-excel", send.getType());
        assertEquals("Headcount_DEMO1_March 2024.xls", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The same name is used for the subject and for the file under files/shared_files, and
        // only the file's first byte is checked.
        byte[] xls = Files.readAllBytes(new File(host.getFilesDir(), "shared_files/Headcount_DEMO1_March 2024.xls").toPath());
        assertEquals((byte) 0xD0, xls[0]);
    }

    @Test
    public void sharingWhenTheServerHasNoMonthsSharesNothing() throws Exception {
        show("admin");

        AlertDialog dialog = openHeadcount();
        Spinner months = (Spinner) shadowOf(dialog).getView();
        // With no activities on the server, the months adapter is empty, and pressing OK must
        // start no share activity.
        StandInFixture.waitFor(() -> months.getAdapter() != null);
        ok(dialog);

        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void authorisesADeviceAndSetsUpItsWifiThroughQrCodes() throws Exception {
        show("admin");
        // The camera-auth preference starts DeviceCamAuthActivity, which is built here from that
        // intent. It starts the QR activity only once its request is ready, hence the wait.
        click("auth_dev_via_camera");
        Intent auth = shadowOf(host).getNextStartedActivity();
        assertEquals(DeviceCamAuthActivity.class.getName(), auth.getComponent().getClassName());
        DeviceCamAuthActivity camAuth = Robolectric.buildActivity(DeviceCamAuthActivity.class, auth).setup().get();
        StandInFixture.waitFor(() -> shadowOf(camAuth).peekNextStartedActivity() != null);
        Intent qr = shadowOf(camAuth).getNextStartedActivity();
        assertEquals(host.getString(R.string.show_to_device_to_authorise), qr.getStringExtra("activity_title"));
        String text = qrText(qr);
        // The QR text is "A:" followed by the JSON of a DeviceAuthRequest, which is parsed after
        // the prefix is stripped.
        assertTrue(text, text.startsWith("A:"));
        DeviceAuthMessages.DeviceAuthRequest request = ServerClient.mapper.readValue(text.substring(2),
                DeviceAuthMessages.DeviceAuthRequest.class);
        assertEquals(DeviceAuthMessages.DeviceAuthAction.AUTH, request.getAction());
        // The device that reads the code signs in with the one-time token in it.
        assertEquals(AuthResult.AUTHENTICATED, ServerClient.getInstance().authenticate(new AuthenticateIn(
                UUID.fromString(request.getAuthToken()), null, "terminal", null, null, null)).getAuthResult());

        // Wi-Fi setup asks for the network name, then the key, in two dialogs, and the QR text is
        // "W:" followed by JSON holding both.
        click("dev_wifi_setup");
        ((EditText) shadowOf(latest()).getView()).setText("Shop");
        ok(latest());
        ((EditText) shadowOf(latest()).getView()).setText("secret");
        ok(latest());
        assertEquals("W:{\"ssid\":\"Shop\",\"key\":\"secret\"}", qrText(shadowOf(host).getNextStartedActivity()));
    }

    @Test
    public void aSupervisorMayNotAuthoriseDevices() throws Exception {
        // A supervisor gets the no-access message instead of the camera screen, and no activity is
        // started.
        show("super");
        click("auth_dev_via_camera");

        assertEquals(host.getString(R.string.you_have_no_access_to_this_function), shadowOf(latest()).getMessage().toString());
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
