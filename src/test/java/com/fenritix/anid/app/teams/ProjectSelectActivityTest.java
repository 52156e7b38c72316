/*
 * Checks that picking a project in ProjectSelectActivity opens TaskSelectionActivity with the
 * project's org node id, and that the task picked there comes back as the selector's own result
 * together with that id. The server is started, signed into and synced to the local database
 * before the activity is built. Robolectric does not pass results between activities, so the test
 * builds the picker from the captured intent and hands its result back by hand.
 */
package com.fenritix.anid.app.teams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.fenritix.anid.app.fingers.app.tasks.TaskSelectionActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import server.StandInFixture;

@RunWith(RobolectricTestRunner.class)
public class ProjectSelectActivityTest {

    @After
    public void tearDown() {
        // Runs after every test, failing ones included, so no server is left running.
        StandInFixture.stop();
    }

    @Test
    public void returnsTheProjectWithTheTaskPickedForIt() throws Exception {
        StandInFixture.start();
        StandInFixture.signIn("admin", "admin-pw");
        // The local database is synced before the activity is built; the list is then polled until
        // its single project shows.
        StandInFixture.syncLocalDb();
        ProjectSelectActivity activity = Robolectric.buildActivity(ProjectSelectActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        StandInFixture.waitFor(() -> list.getAdapter().getCount() == 1);

        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        Intent tasks = shadowOf(activity).getNextStartedActivity();
        assertEquals(TaskSelectionActivity.class.getName(), tasks.getComponent().getClassName());
        // The project's id is sent in the orgNodeId extra, and the same value has to come back in
        // the result below.
        assertEquals(23L, tasks.getLongExtra("orgNodeId", 0));
        // Warehouse offers its tasks one by one
        Activity picker = Robolectric.buildActivity(TaskSelectionActivity.class, tasks).setup().get();
        ListView offered = (ListView) picker.findViewById(android.R.id.list);
        assertEquals(2, offered.getAdapter().getCount());
        // Position 1 is the second of the two offered tasks, whose name, Packing, is what must
        // come back.
        offered.performItemClick(null, 1, 1);
        // Delivers the picker's result intent to the selector as if the activity it started had
        // returned it, with the captured intent as the request.
        shadowOf(activity).receiveResult(tasks, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        assertTrue(activity.isFinishing());
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The result carries both the project id and the task name, under the ret_ extras.
        assertEquals(23L, shadow.getResultIntent().getLongExtra("ret_selected_orgnode_id", 0));
        assertEquals("Packing", shadow.getResultIntent().getStringExtra("ret_selected_task"));
    }
}
