/*
 * Computes hours and pay for one partner's work sessions on a single day, writing the results back
 * into each session. For each session not yet allocated, calculate clamps its begin and end to the
 * configured day bounds, derives its day and month, totals its hours, takes out lunch and tea
 * breaks, and moves hours into overtime tiers by working-day and working-hour rules. The order
 * matters: breaks must be set before the outside-hours step, which subtracts them. applyOT then
 * spreads the day's remaining hours over the normal and overtime tiers under per-day caps.
 * applyPay turns the hours into money using the rates for that day.
 */
package com.fenritix.anid.web.model.session;

import static com.fenritix.anid.web.service.pojo.session.WorkSessionPojo.ROUND_HOURS;
import static java.math.BigDecimal.ZERO;

import com.fenritix.anid.web.model.config.BreakSpec;
import com.fenritix.anid.web.model.config.TimeSpec;
import com.fenritix.anid.web.model.config.WorkHourRate;
import com.fenritix.anid.web.model.config.WorkHourSpec;
import com.fenritix.anid.web.service.pojo.session.PaidPojo;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public final class WorkSessionCalculator {
	/**
	 * 3,600,000 ms; the product is computed in int and fits.
	 */
	private final static long MILLIS_IN_HOURS = 1000 * 60 * 60;
	/**
	 * Held as a double so integer minutes divide into fractional hours rather than truncating.
	 */
	private final static double MINUTES_IN_HOURS = 60;

	/**
	 * Needs the session total from calculateHoursTotal, so open sessions (no end) are skipped.
	 * Each break that applies adds its length to lunch or tea, capped at the session hours not yet
	 * allocated.
	 */
	private static void allocateBreaks(IWorkSession ws, WorkHourSpec d) {
		for (BreakSpec b : d.getBreaks()) {
			if (!b.getDays().isSetForDay(ws.getDay())) {
				continue;
			}
			if (ws.getEndAt() == null) {
				continue;
			}
			// A break applies only when the session reaches the threshold; e.g. a threshold of 240
			// min is 4.0 h, so a 3.5 h session gets no break.
			if (b.getOnSessionLongerThan() != null
					&& b.getOnSessionLongerThan().intValue() / MINUTES_IN_HOURS > ws.getHours().getTotal().doubleValue()) {
				continue;
			}
			// For example, 30 minutes becomes 0.50 h and 20 minutes becomes 0.34 h (rounded up).
			BigDecimal wsToAllocate = BigDecimal.valueOf(b.getMinutes().intValue() / MINUTES_IN_HOURS).setScale(2,
					ROUND_HOURS);
			// The cap uses what is still free; e.g. two 30-minute breaks on a 0.60 h session give
			// 0.50 and then 0.10.
			BigDecimal wsRemainedHours = ws.getHours().getTotal().subtract(ws.getHours().sumAllocated());
			if (wsToAllocate.compareTo(wsRemainedHours) > 0) {
				wsToAllocate = wsRemainedHours;
			}
			switch (b.getType()) {

			case LUNCH:
				if (ws.getHours().getLunch() == null) {
					ws.getHours().setLunch(wsToAllocate);
				} else {
					ws.getHours().setLunch(ws.getHours().getLunch().add(wsToAllocate));
				}
				break;

			case TEA:
				if (ws.getHours().getTea() == null) {
					ws.getHours().setTea(wsToAllocate);
				} else {
					ws.getHours().setTea(ws.getHours().getTea().add(wsToAllocate));
				}
				break;

			default:
				throw new RuntimeException("Unimplemented: " + b.getType());
			}
		}
	}

	/**
	 * Clears normal, then picks a tier for the non-break hours. On a non-working day all of them
	 * go to the configured tier, or none when that is NORMAL, which leaves them for applyOT. On a
	 * working day only the hours outside dayStart to dayEnd go to the outside-hours tier.
	 */
	private static void allocateOutsideWHOTs(IWorkSession ws, WorkHourSpec d) {
		if (ws.getEndAt() == null) {
			return;
		}
		PaidPojo p = ws.getHours();
		BigDecimal breaks = (p.getLunch() == null ? ZERO : p.getLunch())
				.add((p.getTea() == null ? ZERO : p.getTea()));
		// E.g. total 9.00, lunch 0.50 and tea 0.25 leave 8.25.
		BigDecimal wsToAllocate = p.getTotal().subtract(breaks);
		p.setNormal(null);

		if (!d.getWorkDays().isSetForDay(ws.getDay())) {
			// not a working day
			switch (d.getOnNonWorkingDays()) {

			case NORMAL:
				p.setOt1(null);
				p.setOt2(null);
				p.setOt3(null);
				break;

			case OT1:
				p.setOt1(wsToAllocate);
				p.setOt2(null);
				p.setOt3(null);
				break;

			case OT2:
				p.setOt1(null);
				p.setOt2(wsToAllocate);
				p.setOt3(null);
				break;

			case OT3:
				p.setOt1(null);
				p.setOt2(null);
				p.setOt3(wsToAllocate);
				break;

			default:
				throw new RuntimeException("Unimplemented: " + d.getOnNonWorkingDays());
			}
		} else {
			/*
			 * Working day: hours outside the working hours go to the configured rate
			 */
			BigDecimal hinwh = calculateHoursInsideWH(ws, d).max(ZERO);
			// calculateHoursInsideWH can return a negative value, taken as zero here, or exceed
			// the session, so the difference is clamped to zero below.
			BigDecimal houtwh = wsToAllocate.subtract(hinwh);
			// Verify results, it sometimes might exceed what you need to allocate
			// in that case just set it zero.
			if (houtwh.compareTo(ZERO) < 0 || wsToAllocate.compareTo(houtwh) < 0) {
				houtwh = ZERO;
			}
			// E.g. a session from 07:00 to 18:00 with working hours 08:00 to 17:00 and no breaks:
			// total 11.00, inside 9.00, so 2.00 goes to the chosen tier.
			switch (d.getOutsideOfWH()) {

			case NORMAL:
				p.setOt1(null);
				p.setOt2(null);
				p.setOt3(null);
				break;

			case OT1:
				p.setOt1(houtwh);
				p.setOt2(null);
				p.setOt3(null);
				break;

			case OT2:
				p.setOt1(null);
				p.setOt2(houtwh);
				p.setOt3(null);
				break;

			case OT3:
				p.setOt3(houtwh);
				break;

			default:
				throw new RuntimeException("Unimplemented: " + d.getOnNonWorkingDays());
			}

			if (p.getNormal() != null && p.getNormal().compareTo(ZERO) == 0) {
				p.setNormal(null);
			}

			if (p.getNormal() != null && p.getNormal().compareTo(ZERO) < 0) {
				throw new IllegalStateException(ws + " " + p);
			}

		}

	}

	/**
	 * When the flags are set, an earlier begin moves forward to dayStart on the same date and a
	 * later end moves back to dayEnd; e.g. 06:30 becomes 08:00. If this puts the end before the
	 * begin, the end is set to the begin, giving zero hours.
	 */
	private static void applyDayStartEnd(IWorkSession ws, WorkHourSpec d) {
		if (d.isDayStartForEarlier() && ws.getBeginAt() != null
				&& ws.getBeginAt().before(replaceTime(ws.getBeginAt(), d.getDayStart()))) {
			ws.setBeginAt(replaceTime(ws.getBeginAt(), d.getDayStart()));
		}
		if (d.isDayEndForLater() && ws.getEndAt() != null
				&& ws.getEndAt().after(replaceTime(ws.getEndAt(), d.getDayEnd()))) {
			ws.setEndAt(replaceTime(ws.getEndAt(), d.getDayEnd()));
		}
		if (ws.getEndAt() != null && ws.getEndAt().before(ws.getBeginAt())) {
			ws.setEndAt(ws.getBeginAt());
		}
	}

	/**
	 * Adds up every session in the list, including ones already allocated, to find the day's
	 * unallocated hours. Per-tier caps come from the spec times avgLeavePercent; a null cap means
	 * the whole day total, so in effect no limit. Sessions are then filled in begin order: normal,
	 * then ot1, ot2, and ot3 with no cap.
	 */
	private static void applyOT(List<IWorkSession> wss, WorkHourSpec d, int avgLeavePercent) {
		PaidPojo wsHours = new PaidPojo();
		wsHours.resetToZero();
		for (IWorkSession ws : wss) {
			if (ws.getHours().getLunch() != null) {
				wsHours.setLunch(wsHours.getLunch().add(ws.getHours().getLunch()));
			}
			if (ws.getHours().getNormal() != null) {
				wsHours.setNormal(wsHours.getNormal().add(ws.getHours().getNormal()));
			}
			if (ws.getHours().getOt1() != null) {
				wsHours.setOt1(wsHours.getOt1().add(ws.getHours().getOt1()));
			}
			if (ws.getHours().getOt2() != null) {
				wsHours.setOt2(wsHours.getOt2().add(ws.getHours().getOt2()));
			}
			if (ws.getHours().getOt3() != null) {
				wsHours.setOt3(wsHours.getOt3().add(ws.getHours().getOt3()));
			}
			if (ws.getHours().getTea() != null) {
				wsHours.setTea(wsHours.getTea().add(ws.getHours().getTea()));
			}
			if (ws.getHours().getTotal() != null) {
				wsHours.setTotal(wsHours.getTotal().add(ws.getHours().getTotal()));
			}
		}
		BigDecimal unallocated = wsHours.getTotal().subtract(wsHours.sumAllocated());
		PaidPojo dividedHours = new PaidPojo();
		// E.g. normalHours 8 with a factor of 1 gives a cap of 8.00.
		dividedHours.setNormal(d.getNormalHours() == null ? wsHours.getTotal()
				: new BigDecimal((float) d.getNormalHours().floatValue() * avgLeavePercent).setScale(2, ROUND_HOURS));
		dividedHours.setOt1(d.getOt1Hours() == null ? wsHours.getTotal()
				: new BigDecimal((float) d.getOt1Hours().floatValue() * avgLeavePercent).setScale(2, ROUND_HOURS));
		dividedHours.setOt2(d.getOt2Hours() == null ? wsHours.getTotal()
				: new BigDecimal((float) d.getOt2Hours().floatValue() * avgLeavePercent).setScale(2, ROUND_HOURS));
		// Allocate unallocated
		for (IWorkSession ws : wss) {
			if (!ws.isAllocated() && ws.getEndAt() != null) {
				BigDecimal allocated = ws.getHours().sumAllocated();
				BigDecimal wsToAllocate = ws.getHours().getTotal().subtract(allocated);
				if (wsToAllocate.compareTo(ZERO) < 0) {
					throw new IllegalArgumentException("wsToAllocate: " + wsToAllocate + " " + ws + " " + ws.getHours());
				}
				if (wsToAllocate.compareTo(ZERO) != 0) {

					// E.g. caps of normal 8 and ot1 2 with ot2 null, and sessions of 6 h and 5 h:
					// the first gets 6 normal; the second gets 2 normal, 2 ot1 and 1 ot2 (its cap
					// is the 11 h day total).
					BigDecimal normals = wsToAllocate.min(unallocated).min(dividedHours.getNormal());
					if (normals.compareTo(ZERO) != 0) {
						ws.getHours().setNormal(nvl(ws.getHours().getNormal()).add(normals));
						wsToAllocate = wsToAllocate.subtract(normals);
						unallocated = unallocated.subtract(normals);
						dividedHours.setNormal(dividedHours.getNormal().subtract(normals));
					}
					BigDecimal ot1 = wsToAllocate.min(unallocated).min(dividedHours.getOt1());
					if (ot1.compareTo(ZERO) != 0) {
						ws.getHours().setOt1(nvl(ws.getHours().getOt1()).add(ot1));
						wsToAllocate = wsToAllocate.subtract(ot1);
						unallocated = unallocated.subtract(ot1);
						dividedHours.setOt1(dividedHours.getOt1().subtract(ot1));
					}
					BigDecimal ot2 = wsToAllocate.min(unallocated).min(dividedHours.getOt2());
					if (ot2.compareTo(ZERO) != 0) {
						ws.getHours().setOt2(nvl(ws.getHours().getOt2()).add(ot2));
						wsToAllocate = wsToAllocate.subtract(ot2);
						unallocated = unallocated.subtract(ot2);
						dividedHours.setOt2(dividedHours.getOt2().subtract(ot2));
					}
					BigDecimal ot3 = wsToAllocate.min(unallocated);
					if (ot3.compareTo(ZERO) != 0) {
						ws.getHours().setOt3(nvl(ws.getHours().getOt3()).add(ot3));
						wsToAllocate = wsToAllocate.subtract(ot3);
						unallocated = unallocated.subtract(ot3);
					}

					if (wsToAllocate.compareTo(ZERO) != 0) {
						throw new IllegalStateException(
								String.format("wsToAllocate: %s partnerId:%s day:%s", wsToAllocate.toPlainString(),
										ws.getPartnerId(), ws.getDay()));
					}
					if (ws.getHours().sumAllocated().compareTo(ws.getHours().getTotal()) != 0) {
						throw new IllegalStateException("Not all hours allocated");
					}
				}
			}
			// Stops once the day total has been given out.
			if (unallocated.compareTo(ZERO) == 0) {
				break;
			}
		}
		if (unallocated.compareTo(ZERO) != 0) {
			throw new IllegalStateException("Remained: " + unallocated);
		}

	}

	/**
	 * For each session not yet allocated, sums hours times rate over every rate whose days include
	 * the session day, so overlapping rates add together. A missing overtime rate counts as zero;
	 * the normal rate is read without a null check. Rates go through toString into BigDecimal.
	 */
	private static void applyPay(List<IWorkSession> wss, WorkHourSpec d) {

		for (IWorkSession ws : wss) {
			if (ws.isAllocated()) {
				continue;
			}
			ws.getMoney().resetToZero();
			for (WorkHourRate r : d.getRates()) {

				if (r.getDays().isSetForDay(ws.getDay()) && ws.getHours().getNormal() != null) {
					ws.getMoney().setNormal(ws.getMoney().getNormal()
							.add(ws.getHours().getNormal().multiply(new BigDecimal(r.getNormal().toString()))));
				}
				if (r.getDays().isSetForDay(ws.getDay()) && ws.getHours().getOt1() != null) {
					ws.getMoney().setOt1(ws.getMoney().getOt1().add(ws.getHours().getOt1().multiply(
							r.getOt1() == null ? ZERO : new BigDecimal(r.getOt1().toString()))));
				}
				if (r.getDays().isSetForDay(ws.getDay()) && ws.getHours().getOt2() != null) {
					ws.getMoney().setOt2(ws.getMoney().getOt2().add(ws.getHours().getOt2().multiply(
							r.getOt2() == null ? ZERO : new BigDecimal(r.getOt2().toString()))));
				}
				if (r.getDays().isSetForDay(ws.getDay()) && ws.getHours().getOt3() != null) {
					ws.getMoney().setOt3(ws.getMoney().getOt3().add(ws.getHours().getOt3().multiply(
							r.getOt3() == null ? ZERO : new BigDecimal(r.getOt3().toString()))));
				}
			}

			ws.getMoney().setTotal(ws.getMoney().sumAllocated());
		}
	}

	/**
	 * Needs a non-empty list of one partner's sessions, each with a begin time, all on the same
	 * day. It sorts the list in place. Processed sessions are marked allocated and time-stamped,
	 * so a later call keeps their figures and only counts them in applyOT totals.
	 */
	public static void calculate(List<IWorkSession> wss, WorkHourSpec d) {
		if (wss.size() == 0) {
			throw new IllegalArgumentException("Empty list passed");
		}
		if (wss.get(0).getPartnerId() == null) {
			throw new IllegalArgumentException("Null partnerId passed");
		}

		long partnerId = wss.get(0).getPartnerId().longValue();
		Date day = null;
		// Begin order decides which sessions applyOT fills with normal hours first.
		sort(wss);
		for (IWorkSession e : wss) {
			if (e.getPartnerId().longValue() != partnerId) {
				throw new IllegalStateException("Multiple partners");
			}
			if (e.getBeginAt() == null) {
				throw new IllegalStateException("BeginAt is null");
			}
			if (!e.isAllocated()) {
				e.getHours().resetToZero();
				applyDayStartEnd(e, d);
				setDayAndMonth(e);
				calculateHoursTotal(e);
				allocateBreaks(e, d);
				allocateOutsideWHOTs(e, d);
			}
			if (day == null) {
				day = e.getDay();
			}
			if (!day.equals(e.getDay())) {
				throw new IllegalStateException(String.format("%s != %s", day, e.getDay()));
			}
		}

		applyOT(wss, d, 1);
		applyPay(wss, d);

		for (IWorkSession e : wss) {
			if (!e.isAllocated()) {
				e.setAllocated(true);
				e.setLastUpdatedAt(new Date());
			}
		}
	}

	/**
	 * E.g. 08:00 to 16:20 is 30,000,000 ms, 8.333… h, set to two places by ROUND_HOURS; the result
	 * is negative if end is before start.
	 */
	public static BigDecimal calculateHours(Date start, Date end) {
		double millis = (end.getTime() - start.getTime());
		double h = (millis / MILLIS_IN_HOURS);
		return BigDecimal.valueOf(h).setScale(2, ROUND_HOURS);
	}

	/**
	 * Places dayStart on the begin date and dayEnd on the end date, then clips both to the
	 * session. It can be negative; e.g. a session from 18:00 to 20:00 with dayEnd 17:00 gives
	 * 18:00 to 17:00, which is -1.00.
	 */
	private static BigDecimal calculateHoursInsideWH(IWorkSession ws, WorkHourSpec d) {

		Calendar wdStart = GregorianCalendar.getInstance();
		wdStart.setTime(ws.getBeginAt());
		wdStart.set(Calendar.HOUR_OF_DAY, d.getDayStart().getHour());
		wdStart.set(Calendar.MINUTE, d.getDayStart().getMinute());
		wdStart.set(Calendar.SECOND, 0);
		wdStart.set(Calendar.MILLISECOND, 0);

		Calendar wdEnd = GregorianCalendar.getInstance();
		wdEnd.setTime(ws.getEndAt());
		wdEnd.set(Calendar.HOUR_OF_DAY, d.getDayEnd().getHour());
		wdEnd.set(Calendar.MINUTE, d.getDayEnd().getMinute());
		wdEnd.set(Calendar.SECOND, 0);
		wdEnd.set(Calendar.MILLISECOND, 0);

		if (wdStart.getTime().before(ws.getBeginAt())) {
			wdStart.setTime(ws.getBeginAt());
		}
		if (wdEnd.getTime().after(ws.getEndAt())) {
			wdEnd.setTime(ws.getEndAt());
		}

		long millis = wdEnd.getTimeInMillis() - wdStart.getTimeInMillis();
		double h = ((double) millis / MILLIS_IN_HOURS);
		return BigDecimal.valueOf(h).setScale(2, ROUND_HOURS);
	}

	/**
	 * An open session gets null hours and money totals; later steps skip it by checking endAt.
	 */
	private static void calculateHoursTotal(IWorkSession ws) {
		if (ws.getBeginAt() == null || ws.getEndAt() == null) {
			ws.getHours().setTotal(null);
			ws.getMoney().setTotal(null);
		} else {
			ws.getHours().setTotal(calculateHours(ws.getBeginAt(), ws.getEndAt()));
		}
	}

	private static BigDecimal nvl(BigDecimal b) {
		return b == null ? ZERO : b;
	}

	/**
	 * Uses the default time zone, as does setDayAndMonth.
	 */
	private static Date replaceTime(Date date, TimeSpec time) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, time.getHour());
		c.set(Calendar.MINUTE, time.getMinute());
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/**
	 * day is midnight of the begin date and month is the first of that month at midnight;
	 * calculate compares sessions by day.
	 */
	private static void setDayAndMonth(IWorkSession ws) {
		Calendar c = Calendar.getInstance();
		c.setTime(ws.getBeginAt());
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		ws.setDay(c.getTime());
		c.set(Calendar.DAY_OF_MONTH, 1);
		ws.setMonth(c.getTime());
	}

	private static void sort(List<IWorkSession> wss) {
		Collections.sort(wss, new Comparator<IWorkSession>() {

			@Override
			public int compare(IWorkSession o1, IWorkSession o2) {
				return o1.getBeginAt().compareTo(o2.getBeginAt());
			}
		});
	}

	/**
	 * Not instantiable; everything is used statically.
	 */
	private WorkSessionCalculator() {
		// do nothing
	}
}
