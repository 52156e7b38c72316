/*
 * Drives HourlyRatesActivity through its new-rate dialog and checks what reaches the JSON store's
 * WorkHourSpec document and the rate list on screen. Each test starts a server with
 * StandInFixture, signs in as admin, syncs the local database, builds the activity and taps its
 * first menu item. It then fills the dialog's fields by child index. Those indices follow the
 * dialog's layout order: child 0 is the Monday box, and children 7 and 8 feed the normal and first
 * overtime rates, so reordering the dialog's views breaks these tests.
 */
package com.fenritix.anid.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.Menu;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.web.model.config.WorkHourRate;
import com.fenritix.anid.web.model.config.WorkHourSpec;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StandInFixture;

@RunWith(RobolectricTestRunner.class)
public class HourlyRatesActivityTest {

    /**
     * Stopping the server after every test lets the next openNewRate start a fresh one.
     */
    @After
    public void tearDown() {
        StandInFixture.stop();
    }

    /** Signs in against a fresh stand-in, synchs, and opens the new-rate dialog. */
    private static HourlyRatesActivity openNewRate() throws Exception {
        // The activity is built only after sign-in and sync, so it opens on a local database
        // already filled from the server.
        StandInFixture.start();
        StandInFixture.signIn("admin", "admin-pw");
        StandInFixture.syncLocalDb();
        HourlyRatesActivity activity = Robolectric.buildActivity(HourlyRatesActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(Menu.FIRST);
        return activity;
    }

    @Test
    public void addsAPayRateToTheWorkHourSpecAndDeletesIt() throws Exception {
        HourlyRatesActivity activity = openNewRate();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        LinearLayout fields = (LinearLayout) shadowOf(dialog).getView();
        ((CheckBox) fields.getChildAt(0)).setChecked(true);
        ((EditText) fields.getChildAt(7)).setText("12.5");
        ((EditText) fields.getChildAt(8)).setText("18");
        // Idling the main looper runs the work the click posted, so the store and the list are
        // checked only after it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The only stored rate is read back; ticking child 0 alone gives Monday on and Tuesday
        // off.
        WorkHourRate rate = AppDatabase.getInstance().getJsonStoreTable().get("WorkHourSpec", WorkHourSpec.class)
                .getRates().iterator().next();
        assertTrue(rate.getDays().isMon() && !rate.getDays().isTue());
        assertEquals(12.5f, rate.getNormal(), 0);
        assertEquals(18f, rate.getOt1(), 0);
        ListView rates = (ListView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The row shows the normal and first overtime rates, with 18 shown as 18.0, and a dash for
        // each of the two rates left empty.
        assertEquals("Mon: 12.5 / 18.0 / - / -", rates.getAdapter().getItem(0));

        // Tapping row 0 reopens that rate, and its neutral button deletes it, emptying both the
        // stored rates and the adapter.
        rates.performItemClick(null, 0, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppDatabase.getInstance().getJsonStoreTable().get("WorkHourSpec", WorkHourSpec.class).getRates().isEmpty());
        assertEquals(0, rates.getAdapter().getCount());
    }

    @Test
    public void aLoneDecimalPointIsStoredAsNoRate() throws Exception {
        // No day box is ticked here, and child 8 gets only a point with no digits. The rate is
        // still saved, with ot1 null rather than zero, while normal keeps 12.5.
        openNewRate();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        LinearLayout fields = (LinearLayout) shadowOf(dialog).getView();
        ((EditText) fields.getChildAt(7)).setText("12.5");
        ((EditText) fields.getChildAt(8)).setText(".");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        WorkHourRate rate = AppDatabase.getInstance().getJsonStoreTable().get("WorkHourSpec", WorkHourSpec.class)
                .getRates().iterator().next();
        assertEquals(12.5f, rate.getNormal(), 0);
        assertNull(rate.getOt1());
    }
}
