/*
 * Tests WorkSessionEditor's static edits on sessions in the app database: closing an open session
 * at an entered time, merging two sessions and undoing the merge, and deleting a session and
 * undoing the delete. Each test opens sessions of partner 7 with only a begin id and time, as a
 * check-in leaves them. It applies the edits by session UUID, then reloads the rows to check
 * flags, ids, times and hours. reopenSession serves as the undo for both merge and delete.
 */
package sessions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.web.service.pojo.session.WorkSessionPojo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.UUID;

import app.database.tables.WorkSessionTable;

@RunWith(RobolectricTestRunner.class)
public class WorkSessionEditorTest {
	private AppDatabase db;
	private WorkSessionTable sessions;

	@Before
	public void setUp() {
		// openDatabase stores the default work-hour spec, and the normal-hour checks below depend
		// on it.
		db = SessionsFixture.openDatabase();
		sessions = db.getWorkSessionTable();
	}


	private static Date at(int hour, int minute) {
		return new GregorianCalendar(2024, 2, 5, hour, minute).getTime();
	}

	/** An open session of partner 7 begun at the given time, as a check-in leaves it. */
	private UUID openSession(int hour, int minute) {
		WorkSessionPojo session = new WorkSessionPojo(UUID.randomUUID());
		session.setPartnerId(7L);
		// No activity row is stored for this random begin id; the tests only compare it.
		session.setBeginId(UUID.randomUUID());
		session.setBeginAt(at(hour, minute));
		sessions.insertOrReplace(session);
		return session.getUuid();
	}

	private WorkSessionPojo load(UUID uuid) {
		return sessions.findByUuid(WorkSessionPojo.class, uuid);
	}

	@Test
	public void fixClosesTheSessionAtTheEnteredTimeWithItsHours() {
		UUID id = openSession(9, 0);

		// The end time is entered by hand, so no end activity exists and endId stays null.
		WorkSessionEditor.fixSession(id, at(17, 30));

		WorkSessionPojo fixed = load(id);
		assertTrue(fixed.isFixed());
		assertEquals(at(17, 30), fixed.getEndAt());
		assertNull(fixed.getEndId());
		// 9:00 to 17:30 is 8.5 hours in total, of which the default spec counts 8 as normal.
		assertEquals(8.5, fixed.getHours().getTotal().doubleValue(), 0.001);
		assertEquals(8.0, fixed.getHours().getNormal().doubleValue(), 0.001);
	}

	@Test
	public void mergeJoinsTwoOpenSessionsAndReopenSplitsThemAgain() {
		UUID morning = openSession(8, 0);
		UUID noon = openSession(12, 0);
		UUID morningBegin = load(morning).getBeginId();
		UUID noonBegin = load(noon).getBeginId();

		// The merge keeps the later session. It takes the morning's begin id, and the noon begin
		// becomes its end. The morning row stays in the table, flagged removed and merged.
		WorkSessionEditor.mergeSessions(morning, noon);

		WorkSessionPojo merged = load(noon);
		assertEquals(morningBegin, merged.getBeginId());
		assertEquals(noonBegin, merged.getEndId());
		assertEquals(at(12, 0), merged.getEndAt());
		// 8:00 to 12:00 gives 4 hours.
		assertEquals(4.0, merged.getHours().getTotal().doubleValue(), 0.001);
		assertTrue(load(morning).isRemoved() && load(morning).isMerged());

		// Reopening the merged session splits it again: noon gets back its own begin and no end,
		// and the morning row loses its removed, merged and fixed flags.
		WorkSessionEditor.reopenSession(noon);

		WorkSessionPojo again = load(noon);
		assertFalse(again.isFixed());
		assertEquals(noonBegin, again.getBeginId());
		assertEquals(at(12, 0), again.getBeginAt());
		assertNull(again.getEndAt());
		WorkSessionPojo restored = load(morning);
		assertFalse(restored.isRemoved() || restored.isMerged() || restored.isFixed());
		assertEquals(morningBegin, restored.getBeginId());
	}

	@Test
	public void deleteRemovesTheSessionAndReopenBringsItBack() {
		UUID id = openSession(9, 0);

		WorkSessionEditor.deleteSession(id);
		// A deleted session stays in the table, flagged removed and fixed, so reopenSession can
		// restore it.
		assertTrue(load(id).isRemoved() && load(id).isFixed());

		WorkSessionEditor.reopenSession(id);
		assertFalse(load(id).isRemoved() || load(id).isFixed());
	}
}
