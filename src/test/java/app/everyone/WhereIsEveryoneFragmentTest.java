package app.everyone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.Spinner;

import com.fenritix.anid.app.R;
import com.fenritix.anid.web.service.pojo.LocationProxy;
import com.fenritix.anid.web.service.pojo.PartnerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import server.StandInFixture;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WhereIsEveryoneFragmentTest {

    /**
     * Captured when the test instance is built, before the test changes the default, so tearDown
     * can restore it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        StandInFixture.stop();
    }

    @Test
    public void opensTheServersPageForTheChosenRange() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        StandInServer server = StandInFixture.start();
        String token = StandInFixture.signIn("admin", "admin-pw").getAuthToken();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, new WhereIsEveryoneFragment()).commitNow();
        // The fragment's WebView is the first child of its placeholder.
        WebView web = (WebView) ((ViewGroup) host.findViewById(R.id.web_view_placeholder)).getChildAt(0);

        // today's page, as the web view gets it from the server: who is checked in now
        PartnerActivity checkIn = new PartnerActivity(14L, 11L, 22L, null, PartnerActivity.ActivityType.CHECKIN, new Date(), "Europe/Berlin",
                new LocationProxy("gps", 5f, 52.52, 13.40, 34.0), 1);
        // The page is fetched by opening the loaded URL directly, so it reflects the store after
        // this check-in was added.
        server.getStore().activities.put(checkIn.getUuid(), checkIn, 1);
        try (InputStream page = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<td>Eddie Employee</td>"));
        }

        // Calendar month 1 is February, so the picker holds 26 February 2024. With range option 1
        // the URL runs from d=20240226 to e=20240304, seven days on, and the title names the date
        // and 7 days.
        shadowOf(host).clickMenuItem(R.id.whereis_select_time);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) dialog.findViewById(R.id.where_is_everyone_date_picker)).updateDate(2024, 1, 26);
        ((Spinner) dialog.findViewById(R.id.where_is_everyone_date_range_spinner)).setSelection(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The URL carries the user, the device's ANDROID_ID, the auth token and the range ends as
        // yyyyMMdd.
        String androidId = Settings.Secure.getString(host.getContentResolver(), Settings.Secure.ANDROID_ID);
        assertEquals(server.getUrl() + "/anid/public/whereIsEveryone.xhtml?u=admin&a=" + androidId + "&t=" + token
                + "&d=20240226&e=20240304", shadowOf(web).getLastLoadedUrl());
        // The expected date uses the default DateFormat, so the check holds whatever locale the
        // test runs in.
        assertEquals(DateFormat.getDateInstance().format(new GregorianCalendar(2024, 1, 26).getTime()) + ", 7 days",
                host.getActionBar().getTitle());
    }
}
