/*
 * Recalculates the stored work sessions from a start date onward, on a background thread, behind a
 * non-cancelable horizontal progress dialog. onPreExecute creates and shows the dialog before
 * doInBackground runs, so the other methods can use it. The work first collects every partner with
 * activity at or after the date. For each partner it loads that partner's sessions in begin order,
 * groups them by day and refreshes their begin and end times from the activity records. It then
 * runs WorkSessionCalculator on each day group and saves every session. Progress counts partners,
 * and onPostExecute dismisses the dialog.
 */
package sessions;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.app.database.CursorValues;
import com.fenritix.anid.web.model.config.WorkHourSpec;
import com.fenritix.anid.web.model.session.IWorkSession;
import com.fenritix.anid.web.model.session.WorkSessionCalculator;
import com.fenritix.anid.web.service.pojo.PartnerActivity;
import com.fenritix.anid.web.service.pojo.session.WorkSessionPojo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SessionRecalcTask extends AsyncTask<Date, Integer, Void>
{
	private final Context context;
	private final String message;
	/**
	 * Assigned in onPreExecute, which runs before doInBackground, onProgressUpdate and
	 * onPostExecute.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected Void doInBackground(Date... dates)
	{
		return recalculateSessions(dates);
	}

		@Override
	protected void onPostExecute(Void result)
	{
		dismissProgress(result);
	}

	@Override
	protected void onProgressUpdate(Integer... values)
	{
		updateProgress(values);
	}

	public SessionRecalcTask(Context context, String message)
	{
		this.context = context;
		this.message = message;
	}

	/**
	 * Only startDate[0] is read, so execute must be given at least one date.
	 */
	protected Void recalculateSessions(Date... startDate)
	{
		WorkHourSpec spec = AppDatabase.getInstance().getJsonStoreTable().get("WorkHourSpec", WorkHourSpec.class);

		// Partners are chosen by activity time, while their sessions below are chosen by beginAt,
		// both bounded by the same formatted start date.
		Cursor cursor = AppDatabase.getInstance().getDatabase().rawQuery(
				"SELECT distinct partnerId " +
				" FROM partner_activity act " +
				" WHERE act.dateTime>=?", new String[]{ CursorValues.formatDateTime(startDate[0]) });

		List<String> partnerIds = new ArrayList<>();

		while (cursor.moveToNext())
		{
			partnerIds.add(cursor.getString(0));
		}
		// All ids are read before closing, so the cursor is not held open during the long
		// per-partner loop.
		cursor.close();

		// With 3 partners, progress is published as 1, 2 and 3, each before that partner is
		// processed, so the bar reaches its maximum when the last partner starts.
		progressDialog.setMax(partnerIds.size());
		int progress = 1;

		for (String partnerId: partnerIds)
		{
			publishProgress(progress++);

			// Ordering by beginAt puts all sessions of one day next to each other, which the day
			// grouping below relies on.
			List<WorkSessionPojo> beginDaySessions = AppDatabase.getInstance().getWorkSessionTable().queryRecordsOrdered(
					WorkSessionPojo.class,
					"beginAt>=? AND partnerId=?",
					new String[]{ CursorValues.formatDateTime(startDate[0]), partnerId },
					"beginAt");

			int iDay = 0;
			// each pass collects the sessions of one day and calculates them together
			for (int i = 0; i < beginDaySessions.size(); )
			{
				// iDay marks the first session of the current day, and the inner loop advances i
				// while the day matches. For days D1, D1, D2 the first pass covers indexes 0 and 1
				// and the second pass covers index 2.
				iDay = i;

				while (i < beginDaySessions.size() && beginDaySessions.get(iDay).getDay().equals(beginDaySessions.get(i).getDay()))
				{
					WorkSessionPojo session = beginDaySessions.get(i++);
					// The allocated flag is cleared on every session before the calculator runs
					// over its day.
					session.setAllocated(false);
					// Begin and end times are reloaded from the activity records before
					// calculation. A fix that moved the begin before the old one leaves no begin
					// activity (WorkSessionEditor.fixSession), so that begin stays as stored.
					if (session.getBeginId() != null)
					{
						Date beginAt = AppDatabase.getInstance().getPartnerActivityTable()
								.findByUuid(PartnerActivity.class, session.getBeginId()).getDateTime();
						session.setBeginAt(beginAt);
					}

					if (session.getEndId() != null)
					{
						// A session without an end activity keeps its stored end time.
						Date endAt = AppDatabase.getInstance().getPartnerActivityTable()
								.findByUuid(PartnerActivity.class, session.getEndId()).getDateTime();
						session.setEndAt(endAt);
					}
				}

				// subList is a view over the same session objects, so any changes the calculator
				// makes to them are saved by the loop below. The cast through the raw List passes
				// the list as List<IWorkSession> without copying it.
				WorkSessionCalculator.calculate((List<IWorkSession>) (List) beginDaySessions.subList(iDay, i), spec);
			}
			// Sessions are written back only after all day groups of this partner are calculated,
			// with one update per session.
			for (WorkSessionPojo session : beginDaySessions)
			{
				AppDatabase.getInstance().getWorkSessionTable().update(session);
			}
		}

		return null;
	}

	protected void dismissProgress(Void result)
	{
		progressDialog.dismiss();
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute()
	{
		// setCancelable(false) keeps the user from dismissing the dialog while the recalculation
		// runs.
		this.progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(message);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.show();

		super.onPreExecute();
	}

	protected void updateProgress(Integer... values)
	{
		// Only the first published value is used.
		progressDialog.setProgress(values[0]);
	}
}
