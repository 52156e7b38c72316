/*
 * Tests DBViewActivity in two roles: as a picker of org nodes, and as the place to wipe the
 * database. The picker is opened with the extras FingerScanFragment uses, and its list must hold
 * only live nodes of the requested type. Tapping a row returns that row's id as the activity
 * result. The wipe test checks that an unsynced record makes the activity ask for confirmation
 * before deleting.
 */
package com.fenritix.anid.app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;

import com.fenritix.anid.app.R;
import com.fenritix.anid.web.service.pojo.FingerPrintPojo;
import com.fenritix.anid.web.service.pojo.OrgNodePojo;
import com.fenritix.anid.web.service.pojo.OrgNodePojo.OrgNodeType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.TimeZone;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class DBViewActivityTest {

    @Test
    public void projectPickerListsLiveProjectsAndReturnsThePickedRow() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        AppDatabase db = AppDatabase.getInstance();
        // Three nodes are saved: a live project, a team and an archived project, and only node 9
        // should pass the filter.
        db.getOrgNodeTable().save(new OrgNodePojo(9L, false, false, OrgNodeType.PROJECT, "Build", "/9", null, false, null));
        db.getOrgNodeTable().save(new OrgNodePojo(10L, false, false, OrgNodeType.TEAM, "Alpha", "/10", null, false, null));
        db.getOrgNodeTable().save(new OrgNodePojo(11L, false, false, OrgNodeType.PROJECT, "Old", "/11", null, true, null));

        // as FingerScanFragment opens it to pick the project to check into
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DBViewActivity.class)
                .putExtra("SELECT_FROM_DB", DBViewActivity.ViewMode.ORGNODES)
                .putExtra("SELECT_ORGNODE_TYPE", OrgNodeType.PROJECT.ordinal())
                .putExtra("SELECT_MESSAGE", "Select which project/org to check into");
        DBViewActivity activity = Robolectric.buildActivity(DBViewActivity.class, intent).setup().get();
        // The list's cursor arrives after setup, so the main looper is drained before the adapter
        // is read.
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = activity.getListView();
        assertEquals(1, list.getAdapter().getCount());
        // Column 1 of the row's cursor holds the node name.
        assertEquals("Build", ((Cursor) list.getAdapter().getItem(0)).getString(1));
        // The click passes the real row view and the adapter's id, as a tap on the screen would.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The picked row's id, 9, comes back in the SELECTED_ITEM_ROWID extra.
        assertEquals(9L, shadowOf(activity).getResultIntent().getLongExtra("SELECTED_ITEM_ROWID", -1));
    }

    @Test
    public void wipeAsksFirstWhenRecordsAreUnsynced() {
        FingerPrintPojo finger = new FingerPrintPojo();
        finger.setUuid(UUID.randomUUID());
        // insert leaves the finger unsynced, and that unsynced row is what makes the wipe ask
        // first.
        finger.setRemoved(true);
        AppDatabase.getInstance().getFingerTable().insert(finger);
        DBViewActivity activity = Robolectric.buildActivity(DBViewActivity.class).setup().get();

        shadowOf(activity).clickMenuItem(R.id.menu_dbview_wipe_db);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation dialog is open, but nothing has been deleted yet.
        assertEquals(1, AppDatabase.getInstance().getFingerTable().count());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, AppDatabase.getInstance().getFingerTable().count());
        // After confirming, the table is empty and the activity is closing.
        assertTrue(activity.isFinishing());
    }
}
