/*
 * Tests that SessionRecalcTask recomputes stored work sessions from a given day using the
 * work-hour spec saved now, replacing the hours and begin time an older spec left. The session's
 * begin and end refer to stored partner activities. The test expects the begin time to come back
 * from the 9:00 check-in rather than from the stored 10:00. SessionsFixture runs the task's
 * background part on the calling thread, so once execute, get and a main-looper idle have run, the
 * result is in the database.
 */
package sessions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.web.model.config.WorkHourSpec;
import com.fenritix.anid.web.service.pojo.PartnerActivity;
import com.fenritix.anid.web.service.pojo.session.WorkSessionPojo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class SessionRecalcTaskTest {
	private AppDatabase db;


	/**
	 * The month argument counts from 0. Every time falls on the same day, in the default zone that
	 * the fixture sets to UTC before this is called.
	 */
	private static Date at(int hour, int minute) {
		return new GregorianCalendar(2024, 2, 5, hour, minute).getTime();
	}

	/**
	 * Stores a check-in of partner 7 at the given time and returns its UUID, so the session can
	 * name it as its begin or end id.
	 */
	private UUID activityAt(Date time) {
		PartnerActivity activity = new PartnerActivity();
		activity.setUuid(UUID.randomUUID());
		activity.setPartnerId(7L);
		activity.setType(PartnerActivity.ActivityType.CHECKIN);
		activity.setDateTime(time);
		db.getPartnerActivityTable().insert(activity);
		return activity.getUuid();
	}

	@Test
	public void sessionsSinceTheDateAreRecalculatedWithTheCurrentSpec() throws Exception {
		db = SessionsFixture.openDatabase();
		WorkHourSpec spec = new WorkHourSpec(UUID.randomUUID());
		// Four normal hours differ from the stored 7.5, so a session left untouched would fail the
		// asserts.
		spec.setNormalHours(4f);
		db.getJsonStoreTable().put("WorkHourSpec", spec);

		// Stored as the old spec left it: 7.5 normal hours, begin clamped to 10:00.
		WorkSessionPojo session = new WorkSessionPojo(UUID.randomUUID());
		session.setPartnerId(7L);
		session.setBeginId(activityAt(at(9, 0)));
		session.setBeginAt(at(10, 0));
		session.setEndId(activityAt(at(17, 30)));
		session.setEndAt(at(17, 30));
		session.setDay(at(0, 0));
		session.setAllocated(true);
		session.getHours().setTotal(new BigDecimal("7.5"));
		session.getHours().setNormal(new BigDecimal("7.5"));
		db.getWorkSessionTable().insertOrReplace(session);

		Activity activity = Robolectric.setupActivity(Activity.class);
		SessionRecalcTask task = new SessionRecalcTask(activity, "Recalculating");
		// Recalculation starts at the session's own day at midnight, so this session is included.
		task.execute(at(0, 0));
		task.get();
		// get waits for the background part, and idling the main looper runs the completion step
		// posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();

		WorkSessionPojo recalculated = db.getWorkSessionTable().findByUuid(WorkSessionPojo.class, session.getUuid());
		assertEquals(at(9, 0), recalculated.getBeginAt());
		// 9:00 to 17:30 is 8.5 hours; with 4 normal hours, the remaining 4.5 go to ot1.
		assertEquals(8.5, recalculated.getHours().getTotal().doubleValue(), 0.001);
		assertEquals(4.0, recalculated.getHours().getNormal().doubleValue(), 0.001);
		assertEquals(4.5, recalculated.getHours().getOt1().doubleValue(), 0.001);
	}
}
