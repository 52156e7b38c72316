/*
 * Tests DailyHeadCountCalculator, which startProcess primes with a team's partner ids and
 * processRecord then feeds with check-in and check-out records one at a time. From these it
 * reports all, absent, seen and active partners, plus an ActionError for each out-of-order record,
 * holding its partner, record id and message. A second startProcess clears the earlier results and
 * errors.
 */
package com.fenritix.anid.web.service.pojo;

import static com.fenritix.anid.web.service.pojo.PartnerActivity.ActivityType.CHECKIN;
import static com.fenritix.anid.web.service.pojo.PartnerActivity.ActivityType.CHECKOUT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

public class DailyHeadCountCalculatorTest {

	@Test
	public void countsAllAbsentSeenAndActive() {
		DailyHeadCountCalculator c = new DailyHeadCountCalculator(7L, "Team");
		c.startProcess(Arrays.asList(1L, 2L, 3L, 4L));

		// Partner 1 checks in; 2 checks in and out; 3 checks in, out and in again; 4 does nothing.
		c.processRecord(1L, UUID.randomUUID(), CHECKIN);
		c.processRecord(2L, UUID.randomUUID(), CHECKIN);
		c.processRecord(2L, UUID.randomUUID(), CHECKOUT);
		c.processRecord(3L, UUID.randomUUID(), CHECKIN);
		c.processRecord(3L, UUID.randomUUID(), CHECKOUT);
		c.processRecord(3L, UUID.randomUUID(), CHECKIN);

		// getAll keeps the start order; getSeen is compared as a set, so its order is not pinned.
		assertEquals(Arrays.asList(1L, 2L, 3L, 4L), c.getAll());
		assertEquals(Collections.singletonList(4L), c.getAbsent());
		assertEquals(new HashSet<>(Arrays.asList(1L, 2L, 3L)), c.getSeen());
		// Only partners whose last record is a check-in stay active, here 1 and 3.
		assertEquals(Arrays.asList(1L, 3L), c.getActive());
		assertTrue(c.getError().isEmpty());
	}

	@Test
	public void recordsOutOfOrderActionsAsErrorsAndRestartsClean() {
		DailyHeadCountCalculator c = new DailyHeadCountCalculator(7L, "Team");
		c.startProcess(Arrays.asList(1L, 2L, 3L));
		UUID orphanOut = UUID.randomUUID();

		// Each of these lines breaks the order: a check-out with no check-in, two check-ins, and
		// two check-outs.
		c.processRecord(1L, orphanOut, CHECKOUT);
		c.processRecord(2L, UUID.randomUUID(), CHECKIN);
		c.processRecord(2L, UUID.randomUUID(), CHECKIN);
		c.processRecord(3L, UUID.randomUUID(), CHECKIN);
		c.processRecord(3L, UUID.randomUUID(), CHECKOUT);
		c.processRecord(3L, UUID.randomUUID(), CHECKOUT);

		List<String> errors = new ArrayList<>();
		for (DailyHeadCountCalculator.ActionError e : c.getError()) {
			errors.add(e.getPartnerId() + " " + e.getError());
		}
		assertEquals(Arrays.asList("1 CheckOut without prior CheckIn", "2 Duplicate CheckIn", "3 Duplicate CheckOut"),
				errors);
		// The error keeps the id of the record that caused it.
		assertEquals(orphanOut, c.getError().get(0).getActivityId());
		// A rejected check-out still counts as seen, and a duplicate check-in keeps one entry.
		assertTrue(c.getAbsent().isEmpty());
		assertEquals(Collections.singletonList(2L), c.getActive());

		// Restarting with 2 and 5 drops the earlier errors; 2's check-out is now one without a
		// prior check-in, so it is the single new error.
		c.startProcess(Arrays.asList(2L, 5L));
		c.processRecord(2L, UUID.randomUUID(), CHECKOUT);
		assertEquals(1, c.getError().size());
		assertEquals(Collections.singletonList(5L), c.getAbsent());
		assertEquals(Collections.singleton(2L), c.getSeen());
		assertTrue(c.getActive().isEmpty());
	}
}
