/*
 * Robolectric tests of the employee edit screen against the server that StandInFixture starts.
 * Each test signs in as admin, syncs the local database and opens EmployeeEditActivity, then types
 * into its fields and saves through the menu. The first test checks that a new employee with a
 * login lands both in the server store and in the local partner table. The second checks that the
 * server's refusals appear in the message view and keep the screen open.
 */
package com.fenritix.anid.app.employees;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenritix.anid.app.R;
import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.web.service.pojo.PartnerRecord;
import com.fenritix.anid.web.service.pojo.UserPojo;
import com.fenritix.anid.web.service.pojo.UserRole;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StandInFixture;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class EmployeeEditActivityTest {

    /**
     * Returned by StandInFixture.start; it gives the assertions direct access to the server-side
     * store.
     */
    private StandInServer server;
    private EmployeeEditActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StandInFixture.start();
        StandInFixture.signIn("admin", "admin-pw");
        StandInFixture.syncLocalDb();
        // Built only after sign-in and sync, so the activity starts with a session and local data
        // already in place.
        activity = Robolectric.buildActivity(EmployeeEditActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        StandInFixture.stop();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void addsAnEmployeeWithALoginOnTheServerAndLocally() throws Exception {
        type(R.id.employee_name, "Nina New");
        type(R.id.employee_ext_id, "E99");
        // The create-login button is pressed before the username and the two password fields are
        // filled in.
        activity.findViewById(R.id.employee_login_create_btn).performClick();
        type(R.id.employee_username, "nina");
        type(R.id.employee_password, "nina-pw");
        type(R.id.employee_password_retype, "nina-pw");
        shadowOf(activity).clickMenuItem(R.id.menu_save);

        // The lookups below assume the save is complete once the activity is finishing, so this
        // wait comes first.
        StandInFixture.waitFor(activity::isFinishing);
        // Found by the external id typed above, because the test does not know the new partner's
        // id.
        PartnerRecord saved = server.getStore().partners.all().stream()
                .filter(p -> "E99".equals(p.getExternalId())).findFirst().get();
        assertEquals("Nina New", saved.getName());
        UserPojo login = server.getStore().users.get(saved.getUserId());
        assertEquals("nina", login.getUserName());
        assertEquals(UserRole.EMPLOYEE, login.getRole());
        // The same id must exist locally, which shows the saved partner was also written to
        // AppDatabase.
        assertNotNull(AppDatabase.getInstance().getPartnerTable().findById(PartnerRecord.class, saved.getId()));
    }

    @Test
    public void showsTheServersRefusalOfATakenExternalIdOrLogin() throws Exception {
        type(R.id.employee_name, "Nina New");
        // The test expects E11 to be in use already. The save is refused and the message view
        // becomes visible with the localised text.
        type(R.id.employee_ext_id, "E11");
        shadowOf(activity).clickMenuItem(R.id.menu_save);

        TextView message = (TextView) activity.findViewById(R.id.message);
        StandInFixture.waitFor(() -> message.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.external_id_already_used_by_someone_else), message.getText().toString());

        type(R.id.employee_ext_id, "E99");
        activity.findViewById(R.id.employee_login_create_btn).performClick();
        type(R.id.employee_username, "emp");
        // The second attempt keeps the free external id but picks the login name emp. The refusal
        // for that name is compared word for word.
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        StandInFixture.waitFor(() -> message.getText().toString().startsWith("The user name"));
        assertEquals("The user name emp is already taken.", message.getText().toString());
        // A refused save leaves the activity open.
        assertFalse(activity.isFinishing());
    }
}
