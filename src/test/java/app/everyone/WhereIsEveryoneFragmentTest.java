package app.everyone;

import static org.junit.Assert.assertEquals;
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

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.DateFormat;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import server.StandInFixture;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WhereIsEveryoneFragmentTest {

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
        WebView web = (WebView) ((ViewGroup) host.findViewById(R.id.web_view_placeholder)).getChildAt(0);

        shadowOf(host).clickMenuItem(R.id.whereis_select_time);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) dialog.findViewById(R.id.where_is_everyone_date_picker)).updateDate(2024, 1, 26);
        ((Spinner) dialog.findViewById(R.id.where_is_everyone_date_range_spinner)).setSelection(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        String androidId = Settings.Secure.getString(host.getContentResolver(), Settings.Secure.ANDROID_ID);
        assertEquals(server.getUrl() + "/anid/public/whereIsEveryone.xhtml?u=admin&a=" + androidId + "&t=" + token
                + "&d=20240226&e=20240304", shadowOf(web).getLastLoadedUrl());
        assertEquals(DateFormat.getDateInstance().format(new GregorianCalendar(2024, 1, 26).getTime()) + ", 7 days",
                host.getActionBar().getTitle());
    }
}
