/*
 * Tests WorkSessionCalculator.calculate, which takes the sessions of one partner on one day
 * together with a WorkHourSpec. It writes into each session its hours split into normal, three
 * overtime tiers and lunch and tea breaks, its money, and its day and month, and it may move the
 * begin and end. It throws on an empty list, a missing partner, mixed partners or days, a missing
 * begin, or stored buckets that do not add up. Helpers build sessions and specs in pinned Berlin
 * time, and calculateHours is checked for rounding.
 */
package com.fenritix.anid.web.model.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.fenritix.anid.web.model.config.BreakSpec;
import com.fenritix.anid.web.model.config.WorkHourRate;
import com.fenritix.anid.web.model.config.WorkHourSpec;
import com.fenritix.anid.web.service.pojo.session.PaidPojo;
import com.fenritix.anid.web.service.pojo.session.WorkSessionPojo;

import org.joda.time.DateTimeZone;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.UUID;

/** Days are January 2024 in Europe/Berlin: the 15th is a Monday, the 13th a Saturday. */
public class WorkSessionCalculatorTest {
	/**
	 * Flags run Monday first, the same order WeekDaysSpec.putBoolArray is fed elsewhere.
	 */
	private static final boolean[] MON_FRI = { true, true, true, true, true, false, false };
	private static TimeZone savedZone;
	private static DateTimeZone savedJodaZone;

	@BeforeClass
	public static void pinZone() {
		// The java.util and Joda defaults are both pinned, so day and weekday matching see Berlin
		// whichever library the calculator reads.
		savedZone = TimeZone.getDefault();
		savedJodaZone = DateTimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		DateTimeZone.setDefault(DateTimeZone.forID("Europe/Berlin"));
	}

	@AfterClass
	public static void restoreZone() {
		TimeZone.setDefault(savedZone);
		DateTimeZone.setDefault(savedJodaZone);
	}

	private static Date at(int day, int hour, int minute) {
		return new GregorianCalendar(2024, Calendar.JANUARY, day, hour, minute).getTime();
	}

	/**
	 * Partner id 1 goes on every session, since calculate rejects a missing partner or a mix of
	 * partners.
	 */
	private static WorkSessionPojo ws(Date begin, Date end) {
		WorkSessionPojo s = new WorkSessionPojo(UUID.randomUUID());
		s.setPartnerId(1L);
		s.setBeginAt(begin);
		s.setEndAt(end);
		return s;
	}

	/** 07:30 to 18:00, 8 normal hours, Monday to Friday. */
	private static WorkHourSpec spec() {
		WorkHourSpec d = new WorkHourSpec(UUID.randomUUID());
		// Only the work days are set here; the day window and normal hours are the spec's own
		// defaults.
		d.getWorkDays().putBoolArray(MON_FRI);
		return d;
	}

	private static BreakSpec addBreak(WorkHourSpec d, BreakSpec.BreakType type, int minutes, boolean[] days) {
		BreakSpec b = new BreakSpec(type);
		b.setMinutes(minutes);
		b.getDays().putBoolArray(days);
		d.getBreaks().add(b);
		return b;
	}

	private static WorkHourRate addRate(WorkHourSpec d, Float normal, Float ot1, boolean[] days) {
		WorkHourRate r = new WorkHourRate(UUID.randomUUID());
		r.setNormal(normal);
		r.setOt1(ot1);
		r.getDays().putBoolArray(days);
		d.getRates().add(r);
		return r;
	}

	private static void calc(WorkHourSpec d, IWorkSession... sessions) {
		// The varargs are copied into a mutable ArrayList; with no arguments the list is empty,
		// which calculate rejects.
		WorkSessionCalculator.calculate(new ArrayList<>(Arrays.asList(sessions)), d);
	}

	/** Expected total, normal, ot1, ot2, ot3, lunch, tea; null and zero count the same. */
	private static void assertPaid(PaidPojo p, String... expected) {
		// Same order as the expected strings; passing fewer strings checks only the leading
		// fields.
		BigDecimal[] actual = { p.getTotal(), p.getNormal(), p.getOt1(), p.getOt2(), p.getOt3(), p.getLunch(), p.getTea() };
		for (int i = 0; i < expected.length; i++) {
			BigDecimal a = actual[i] == null ? BigDecimal.ZERO : actual[i];
			// compareTo ignores scale, so "0.5" matches a stored 0.50.
			assertTrue("field " + i + " of " + p, a.compareTo(new BigDecimal(expected[i])) == 0);
		}
	}

	@Test
	public void breaksFollowWeekdaysAndSessionLengthAndAreCappedAtTheSession() {
		WorkHourSpec d = spec();
		// Lunch applies only to sessions longer than 360 minutes, tea to every session, and the
		// third break is a Sunday lunch.
		addBreak(d, BreakSpec.BreakType.LUNCH, 30, MON_FRI).setOnSessionLongerThan(360);
		addBreak(d, BreakSpec.BreakType.TEA, 20, MON_FRI).setOnSessionLongerThan(null);
		addBreak(d, BreakSpec.BreakType.LUNCH, 45, new boolean[] { false, false, false, false, false, false, true });
		WorkSessionPojo day = ws(at(15, 8, 0), at(15, 17, 0));
		WorkSessionPojo evening = ws(at(15, 18, 0), at(15, 19, 30));
		WorkSessionPojo quarter = ws(at(15, 20, 0), at(15, 20, 15));

		// Day is 9 h less 0.5 lunch and 0.34 tea, which gives 8.16 h: 8 normal and 0.16 ot1. That
		// uses up normal, so the evening's 1.5 less 0.34 tea, 1.16 h, is all ot1.
		calc(d, day, evening, quarter);

		// 20 minutes round up to 0.34 h; the Sunday lunch never applies on a Monday.
		assertPaid(day.getHours(), "9", "8", "0.16", "0", "0", "0.5", "0.34");
		// Shorter than the 6 h lunch threshold: tea only.
		assertPaid(evening.getHours(), "1.5", "0", "1.16", "0", "0", "0", "0.34");
		// The tea break is cut down to the 0.25 h the session has.
		assertPaid(quarter.getHours(), "0.25", "0", "0", "0", "0", "0", "0.25");
	}

	@Test
	public void hoursFillNormalThenOt1Ot2AndOt3InBeginOrder() {
		WorkHourSpec d = spec();
		// After 8 normal hours, ot1 takes at most 2 and ot2 at most 1; everything beyond that goes
		// to ot3.
		d.setOt1Hours(2f);
		d.setOt2Hours(1f);
		WorkSessionPojo morning = ws(at(15, 8, 0), at(15, 14, 0));
		WorkSessionPojo afternoon = ws(at(15, 15, 0), at(15, 21, 0));

		// Passed afternoon first, yet the morning takes the first 6 normal hours; the afternoon
		// gets the 2 normal left, 2 ot1, 1 ot2 and 1 ot3.
		calc(d, afternoon, morning);

		assertPaid(morning.getHours(), "6", "6", "0", "0", "0");
		assertPaid(afternoon.getHours(), "6", "2", "2", "1", "1");
	}

	@Test
	public void hoursOutsideWorkingHoursGoToTheirRateUnlessClampedToTheDay() {
		WorkHourSpec d = spec();
		d.setOutsideOfWH(WorkHourSpec.OTType.OT2);
		// 06:30 to 19:00 is 12.5 h: 2 h outside go to ot2, and the 10.5 h inside split into 8
		// normal and 2.5 ot1.
		WorkSessionPojo unclamped = ws(at(15, 6, 30), at(15, 19, 0));
		calc(d, unclamped);
		// 06:30-07:30 and 18:00-19:00 are outside; the rest fills normal, then ot1 (no ot1 cap).
		assertPaid(unclamped.getHours(), "12.5", "8", "2.5", "2", "0");

		// With both clamp flags set, the begin and end are moved to the day window, so the 2
		// outside hours disappear and 10.5 h remain.
		d.setDayStartForEarlier(true);
		d.setDayEndForLater(true);
		WorkSessionPojo clamped = ws(at(15, 6, 30), at(15, 19, 0));
		calc(d, clamped);
		assertEquals(at(15, 7, 30), clamped.getBeginAt());
		assertEquals(at(15, 18, 0), clamped.getEndAt());
		assertPaid(clamped.getHours(), "10.5", "8", "2.5", "0", "0");
	}

	@Test
	public void aSessionWhollyAfterTheDayEndIsOvertime() {
		WorkHourSpec d = spec();
		d.setOutsideOfWH(WorkHourSpec.OTType.OT1);
		WorkSessionPojo evening = ws(at(15, 19, 0), at(15, 21, 0));

		// All of 19:00 to 21:00 lies after the window, so the 2 h go to ot1 and no normal hours
		// are used.
		calc(d, evening);

		assertPaid(evening.getHours(), "2", "0", "2", "0", "0");
	}

	@Test
	public void nonWorkingDayHoursGoToTheirRateAndTheDayIsTheLocalMidnight() {
		WorkHourSpec d = spec();
		d.setOnNonWorkingDays(WorkHourSpec.OTType.OT1);
		// Saturday is not a work day, so 00:30 to 04:30, 4 h, goes wholly to ot1.
		WorkSessionPojo saturday = ws(at(13, 0, 30), at(13, 4, 30));

		calc(d, saturday);

		assertPaid(saturday.getHours(), "4", "0", "4", "0", "0");
		// The day is local midnight on the session's date and the month is midnight on the first
		// of that month.
		assertEquals(at(13, 0, 0), saturday.getDay());
		assertEquals(at(1, 0, 0), saturday.getMonth());
	}

	@Test
	public void payAddsUpEveryRateOfTheDay() {
		WorkHourSpec d = spec();
		// On Monday the 15th the Mon-Fri and Monday-only rates apply and the weekend rate does
		// not.
		addRate(d, 10f, 15f, MON_FRI);
		addRate(d, 2.5f, null, new boolean[] { true, false, false, false, false, false, false });
		addRate(d, 100f, 100f, new boolean[] { false, false, false, false, false, true, true });
		WorkSessionPojo s = ws(at(15, 8, 0), at(15, 17, 30));

		calc(d, s);

		// 08:00 to 17:30 is 9.5 h: 8 normal and 1.5 ot1.
		assertPaid(s.getHours(), "9.5", "8", "1.5");
		// normal 8 x (10 + 2.5); ot1 1.5 x 15 (a null ot1 rate adds nothing)
		assertPaid(s.getMoney(), "122.5", "100", "22.5", "0", "0");
	}

	@Test
	public void openSessionHasNoTotalAndTakesNoHours() {
		WorkHourSpec d = spec();
		addBreak(d, BreakSpec.BreakType.TEA, 20, MON_FRI).setOnSessionLongerThan(null);
		WorkSessionPojo closed = ws(at(15, 8, 0), at(15, 12, 0));
		WorkSessionPojo open = ws(at(15, 13, 0), null);

		// The open session gets no total and zero buckets, so the closed one's 4 h go 3.66 normal
		// and 0.34 tea.
		calc(d, open, closed);

		assertNull(open.getHours().getTotal());
		assertPaid(open.getHours(), "0", "0", "0", "0", "0", "0", "0");
		assertPaid(closed.getHours(), "4", "3.66", "0", "0", "0", "0", "0.34");
	}

	@Test
	public void rejectsSessionsItCannotComputeTogether() {
		WorkHourSpec d = spec();
		// An empty list or a null partner gives IllegalArgumentException; mixed partners, a
		// missing begin or two different days give IllegalStateException.
		assertThrows(IllegalArgumentException.class, () -> calc(d));

		WorkSessionPojo noPartner = ws(at(15, 8, 0), at(15, 9, 0));
		noPartner.setPartnerId(null);
		assertThrows(IllegalArgumentException.class, () -> calc(d, noPartner));

		WorkSessionPojo other = ws(at(15, 10, 0), at(15, 11, 0));
		other.setPartnerId(2L);
		assertThrows(IllegalStateException.class, () -> calc(d, ws(at(15, 8, 0), at(15, 9, 0)), other));

		assertThrows(IllegalStateException.class, () -> calc(d, ws(null, at(15, 9, 0))));

		assertThrows(IllegalStateException.class,
				() -> calc(d, ws(at(15, 8, 0), at(15, 9, 0)), ws(at(16, 8, 0), at(16, 9, 0))));

		// A stored session whose buckets do not add up to its total leaves hours unallocated.
		WorkSessionPojo stored = ws(at(15, 8, 0), at(15, 13, 0));
		stored.setAllocated(true);
		stored.setDay(at(15, 0, 0));
		stored.getHours().setTotal(new BigDecimal("5"));
		stored.getHours().setNormal(new BigDecimal("3"));
		assertThrows(IllegalStateException.class, () -> calc(d, stored, ws(at(15, 14, 0), at(15, 15, 0))));
	}

	@Test
	public void calculateHoursRoundsUpToHundredths() {
		// 90 minutes give 1.50, and 20 minutes are 0.333 h, which round up to 0.34. Reversed times
		// give -0.34, so the rounding moves away from zero, and every result carries two decimals.
		assertEquals("1.50", WorkSessionCalculator.calculateHours(at(15, 8, 0), at(15, 9, 30)).toPlainString());
		assertEquals("0.34", WorkSessionCalculator.calculateHours(at(15, 8, 0), at(15, 8, 20)).toPlainString());
		assertEquals("-0.34", WorkSessionCalculator.calculateHours(at(15, 8, 20), at(15, 8, 0)).toPlainString());
		// 6 minutes are exactly 0.1 h.
		assertEquals("0.10", WorkSessionCalculator.calculateHours(at(15, 8, 0), at(15, 8, 6)).toPlainString());
	}
}
