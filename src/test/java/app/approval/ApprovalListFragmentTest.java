/*
 * Drives the approval list under Robolectric against the fixture database. setUp logs in an
 * account admin, adds partner 7 and submits one face check-in as a ClockInRequest, then keeps the
 * first logged event as the request under test. decide() hosts ApprovalTabsFragment in a bare
 * activity, selects every row, fires one selection-bar action and confirms its dialog. Each test
 * then reads the logged event, face image, partner, activity and work session tables to check what
 * the decision changed.
 */
package app.approval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ActionMode;
import android.widget.AbsListView;
import android.widget.ListView;

import com.fenritix.anid.app.R;
import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.app.face.clockin.ClockInRequest;
import com.fenritix.anid.web.service.pojo.FaceImagePojo;
import com.fenritix.anid.web.service.pojo.LocationProxy;
import com.fenritix.anid.web.service.pojo.LoggedEventPojo;
import com.fenritix.anid.web.service.pojo.PartnerActivity;
import com.fenritix.anid.web.service.pojo.PartnerRecord;
import com.fenritix.anid.web.service.pojo.UserRole;
import com.fenritix.anid.web.service.pojo.session.WorkSessionPojo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import sessions.SessionsFixture;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;

/** A face check-in that could not be verified becomes an approval request, which is approved or rejected here. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalListFragmentTest {
	private AppDatabase db;
	private PartnerActivity activity;
	private LoggedEventPojo request;

	@Before
	public void setUp() {
		db = SessionsFixture.openDatabase();
		SessionsFixture.login("Boss", UserRole.ACCOUNT_ADMIN, 1L);
		SessionsFixture.partner(7L, "Ann");

		activity = new PartnerActivity(7L, 1L, null, null, null, null, new Date(), "UTC", 0.4f,
				new LocationProxy(null, null, null, null, null), "camera", 0, 0, 0, 1, png());
		// The same generated PNG bytes fill the activity image and both image arguments here; the
		// later test passes null in the third argument to build an incomplete request.
		ClockInRequest clockInRequest = ClockInRequest.create(activity, png(), png(), new byte[]{1, 2, 3});
		clockInRequest.submit();
		// No filter or order is given, so this relies on the submitted request being the only
		// logged event at this point.
		request = db.getLoggedEventTable().queryRecords(LoggedEventPojo.class, null, null).get(0);
	}


	/**
	 * Compresses an empty 4x4 ARGB bitmap to PNG, giving small, decodable image bytes for the
	 * activity and the request.
	 */
	private static byte[] png() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** Opens the Requests tab, selects its rows and confirms the given action of the selection bar. */
	private void decide(int menuItemId, int rows) throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// commitNow adds the tabs fragment at once; idling the main looper then runs its posted
		// work, so the contained list fragment exists before it is looked up.
		host.getFragmentManager().beginTransaction().add(android.R.id.content, new ApprovalTabsFragment()).commitNow();
		shadowOf(Looper.getMainLooper()).idle();
		ApprovalListFragment list = (ApprovalListFragment) host.getFragmentManager().findFragmentById(R.id.contained_fragment);
		ListView listView = (ListView) list.getView().findViewById(android.R.id.list);
		// Checking the row count before selecting makes a missing or extra request fail here
		// rather than somewhere inside the decision.
		assertEquals(rows, listView.getCount());

		// Clicking each row selects every listed request, so one action decides them all.
		for (int i = 0; i < rows; i++) {
			listView.performItemClick(null, i, listView.getItemIdAtPosition(i));
		}
		// The list's current choice action mode and the fragment's choiceModeListener are read by
		// reflection, and the action goes straight to that listener with a fake menu item carrying
		// menuItemId.
		Field modeField = AbsListView.class.getDeclaredField("mChoiceActionMode");
		modeField.setAccessible(true);
		Field listenerField = ApprovalListFragment.class.getDeclaredField("choiceModeListener");
		listenerField.setAccessible(true);
		((AbsListView.MultiChoiceModeListener) listenerField.get(list))
				.onActionItemClicked((ActionMode) modeField.get(listView), new RoboMenuItem(menuItemId));
		// Pressing the positive button of the latest dialog confirms the action; idling afterwards
		// lets the list reload.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// An empty list shows that every decided request has left the list.
		assertEquals(0, listView.getCount());
	}

	/**
	 * Approval records the deciding user's name and clears the event's image. It also leaves
	 * exactly one face image for partner 7, and that image becomes the partner's profile picture.
	 */
	@Test
	public void approvedRequestBecomesAnEnrolledFace() throws Exception {
		decide(R.id.face_approve_image, 1);

		LoggedEventPojo approved = db.getLoggedEventTable().findByUuid(LoggedEventPojo.class, request.getUuid());
		assertEquals(LoggedEventPojo.ApprovalStatus.APPROVED, approved.getApprovalStatus());
		assertEquals("Boss", approved.getApprovedBy());
		assertNull(approved.getImage());
		List<FaceImagePojo> faces = db.getFaceImageTable().queryRecords(FaceImagePojo.class, "partnerId=7", null);
		assertEquals(1, faces.size());
		assertEquals(faces.get(0).getUuid(), db.getPartnerTable().findById(PartnerRecord.class, 7L).getProfilePictureId());
	}

	/**
	 * A second request one minute later (60000 ms) has null in its third argument. Approving both
	 * rows throws, yet the first request keeps a null status and no face image is stored.
	 */
	@Test
	public void aLaterRequestWithoutAnImageStopsTheApprovalBeforeAnyChange() throws Exception {
		PartnerActivity later = new PartnerActivity(7L, 1L, null, null, null, null, new Date(activity.getDateTime().getTime() + 60000),
				"UTC", 0.4f, new LocationProxy(null, null, null, null, null), "camera", 0, 0, 0, 1, png());
		ClockInRequest.create(later, png(), null, new byte[]{1, 2, 3}).submit();

		assertThrows(IllegalStateException.class, () -> decide(R.id.face_approve_image, 2));
		assertNull(db.getLoggedEventTable().findByUuid(LoggedEventPojo.class, request.getUuid()).getApprovalStatus());
		assertEquals(0, db.getFaceImageTable().queryRecords(FaceImagePojo.class, "partnerId=7", null).size());
	}

	/**
	 * Submitting the request also checked partner 7 in; the open session's begin id is the
	 * activity's uuid, which rejection has to undo.
	 */
	@Test
	public void rejectedRequestDropsItsCheckInAndTheSessionItBegan() throws Exception {
		WorkSessionPojo session = db.getWorkSessionTable().findOpenSession(7L);
		assertEquals(activity.getUuid(), session.getBeginId());

		decide(R.id.face_reject_image, 1);

		assertEquals(LoggedEventPojo.ApprovalStatus.REJECTED,
				db.getLoggedEventTable().findByUuid(LoggedEventPojo.class, request.getUuid()).getApprovalStatus());
		// Rejection marks the check-in activity locally deleted and the session both removed and
		// locally deleted, leaving partner 7 with no open session.
		assertTrue(db.getPartnerActivityTable().findByUuid(PartnerActivity.class, activity.getUuid()).getLocalDeleted());
		WorkSessionPojo dropped = db.getWorkSessionTable().findByUuid(WorkSessionPojo.class, session.getUuid());
		assertTrue(dropped.isRemoved() && dropped.getLocalDeleted());
		assertNull(db.getWorkSessionTable().findOpenSession(7L));
	}
}
