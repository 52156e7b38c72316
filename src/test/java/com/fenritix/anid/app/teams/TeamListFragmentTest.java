/*
 * Exercises TeamListFragment against the StandInServer. Renaming a listed team through
 * TeamEditDialog must change the server's org record and then the relisted fragment. Adding a team
 * through the same dialog must yield, after a sync, a local org node whose path extends its
 * parent's. List rows are read as Cursors from the adapter, and the new team is queried through
 * DBContentProvider. Most checks poll with waitFor because the server round trips finish after the
 * click returns.
 */
package com.fenritix.anid.app.teams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.fenritix.anid.app.R;
import com.fenritix.anid.app.database.DBContentProvider;
import com.fenritix.anid.web.service.pojo.OrgNodePojo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StandInFixture;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TeamListFragmentTest {

    @After
    public void tearDown() {
        StandInFixture.stop();
    }

    /**
     * The adapter's items are Cursors positioned on the requested row, so the name column is read
     * straight off it; position 1 gives "Site Team" before the rename.
     */
    private static String name(ListView list, int position) {
        Cursor row = (Cursor) list.getAdapter().getItem(position);
        return row.getString(row.getColumnIndex("name"));
    }

    @Test
    public void renamesATeamOnTheServerAndRelists() throws Exception {
        StandInServer server = StandInFixture.start();
        StandInFixture.signIn("admin", "admin-pw");
        StandInFixture.syncLocalDb();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Committed now, so the list fragment is the first entry in getFragments and any dialog
        // shown later is the second.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, new TeamListFragment(), "teams").commitNow();
        ListView list = (ListView) host.findViewById(android.R.id.list);
        // The adapter can still be null until the first load ends, hence the null check before
        // counting the three teams.
        StandInFixture.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals("Site Team", name(list, 1));

        list.performItemClick(null, 1, list.getAdapter().getItemId(1));
        // Clicking the team shows TeamEditDialog; the fragment count reaching 2 shows it is up.
        StandInFixture.waitFor(() -> host.getFragmentManager().getFragments().size() == 2);
        TeamEditDialog edit = (TeamEditDialog) host.getFragmentManager().getFragments().get(1);
        AlertDialog dialog = (AlertDialog) edit.getDialog();
        ((EditText) dialog.findViewById(R.id.teamName)).setText("Yard Team");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // First waits for the server's org 22 to carry the new name, then for the list to reload
        // with it; the renamed team is expected at position 2, no longer at 1.
        StandInFixture.waitFor(() -> "Yard Team".equals(server.getStore().orgs.get(22L).getName()));
        StandInFixture.waitFor(() -> list.getAdapter().getCount() == 3 && "Yard Team".equals(name(list, 2)));

        // a team added under it, as the menu's "add team" does, has its path below its parent's
        TeamEditDialog.newInstance(0L).show(host.getFragmentManager(), null);
        StandInFixture.waitFor(() -> host.getFragmentManager().getFragments().size() == 2);
        AlertDialog add = (AlertDialog) ((TeamEditDialog) host.getFragmentManager().getFragments().get(1)).getDialog();
        ((Spinner) add.findViewById(R.id.teamTypeSpinner)).setSelection(OrgNodePojo.OrgNodeType.TEAM.ordinal() + 1);
        ((Spinner) add.findViewById(R.id.teamParentSelectSpinner)).setSelection(3);
        ((EditText) add.findViewById(R.id.teamName)).setText("Night Team");
        // The parent spinner's position 3 must resolve to the team whose path is /21/22/, as the
        // path check below expects.
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the device has it from its next synch
        StandInFixture.waitFor(() -> server.getStore().orgs.all().size() == 4);
        // A second sync brings the team the server created into the local database.
        StandInFixture.syncLocalDb();
        Cursor added = host.getContentResolver().query(DBContentProvider.orgNodeUri, new String[] {"_id", "orgPath"},
                "name=?", new String[] {"Night Team"}, null);
        assertTrue(added.moveToFirst());
        // The new path is the parent's path with the new row's own _id and a trailing slash
        // appended; a row with _id 25 gives /21/22/25/.
        assertEquals("/21/22/" + added.getLong(0) + "/", added.getString(1));
    }
}
