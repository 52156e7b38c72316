/*
 * Shows per-employee totals of hours, pay and distinct working days for the range picked in the
 * time selector, narrowed by a search on name or either id. onCreateView supplies the list and
 * onActivityCreated builds the adapter and starts the loader. The loader runs the grouped query in
 * the background and hands its cursor to the adapter through onLoadFinished. Search and
 * time-selection events arrive over the event bus between onStart and onStop, and each one
 * restarts the loader so the query is rebuilt with the current searchText and range.
 */
package app.reports;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

public class EmployeeTotalsFragment extends Fragment implements LoaderManager.LoaderCallbacks {

  /**
   * The dollar sign is a literal prefix and the pattern forces two decimals with grouping, so
   * 1234.5 is shown as $1,234.50 and 0.125 as $0.12 or $0.13 depending on the rounding mode.
   */
  private final DecimalFormat currencyFormat = new DecimalFormat("$#,##0.00");
  private ClickableCursorAdapter adapter;
  private ListView list;
  /**
   * Holds the LIKE pattern bound to all three search parameters of the query; only
   * onCriteriaChanged changes it, always to a %-wrapped uppercase string.
   */
  private String searchText = "";

  @Override
  public void onLoadFinished( Loader loader, Object cursor ) {
    showCursor( loader, (Cursor) cursor );
  }

  @Override
  public void onActivityCreated( Bundle savedInstanceState ) {
    super.onActivityCreated( savedInstanceState );
    // Column names and view ids pair up by position, so "days" is shown in hoursExtra1; both
    // arrays must stay the same length and order, and every name must match an alias in the query.
    // The cursor starts as null until the loader delivers one.
    adapter = new ClickableCursorAdapter( getActivity(), R.layout.session_employee_total_row, null,
            new String[]{ "name", "profilePictureId", "hoursNormal", "hoursOT1", "hoursOT2", "hoursOT3",
                          "hours_other", "moneyNormal", "moneyOT1", "moneyOT2", "moneyOT3", "money_other", "days" },
            new int[]{ R.id.name, R.id.profile_pic, R.id.hoursNormal, R.id.hoursOt1, R.id.hoursOt2, R.id.hoursOt3,
                    R.id.hoursOther, R.id.payNormal, R.id.payOt1, R.id.payOt2, R.id.payOt3, R.id.payOther,
                    R.id.hoursExtra1 },
            0 );
    // Returning true tells SimpleCursorAdapter the view is already filled; returning false lets it
    // bind the column's text itself.
    adapter.setViewBinder( new SimpleCursorAdapter.ViewBinder() {
      @Override
      public boolean setViewValue( View view, Cursor cursor, int columnIndex ) {
        boolean result;
        switch( view.getId() ) {
        case R.id.profile_pic:
          // A null picture id shows the default face icon; otherwise the image bytes are read from
          // the face image table on every bind, while the list is drawn.
          if( cursor.isNull( columnIndex ) ) {
            ((ImageView) view).setImageResource( R.drawable.ic_face );
          } else {
            AppDatabase database = AppDatabase.getInstance();
            byte[] bytes = database
                    .getFaceImageTable()
                    .getPicture( CursorValues.getUuid( cursor, columnIndex ) );
            // A picture id with no stored bytes also falls back to the default icon.
            if( bytes != null ) {
              ((ImageView) view).setImageBitmap( BitmapFactory.decodeByteArray( bytes, 0, bytes.length ) );
            } else {
              ((ImageView) view).setImageResource( R.drawable.ic_face );
            }

          }
          result = true;
          break;
        // Returns false so the adapter still writes the day count as text; the header lookup
        // starts from the root view, so it only relabels a header that is in the same view
        // hierarchy.
        case R.id.hoursExtra1:
          // Change the header text for this column
          result = false;
          View label = view.getRootView().findViewById( R.id.hoursExtra1Hdr );
          if( label != null ) {
            ((TextView) label).setText( getResources().getString( R.string.days_column_header ) );
          }
          break;
        case R.id.payNormal:
        case R.id.payOt1:
        case R.id.payOt2:
        case R.id.payOt3:
        case R.id.payOther:
          // Null and exact zero both show blank, so a row with 0.0 overtime pay shows an empty
          // cell while 12.5 shows $12.50.
          result = true;
          if( cursor.isNull( columnIndex ) ) {
            ((TextView) view).setText( "" );
          } else {
            double value = cursor.getDouble( columnIndex );
            if( value != 0 ) {
              ((TextView) view).setText( currencyFormat.format( value ) );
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
    // list was set in onCreateView, which runs before onActivityCreated, so it is not null here.
    list.setAdapter( adapter );

    // Start the loader
    getLoaderManager().initLoader( R.id.loader_session_employee_totals, null, this );
  }

  @Override
  public Loader<Cursor> onCreateLoader( int i, Bundle bundle ) {
    // loadInBackground delegates to loadCursor off the main thread; because the range and
    // searchText are read at load time, a restart always picks up their current values.
    AsyncCursorLoader asyncCursorLoader = new AsyncCursorLoader( getActivity() ) {
      @Override
      public Object loadInBackground() {
        return loadCursor();
      }

      @Override
      public Cursor loadCursor() {
        // The time selector is found through the fragment manager; its start and end dates become
        // the two range parameters.
        TimeSelectorFragment timeFrag = TimeSelectorFragment.findIn( getFragmentManager() );
        AppDatabase database = AppDatabase.getInstance();

        // One row per partner: lunch and tea are summed together as the "other" column, and days
        // counts distinct day values, so two sessions on one day count once. The _id column is
        // required by the cursor adapter.
        String sql = "SELECT p._id," +
                "   p.name, p.profilePictureId," +
                "   sum(ws.hoursNormal) hoursNormal, sum(ws.hoursOT1) hoursOT1," +
                "   sum(ws.hoursOT2) hoursOT2, sum(ws.hoursOT3) hoursOT3," +
                "   sum(ws.hoursLunch+ws.hoursTea) hours_other," +
                "   sum(ws.moneyNormal) moneyNormal, sum(ws.moneyOT1) moneyOT1," +
                "   sum(ws.moneyOT2) moneyOT2, sum(ws.moneyOT3) moneyOT3," +
                "   sum(ws.moneyLunch+ws.moneyTea) money_other," +
                "   count(distinct ws.day) days";
        // The join is written in the WHERE clause, so sessions whose partnerId matches no partner
        // are left out.
        sql += " FROM worksessions ws, partner p";
        sql += " WHERE ws.partnerId = p._id";
        // Selection based on the start time
        sql += "   AND ws.beginAt >= ?";
        // The range is half-open: a session beginning exactly at the end date is excluded here and
        // falls in the next range.
        sql += "   AND ws.beginAt < ?";
        // Filter based on any search criteria
        sql += "   AND (upper(p.name) like ? OR upper(p.externalId) like ?" +
                "         OR upper(p.secondaryId) like ?)";
        // Sessions flagged as locally deleted are left out of every total.
        sql += "   AND ws.localDeleted = 0";
        // Grouping by partner id keeps two partners with the same name as separate rows.
        sql += " GROUP BY p._id";
        sql += " ORDER BY p.name";
        // searchText is bound once for each of the three LIKE clauses, so a match on name,
        // externalId or secondaryId is enough to keep the partner.
        return database.getDatabase().rawQuery( sql, new String[]{
                CursorValues.formatDateTime( timeFrag.getStartDate() ),
                CursorValues.formatDateTime( timeFrag.getEndDate() ),
                searchText,
                searchText,
                searchText } );
      }
    };

    return asyncCursorLoader;
  }

  @Override
  public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
    View view = inflater.inflate( R.layout.simple_list_fragment, container, false );
    // The layout must contain a ListView with android.R.id.list for this lookup to succeed.
    list = (ListView) view.findViewById( android.R.id.list );
    return view;
  }

  @Subscribe
  public void onCriteriaChanged( SearchCriteria event ) {
    // A null or empty query becomes "%", which matches any non-null name; "ann" becomes "%ANN%"
    // and matches "Joanna". A % or _ typed by the user acts as a wildcard.
    searchText = event.getQuery();
    if( searchText == null || searchText.isEmpty() ) {
      searchText = "%";
    } else {
      // Use LIKE searches to find matches for parts instead of whole strings
      searchText = "%" + searchText.toUpperCase(Locale.US) + "%";
    }
    // restartLoader drops the current load and calls onCreateLoader again, so the new pattern is
    // used.
    getLoaderManager().restartLoader( R.id.loader_session_employee_totals, null, this );
  }

  @Override
  public void onLoaderReset( Loader loader ) {
    // Detaches the cursor so the adapter stops reading from one the loader is about to release.
    adapter.swapCursor( null );
  }

  public void showCursor( Loader<Cursor> loader, Cursor cursor ) {
    // swapCursor leaves the old cursor open, since the loader owns and closes its cursors.
    adapter.swapCursor( cursor );
  }

  @Override
  public void onStart() {
    super.onStart();
    // Events posted while the fragment is stopped are not received, so a change made then is only
    // seen on the next restart.
    EventBusFacade.subscribe( this );
  }

  @Override
  public void onStop() {
    super.onStop();
    EventBusFacade.unsubscribe( this );
  }

  @Subscribe
  public void onTimeSelectionChanged( TimeSelectionEvent event ) {
    // The event's content is unused; the reload reads the range straight from the time selector.
    getLoaderManager().restartLoader( R.id.loader_session_employee_totals, null, this );
  }
}
