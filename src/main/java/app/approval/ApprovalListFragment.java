/*
 * Lists logged approval-request events joined with their partner and the partner's profile face,
 * showing either the undecided ones or the already decided ones according to a boolean argument. A
 * loader runs a raw query for the cursor, and a view binder decodes the two thumbnail blobs into
 * images. Rows can be checked in a contextual action mode only in the undecided view. Approving
 * copies each event's captured image into a new face record, while rejecting marks the event
 * rejected and undoes the work-session effects of the matching partner activity. Both actions then
 * finish the mode and restart the loader so the decided rows leave the list.
 */
package app.approval;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.DialogInterface;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.fenritix.anid.app.R;
import com.fenritix.anid.app.UserSession;
import com.fenritix.anid.app.database.AppDatabase;
import app.views.AsyncCursorLoader;
import com.fenritix.anid.web.service.pojo.FaceImagePojo;
import com.fenritix.anid.web.service.pojo.FaceImageType;
import com.fenritix.anid.web.service.pojo.LoggedEventPojo;
import com.fenritix.anid.web.service.pojo.PartnerActivity;
import com.fenritix.anid.web.service.pojo.PartnerRecord;
import com.fenritix.anid.web.service.pojo.session.WorkSessionPojo;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class ApprovalListFragment extends Fragment implements LoaderManager.LoaderCallbacks {

    private static final String TAG = ApprovalListFragment.class.getSimpleName();

    /**
     * Read from the arguments in onCreate; it picks the query filter, the loader id and whether
     * rows can be selected.
     */
    private boolean showUndecidedOnly;

    /**
     * The flag goes into the arguments bundle rather than a field so it survives the system
     * recreating the fragment through its no-argument constructor.
     */
    public static ApprovalListFragment newInstance(boolean showUndecidedOnly) {
        ApprovalListFragment f = new ApprovalListFragment();
        Bundle args = new Bundle();
        args.putBoolean("arg_show_undecided_only", showUndecidedOnly);
        f.setArguments(args);
        return f;
    }

    private ListView listView;
    private SimpleCursorAdapter adapter;
    /**
     * Each view uses its own loader id, so the two lists never share or reuse each other's cursor
     * in the loader manager.
     */
    private int loaderId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showUndecidedOnly = getArguments().getBoolean("arg_show_undecided_only");
        loaderId = showUndecidedOnly ? R.id.loader_approval_frag_true : R.id.loader_approval_frag_false;

        // CursorAdapter
        adapter = new SimpleCursorAdapter(getActivity(), R.layout.approval_request_row,
                null,
                new String[]{
                        "event_thumbnail",
                        "dateTime",
                        "approvalStatus",
                        "approvedAt",
                        "approvedBy",
                        "name",
                        "externalId",
                        "secondaryId",
                        "profile_thumbnail"

                },
                new int[]{
                        R.id.thumbnail,
                        R.id.date_time,
                        R.id.approval_status,
                        R.id.approval_date,
                        R.id.approved_by,
                        R.id.name,
                        R.id.ext_id,
                        R.id.secondaryId,
                        R.id.profile_pic

                }, 0);

        // The binder handles only the two image views. The event thumbnail blob is decoded as it
        // comes, while the profile picture falls back to a generic face icon when the column is
        // null.
        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                if (view.getId() == R.id.thumbnail) {
                    ((ImageView) view).setImageBitmap((BitmapFactory.decodeStream(new ByteArrayInputStream(cursor.getBlob(columnIndex)))));
                } else if (view.getId() == R.id.profile_pic) {
                    // The LEFT OUTER JOIN gives null here when the partner has no profile picture
                    // id or no matching face row.
                    if (cursor.isNull(columnIndex)) {
                        ((ImageView) view).setImageResource(R.drawable.ic_face);
                    } else {
                        ((ImageView) view).setImageBitmap((BitmapFactory.decodeStream(new ByteArrayInputStream(cursor.getBlob(columnIndex)))));
                    }
                } else {
                    // Returning false makes SimpleCursorAdapter do its default text binding for
                    // the date, status, approver and name columns.
                    return false;
                }
                return true;
            }
        });

        // If a loader with this id already exists, such as after a configuration change,
        // initLoader reuses it and its cursor; onCreateLoader runs only when none exists.
        getLoaderManager().initLoader(loaderId, null, this);

    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle args) {
        return new AsyncCursorLoader(getActivity()) {
            @Override
            public Object loadInBackground() {
                // Runs off the main thread and just delegates to loadCursor.
                return loadCursor();
            }

            @Override
            public Cursor loadCursor() {
                // The undecided tab keeps rows whose approvalStatus is null and the log tab keeps
                // rows with any status. The clause is appended after the type filter, which is why
                // it carries a leading AND.
                String approvalStatus = showUndecidedOnly ? " AND approvalStatus is null" : " AND approvalStatus is not null";
                // The rowid is aliased to _id because CursorAdapter needs that column, and those
                // ids are what getCheckedItemIds later returns for getById. The event type is
                // passed as a bound argument. In the log, the newest decisions come first; in the
                // undecided view every approvedAt is null, so dateTime decides the order.
                return AppDatabase.getInstance().getDatabase().rawQuery("select lev.rowid _id, lev.uuid, lev.thumbnail AS event_thumbnail, dateTime, approvalStatus, approvedAt, approvedBy, p.name, p.externalId, p.secondaryId, f.thumbnail AS profile_thumbnail FROM logged_event lev, partner p  LEFT OUTER JOIN faces f ON p.profilePictureId=f.uuid WHERE lev.partnerId=p._id AND type=? "
                        + approvalStatus + " ORDER BY lev.approvedAt desc, lev.dateTime desc", new String[]{LoggedEventPojo.EventType.APPROVAL_REQUEST.toString()});
            }
        };
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the adapter's reference so it no longer reads a cursor the loader is about to
        // close.
        adapter.swapCursor(null);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The callbacks are raw-typed, so the loader and data are cast here; the data comes from
        // loadCursor through loadInBackground.
        swapCursor((Loader<Cursor>) loader, (Cursor) data);
    }

    /**
     * Called when the loader has finished; hands the new cursor to the adapter.
     */
    public void swapCursor(Loader<Cursor> loader, Cursor result) {
        // swapCursor, unlike changeCursor, leaves the old cursor open, and the loader is the one
        // that closes it.
        adapter.swapCursor(result);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.simple_list_fragment, container, false);

        // Set the adapter
        listView = (ListView) result.findViewById(android.R.id.list);
        // The adapter was built in onCreate, so it may already hold a cursor from a reused loader
        // by the time it is attached here.
        listView.setAdapter(adapter);

        // Only the undecided view gets click handling and an action mode; the log view is
        // read-only.
        if (showUndecidedOnly) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A plain tap toggles the row. In modal multiple-choice mode, the first check
                    // starts the action mode and unchecking the last row ends it.
                    listView.setItemChecked(position, !listView.isItemChecked(position));
                }
            });
            listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
            listView.setMultiChoiceModeListener(choiceModeListener);
        }
        return result;
    }

    private AbsListView.MultiChoiceModeListener choiceModeListener = new AbsListView.MultiChoiceModeListener() {
        @Override
        public void onItemCheckedStateChanged(final ActionMode mode, int position, long id, boolean checked) {
            // The count is read from the list rather than from the checked flag, so the title
            // stays right after every toggle.
            mode.setTitle(String.format(Locale.US, getString(R.string.x_selected), listView.getCheckedItemCount()));
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
            // Without edit permission, the menu still shows, but both actions do nothing and the
            // click is still reported as handled.
            if (UserSession.canEditEmployee(getActivity())) {
                switch (item.getItemId()) {
                    case R.id.face_approve_image:
                        // The message includes the number of selected rows. The batch runs only on
                        // OK; on cancel, the action mode and its selection stay as they were.
                        new AlertDialog.Builder(getActivity()).setMessage(getResources().getString(R.string.face_approval_confirm, listView.getCheckedItemCount()))
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // mode is final so this callback can finish the action
                                        // mode once the database writes are done.
                                        approveSelected(mode);
                                    }
                                })
                                .setNegativeButton(android.R.string.cancel, null)
                                .create().show();
                        return true;
                    case R.id.face_reject_image:
                        new AlertDialog.Builder(getActivity()).setMessage(getResources().getString(R.string.face_reject_confirm, listView.getCheckedItemCount()))
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        rejectSelected(mode);
                                    }
                                })
                                .setNegativeButton(android.R.string.cancel, null)
                                .create().show();
                        return true;
                    default:
                        return false;
                }
            }
            return true;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.face_approval_menu, menu);
            return true;
        }
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // false tells the framework the menu was not changed.
            return false;
        }
        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }
    };

    /**
     * The first loop loads every event and checks partnerId and image before anything is written,
     * so a missing one aborts the whole batch with no change made.
     */
    private void approveSelected(ActionMode mode) {
        List<LoggedEventPojo> events = new ArrayList<LoggedEventPojo>();

        for (long id : listView.getCheckedItemIds()) {
            LoggedEventPojo pojo = AppDatabase.getInstance().getLoggedEventTable().getById(LoggedEventPojo.class, id);
            if (pojo.getPartnerId() == null) throw new IllegalStateException("partnerId is null");
            if (pojo.getImage() == null) throw new IllegalStateException("image is null");
            events.add(pojo);
        }

        // Dates compare in ascending order, so face records are written earliest capture first.
        Collections.sort(events, new Comparator<LoggedEventPojo>() {
            @Override
            public int compare(LoggedEventPojo lhs, LoggedEventPojo rhs) {
                return compareByDateTime(lhs, rhs);
            }

            private int compareByDateTime(LoggedEventPojo lhs, LoggedEventPojo rhs) {
                int result = lhs.getDateTime().compareTo(rhs.getDateTime());
                return result;
            }
        });

        for (LoggedEventPojo pojo : events) {
            // The face record takes the event's partner, template, image, scanner, thumbnail and
            // capture time; the remaining arguments are fixed literals whose meaning is defined by
            // FaceImagePojo.
            FaceImagePojo faceImagePojo = new FaceImagePojo(UUID.randomUUID(), true, false,
                    pojo.getPartnerId(), pojo.getTemplate(), pojo.getImage(), false,
                    null, pojo.getScanner(),
                    FaceImageType.BW, pojo.getThumbnail(), pojo.getDateTime());
            pojo.setApprovalStatus(LoggedEventPojo.ApprovalStatus.APPROVED);
            pojo.setApprovedAt(new Date());
            PartnerRecord user = UserSession.getCurrentPartner(getActivity());
            // An empty approver name is stored when the session has no current partner.
            pojo.setApprovedBy(user == null ? "" : user.getName());
            // The image and template have already been handed to the face record above, so the
            // updated event row no longer carries them.
            pojo.setImage(null);
            pojo.setTemplate(null);
            // The face is inserted before setDefaultProfilePicture runs for the partner, so that
            // call can already see the new face.
            AppDatabase.getInstance().getFaceImageTable().insert(faceImagePojo);
            AppDatabase.getInstance().getLoggedEventTable().update(pojo);
            AppDatabase.getInstance().getPartnerTable().setDefaultProfilePicture(pojo.getPartnerId());
        }
        // Finishing the mode clears the checks, and restarting the loader reruns the query so the
        // approved rows drop out of the undecided list.
        mode.finish();
        reloadLoader();
    }

    /**
     * Unlike approval, this creates no face record; it marks each checked event rejected and
     * reverses what the partner activity logged at the same moment did.
     */
    private void rejectSelected(ActionMode mode) {
        for (long id : listView.getCheckedItemIds()) {
            LoggedEventPojo pojo = AppDatabase.getInstance().getLoggedEventTable().getById(LoggedEventPojo.class, id);
            pojo.setApprovalStatus(LoggedEventPojo.ApprovalStatus.REJECTED);
            pojo.setApprovedAt(new Date());
            PartnerRecord user = UserSession.getCurrentPartner(getActivity());
            pojo.setApprovedBy(user == null ? "" : user.getName());
            pojo.setImage(null);
            pojo.setTemplate(null);
            AppDatabase.getInstance().getLoggedEventTable().update(pojo);
            // The activity is matched by partner and the event's exact dateTime, which ties the
            // request to the activity it came from.
            PartnerActivity contactPojo = AppDatabase.getInstance().getPartnerActivityTable().findAtTime(pojo.getPartnerId(), pojo.getDateTime());
            // The activity is flagged as locally deleted rather than removed from its table.
            contactPojo.setLocalDeleted(true);
            AppDatabase.getInstance().getPartnerActivityTable().update(contactPojo);
            // Session started by this activity is removed
            WorkSessionPojo session = AppDatabase.getInstance().getWorkSessionTable().findByBeginId(contactPojo.getUuid());
            if (session != null) {
                session.setLocalDeleted(true);
                session.setRemoved(true);
                AppDatabase.getInstance().getWorkSessionTable().update(session);
            }
            // Session ended by this activity is reopened
            WorkSessionPojo session2 = AppDatabase.getInstance().getWorkSessionTable().findByEndId(contactPojo.getUuid());
            if (session2 != null) {
                // Clearing the end id and end time and zeroing hours and money returns the session
                // to an open state, as if this activity had never closed it.
                session2.setEndId(null);
                session2.setEndAt(null);
                session2.getHours().resetToZero();
                session2.getMoney().resetToZero();
                AppDatabase.getInstance().getWorkSessionTable().update(session2);
            }
        }
        mode.finish();
        reloadLoader();
    }

    @Override
    public void onDestroy() {
        // Setting the choice mode to none also finishes any action mode still open for this list.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
        super.onDestroy();
    }

    private void reloadLoader() {
        // restartLoader drops the current loader and builds a new one through onCreateLoader,
        // whereas initLoader would hand back the stale cursor.
        getLoaderManager().restartLoader(loaderId, null, this);
    }
}
