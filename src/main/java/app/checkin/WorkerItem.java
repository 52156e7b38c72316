/*
 * Worker row model whose display strings are derived from an optional work session.
 * refreshDisplayFields computes the time range, project name and task on construction and again in
 * setSession. setCheckedIn changes only the flag, which the adapter uses for colour and button
 * choice. Instances are mutable, so a changed item is shown only after the adapter redraws its
 * row.
 */
package app.checkin;

import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.web.service.pojo.session.WorkSessionPojo;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class WorkerItem extends ManualListItem {

	/**
	 * Static formatters shared by every instance. Locale.US keeps the digits and pattern output
	 * independent of the device locale.
	 */
	private final static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.US);
	private final static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm",Locale.US);
	
	private String workerIds;
	private String timeRange;
	private String projectName;
	private String task;
	private boolean checkedIn;
	private WorkSessionPojo session;
	
	public WorkerItem(Long id, String name, String workerIds, boolean checkedIn, WorkSessionPojo session) {
		super(id, name);
		this.workerIds = workerIds;
		this.checkedIn = checkedIn;
		this.session = session;
		refreshDisplayFields(); 
	}

	public String getWorkerIds() {
		return workerIds;
	}

	public String getTimeRange() {
		return timeRange;
	}

	public String getTask() {
		return task;
	}
	
	public String getProjectName() {
		return projectName;
	}

	public boolean isCheckedIn() {
		return checkedIn;
	}
	
	/**
	 * With no session the time range, project name and task are all null.
	 */
	private void refreshDisplayFields() {
		if( session == null ) {
			this.projectName = null;
			this.task = null;
			this.timeRange = null;
		} else {
			// SimpleDateFormat is not thread-safe; both formats are only used under this lock
			synchronized(dateTimeFormat) {
				// The begin time has date and minutes, and the end time only hours and minutes.
				// With no end the result stops at the trailing " - ".
				this.timeRange = dateTimeFormat.format(session.getBeginAt())+" - "+(session.getEndAt() == null ? "" : timeFormat.format(session.getEndAt()));
			}
			if( session.getProjectId() != null ) {
				// The project name is looked up in the org node table on every refresh, not
				// cached.
				this.projectName = AppDatabase.getInstance().getOrgNodeTable().getTeamName(session.getProjectId());
			} else {
				this.projectName = null;
			}
			// The task is copied as given; the adapter treats an empty task the same as a null
			// one.
			this.task = session.getTask();
		}
	}

	/**
	 * Does not recompute the derived display fields; they depend only on the session.
	 */
	public void setCheckedIn(boolean checkedIn) {
		this.checkedIn = checkedIn;
	}

	/**
	 * Replacing the session recomputes the time range, project name and task at once; passing null
	 * clears them.
	 */
	public void setSession(WorkSessionPojo session) {
		this.session = session;
		refreshDisplayFields();
	}

}
