/*
 * Registers a newcomer from the clock-in flow. A clock-in supervisor is signed in to the
 * StandInFixture server, a face is captured from the shared photo, and EmpRegRequestActivity is
 * opened with that face and a PartnerActivity that names no partner. After a name is typed and
 * saved, the test expects one local partner with that name and an external id, and an
 * approval-request event that points at it.
 */
package com.fenritix.anid.app.face.clockin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import app.face.FaceImage2;
import app.vision.algo.OpenCvLoader;

import com.fenritix.anid.app.R;
import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.web.service.pojo.FaceImagePojo;
import com.fenritix.anid.web.service.pojo.LocationProxy;
import com.fenritix.anid.web.service.pojo.LoggedEventPojo;
import com.fenritix.anid.web.service.pojo.PartnerActivity;
import com.fenritix.anid.web.service.pojo.PartnerRecord;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StandInFixture;
import sessions.SessionsFixture;

@RunWith(RobolectricTestRunner.class)
public class EmpRegRequestActivityTest {

    @After
    public void tearDown() {
        // The test starts the fixture itself, and this stop also runs when an assertion fails.
        StandInFixture.stop();
    }

    @Test
    public void theNewPersonIsRegisteredWithTheServerAndTheirClockInAwaitsApproval() throws Exception {
        StandInFixture.start();
        // Opened before capture and the activity touch local tables.
        SessionsFixture.openDatabase();
        StandInFixture.signIn("clock", "clock-pw");
        // capture runs OpenCV, so the libraries are loaded before it.
        OpenCvLoader.loadLibraries();
        FaceImagePojo face = FaceClockInFragmentTest.capture(FaceClockInFragmentTest.FACE);
        // what FaceClockInFragment hands on after "I am new": the capture and an activity of nobody yet
        PartnerActivity unmatched = new PartnerActivity(null, 13L, null, null, (UUID) null, null, new Date(), "UTC",
                null, new LocationProxy(null, null, null, null, null), "test device", null, null, null, 1, face.getThumbnail());
        EmpRegRequestActivity activity = Robolectric.buildActivity(EmpRegRequestActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EmpRegRequestActivity.class)
                        .putExtra("arg_face_to_persist", new FaceImage2(face))
                        .putExtra("arg_partner_activity_to_persist", unmatched)).setup().get();

        ((EditText) activity.findViewById(R.id.name)).setText("Nina Newcomer");
        // The save completes asynchronously. The loop below treats the appearance of an alert
        // dialog as its end.
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        // Polls at most 200 times with 50 ms sleeps, about 10 seconds, and idles the main looper
        // each round so that work posted back to it runs. If no dialog ever appears, the loop just
        // ends and the assertions decide.
        for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        List<PartnerRecord> registered = AppDatabase.getInstance().getPartnerTable().queryRecords(PartnerRecord.class, "name=?", new String[]{"Nina Newcomer"});
        assertEquals(1, registered.size());
        // An external id must be present even though the test never typed one.
        assertNotNull(registered.get(0).getExternalId());
        List<LoggedEventPojo> requests = AppDatabase.getInstance().getLoggedEventTable().queryRecords(LoggedEventPojo.class, "type=?",
                new String[]{LoggedEventPojo.EventType.APPROVAL_REQUEST.toString()});
        // requests.get(0) throws when no approval request was logged, so this line also checks
        // that one exists.
        assertEquals(registered.get(0).getId(), requests.get(0).getPartnerId());
    }
}
