/*
 * Robolectric tests of the employee list fragment. It is hosted in a bare Host activity after
 * signing in to the server that StandInFixture runs and syncing the local database. show attaches
 * the fragment and waits for the five employee rows. select taps row photos to start the
 * contextual action bar, whose mode Host keeps. The tests then invoke CAB menu items directly and
 * check the server store, the adapter or the next started activity, covering search, delete, team
 * change, sharing the QR-code PDF and a clock-in supervisor's refused delete.
 */
package com.fenritix.anid.app.employees;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ActionMode;
import android.widget.ListView;
import android.widget.Spinner;

import com.fenritix.anid.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import server.StandInFixture;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class EmployeesFragmentTest {

    /** Hosts the fragment and keeps the action mode (CAB) it starts. */
    public static class Host extends Activity {
        /**
         * Set once a row is selected. Tests call its menu items and read its title, which holds
         * the selection count.
         */
        ActionMode mode;

        @Override
        public void onActionModeStarted(ActionMode mode) {
            this.mode = mode;
        }
    }

    /**
     * Kept from start so that tests can read partners and team links in the server store.
     */
    private StandInServer server;
    private Host host;
    private EmployeesFragment fragment;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        // Only the server starts here; each test signs in through show with its own account.
        server = StandInFixture.start();
    }

    @After
    public void tearDown() {
        StandInFixture.stop();
    }

    private void show(String user, String password) throws Exception {
        StandInFixture.signIn(user, password);
        StandInFixture.syncLocalDb();
        host = Robolectric.buildActivity(Host.class).setup().get();
        fragment = new EmployeesFragment();
        // commitNow attaches the fragment synchronously, so its ListView exists when findViewById
        // runs next.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        list = (ListView) host.findViewById(android.R.id.list);
        // Rows load after the fragment is attached, so the test waits for all five synced
        // employees before touching them.
        StandInFixture.waitFor(() -> list.getAdapter().getCount() == 5);
    }

    /** Taps the photo of the employee's row, which selects it and opens the CAB. */
    private void select(String name) {
        // The loop does not stop at the first match, so every row with that name gets its photo
        // tapped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((EmployeeItem) list.getAdapter().getItem(i)).getName().equals(name)) {
                list.getAdapter().getView(i, null, list).findViewById(R.id.employee_image).performClick();
            }
        }
    }

    @Test
    public void searchesByTeamAndIdAndDeletesTheSelectedOnTheServer() throws Exception {
        show("admin", "admin-pw");
        // Queries go in through onQueryTextChange. "site" leaves four rows, and "e15" leaves one,
        // which must be Wendy Worker's because select finds her next.
        fragment.onQueryTextChange("site");
        StandInFixture.waitFor(() -> list.getAdapter().getCount() == 4);
        fragment.onQueryTextChange("e15");
        StandInFixture.waitFor(() -> list.getAdapter().getCount() == 1);

        select("Wendy Worker");
        // Delete asks for confirmation first. After the positive button, the server store is
        // expected to mark partner 15 removed rather than drop it.
        host.mode.getMenu().performIdentifierAction(R.id.employees_delete, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        StandInFixture.waitFor(() -> server.getStore().partners.get(15L).isRemoved());
    }

    @Test
    public void changesTheTeamOfTheSelected() throws Exception {
        show("admin", "admin-pw");
        select("Wendy Worker");
        select("Eddie Employee");
        // Opens PartnerTeamAssignDialog as a second fragment beside EmployeesFragment, hence the
        // wait for two fragments.
        host.mode.getMenu().performIdentifierAction(R.id.employee_change_team_assignment, 0);
        StandInFixture.waitFor(() -> host.getFragmentManager().getFragments().size() == 2);
        for (android.app.Fragment f : host.getFragmentManager().getFragments()) {
            if (f instanceof PartnerTeamAssignDialog) {
                AlertDialog alert = (AlertDialog) ((PartnerTeamAssignDialog) f).getDialog();
                Spinner teams = (Spinner) alert.findViewById(R.id.workerTeamSelectSpinner);
                // Spinner entry 2 must read Demo Company before it is chosen and the assignment
                // confirmed.
                assertEquals("Demo Company", teams.getAdapter().getItem(2).toString());
                teams.setSelection(2);
                alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
        }
        // First the server must hold a current link from partner 15 to org node 21. Then the list
        // must reload and show the new team name on Wendy Worker's row.
        StandInFixture.waitFor(() -> server.getStore().currentLinks(15L).stream().anyMatch(l -> l.getOrgNodeId() == 21L));
        StandInFixture.waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                EmployeeItem item = (EmployeeItem) list.getAdapter().getItem(i);
                if (item.getName().equals("Wendy Worker")) return "Demo Company".equals(item.getTeamName());
            }
            return false;
        });
        // The reloaded rows are the same employees, still selected: the QR codes are two, one each.
        EmployeeAdapter adapter = (EmployeeAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            String name = adapter.getItem(i).getName();
            // The assertion message is the row's name, so a failure names the employee whose
            // selection state is wrong.
            assertEquals(name, name.equals("Wendy Worker") || name.equals("Eddie Employee"), adapter.isSelected(adapter.getItem(i)));
        }
        // The CAB title is the selection count. Printing then shares one PDF whose subject counts
        // the codes, two here.
        assertEquals("2", host.mode.getTitle().toString());
        host.mode.getMenu().performIdentifierAction(R.id.employee_print_qrcode, 0);
        StandInFixture.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        assertEquals("2 QR codes in PDF", shadowOf(host).getNextStartedActivity().getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void sharesTheServersQrCodePdfThroughTheFileProvider() throws Exception {
        show("admin", "admin-pw");
        select("Wendy Worker");
        host.mode.getMenu().performIdentifierAction(R.id.employee_print_qrcode, 0);

        StandInFixture.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent send = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        // The stream URI must come from the app's file provider authority. Its path is resolved
        // under getFilesDir, and the file's first four bytes must be the PDF header.
        Uri pdf = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.fenritix.anid.fileprovider", pdf.getAuthority());
        byte[] pdfData = Files.readAllBytes(new File(host.getFilesDir(), pdf.getPath()).toPath());
        assertEquals("%PDF", new String(pdfData, 0, 4, "US-ASCII"));
    }

    @Test
    public void aClockInSupervisorMayNotDeleteEmployees() throws Exception {
        // The clock account may list and select employees, but delete must show an alert with the
        // no-access text and leave partner 15 unremoved on the server.
        show("clock", "clock-pw");
        select("Wendy Worker");
        host.mode.getMenu().performIdentifierAction(R.id.employees_delete, 0);

        assertEquals(host.getString(R.string.you_have_no_access_to_this_function),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(server.getStore().partners.get(15L).isRemoved());
    }
}
