/*
 * Checks how the task text of a project node becomes the returned task name. Each test saves an
 * org node whose last constructor argument holds the task text, then opens the selection screen
 * for that node id. It clicks the first row and reads selectedTaskName from the result intent.
 */
package com.fenritix.anid.app.fingers.app.tasks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.web.service.pojo.OrgNodePojo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskSelectionActivityTest {

	@Test
	public void pickingATaskReturnsItsNameWithoutTheColour() {
		// The task text has two lines, so the first row is "Loading #red". The space and #red
		// after it must be dropped from the returned name.
		AppDatabase.getInstance().getOrgNodeTable().save(new OrgNodePojo(23L, false, false,
				OrgNodePojo.OrgNodeType.PROJECT, "Warehouse", "/23/", null, false, "Loading #red\nPacking"));
		Activity activity = Robolectric.buildActivity(TaskSelectionActivity.class,
				new Intent().putExtra("orgNodeId", 23L)).setup().get();

		ListView list = (ListView) activity.findViewById(android.R.id.list);
		list.performItemClick(null, 0, 0);

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("Loading", shadowOf(activity).getResultIntent().getStringExtra("selectedTaskName"));
	}

	@Test
	public void aColourRightAfterTheNameKeepsTheWholeName() {
		// Here #red follows the name with no space between them, and the expected result is still
		// Loading.
		AppDatabase.getInstance().getOrgNodeTable().save(new OrgNodePojo(24L, false, false,
				OrgNodePojo.OrgNodeType.PROJECT, "Warehouse", "/24/", null, false, "Loading#red"));
		Activity activity = Robolectric.buildActivity(TaskSelectionActivity.class,
				new Intent().putExtra("orgNodeId", 24L)).setup().get();

		((ListView) activity.findViewById(android.R.id.list)).performItemClick(null, 0, 0);

		assertEquals("Loading", shadowOf(activity).getResultIntent().getStringExtra("selectedTaskName"));
	}
}
