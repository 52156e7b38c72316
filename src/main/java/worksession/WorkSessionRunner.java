package worksession;

import com.fenritix.anid.web.model.session.IWorkSession;
import com.fenritix.anid.web.model.session.WorkSessionCalculator;
import com.fenritix.anid.web.service.pojo.PartnerActivity;
import com.fenritix.anid.web.service.pojo.session.WorkSessionPojo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Turns a check-in or check-out into a work session, or recomputes a given session. start()
 * decides and calculates, nothing is stored until finish(). Either way the hours of every session
 * the partner began that day are recalculated together.
 */
public class WorkSessionRunner {
	private final WorkSessionPort port;
	private final PartnerActivity partnerActivity;
	private WorkSessionPojo workRecord;
	private boolean clockedOut;
	private List<IWorkSession> daySessions;

	public WorkSessionRunner(PartnerActivity partnerActivity, WorkSessionPort port) {
		this.partnerActivity = partnerActivity;
		this.port = port;
	}

	public WorkSessionRunner(WorkSessionPojo workRecord, WorkSessionPort port) {
		this.partnerActivity = null;
		this.workRecord = workRecord;
		this.port = port;
	}

	/**
	 * With no open session the activity is a check-in and opens a new session; otherwise it is a
	 * check-out and closes the open one.
	 */
	public void start() {
		if (partnerActivity != null) {
			long partnerId = partnerActivity.getPartnerId();
			WorkSessionPojo openSession = port.getSession(partnerId);
			clockedOut = openSession == null;
			if (clockedOut) {
				partnerActivity.setType(PartnerActivity.ActivityType.CHECKIN);
				workRecord = port.createSession();
				workRecord.setPartnerId(partnerId);
				workRecord.setTeamId(port.getOrgNodeId(partnerId));
				workRecord.setProjectId(partnerActivity.getActivityOrgNodeId());
				workRecord.setTask(partnerActivity.getTask());
				workRecord.setLocationId(partnerActivity.getLocationId());
				workRecord.setBeginId(partnerActivity.getUuid());
				workRecord.setBeginAt(partnerActivity.getDateTime());
			} else {
				partnerActivity.setType(PartnerActivity.ActivityType.CHECKOUT);
				workRecord = openSession;
				workRecord.setEndId(partnerActivity.getUuid());
				workRecord.setEndAt(partnerActivity.getDateTime());
			}
		}
		calculateDay();
	}

	/**
	 * Stores the activity (if any) and every session of the day.
	 */
	public void finish() {
		if (partnerActivity != null) {
			port.saveActivity(partnerActivity);
		}
		for (IWorkSession session : daySessions) {
			port.saveSession((WorkSessionPojo) session);
		}
	}

	/** True when the partner had no open session, so the activity checks in. */
	public boolean isClockedOut() {
		return clockedOut;
	}

	public PartnerActivity getPartnerActivity() {
		return partnerActivity;
	}

	public WorkSessionPojo getWorkRecord() {
		return workRecord;
	}

	/**
	 * The day runs from local midnight of the session's begin. Removed sessions are left out.
	 */
	private void calculateDay() {
		Calendar c = Calendar.getInstance();
		c.setTime(workRecord.getBeginAt());
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		Date from = c.getTime();
		c.add(Calendar.DAY_OF_MONTH, 1);

		daySessions = new ArrayList<>();
		daySessions.add(workRecord);
		for (IWorkSession session : port.getSessions(workRecord.getPartnerId(), from, c.getTime())) {
			if (!session.getUuid().equals(workRecord.getUuid()) && !((WorkSessionPojo) session).isRemoved()) {
				daySessions.add(session);
			}
		}
		// Allocated sessions would keep their hours, so the day is recalculated from scratch.
		for (IWorkSession session : daySessions) {
			session.setAllocated(false);
		}
		WorkSessionCalculator.calculate(daySessions, port.getWorkHourSpec());
	}
}
