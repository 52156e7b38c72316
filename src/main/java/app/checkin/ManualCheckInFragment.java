/*
 * Lists teams and workers so a person can be clocked in or out by hand, using loaders whose
 * results are merged into one adapter: loader 0 fills team rows, loader 1 fills worker rows, and
 * loader 2 fills only the signed-in partner. Tapping a worker raises a ManualCheckEvent. Its
 * handler picks PIN, no check, finger or face verification, and each path ends in checkInPartner
 * and then recordCheckIn. Verification results, the pending partner id and the team stack are
 * fields kept between these steps and saved across recreation. The project picker, finger check
 * and face check return through onActivityResult with request codes 1, 2 and 3.
 */
package app.checkin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import com.fenritix.anid.app.AnIDApplication;
import com.fenritix.anid.app.AnIDMainActivity;
import com.fenritix.anid.app.BaseFragment;
import com.fenritix.anid.app.R;
import com.fenritix.anid.app.UserSession;
import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.app.database.DBContentProvider;
import app.database.tables.WorkSessionSource;
import com.fenritix.anid.app.employees.PinCheckDialogFragment;
import com.fenritix.anid.app.employees.PinVerifiedEvent;
import com.fenritix.anid.app.face.clockin.ClockInCaptureHelper;
import com.fenritix.anid.app.face.clockin.ClockInRecordFactory;
import com.fenritix.anid.app.face.verify.FaceVerifyActivity;
import com.fenritix.anid.app.fingers.app.FingerScannerManager;
import com.fenritix.anid.app.fingers.app.scan.ScanResult;
import com.fenritix.anid.app.fingers.app.verify.FingerVerifyActivity;
import app.recognition.FrameResult;
import worksession.WorkSessionRunner;
import com.fenritix.anid.app.teams.ProjectSelectActivity;
import com.fenritix.anid.util.EventBusFacade;
import com.fenritix.anid.web.service.pojo.BiometricRecordPojo;
import com.fenritix.anid.web.service.pojo.OrgNodePojo;
import com.fenritix.anid.web.service.pojo.PartnerActivity;
import com.fenritix.anid.web.service.pojo.PartnerRecord;
import com.fenritix.anid.web.service.pojo.UserPojo;
import com.fenritix.anid.web.service.pojo.UserRole;
import com.fenritix.anid.web.service.pojo.session.WorkSessionPojo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.TimeZone;

public class ManualCheckInFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnCloseListener, SearchView.OnQueryTextListener {
    private static final String tag = ManualCheckInFragment.class.getSimpleName();
    /**
     * Read by index in populateList: 0 id, 1 name, 2 path, 3 parent id, and 4 and 5 are counts,
     * one of which must be positive for the row to be shown as a team.
     */
    static final String[] partnerColumns = new String[]{"_id", "name", "orgPath", "parentOrgId", "members", "sub_teams"};
    /**
     * Worker rows read index 0 as partner id, 1 as name and 2 as ids; loaders 1 and 2 both use
     * this projection.
     */
    static final String[] orgNodeColumns = new String[]{"_id", "name", "ids"};
    private SearchView searchView;
    /**
     * Null means no filter; onQueryTextChange turns an empty string into null so the two never
     * differ.
     */
    private String query;
    private ManualListAdapter adapter;
    private ListView listView;
    private TextView emptyView;
    private TextView teamNameView;
    /**
     * Null means the root level, where only top-level teams and workers with no current team link
     * are listed.
     */
    private TeamItem currentTeam;
    /**
     * Holds the partner while the project picker is open (request code 1), so its result can be
     * matched to the person; the field is cleared after any result.
     */
    private Long pendingPartnerId;
    /**
     * Latest verification evidence. At most one of scannerResult and aiResult is set per check,
     * and onManualCkInOut clears all three before each new attempt so old evidence is not reused.
     */
    private ScanResult scannerResult;
    private FrameResult aiResult;
    private byte[] auditFrame;
    /**
     * Ancestors of currentTeam, not including the root; an empty stack means going up leads back
     * to the root.
     */
    private Stack<TeamItem> teamStack = new Stack();
    /**
     * Lower bound for the session lookups, fixed once when the fragment is built.
     */
    private final Date yesterdayStart;

    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Loader callbacks delegate to populateList, which uses the loader id to decide which row
        // type to replace.
        this.populateList(loader, cursor);
    }

    public ManualCheckInFragment() {
        // Midnight at the start of yesterday, local time.
        Calendar cal = Calendar.getInstance();
        // Calendar field 5 is DAY_OF_MONTH, and 11 to 14 are HOUR_OF_DAY, MINUTE, SECOND and
        // MILLISECOND, so the result is the start of the previous day.
        cal.add(5, -1);
        cal.set(11, 0);
        cal.set(12, 0);
        cal.set(13, 0);
        cal.set(14, 0);
        this.yesterdayStart = cal.getTime();
    }

    /**
     * Builds one activity record from whichever evidence is present, runs it through a
     * WorkSessionRunner, and then updates the matching list row in place instead of reloading the
     * loaders. Passing both scanner and face results, or a face result without its audit frame,
     * throws IllegalArgumentException.
     */
    public void recordCheckIn(Long activityNodeId, String task, Long partnerId, ScanResult scannerResult, FrameResult faceResult, byte[] auditFrame) {
        if (scannerResult != null && faceResult != null) {
            throw new IllegalArgumentException();
        } else if (faceResult != null && auditFrame == null) {
            throw new IllegalArgumentException();
        } else {
            PartnerActivity activity;
            // With no biometric evidence, as after a PIN or no-verify path, the record holds only
            // ids, time, time zone and location.
            if (scannerResult == null) {
                if (faceResult == null) {
                    activity = new PartnerActivity(partnerId, UserSession.getCurrentPartnerId(this.getActivity()), activityNodeId, task, (PartnerActivity.ActivityType)null, new Date(), TimeZone.getDefault().getID(), this.getMainActivity().getLocationProxy(), AnIDApplication.getVersionCode());
                } else {
                    // Face path: the factory builds the record from the frame result and audit
                    // image, and the project and task are set on it afterwards.
                    activity = ClockInRecordFactory.createMatchedActivity((AnIDMainActivity)this.getActivity(), faceResult, auditFrame);
                    activity.setActivityOrgNodeId(activityNodeId);
                    activity.setTask(task);
                    ClockInCaptureHelper.saveIfNotSure(faceResult, (com.fenritix.anid.opencv.algo.FaceRecognizer)null);
                }
            } else {
                // Finger path: the top candidate must belong to the partner being checked in, or
                // the method throws instead of recording another person's finger.
                BiometricRecordPojo fin = scannerResult.getCandidates().get(0).getPojo();
                if (!partnerId.equals(fin.getPartnerId())) {
                    throw new RuntimeException("Identified finger's partner is not the partner we try to authenticate:" + partnerId + " != " + fin.getPartnerId());
                }

                activity = new PartnerActivity(partnerId, UserSession.getCurrentPartnerId(this.getActivity()), activityNodeId, task, fin.getUuid(), (PartnerActivity.ActivityType)null, new Date(), TimeZone.getDefault().getID(), Float.valueOf(scannerResult.getCandidates().get(0).getScore()), 0.0F, 0.0F, this.getMainActivity().getLocationProxy(), scannerResult.getScannerName(), scannerResult.getScanningTime(), scannerResult.getExtractTime(), scannerResult.getIdentifyTime(), scannerResult.getMatchCompares(), scannerResult.getPopulation(), AnIDApplication.getVersionCode());
                // Second and third scores are copied only when the scanner returned that many
                // candidates; for example, two candidates set score2 and leave score3 unset.
                if (scannerResult.getCandidates().size() > 1) {
                    activity.setScore2(scannerResult.getCandidates().get(1).getScore());
                }

                if (scannerResult.getCandidates().size() > 2) {
                    activity.setScore3(scannerResult.getCandidates().get(2).getScore());
                }
            }

            // start is called before finish on the same runner.
            WorkSessionRunner recorder = new WorkSessionRunner(activity, new WorkSessionSource());
            recorder.start();
            recorder.finish();
            this.getMainActivity().onActivityRecorded();
            // The row may be missing, for example when a search filter hides it. Otherwise its
            // flag is flipped and its session is read again from the table, so the row reflects
            // the record just written.
            WorkerItem person = (WorkerItem)this.adapter.findByPartnerId(partnerId);
            if (person != null) {
                person.setCheckedIn(!person.isCheckedIn());
                person.setSession(AppDatabase.getInstance().getWorkSessionTable().findLatestSince(partnerId, this.yesterdayStart));
            }

            this.adapter.notifyDataSetChanged();
        }
    }

    public void handleSyncMessage(Message msg) {
        switch(msg.what) {
            case 4:
                // Only message 4 with a positive synced-activity count reloads the lists; every
                // other code, and a count of zero, leaves them as they are.
                if (msg.getData().getInt("ACTIVITIES_SYNCHED") > 0) {
                    this.reloadLoaders();
                }
            case 0:
            case 1:
            case 2:
            case 3:
            default:
                break;
        }

    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.setHasOptionsMenu(true);
        // Runs after onCreateView, so listView already exists here. The two colors are handed to
        // the adapter for rows.
        this.adapter = new ManualListAdapter(this.getActivity(), this.getResources().getColor(android.R.color.holo_green_light), this.getResources().getColor(android.R.color.primary_text_light));
        this.listView.setAdapter(this.adapter);
        // Opening the root both sets the "/" title and starts the first load.
        this.openTeam((TeamItem)null);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        long userId;
        PartnerRecord record;
        switch(requestCode) {
            case 1:
                // A project result without a stored partner throws IllegalStateException.
                if (this.pendingPartnerId == null) {
                    throw new IllegalStateException();
                }

                if (resultCode == Activity.RESULT_OK) {
                    // The picker must return an org node id; Long.MIN_VALUE marks that it is
                    // missing and throws.
                    userId = data.getLongExtra("ret_selected_orgnode_id", Long.MIN_VALUE);
                    String task = data.getStringExtra("ret_selected_task");
                    if (userId == Long.MIN_VALUE) {
                        throw new IllegalStateException();
                    }

                    this.recordCheckIn(Long.valueOf(userId), task, this.pendingPartnerId, this.scannerResult, this.aiResult, this.auditFrame);
                }

                this.pendingPartnerId = null;
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    // Finger check succeeded. The returned scanner result is stored before
                    // checkInPartner so recordCheckIn receives it.
                    record = AppDatabase.getInstance().getPartnerTable().findById(PartnerRecord.class, data.getLongExtra("partner_id", Long.MIN_VALUE));
                    this.scannerResult = (ScanResult)data.getSerializableExtra("scanner_result");
                    this.checkInPartner(record);
                }
                break;
            case 3:
                // A cancelled face check does nothing. RESULT_OK stores the face result and audit
                // frame and continues. Result -2 shows the cannot-verify message with the person's
                // name, and any other code throws.
                if (resultCode != Activity.RESULT_CANCELED) {
                    userId = data.getLongExtra("ret_partner_id", Long.MIN_VALUE);
                    if (userId == Long.MIN_VALUE) {
                        throw new IllegalStateException();
                    }

                    record = AppDatabase.getInstance().getPartnerTable().findById(PartnerRecord.class, userId);
                    if (resultCode == Activity.RESULT_OK) {
                        this.aiResult = (FrameResult)data.getSerializableExtra("ret_ai_result");
                        this.auditFrame = data.getByteArrayExtra("ret_audit_frame");
                        this.checkInPartner(record);
                    } else {
                        if (resultCode != -2) {
                            throw new IllegalStateException("Unimplemented resultCode: " + resultCode);
                        }

                        (new AlertDialog.Builder(this.getActivity())).setMessage(String.format(Locale.US, this.getString(R.string.person_identity_cannot_be_verified), new Object[]{record.getName()})).create().show();
                    }
                }
                break;
            default:
                throw new IllegalStateException("Unimplemented requestCode: " + requestCode);
        }

    }

    @Override
    public boolean isTopLevel() {
        boolean ret;
        // At the root this returns false and does nothing; inside a team it moves up one level and
        // returns true.
        if (this.currentTeam == null) {
            ret = false;
        } else {
            this.goUp();
            ret = true;
        }

        return ret;
    }

    /**
     * An open session means this call ends it, so the session's own project and task are reused.
     * With no open session, the partner either goes to the project picker and continues in
     * onActivityResult, or is checked in at the current org node, or with a null node when none is
     * set.
     */
    private void checkInPartner(PartnerRecord partner) {
        AppDatabase db = AppDatabase.getInstance();
        WorkSessionPojo pojo = db.getWorkSessionTable().findOpenSession(partner.getId());
        if (pojo == null) {
            if (!partner.isAskProject()) {
                OrgNodePojo activeOrgNode = UserSession.getCurrentOrgNode(this.getActivity());
                this.recordCheckIn(activeOrgNode == null ? null : activeOrgNode.getId(), (String)null, partner.getId(), this.scannerResult, this.aiResult, this.auditFrame);
            } else {
                this.pendingPartnerId = partner.getId();
                Intent intent = new Intent(this.getActivity(), ProjectSelectActivity.class);
                this.startActivityForResult(intent, 1);
            }
        } else {
            this.recordCheckIn(pojo.getProjectId(), pojo.getTask(), partner.getId(), this.scannerResult, this.aiResult, this.auditFrame);
        }

    }

    public boolean onClose() {
        // Clears and submits an empty query only when text is present, so closing an empty search
        // does not reload the lists.
        if (!TextUtils.isEmpty(this.searchView.getQuery())) {
            this.searchView.setQuery((CharSequence)null, true);
        }

        // Returning true tells SearchView that the listener has handled close and its default
        // clearing is skipped.
        return true;
    }

    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;
        Long currentTeamId;
        // The team id is read once and shared by the team and worker branches below.
        if (this.currentTeam == null) {
            currentTeamId = null;
        } else {
            currentTeamId = this.currentTeam.getId();
        }

        String whereClause;
        switch(id) {
            case 0:
                // A search ignores the current team and matches team names anywhere in the text,
                // case-insensitively; for example, query "ab" becomes "%AB%".
                if (this.query != null) {
                    String searchAny = "%" + this.query.toUpperCase(Locale.US) + "%";
                    whereClause = "";
                    whereClause = whereClause + "(upper(name) like ?)";
                    cursorLoader = new CursorLoader(this.getActivity(), DBContentProvider.orgNodeUri, partnerColumns, whereClause, new String[]{searchAny}, (String)null);
                } else if (currentTeamId != null) {
                    whereClause = "";
                    whereClause = whereClause + "parentOrgId = ?";
                    cursorLoader = new CursorLoader(this.getActivity(), DBContentProvider.orgNodeUri, partnerColumns, whereClause, new String[]{Long.toString(currentTeamId)}, (String)null);
                } else {
                    whereClause = "";
                    // At the root only teams without a parent are loaded.
                    whereClause = whereClause + "parentOrgId IS NULL";
                    cursorLoader = new CursorLoader(this.getActivity(), DBContentProvider.orgNodeUri, partnerColumns, whereClause, (String[])null, (String)null);
                }
                break;
            case 1:
                // For workers, the name may contain the query while the external and secondary ids
                // must start with it; query "ab" gives "%AB%" for the name and "AB%" for both ids.
                // Removed partners are always excluded.
                if (this.query != null) {
                    String searchAny = "%" + this.query.toUpperCase(Locale.US) + "%";
                    String searchStart = this.query.toUpperCase(Locale.US) + "%";
                    whereClause = "";
                    whereClause = whereClause + "(removed=0)";
                    whereClause = whereClause + " AND (upper(name) like ? OR upper(externalId) like ? OR upper(secondaryId) like ?";
                    whereClause = whereClause + ")";
                    cursorLoader = new CursorLoader(this.getActivity(), DBContentProvider.partnerUri, orgNodeColumns, whereClause, new String[]{searchAny, searchStart, searchStart}, (String)null);
                } else if (currentTeamId == null) {
                    whereClause = "";
                    whereClause = whereClause + "(removed=0)";
                    // At the root, workers are shown only when they have no team link effective
                    // now, meaning effFrom is not in the future and effTo is null or not yet past.
                    whereClause = whereClause + " AND NOT EXISTS (select 1 from orgnodelink onl where  onl.effFrom <= datetime('now') and (onl.effTo is null or onl.effTo >= datetime('now')) AND partner._id = onl.partnerId)";
                    cursorLoader = new CursorLoader(this.getActivity(), DBContentProvider.partnerUri, orgNodeColumns, whereClause, (String[])null, (String)null);
                } else {
                    whereClause = "";
                    whereClause = whereClause + "(removed=0)";
                    // Inside a team, workers are those with a link to this team that is effective
                    // now, using the same date rule.
                    whereClause = whereClause + " AND _id IN (select onl.partnerId from orgnodelink onl where  onl.effFrom <= datetime('now') and (onl.effTo is null or onl.effTo >= datetime('now')) and onl.orgNodeId = ?)";
                    cursorLoader = new CursorLoader(this.getActivity(), DBContentProvider.partnerUri, orgNodeColumns, whereClause, new String[]{Long.toString(currentTeamId)}, (String)null);
                }
                break;
            case 2:
                // Self-only mode loads just the signed-in partner, using the worker projection.
                long partnerId = UserSession.getCurrentPartnerId(this.getActivity());
                whereClause = "(removed=0) AND _id=?";
                cursorLoader = new CursorLoader(this.getActivity(), DBContentProvider.partnerUri, orgNodeColumns, whereClause, new String[]{"" + partnerId}, (String)null);
                break;
            default:
                throw new RuntimeException("Not implemented: " + id);
        }

        return cursorLoader;
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuItem item = menu.add("Search");
        item.setIcon(R.drawable.ic_action_search);
        // Action flags 9 combine show-if-room (1) with collapse-action-view (8), so the search box
        // folds back into its icon.
        item.setShowAsAction(9);
        this.searchView = new ManualCheckInFragment.ClearingSearchView(this.getActivity());
        this.searchView.setOnQueryTextListener(this);
        this.searchView.setOnCloseListener(this);
        this.searchView.setIconifiedByDefault(true);
        item.setActionView(this.searchView);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.manual_fragment, container, false);
        this.listView = (ListView)v.findViewById(android.R.id.list);
        this.emptyView = (TextView)v.findViewById(android.R.id.empty);
        this.teamNameView = (TextView)v.findViewById(R.id.manualTeamName);
        ImageButton teamBackBtn = (ImageButton)v.findViewById(R.id.manualTeamBackBtn);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Only team rows react to a tap. The open team is pushed first, so going up returns to
            // it; for example, root to A to B leaves [A] on the stack.
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                Class TEAM_CLASS = TeamItem.class;
                ManualListItem item = ManualCheckInFragment.this.adapter.getItem(position);
                if (TEAM_CLASS.isInstance(item)) {
                    if (ManualCheckInFragment.this.currentTeam != null) {
                        ManualCheckInFragment.this.teamStack.push(ManualCheckInFragment.this.currentTeam);
                    }

                    ManualCheckInFragment.this.openTeam((TeamItem)item);
                }

            }
        });
        teamBackBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ManualCheckInFragment.this.goUp();
            }
        });
        if (savedInstanceState != null) {
            // Long.MIN_VALUE is the saved marker for "no pending partner", matching
            // onSaveInstanceState.
            this.pendingPartnerId = savedInstanceState.getLong("partnerIdForOrgNodeCkIn", Long.MIN_VALUE);
            if (this.pendingPartnerId == Long.MIN_VALUE) {
                this.pendingPartnerId = null;
            }

            this.scannerResult = (ScanResult)savedInstanceState.getSerializable("verifiedScannerResult");
            this.aiResult = (FrameResult)savedInstanceState.getSerializable("aiResult");
            this.auditFrame = savedInstanceState.getByteArray("auditFrame");
        }

        return v;
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The nullable Long cannot go into the bundle directly, so null is written as
        // Long.MIN_VALUE.
        outState.putLong("partnerIdForOrgNodeCkIn", this.pendingPartnerId == null ? Long.MIN_VALUE : this.pendingPartnerId);
        outState.putSerializable("verifiedScannerResult", this.scannerResult);
        outState.putSerializable("aiResult", this.aiResult);
        outState.putByteArray("auditFrame", this.auditFrame);
    }

    public void onLoaderReset(Loader<Cursor> loader) {
        // A reset shows the empty view; the adapter items are left in place.
        this.setEmptyState(true);
    }

    /**
     * The team and worker loaders finish on their own, so each result replaces only its own row
     * type. Loader 0 removes team rows, loaders 1 and 2 remove worker rows, and the other type is
     * kept before the new rows are added.
     */
    public void populateList(Loader<Cursor> loader, Cursor data) {
        int loaderId = loader.getId();
        List<ManualListItem> toDelete = new ArrayList();

        for(int i = 0; i < this.adapter.getCount(); ++i) {
            ManualListItem iter = this.adapter.getItem(i);
            switch(loaderId) {
                case 0:
                    if (TeamItem.class.isInstance(iter)) {
                        toDelete.add(iter);
                    }
                    break;
                case 1:
                case 2:
                    if (WorkerItem.class.isInstance(iter)) {
                        toDelete.add(iter);
                    }
                    break;
                default:
                    throw new RuntimeException("Not implemented: " + loaderId);
            }
        }

        // Removal happens after the scan, since removing while indexing the adapter would shift
        // positions and skip items.
        Iterator iterator = toDelete.iterator();

        while(iterator.hasNext()) {
            ManualListItem staleItem = (ManualListItem)iterator.next();
            this.adapter.remove(staleItem);
        }

        for(data.moveToFirst(); !data.isAfterLast(); data.moveToNext()) {
            WorkSessionPojo session;
            switch(loaderId) {
                case 0:
                    // Teams with neither members nor sub-teams are left out.
                    if (data.getLong(4) > 0L || data.getLong(5) > 0L) {
                        this.adapter.add(new TeamItem(data.getLong(0), data.getString(1), data.getString(2), data.getLong(3)));
                    }
                    break;
                case 1:
                case 2:
                    long partnerId = data.getLong(0);
                    // A worker counts as checked in when its latest session since yesterday's
                    // start has no end time; with no such session, the worker is shown as out.
                    session = AppDatabase.getInstance().getWorkSessionTable().findLatestSince(partnerId, this.yesterdayStart);
                    boolean checkedIn = session != null && session.getEndAt() == null;
                    this.adapter.add(new WorkerItem(partnerId, data.getString(1), data.getString(2), checkedIn, session));
                    break;
                default:
                    throw new RuntimeException("Not implemented: " + loaderId);
            }
        }

        // Rows are sorted after each merge, so the mixed rows keep the adapter's order whichever
        // loader finishes first.
        this.adapter.sortItems();
        this.setEmptyState(this.adapter.getCount() == 0);
    }

    @Subscribe
    public void onManualCkInOut(ManualCheckEvent event) {
        // Earlier evidence is dropped so a new check cannot reuse a past verification.
        this.scannerResult = null;
        this.aiResult = null;
        this.auditFrame = null;
        PartnerRecord partner = AppDatabase.getInstance().getPartnerTable().findById(PartnerRecord.class, event.getPartnerId());
        // Checks run in fixed order: a non-empty PIN wins, then the no-verify flag, then
        // fingerprints when a scanner view exists and the partner has enrolled fingers, then
        // enrolled face images. With none of these, an alert refuses the check-in.
        if (partner.getPin() != null && !partner.getPin().isEmpty()) {
            PinCheckDialogFragment.newInstance(event.getPartnerId()).show(this.getMainActivity().getFragmentManager(), (String)null);
        } else if (partner.isAllowNoVerify()) {
            this.checkInPartner(partner);
        } else if (FingerScannerManager.getInstance().getScannerViews().size() > 0 && AppDatabase.getInstance().getFingerTable().countByPartner(partner.getId(), false) > 0) {
            Intent intent = FingerVerifyActivity.createIntent(this.getActivity(), partner.getId());
            this.startActivityForResult(intent, 2);
        } else if (AppDatabase.getInstance().getFaceImageTable().countByPartner(partner.getId(), false) > 0) {
            Intent intent = FaceVerifyActivity.createIntent(this.getActivity(), partner.getId());
            this.startActivityForResult(intent, 3);
        } else {
            (new AlertDialog.Builder(this.getActivity())).setTitle(R.string.alert_ckin_no_allowed_title).setMessage(R.string.alert_ckin_no_allowed_text).create().show();
        }

    }

    @Subscribe
    public void onPinVerified(PinVerifiedEvent event) {
        // Reached after the PIN dialog posts its event. The evidence fields were cleared in
        // onManualCkInOut, so the record holds no biometric data.
        this.checkInPartner(AppDatabase.getInstance().getPartnerTable().findById(PartnerRecord.class, event.getPartnerId()));
    }

    public boolean onQueryTextChange(String newText) {
        if (TextUtils.isEmpty(newText)) {
            newText = null;
        }

        // Reloads only when the effective query changes; both null, or the same text twice,
        // returns without clearing the adapter.
        if (this.query != null || newText != null) {
            if (this.query == null || !this.query.equals(newText)) {
                this.query = newText;
                // The adapter is cleared first so rows from both types are rebuilt for the new
                // filter.
                this.adapter.clear();
                this.reloadLoaders();
            }

            return true;
        } else {
            return true;
        }
    }

    public boolean onQueryTextSubmit(String query) {
        return true;
    }

    public void onStart() {
        super.onStart();
        // Subscribing only between start and stop means bus events such as ManualCheckEvent reach
        // this fragment only while it is visible.
        EventBusFacade.subscribe(this);
    }

    public void onStop() {
        super.onStop();
        EventBusFacade.unsubscribe(this);
    }

    private void reloadLoaders() {
        // With no signed-in user nothing loads. Clock-in roles load teams and workers, self-only
        // roles load just their own row, and other roles load nothing.
        UserPojo currentUser = UserSession.getCurrentUser(this.getActivity());
        if (currentUser != null) {
            UserRole role = currentUser.getRole();
            if (role.isClockIn()) {
                this.getLoaderManager().restartLoader(0, (Bundle)null, this);
                this.getLoaderManager().restartLoader(1, (Bundle)null, this);
            } else if (role.isSelfOnlyClockIn()) {
                this.getLoaderManager().restartLoader(2, (Bundle)null, this);
            }

        }
    }

    private void setEmptyState(boolean show) {
        if (show) {
            // Visibility 0 is VISIBLE and 8 is GONE, so exactly one of the two views takes up
            // space.
            this.emptyView.setVisibility(0);
            this.listView.setVisibility(8);
        } else {
            this.emptyView.setVisibility(8);
            this.listView.setVisibility(0);
        }

    }

    /**
     * Sets the level and title, then reloads, because onCreateLoader reads currentTeam to build
     * the queries.
     */
    private void openTeam(TeamItem teamItem) {
        this.currentTeam = teamItem;
        if (teamItem == null) {
            this.teamNameView.setText("/");
        } else {
            this.teamNameView.setText(teamItem.getName());
        }

        this.reloadLoaders();
    }

    private void goUp() {
        // With an empty stack this goes to the root, which also covers being at the root already.
        if (this.teamStack.isEmpty()) {
            this.openTeam((TeamItem)null);
        } else {
            this.openTeam((TeamItem)this.teamStack.pop());
        }

    }

    /**
     * Empties the query without submitting as the action view collapses, so reopening search
     * starts blank.
     */
    public static class ClearingSearchView extends SearchView {
        public ClearingSearchView(Context context) {
            super(context);
        }

        public void onActionViewCollapsed() {
            this.setQuery("", false);
            super.onActionViewCollapsed();
        }
    }
}
