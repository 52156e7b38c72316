/*
 * Tests the weekday flags, the hour and minute text, and the break, rate and overtime tier lookups
 * of the work hour configuration. The java.util and Joda default zones are both pinned for the
 * whole class and restored afterwards, because the day checks read dates in the default zone.
 * Dates come from at, which builds local January 2024 times, and weekday sets come from days,
 * which takes seven flags starting at Monday.
 */
package com.fenritix.anid.web.model.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.joda.time.DateTimeZone;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.UUID;

/** Covers WorkHourSpec, WeekDaysSpec and TimeSpec. 2024-01-15 is a Monday, in Europe/Berlin. */
public class WorkHourSpecTest {
	/**
	 * Saved so restoreZone can put back the JVM-wide default, which later test classes in the same
	 * JVM would otherwise see as Berlin.
	 */
	private static TimeZone savedZone;
	private static DateTimeZone savedJodaZone;

	/**
	 * Both libraries' defaults are pinned, so the tested code gets Berlin days whichever one it
	 * reads.
	 */
	@BeforeClass
	public static void pinZone() {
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

	/**
	 * Builds the time in the default zone, Berlin once pinZone has run; at(15, 0, 30) is Monday
	 * 00:30 there and Sunday 23:30 in UTC.
	 */
	private static Date at(int day, int hour, int minute) {
		return new GregorianCalendar(2024, Calendar.JANUARY, day, hour, minute).getTime();
	}

	/**
	 * Flags run Monday first, so index 5 is Saturday and index 6 Sunday.
	 */
	private static WeekDaysSpec days(boolean... days) {
		WeekDaysSpec w = new WeekDaysSpec();
		w.putBoolArray(days);
		return w;
	}

	@Test
	public void weekDaysMapMondayFirstFlagsToCalendarDaysInTheDefaultZone() {
		// Sets Monday, Wednesday and Saturday; asString gives one letter per set day and an
		// underscore per unset one.
		WeekDaysSpec w = days(true, false, true, false, false, true, false);

		assertEquals("M_W__S_", w.asString());
		assertEquals("Mon, Wed, Sat", w.asStringList());
		assertEquals("", new WeekDaysSpec().asStringList());
		// isSetForDOW takes Calendar day constants, which begin at Sunday, so the spec maps them
		// onto its Monday-first flags itself.
		assertTrue(w.isSetForDOW(Calendar.SATURDAY));
		assertFalse(w.isSetForDOW(Calendar.SUNDAY));
		assertFalse(w.isSetForDOW(Calendar.TUESDAY));
		// 00:30 on Monday in Berlin is still Sunday in UTC.
		assertTrue(w.isSetForDay(at(15, 0, 30)));
		// Sunday 23:30 in Berlin is not a set day.
		assertFalse(w.isSetForDay(at(14, 23, 30)));
		// 0 is not a Calendar day constant and is rejected with an exception.
		assertThrows(RuntimeException.class, () -> w.isSetForDOW(0));
	}

	@Test
	public void timeSpecPadsMinutesAndParsesHourColonMinute() {
		TimeSpec t = new TimeSpec();
		// A TimeSpec with nothing set prints as empty, and a minute alone prints after a colon,
		// padded to two digits.
		assertEquals("", t.asString());
		t.setMinute(5);
		assertEquals(":05", t.asString());
		t.putString("8:05");
		assertEquals(Integer.valueOf(8), t.getHour());
		assertEquals(Integer.valueOf(5), t.getMinute());
		assertEquals("8:05", t.asString());
		// Parsing an empty string gives 0:00 instead of leaving the spec unset.
		t.putString("");
		assertEquals("0:00", t.asString());
	}

	@Test
	public void breaksAndRatesAreFoundByWeekdayOrId() {
		WorkHourSpec d = new WorkHourSpec(UUID.randomUUID());
		BreakSpec weekdayLunch = new BreakSpec(BreakSpec.BreakType.LUNCH);
		weekdayLunch.setMinutes(30);
		weekdayLunch.setDays(days(true, true, true, true, true, false, false));
		BreakSpec saturdayLunch = new BreakSpec(BreakSpec.BreakType.LUNCH);
		saturdayLunch.setMinutes(45);
		saturdayLunch.setDays(days(false, false, false, false, false, true, false));
		BreakSpec mondayTea = new BreakSpec(BreakSpec.BreakType.TEA);
		mondayTea.setMinutes(15);
		mondayTea.setDays(days(true, false, false, false, false, false, false));
		// Weekday lunch of 30, Saturday lunch of 45 and Monday tea of 15, with one rate valid only
		// on Saturdays.
		d.getBreaks().add(weekdayLunch);
		d.getBreaks().add(saturdayLunch);
		d.getBreaks().add(mondayTea);
		WorkHourRate saturdayRate = new WorkHourRate(UUID.randomUUID());
		saturdayRate.setDays(days(false, false, false, false, false, true, false));
		d.getRates().add(saturdayRate);

		// Monday the 15th finds the 30 minute weekday lunch and Saturday the 13th the 45 minute
		// one; Saturday has no tea, so that lookup gives null.
		assertEquals(Integer.valueOf(30), d.getBreakMins(BreakSpec.BreakType.LUNCH, at(15, 0, 30)));
		assertEquals(Integer.valueOf(45), d.getBreakMins(BreakSpec.BreakType.LUNCH, at(13, 12, 0)));
		assertNull(d.getBreakMins(BreakSpec.BreakType.TEA, at(13, 12, 0)));
		assertSame(saturdayRate, d.getRate(at(13, 12, 0)));
		// A day no rate covers gives null, not some fallback rate.
		assertNull(d.getRate(at(15, 12, 0)));
		assertSame(saturdayRate, d.getRate(saturdayRate.getUuid()));
		assertNull(d.getRate(UUID.randomUUID()));

		// Removing by type drops both lunch breaks while the tea break stays.
		d.removeBreak(BreakSpec.BreakType.LUNCH);
		assertNull(d.getBreak(BreakSpec.BreakType.LUNCH));
		assertSame(mondayTea, d.getBreak(BreakSpec.BreakType.TEA));
	}

	@Test
	public void updateHoursClearsOvertimeTiersAfterAnUnsetOne() {
		WorkHourSpec d = new WorkHourSpec(UUID.randomUUID());
		// With normal hours unset, updateHours clears both overtime tiers.
		d.setNormalHours(null);
		d.setOt1Hours(2f);
		d.setOt2Hours(1f);
		d.updateHours();
		assertNull(d.getOt1Hours());
		assertNull(d.getOt2Hours());

		// ot1 is still null from the step above, so updateHours clears ot2 even though normal
		// hours are set.
		d.setNormalHours(8f);
		d.setOt2Hours(1f);
		d.updateHours();
		assertNull(d.getOt2Hours());

		// With all three tiers set, updateHours keeps them all.
		d.setOt1Hours(2f);
		d.setOt2Hours(1f);
		d.updateHours();
		assertEquals(Float.valueOf(2f), d.getOt1Hours());
		assertEquals(Float.valueOf(1f), d.getOt2Hours());
	}
}
