package app.poll;

import static org.junit.Assert.assertEquals;

import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * ConnectionService's settings: start 30 s, min 8, day max 300, factor 1.5, 30 after an event, night max
 * 1800 from 23:00 to 06:59. Each case pins a fixed-offset default zone whose local time is hh:30 now.
 */
public class DayNightPollIntervalTest {
	private TimeZone savedZone;
	private DateTimeZone savedJodaZone;

	@Before
	public void saveZone() {
		savedZone = TimeZone.getDefault();
		savedJodaZone = DateTimeZone.getDefault();
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(savedZone);
		DateTimeZone.setDefault(savedJodaZone);
	}

	private static void pinLocalTimeTo(int hour) {
		long utcMinute = (System.currentTimeMillis() / 60000) % (24 * 60);
		long offset = ((hour * 60 + 30 - utcMinute) % (24 * 60) + 24 * 60) % (24 * 60);
		if (offset > 12 * 60) {
			offset -= 24 * 60;
		}
		TimeZone.setDefault(new SimpleTimeZone((int) offset * 60000, "Test"));
		DateTimeZone.setDefault(DateTimeZone.forOffsetMillis((int) offset * 60000));
	}

	private static DayNightPollInterval poller() {
		return new DayNightPollInterval(30f, 8, 300, 1.5f, 30, 1800, 23, 6);
	}

	private static void idle(PollInterval p, int times) {
		for (int i = 0; i < times; i++) {
			p.adjust(0);
		}
	}

	@Test
	public void dayBacksOffToTheDayMaximumAndEventsSpeedUpWithinTheAfterEventCap() {
		pinLocalTimeTo(12);
		DayNightPollInterval p = poller();
		p.adjust(0);
		assertEquals(45, p.getInterval());
		idle(p, 20);
		assertEquals(300, p.getInterval());

		p.adjust(1);
		assertEquals(30, p.getInterval()); // 300 / 1.5 = 200, capped at 30 after an event
		p.adjust(1);
		assertEquals(20, p.getInterval());
		p.adjust(1);
		assertEquals(13, p.getInterval()); // 13.33 truncated
		p.adjust(1);
		p.adjust(1);
		assertEquals(8, p.getInterval()); // never below the minimum
	}

	@Test
	public void nightWrapsPastMidnightWithBothEndsInclusive() {
		DayNightPollInterval p = null;
		for (int hour : new int[] { 23, 3, 6 }) {
			pinLocalTimeTo(hour);
			p = poller();
			idle(p, 30);
			assertEquals("hour " + hour, 1800, p.getInterval());
		}
		pinLocalTimeTo(7);
		p.adjust(0);
		assertEquals(300, p.getInterval()); // the night wait drops to the day maximum
	}
}
