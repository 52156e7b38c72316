/*
 * Shows work sessions that began before today and are either still open or marked fixed, filtered
 * by a search pattern and by a toggle between unfixed and fixed rows. One loader with id
 * loader_needs_fix runs a raw SQL query on a background thread and hands the cursor to the list
 * adapter. The query reads the searchPattern and showFixed fields each time it runs, so search
 * events, time events, the menu toggle and the undo dialog change the list by updating state and
 * restarting that loader. A view binder turns each row into thumbnails, a profile picture,
 * formatted times and a fix description. Tapping a row opens the fix screen, or in fixed mode
 * offers to reopen the session.
 */
package com.fenritix.anid.app.logs.fix;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import app.reports.SearchCriteria;
import app.reports.TimeSelectionEvent;

import app.views.AsyncCursorLoader;
import app.views.ClickableCursorAdapter;
import app.views.ImageDialogFragment;

import com.fenritix.anid.app.R;
import com.fenritix.anid.app.UserSession;
import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.app.database.CursorValues;
import com.fenritix.anid.util.EventBusFacade;
import com.fenritix.anid.web.service.pojo.PartnerActivity;

import sessions.WorkSessionEditor;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.UUID;

/**
 * Lists the work sessions that need fixing.
 */
public class NeedsFixFragment extends Fragment implements LoaderManager.LoaderCallbacks {

    /**
     * Both formats use Locale.US so digits and separators do not depend on the device locale. This
     * one gives date and time for beginAt; timeFormat gives time only, for endAt and the fix
     * label.
     */
    private final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
    /**
     * Created in onCreateView with no cursor; the loader callbacks swap cursors in and out.
     */
    private ClickableCursorAdapter sessionAdapter;
    private ListView listView;
    /**
     * SQL LIKE pattern bound three times into the query. onCriteriaChanged sets it to "%QUERY%" in
     * upper case, or to "%" for an empty query.
     */
    private String searchPattern = "";
    /**
     * Bound as the last query argument, "1" or "0", to pick fixed or unfixed rows; toggled from
     * the options menu.
     */
    private boolean showFixed = false;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The raw LoaderCallbacks type forces these casts; the loader built in onCreateLoader
        // returns a Cursor.
        applyCursor((Loader<Cursor>) loader, (Cursor) data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are not called and the
        // show-fixed toggle never appears.
        this.setHasOptionsMenu(true);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The anonymous loader reads searchPattern and showFixed only when it runs, so callers
        // change those fields first and then restart the loader.
        return new AsyncCursorLoader(this.getActivity()) {

            @Override
            public Cursor loadCursor() {
                StringBuilder sql = new StringBuilder();

                // rowid is aliased to _id because CursorAdapter requires a column with that name.
                sql.append("SELECT ws.rowid _id, ws.uuid, gl.display_name location, actIn.identType inIdentType, ");
                sql.append("actIn.auditFrame inFace, ");
                sql.append(" actOut.identType outIdentType, actOut.auditFrame outFace, ");
                sql.append("p.name, p.profilePictureId, ws.beginAt, ws.endAt, ws.fixed, ws.removed, ws.beginId, ws.endId ");
                sql.append("FROM worksessions ws");
                // Partner is comma-joined and matched in the WHERE clause. The outer joins keep
                // sessions that have no location or no begin or end activity; those columns come
                // back null and the binder shows placeholders for them.
                sql.append(", partner p ");
                sql.append("   LEFT OUTER JOIN geolocations gl ON (ws.locationId = gl._id) ");
                sql.append("   LEFT OUTER JOIN partner_activity actIn ON (ws.beginId = actIn.uuid) ");
                sql.append("   LEFT OUTER JOIN partner_activity actOut ON (ws.endId = actOut.uuid) ");
                sql.append(" WHERE ws.partnerId = p._id ");
                // First argument: only sessions that began before the start of today.
                sql.append("   AND ws.beginAt < ?");
                // Together with ws.fixed = ?, the unfixed view lists sessions with no end, and the
                // fixed view lists fixed sessions whether or not they have an end.
                sql.append("   AND (ws.endAt is null OR ws.fixed=1)");

                // Matched case-insensitively against name, externalId and secondaryId; the pattern
                // itself is already upper case.
                sql.append("   AND (upper(p.name) like ?");
                sql.append(" OR upper(p.externalId) like ?");
                sql.append("         OR upper(p.secondaryId) like ?)");

                sql.append("   AND ws.fixed = ?");
                sql.append("   AND ws.merged = 0 ");

                // Groups rows by partner, with the newest session first within each partner.
                sql.append("ORDER BY p.name, ws.beginAt desc");

                // Truncates the current local time to midnight. For example, at 14:35 the cutoff
                // becomes 00:00 of the same day, so sessions started today are not listed.
                Calendar cal = GregorianCalendar.getInstance();
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);

                // The argument order must match the five placeholders: the cutoff, the pattern
                // three times, then the fixed flag.
                return AppDatabase.getInstance()
                        .getDatabase()
                        .rawQuery(sql.toString(), new String[]{
                                    CursorValues.formatDateTime(cal.getTime()),
                                    searchPattern, searchPattern, searchPattern,
                                    showFixed ? "1" : "0"
                                });
            }

            @Override
            public Object loadInBackground() {
                // Called on the loader's worker thread, so the query stays off the UI thread.
                return loadCursor();
            }
        };
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The inflated menu holds fix_show_fixed, whose check state onPrepareOptionsMenu sets from
        // showFixed.
        inflater.inflate(R.menu.needs_fix, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.simple_list_fragment, container, false);

        listView = (ListView) ret.findViewById(android.R.id.list);

        if (this.getActivity() == null) {
            throw new IllegalStateException("activity is null");
        }

        // The from and to arrays match by position: column i fills view i, for example "fixed"
        // fills fixDesc. The cursor starts null, and rows appear once onLoadFinished swaps in the
        // loaded one.
        sessionAdapter = new ClickableCursorAdapter(this.getActivity(), R.layout.session_needs_fix_row,
                null, new String[]{
                    "location",
                    "inFace",
                    "outFace",
                    "name",
                    "profilePictureId",
                    "beginAt",
                    "endAt",
                    "fixed"
                },
                new int[]{
                    R.id.location,
                    R.id.thumbnailIn,
                    R.id.thumbnailOut,
                    R.id.name,
                    R.id.profile_pic,
                    R.id.beginAt,
                    R.id.endAt,
                    R.id.fixDesc
                },
                0);

        // Returns true for the views it fills itself. For location and name it returns false, so
        // SimpleCursorAdapter sets their text the default way.
        sessionAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                boolean ret = false;

                switch (view.getId()) {

                    case R.id.thumbnailIn:
                        // The frame blob comes from the bound column and the identification type
                        // from a separate column. A null blob makes setIdentImage choose an icon
                        // by type.
                        setIdentImage((ImageView) view,
                                cursor.getString(cursor.getColumnIndex("inIdentType")),
                                cursor.isNull(columnIndex) ? null : cursor.getBlob(columnIndex));

                        ret = true;
                        break;

                    case R.id.thumbnailOut:
                        setIdentImage((ImageView) view,
                                cursor.getString(cursor.getColumnIndex("outIdentType")),
                                cursor.isNull(columnIndex) ? null : cursor.getBlob(columnIndex));

                        ret = true;
                        break;

                    case R.id.profile_pic:
                        // profilePictureId is read as a UUID key into the face image table. A null
                        // id, or no stored picture for it, falls back to the generic face icon.
                        if (cursor.isNull(columnIndex)) {
                            ((ImageView) view).setImageResource(R.drawable.ic_face);
                        } else {
                            byte[] profilePicture
                                    = AppDatabase.getInstance()
                                    .getFaceImageTable()
                                    .getPicture(CursorValues.getUuid(cursor, columnIndex));

                            if (profilePicture != null) {
                                ((ImageView) view).setImageBitmap(BitmapFactory.decodeByteArray(
                                        profilePicture, 0, profilePicture.length));
                            } else {
                                ((ImageView) view).setImageResource(R.drawable.ic_face);
                            }
                        }

                        ret = true;
                        break;

                    case R.id.beginAt:
                        // A null time shows as empty text rather than a formatted date.
                        if (cursor.isNull(columnIndex)) {
                            ((TextView) view).setText("");
                        } else {
                            ((TextView) view).setText(dateTimeFormat.format(CursorValues.getDate(cursor, columnIndex)));
                        }
                        ret = true;
                        break;
                    case R.id.endAt:
                        // Same null handling as beginAt, but only the time is shown because the
                        // date appears in the begin column.
                        if (cursor.isNull(columnIndex)) {
                            ((TextView) view).setText("");
                        } else {
                            ((TextView) view).setText(timeFormat.format(CursorValues.getDate(cursor, columnIndex)));
                        }
                        ret = true;
                        break;
                    case R.id.fixDesc:
                        // fixed is 0 for every row in the unfixed view, so the label stays hidden
                        // there.
                        if (cursor.getInt(columnIndex) == 0) {
                            view.setVisibility(View.GONE);
                        } else {
                            view.setVisibility(View.VISIBLE);

                            final String msg;

                            // Label priority: a removed session first, then a session missing its
                            // begin or end activity, otherwise the merged label.
                            if (CursorValues.getBoolean(cursor, "removed")) {
                                msg = getResources().getString(R.string.fix_label_deleted);
                            } else {
                                boolean withoutBegin = cursor.isNull(cursor.getColumnIndex("beginId"));
                                boolean withoutEnd = cursor.isNull(cursor.getColumnIndex("endId"));

                                if (withoutBegin || withoutEnd) {

                                    final Date time;
                                    // With no begin activity the label shows the endAt time; with
                                    // no end activity it shows beginAt. If both are missing,
                                    // withoutBegin wins, so endAt is used.
                                    if (withoutBegin) {
                                        time = CursorValues.getDateByName(cursor, "endAt");
                                    } else {
                                        time = CursorValues.getDateByName(cursor, "beginAt");
                                    }

                                    msg = getResources().getString(R.string.fix_label_closed,
                                            timeFormat.format(time));

                                } else {
                                    msg = getResources().getString(R.string.fix_label_merged);
                                }
                            }

                            ((TextView) view).setText(msg);
                        }

                        ret = true;
                        break;
                }

                return ret;
            }
        });

        listView.setAdapter(sessionAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Row taps do nothing unless UserSession allows the current user to fix records.
                if (UserSession.canFixRecords(NeedsFixFragment.this.getActivity())) {
                    // getItemAtPosition returns the adapter's cursor already moved to the tapped
                    // row.
                    final Cursor cursor = (Cursor) listView.getItemAtPosition(pos);
                    final UUID workSessionId = CursorValues.getUuidByName(cursor, "uuid");

                    // In fixed mode a tap asks to undo the fix; otherwise it opens FixActivity for
                    // the session.
                    if (showFixed) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(NeedsFixFragment.this.getActivity())
                                .setMessage(R.string.fix_undo_confirm)
                                .setNegativeButton(android.R.string.cancel, null)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        WorkSessionEditor.reopenSession(workSessionId);
                                        // Reloading after reopenSession makes the list show the
                                        // session's new state.
                                        NeedsFixFragment.this.getLoaderManager().restartLoader(R.id.loader_needs_fix, null, NeedsFixFragment.this);
                                    }
                                });

                        dialog.create().show();
                    } else {
                        Intent intent = FixActivity.createIntent(NeedsFixFragment.this.getActivity(), workSessionId);
                        startActivity(intent);
                    }
                }
            }
        });

        // ClickableCursorAdapter attaches these listeners by view id, so tapping a thumbnail opens
        // the full photo instead of firing the row click.
        sessionAdapter.getClickListeners().put(R.id.thumbnailIn, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showIdentPhoto(view, "inFace");
            }
        });

        sessionAdapter.getClickListeners().put(R.id.thumbnailOut, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showIdentPhoto(view, "outFace");
            }
        });

        // initLoader reuses an existing loader with this id, for example after the view is
        // recreated, and redelivers its last cursor.
        getLoaderManager().initLoader(R.id.loader_needs_fix, null, NeedsFixFragment.this);

        return ret;
    }

    @Subscribe
    public void onCriteriaChanged(SearchCriteria event) {
        // For example, a query of "anna" becomes "%ANNA%", while null or "" becomes "%", which
        // matches any non-null value.
        searchPattern = event.getQuery();
        if (searchPattern != null && !searchPattern.isEmpty()) {
            searchPattern = "%" + searchPattern.toUpperCase(Locale.US) + "%";
        } else {
            searchPattern = "%";
        }

        getLoaderManager().restartLoader(R.id.loader_needs_fix, null, NeedsFixFragment.this);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the adapter's reference before the loader releases its cursor.
        sessionAdapter.swapCursor(null);
    }

    public void applyCursor(Loader<Cursor> loader, Cursor cursor) {
        // swapCursor, unlike changeCursor, leaves the old cursor open for the loader to manage.
        sessionAdapter.swapCursor(cursor);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean ret;
        if (menuItem.getItemId() == R.id.fix_show_fixed) {
            // Flips the mode and reloads; the menu item's check state follows in
            // onPrepareOptionsMenu.
            showFixed = !showFixed;
            this.getLoaderManager().restartLoader(R.id.loader_needs_fix, null, this);
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(menuItem);
        }

        return ret;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.fix_show_fixed).setChecked(showFixed);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscribed only while started, so search and time events sent while stopped are not
        // received.
        EventBusFacade.subscribe(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBusFacade.unsubscribe(this);
    }

    @Subscribe
    public void onTimeSelectionChanged(TimeSelectionEvent event) {
        // The query has no time argument apart from today's cutoff, so this reruns it with the
        // cutoff computed afresh.
        getLoaderManager().restartLoader(R.id.loader_needs_fix, null, NeedsFixFragment.this);
    }

    /**
     * A stored frame is shown as a bitmap. Without one, a null type shows the help icon, FINGER
     * and TRUSTED map to their icons, and FACE or any other type raises RuntimeException. valueOf
     * also throws for a name the enum lacks.
     */
    private void setIdentImage(ImageView view, String identType, byte[] identImageData) {
        if (identImageData == null) {
            if (identType == null) {
                view.setImageResource(R.drawable.ic_action_help);
            } else {
                final PartnerActivity.IdentificationType identificationType = PartnerActivity.IdentificationType.valueOf(identType);
                switch (identificationType) {
                    case FACE:
                        throw new RuntimeException("Should not be handled here.");
                    case FINGER:
                        view.setImageResource(R.drawable.fingerprint_reader_clock);
                        break;
                    case TRUSTED:
                        view.setImageResource(R.drawable.ic_action_add_alarm);
                        break;
                    default:
                        throw new RuntimeException("Unimplemented: " + identificationType);
                }
            }
        } else {
            view.setImageBitmap(BitmapFactory.decodeByteArray(
                    identImageData, 0, identImageData.length));
        }
    }

    private void showIdentPhoto(View view, String columnName) {
        // The clicked view's tag is read as the row position, and getItem returns the cursor moved
        // to that row.
        final Cursor c = (Cursor) sessionAdapter.getItem((Integer) view.getTag());
        final byte[] photoData = c.getBlob(c.getColumnIndex(columnName));

        // A session with no stored frame opens no dialog.
        if (photoData != null) {
            ImageDialogFragment.newInstance(photoData).show(getFragmentManager(), null);
        }
    }
}
