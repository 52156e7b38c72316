/*
 * Tests WorkSessionRunner, which turns each clock event of partner 7 into a check-in or check-out
 * activity and opens or closes a work session, splitting its hours into normal and overtime. An
 * in-memory WorkSessionPort stands in for storage: sessions in a map kept in insertion order,
 * activities in a list, a fixed org node 5 and a fresh default work-hour spec on each call. Four
 * events on one day are recorded, and after each the test checks which kind the runner chose and
 * what the session holds.
 */
package worksession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenritix.anid.web.model.config.WorkHourSpec;
import com.fenritix.anid.web.model.session.IWorkSession;
import com.fenritix.anid.web.service.pojo.LocationProxy;
import com.fenritix.anid.web.service.pojo.PartnerActivity;
import com.fenritix.anid.web.service.pojo.session.WorkSessionPojo;

import org.junit.Before;
import org.junit.Test;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class WorkSessionRunnerTest {
	/** Sessions and activities kept in memory, the way WorkSessionSource keeps them in the database. */
	private final Map<UUID, WorkSessionPojo> sessions = new LinkedHashMap<>();
	private final List<PartnerActivity> activities = new ArrayList<>();
	/**
	 * An open session is the first of the partner's sessions with no end time. getSessions returns
	 * those whose begin lies in the half-open range [from, to).
	 */
	private final WorkSessionPort port = new WorkSessionPort() {
		public Long getOrgNodeId(long partnerId) { return 5L; }
		public WorkSessionPojo getSession(long partnerId) {
			for (WorkSessionPojo s : sessions.values())
				if (s.getPartnerId() == partnerId && s.getEndAt() == null) return s;
			return null;
		}
		public List<IWorkSession> getSessions(long partnerId, Date from, Date to) {
			List<IWorkSession> result = new ArrayList<>();
			for (WorkSessionPojo s : sessions.values())
				if (!s.getBeginAt().before(from) && s.getBeginAt().before(to)) result.add(s);
			return result;
		}
		public WorkHourSpec getWorkHourSpec() { return new WorkHourSpec(UUID.randomUUID()); }
		public WorkSessionPojo createSession() { return new WorkSessionPojo(UUID.randomUUID()); }
		public void saveActivity(PartnerActivity record) { activities.add(record); }
		public void saveSession(WorkSessionPojo session) { sessions.put(session.getUuid(), session); }
	};

	@Before
	public void setUp() {
		// Event times are built in the default zone while the activities carry the zone name UTC,
		// so the default zone is set to match.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
	}

	private WorkSessionRunner record(int hour, int minute) {
		// Partner 7 and project 9 are what the asserts check. The same constructor gives both
		// check-ins and check-outs, so the runner chooses the type.
		PartnerActivity activity = new PartnerActivity(7L, 1L, 9L, "paint", null,
				new GregorianCalendar(2024, 2, 5, hour, minute).getTime(), "UTC",
				new LocationProxy(null, null, null, null, null), 1);
		WorkSessionRunner runner = new WorkSessionRunner(activity, port);
		runner.start();
		runner.finish();
		return runner;
	}

	@Test
	public void checkInOpensCheckOutClosesSecondCheckInOpensAnother() {
		WorkSessionRunner in = record(9, 0);
		assertTrue(in.isClockedOut());
		assertEquals(PartnerActivity.ActivityType.CHECKIN, in.getPartnerActivity().getType());
		WorkSessionPojo first = in.getWorkRecord();
		assertEquals(in.getPartnerActivity().getUuid(), first.getBeginId());
		// The team id is the org node the port returns, 5.
		assertEquals(Long.valueOf(5), first.getTeamId());
		assertEquals(Long.valueOf(9), first.getProjectId());
		assertNull(first.getEndAt());

		// With a session of partner 7 open, the next event becomes a check-out and closes that
		// same session.
		WorkSessionRunner out = record(17, 30);
		assertFalse(out.isClockedOut());
		assertEquals(PartnerActivity.ActivityType.CHECKOUT, out.getPartnerActivity().getType());
		assertEquals(first.getUuid(), out.getWorkRecord().getUuid());
		assertEquals(out.getPartnerActivity().getUuid(), first.getEndId());
		// 9:00 to 17:30 is 8.50 hours. BigDecimal equality counts scale, so the expected values
		// carry two decimals.
		assertEquals(new BigDecimal("8.50"), first.getHours().getTotal());
		assertEquals(new BigDecimal("8.00"), first.getHours().getNormal());

		// No session is open after the check-out, so 18:00 opens a second one.
		WorkSessionRunner again = record(18, 0);
		assertTrue(again.isClockedOut());
		assertEquals(2, sessions.size());
		// 19:00 closes the second session after one hour.
		record(19, 0);
		// The day's normal hours are used up by the first session, so the second is all overtime.
		assertNull(again.getWorkRecord().getHours().getNormal());
		assertEquals(new BigDecimal("1.00"), again.getWorkRecord().getHours().getOt1());
		// Four events give four saved activities.
		assertEquals(4, activities.size());
	}
}
