/*
 * Lists per-team totals of hours, pay and distinct headcount for the selected time range, one row
 * per team. Sessions without a team are grouped as "<no team>". As in the session list, search
 * criteria become an uppercase LIKE pattern matched against the team name, and a change in either
 * criteria or time selection restarts the loader. The adapter is built in onActivityCreated, after
 * onCreateView has supplied the ListView.
 */
package app.reports;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import app.views.AsyncCursorLoader;
import app.views.ClickableCursorAdapter;

import com.fenritix.anid.app.R;
import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.app.database.CursorValues;
import com.fenritix.anid.util.EventBusFacade;

import com.squareup.otto.Subscribe;

import java.text.DecimalFormat;
import java.util.Locale;

public class TeamTotalsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

	private ListView listView;
	private ClickableCursorAdapter adapter;
	/**
	 * In a US locale, 1234.5 formats as "$1,234.50".
	 */
	private final DecimalFormat totalFormat = new DecimalFormat("$#,##0.00");
	private String query = "";

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		displayCursor(loader, data);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Built here rather than in onCreateView because it needs listView, which that method sets
		// first.
		adapter = new ClickableCursorAdapter(getActivity(),
				R.layout.session_total_row, null,
				new String[]{
						"name",
						"hoursNormal",
						"hoursOT1",
						"hoursOT2",
						"hoursOT3",
						"hours_other",
						"moneyNormal",
						"moneyOT1",
						"moneyOT2",
						"moneyOT3",
						"money_other",
						"headcount",
				},
				new int[]{
						R.id.name,
						R.id.hoursNormal,
						R.id.hoursOt1,
						R.id.hoursOt2,
						R.id.hoursOt3,
						R.id.hoursOther,
						R.id.payNormal,
						R.id.payOt1,
						R.id.payOt2,
						R.id.payOt3,
						R.id.payOther,
						R.id.hoursExtra1
				},
				0
		);
		adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
				boolean handled = false;
				switch (view.getId()) {
					case R.id.payNormal:
					case R.id.payOt1:
					case R.id.payOt2:
					case R.id.payOt3:
					case R.id.payOther:
						// Pay that is null or exactly zero shows blank, so a team with no overtime
						// pay leaves those cells empty.
						if (cursor.isNull(columnIndex)) {
							((TextView) view).setText("");
						} else {
							final double d = cursor.getDouble(columnIndex);
							if (d != 0) {
								((TextView) view).setText(totalFormat.format(d));
							} else {
								((TextView) view).setText("");
							}
						}
						handled = true;
						break;
					case R.id.hoursExtra1: {
						// Fills in the column heading, found through the row's root view, each
						// time a headcount cell binds. handled stays false, so the default binding
						// still writes the headcount into the cell.
						View headerView = view.getRootView().findViewById(R.id.hoursExtra1Hdr);
						if (null != headerView) {
							((TextView) headerView).setText(getResources().getString(R.string.headcount_column_header));
						}
						break;
					}
				}
				return handled;
			}
		});
		listView.setAdapter(adapter);
		// Runs after setAdapter, so the first cursor has an adapter to go into.
		getLoaderManager().initLoader(R.id.loader_session_team_totals, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new AsyncCursorLoader(getActivity()) {
			@Override
			public Cursor loadCursor() {
				TimeSelectorFragment timeSelector = TimeSelectorFragment.findIn(getFragmentManager());
				// The outer join keeps sessions with no team, and grouping by o._id collects them
				// under a null id, shown as "<no team>". The LIKE test uses that same coalesced
				// name, so "<no team>" can itself be searched. count(distinct) counts a partner
				// once per team, however many sessions they have. The range is half-open, matching
				// the selector.
				return AppDatabase.getInstance().getDatabase().rawQuery(
						"SELECT o._id, "
								+ "  coalesce(o.name,'<no team>') name, "
								+ "  sum(ws.hoursNormal) hoursNormal, sum(ws.hoursOT1) hoursOT1, "
								+ "  sum(ws.hoursOT2) hoursOT2, sum(ws.hoursOT3) hoursOT3, "
								+ "  sum(ws.hoursLunch+ws.hoursTea) hours_other, "
								+ "  sum(ws.moneyNormal) moneyNormal, sum(ws.moneyOT1) moneyOT1, "
								+ "  sum(ws.moneyOT2) moneyOT2, sum(ws.moneyOT3) moneyOT3, "
								+ "  sum(ws.moneyLunch+ws.moneyTea) money_other, "
								+ "  count(distinct ws.partnerId) headcount "
								+ "FROM worksessions ws "
								+ "  LEFT OUTER JOIN orgnode o ON (o._id = ws.teamId) "
								+ "WHERE ws.beginAt >= ? "
								+ "  AND ws.beginAt < ? "
								+ "  AND upper(coalesce(o.name,'<no team>')) LIKE ? "
								+ "  AND ws.localDeleted = 0 "
								+ "GROUP BY o._id "
								+ "ORDER BY coalesce(o.name,'<no team>')",
						new String[]{
								CursorValues.formatDateTime(timeSelector.getStartDate()),
								CursorValues.formatDateTime(timeSelector.getEndDate()),
								query,
						}
				);
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.simple_list_fragment, container, false);
		listView = (ListView) view.findViewById(android.R.id.list);
		// adapter will be created in onActivityCreated().
		return view;
	}

	@Subscribe
	public void onCriteriaChanged(SearchCriteria searchCriteria) {
		// Same conversion as the session list: null or "" gives "%", and "ab" gives "%AB%".
		query = searchCriteria.getQuery();
		if (query == null || query.isEmpty()) {
			query = "%";
		} else {
			query = "%" + query.toUpperCase(Locale.US) + "%";
		}
		// Restarting the loader reruns the totals query with the new pattern.
		getLoaderManager().restartLoader(R.id.loader_session_team_totals, null, this);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's cursor reference when the loader's data is reset.
		adapter.swapCursor(null);
	}

	public void displayCursor(Loader<Cursor> loader, Cursor data) {
		adapter.swapCursor(data);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The bus subscription spans onStart to onStop.
		EventBusFacade.subscribe(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBusFacade.unsubscribe(this);
	}

	@Subscribe
	public void onTimeSelectionChanged(TimeSelectionEvent TimeSelectionEvent) {
		// The restarted loader reads the new range from TimeSelectorFragment.
		getLoaderManager().restartLoader(R.id.loader_session_team_totals, null, this);
	}
}
