/*
 * Shows per-project totals of hours, pay and headcount for the range picked in the time selector,
 * narrowed by a search on the project name. onCreateView supplies the list, onActivityCreated
 * builds the adapter and starts the loader, and the loader's background query reaches the adapter
 * through onLoadFinished. Sessions whose project has no match are grouped into one row with a
 * placeholder name. Search and time-selection events arrive over the event bus while the fragment
 * is started, and each one restarts the loader so it reads the current searchText and range.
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

import com.fenritix.anid.app.R;
import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.app.database.CursorValues;
import com.fenritix.anid.util.EventBusFacade;

import app.views.ClickableCursorAdapter;
import app.views.AsyncCursorLoader;

import com.squareup.otto.Subscribe;

import java.text.DecimalFormat;
import java.util.Locale;

public class ProjectTotalsFragment extends Fragment implements LoaderManager.LoaderCallbacks {

  /**
   * A literal dollar prefix with forced two decimals and grouping: 2500 becomes $2,500.00.
   */
  private final DecimalFormat currencyFormat = new DecimalFormat("$#,##0.00");
  private ClickableCursorAdapter adapter;
  private ListView list;
  /**
   * Holds the LIKE pattern for the project name; only onCriteriaChanged changes it.
   */
  private String searchText = "";

  @Override
  public void onLoadFinished( Loader loader, Object cursor ) {
    showCursor( loader, (Cursor) cursor );
  }

  @Override
  public void onActivityCreated( Bundle savedInstanceState ) {
    super.onActivityCreated( savedInstanceState );
    // Names and ids pair up by position, so "headcount" is shown in hoursExtra1; keep both arrays
    // aligned and matching the query aliases.
    adapter = new ClickableCursorAdapter( getActivity(), R.layout.session_total_row, null,
            new String[]{ "name", "hoursNormal", "hoursOT1", "hoursOT2", "hoursOT3", "hours_other",
                          "moneyNormal", "moneyOT1", "moneyOT2", "moneyOT3", "money_other", "headcount" },
            new int[]{ R.id.name, R.id.hoursNormal, R.id.hoursOt1, R.id.hoursOt2, R.id.hoursOt3,
                    R.id.hoursOther, R.id.payNormal, R.id.payOt1, R.id.payOt2, R.id.payOt3,
                    R.id.payOther, R.id.hoursExtra1 },
            0 );
    // Returning true means the view is already filled; false lets SimpleCursorAdapter bind the
    // column text.
    adapter.setViewBinder( new SimpleCursorAdapter.ViewBinder() {
      @Override
      public boolean setViewValue( View view, Cursor cursor, int columnIndex ) {
        boolean result;
        switch( view.getId() ) {
        // Returns false so the headcount is still written as text, while the header reached from
        // the root view is relabelled.
        case R.id.hoursExtra1:
          // Change the header text for this column
          result = false;
          View label = view.getRootView().findViewById( R.id.hoursExtra1Hdr );
          if( label != null ) {
            ((TextView) label).setText( getString( R.string.headcount_column_header ) );
          }
          break;
        case R.id.payNormal:
        case R.id.payOt1:
        case R.id.payOt2:
        case R.id.payOt3:
        case R.id.payOther:
          // Null and zero both show blank: 0.0 gives an empty cell, 45.75 shows $45.75.
          result = true;
          if( cursor.isNull( columnIndex ) ) {
            ((TextView) view).setText( "" );
          } else {
            double moneyValue = cursor.getDouble( columnIndex );
            if( moneyValue != 0 ) {
              ((TextView) view).setText( currencyFormat.format( moneyValue ) );
            } else {
              // Zero amounts are left blank
              ((TextView) view).setText( "" );
            }
          }
          break;
        default:
          result = false;
        }
        return result;
      }
    } );
    // list was set in onCreateView, which runs before this method.
    list.setAdapter( adapter );

    // Start the loader
    getLoaderManager().initLoader( R.id.loader_session_project_totals, null, this );
  }

  @Override
  public Loader<Cursor> onCreateLoader( int i, Bundle bundle ) {
    // The range and searchText are read when loadCursor runs, so a restart always uses their
    // current values.
    AsyncCursorLoader asyncCursorLoader = new AsyncCursorLoader( getActivity() ) {
      @Override
      public Object loadInBackground() {
        return loadCursor();
      }

      @Override
      public Cursor loadCursor() {
        // The time selector supplies the start and end of the range.
        TimeSelectorFragment timeFrag = TimeSelectorFragment.findIn( getFragmentManager() );
        AppDatabase database = AppDatabase.getInstance();

        // headcount counts distinct partners, so one employee logging five sessions on a project
        // counts once.
        String sql = "SELECT o._id," +
                "   coalesce(o.name,'<no project>') name," +
                "   sum(ws.hoursNormal) hoursNormal, sum(ws.hoursOT1) hoursOT1," +
                "   sum(ws.hoursOT2) hoursOT2, sum(ws.hoursOT3) hoursOT3," +
                "   sum(ws.hoursLunch+ws.hoursTea) hours_other," +
                "   sum(ws.moneyNormal) moneyNormal, sum(ws.moneyOT1) moneyOT1," +
                "   sum(ws.moneyOT2) moneyOT2, sum(ws.moneyOT3) moneyOT3," +
                "   sum(ws.moneyLunch+ws.moneyTea) money_other," +
                "   count(distinct ws.partnerId) headcount";
        sql += " FROM worksessions ws";
        // The outer join keeps sessions with no matching orgnode; their o.name is null and the
        // coalesce shows the placeholder.
        sql += "   LEFT OUTER JOIN orgnode o ON (o._id = ws.projectId)";
        sql += " WHERE ws.beginAt >= ?";
        // Half-open range: a session beginning exactly at the end date is excluded.
        sql += "   AND ws.beginAt < ?";
        // Searching the displayed name lets a search for "no proj" find the unassigned row.
        sql += "   AND upper(coalesce(o.name,'<no project>')) LIKE ?";
        // Locally deleted sessions are left out of every total.
        sql += "   AND ws.localDeleted = 0";
        // Every session without a matching project has a null o._id, so they form one group whose
        // _id is null.
        sql += " GROUP BY o._id";
        sql += " ORDER BY coalesce(o.name,'<no project>')";
        // Values follow the ? order: start, end, then the name pattern.
        return database.getDatabase().rawQuery( sql, new String[]{
                CursorValues.formatDateTime( timeFrag.getStartDate() ),
                CursorValues.formatDateTime( timeFrag.getEndDate() ),
                searchText } );
      }
    };

    return asyncCursorLoader;
  }

  @Override
  public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
    View view = inflater.inflate( R.layout.simple_list_fragment, container, false );
    // The layout must contain a ListView with android.R.id.list.
    list = (ListView) view.findViewById( android.R.id.list );
    return view;
  }

  @Subscribe
  public void onCriteriaChanged( SearchCriteria event ) {
    // A null or empty query becomes "%", matching every row because the coalesced name is never
    // null; "site" becomes "%SITE%".
    searchText = event.getQuery();
    if( searchText == null || searchText.isEmpty() ) {
      searchText = "%";
    } else {
      // Use LIKE searches to find matches for parts instead of whole strings
      searchText = "%" + searchText.toUpperCase(Locale.US) + "%";
    }
    // Restarting rebuilds the loader through onCreateLoader so the new pattern takes effect.
    getLoaderManager().restartLoader( R.id.loader_session_project_totals, null, this );
  }

  @Override
  public void onLoaderReset( Loader loader ) {
    // Detaches the cursor the loader is releasing.
    adapter.swapCursor( null );
  }

  public void showCursor( Loader<Cursor> loader, Cursor cursor ) {
    // swapCursor leaves the previous cursor for the loader to close.
    adapter.swapCursor( cursor );
  }

  @Override
  public void onStart() {
    super.onStart();
    // Events are received only while started; a change made while stopped is missed.
    EventBusFacade.subscribe( this );
  }

  @Override
  public void onStop() {
    super.onStop();
    EventBusFacade.unsubscribe( this );
  }

  @Subscribe
  public void onTimeSelectionChanged( TimeSelectionEvent event ) {
    // The event's content is unused; the range is read from the time selector during the reload.
    getLoaderManager().restartLoader( R.id.loader_session_project_totals, null, this );
  }
}
