/*
 * Screen that lists local database rows in one of several view modes picked from a spinner, with a
 * name filter, a without-fingers checkbox, a team spinner and a team-type spinner. Whenever an
 * input changes, refreshList is called again; it builds a raw SQL query for the current mode and
 * swaps in a new list adapter. The team modes instead take partner ids from the team's
 * DailyHeadCountCalculator and join them with today's activities. When started with a
 * SELECT_FROM_DB mode, the screen is locked to that mode and becomes a picker that returns the
 * tapped row id. The options menu wipes the local database, asking first if unsynced records
 * exist, or asks ConnectionService to send debug files.
 */
package com.fenritix.anid.app.database;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenritix.anid.app.AnIDApplication;
import com.fenritix.anid.app.R;
import com.fenritix.anid.app.fingers.app.DailyActivityResultAdapter;
import com.fenritix.anid.app.fingers.app.DailyHeadCountRegistry;
import com.fenritix.anid.app.fingers.app.ResultRow;
import com.fenritix.anid.app.fingers.service.ConnectionService;
import com.fenritix.anid.web.service.pojo.DailyHeadCountCalculator;
import com.fenritix.anid.web.service.pojo.OrgNodePojo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class DBViewActivity extends ListActivity implements AdapterView.OnItemSelectedListener {

    /**
     * The label is both the text shown in the mode spinner and the key onItemSelected uses to map
     * a selection back to a mode, so labels must stay distinct.
     */
    public enum ViewMode {
        ACTIVITY("Activity"), PARTNERS("Partners"), FINGERS("Fingers"), TEAM_ALL("All Team Members"),
        TEAM_ABSENT("Absent Members"), TEAM_SEEN("Seen Members"), TEAM_ACTIVE("Active Members"),
        TEAM_ERRORS("Errors by Team"), ORGNODES("Teams");

        private String label;

        private ViewMode(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * Entry of the team spinner; toString supplies the text shown. A null id marks the "No team"
     * entry.
     */
    public static class TeamItem {
        Long id;

        String name;

        public TeamItem(Long id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    private EditText nameFilter;

    private CheckBox woFingersCheckBox;

    private Spinner modeSpinner;

    /**
     * Mode whose list is currently shown; it stays null until the mode spinner first reports a
     * selection, and refreshList shows nothing new while it is null.
     */
    private ViewMode currentMode;

    /**
     * Mode passed in by the caller; non-null means the screen acts as a picker with the mode
     * fixed.
     */
    private ViewMode launchMode;

    private Spinner teamSpinner;

    /**
     * Team whose members the team modes list; null for the "No team" entry.
     */
    private Long selectedTeamId;

    private Spinner teamTypeSpinner;

    public void onCBWOFingerClicked(View view) {
        refreshList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();
        assert (actionBar != null);

        actionBar.setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.database_view);

        // A null extra leaves the mode spinner free and list taps do nothing.
        launchMode = (ViewMode) getIntent().getSerializableExtra("SELECT_FROM_DB");

        String selectionMessage = getIntent().getStringExtra("SELECT_MESSAGE");
        // Without the extra, the id is -1 rather than null; loadTeams passes it to its query and
        // uses it to preselect the team spinner.
        selectedTeamId = getIntent().getLongExtra("SELECT_TEAM_ID", -1L);
        Integer orgNodeTypeId = getIntent().getIntExtra("SELECT_ORGNODE_TYPE", -1);

        actionBar.setTitle(launchMode == null ? "" : launchMode.getLabel());

        getListView().setTextFilterEnabled(true);

        TextView selectionTV = (TextView) findViewById(R.id.database_view_selection_message);
        nameFilter = (EditText) findViewById(R.id.database_view_crit_name);
        woFingersCheckBox = (CheckBox) findViewById(R.id.database_view_cb_wo_finger);

        woFingersCheckBox.setVisibility(View.GONE);

        modeSpinner = (Spinner) findViewById(R.id.database_view_spinner);

        // Application of the Array to the Spinner
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        for (ViewMode viewMode : ViewMode.values()) {
            spinnerArrayAdapter.add(viewMode.getLabel());
        }
        modeSpinner.setAdapter(spinnerArrayAdapter);
        modeSpinner.setOnItemSelectedListener(this);

        if (launchMode != null) {
            // Spinner positions equal ordinals because the adapter above is filled in
            // ViewMode.values() order.
            modeSpinner.setSelection(launchMode.ordinal());
            modeSpinner.setEnabled(false);
        }

        teamSpinner = (Spinner) findViewById(R.id.database_view_spinner_teams);
        // teamSpinner must be assigned before this call, since loadTeams attaches its adapter and
        // listener to it.
        loadTeams();

        teamTypeSpinner = (Spinner) findViewById(R.id.database_view_spinner_team_type);
        teamTypeSpinner.setOnItemSelectedListener(this);
        ArrayAdapter<TeamTypeItem> teamTypeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
        teamTypeSpinner.setAdapter(teamTypeAdapter);
        teamTypeSpinner.setSelection(0);

        // "All" is added first with a null id, so each node type lands at position ordinal + 1,
        // which is the position the loop below selects when the type ordinal matches
        // SELECT_ORGNODE_TYPE.
        teamTypeAdapter.add(new TeamTypeItem(null, "All"));

        for (OrgNodePojo.OrgNodeType nodeType : OrgNodePojo.OrgNodeType.values()) {
            teamTypeAdapter.add(new TeamTypeItem((long) nodeType.ordinal(), nodeType.getServerClassName()));
            if (orgNodeTypeId != -1 && (orgNodeTypeId == nodeType.ordinal())) {
                teamTypeSpinner.setSelection(teamTypeAdapter.getCount() - 1);
            }
        }

        // Defaults to checked in picker mode and unchecked otherwise, unless the caller passes the
        // extra.
        boolean woFingerOnly = getIntent().getBooleanExtra("SELECT_DEFAULT_WO_FINGERS_ONLY", launchMode != null);
        woFingersCheckBox.setChecked(woFingerOnly);

        if (selectionMessage != null) {
            selectionTV.setText(selectionMessage);
        } else {
            selectionTV.setVisibility(TextView.GONE);
        }

        // Every edit of the filter text requeries the current mode at once.
        nameFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                refreshList();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.dbview_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

        // One listener serves the mode, team and team-type spinners, so the spinner's view id
        // decides which state to update before requerying.
        switch (parent.getId()) {
            case R.id.database_view_spinner:

                String s = (String) parent.getItemAtPosition(pos);
                currentMode = null;
                // Matches by label and stops at the first hit; currentMode stays null if no label
                // matches.
                for (int i = 0; i < ViewMode.values().length && currentMode == null; i++) {
                    ViewMode vm = ViewMode.values()[i];
                    if (vm.getLabel().equals(s)) {
                        currentMode = vm;
                    }
                }
                refreshList();
                break;

            case R.id.database_view_spinner_teams:

                // The team spinner holds TeamItem objects, so the id comes from the selected
                // entry, null for "No team".
                selectedTeamId = ((TeamItem) parent.getSelectedItem()).id;
                refreshList();
                break;

            case R.id.database_view_spinner_team_type:
                refreshList();
                break;
        }

        // In picker mode the mode spinner is hidden after any selection, including the first one
        // triggered by the initial setSelection.
        if (launchMode != null) {
            modeSpinner.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Only picker mode returns the tapped row; in browse mode a tap has no effect.
        if (launchMode != null) {

            Intent returnIntent = new Intent();
            // For the cursor-backed modes, the id is the _id column, which each query fills from
            // the table's rowid.
            returnIntent.putExtra("SELECTED_ITEM_ROWID", id);
            setResult(RESULT_OK, returnIntent);

            finish();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_dbview_wipe_db:
                // Unsynced fingers and partner activities are summed; only a nonzero total prompts
                // for confirmation, otherwise the wipe happens right away.
                int contactsNotInSync = AppDatabase.getInstance().getFingerTable().countUnsynced() +
                        AppDatabase.getInstance().getPartnerActivityTable().countUnsynced();
                if (contactsNotInSync > 0) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(R.string.wiping_database)
                            .setMessage(String.format(Locale.US, getString(R.string.there_are_x_unsynched_records_proceed), contactsNotInSync))
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    wipeDatabase();
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, null);
                    dialog.show();
                } else {
                    wipeDatabase();
                }
                return super.onOptionsItemSelected(item);
            case R.id.menu_dbview_send_debug_files:
                // The service is only asked to send debug information; the screen stays open.
                Intent i = new Intent(this, ConnectionService.class);
                i.putExtra("REQUEST_SEND_DEBUG_INFO", true);
                startService(i);
                return super.onOptionsItemSelected(item);
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    private void refreshList() {
        String name = nameFilter.getText().toString(); // mixed case
        String nameUpper = name.toUpperCase(Locale.US);
        String whereClause = "";
        List<String> criteria = new ArrayList<>();

        // The name must match anywhere in the partner name, but the external and secondary ids
        // only by prefix: typing "ab" binds "%AB%", "AB%" and "AB%", in the order of the three
        // placeholders.
        if (!name.isEmpty()) {
            whereClause = "where (upper(p.name) like ? "
                    + "OR upper(p.externalId) like ? "
                    + "OR upper(p.secondaryId) like ?) ";
            criteria.add("%" + name.toUpperCase(Locale.US) + "%");
            criteria.add(nameUpper + "%");
            criteria.add(nameUpper + "%");
        }

        // Set if the user should see this UI
        teamTypeSpinner.setVisibility(View.GONE);

        // Partners with removed fingers excluded from the count; the external id is shown alone
        // when the secondary id is empty, else as "external / secondary".
        if (currentMode == ViewMode.PARTNERS) {
            teamSpinner.setVisibility(View.GONE);

            boolean showWoFingers = woFingersCheckBox.isChecked();

            String queryStr = "select p.rowid _id, CASE WHEN p.secondaryId = '' THEN p.externalId ELSE p.externalId || ' / ' || p.secondaryId END externalId, p.name, count(distinct f.rowid) cnt "
                    + "from partner p left outer join fingers f on p._id = f.partnerId AND (f.removed = 0 OR f.removed is null)";
            // An empty filter still needs a where keyword for the removed condition; otherwise the
            // filter text is followed by AND.
            queryStr += (whereClause.isEmpty() ? "where " : (whereClause + " AND "));
            queryStr += "p.removed = 0 group by p.rowid, p.externalId, p.name ";

            if (showWoFingers) {
                // The having clause keeps only partners whose count of non-removed fingers is
                // zero.
                queryStr += "having count(distinct f.rowid) = 0 ";
            }

            Cursor c = AppDatabase.getInstance().getDatabase()
                    .rawQuery(queryStr, criteria.toArray(new String[criteria.size()]));
            // The activity closes and requeries managed cursors with its lifecycle, so they are
            // not closed here.
            startManagingCursor(c);

            SimpleCursorAdapter adapter =
                    new SimpleCursorAdapter(this,
                            R.layout.dbview_partner_row,
                            c,
                            new String[]{"externalId", "name", "cnt"},
                            new int[]{R.id.dbviewColExtId, R.id.dbviewColName, R.id.dbviewColCnt},
                            0);
            setListAdapter(adapter);
            woFingersCheckBox.setVisibility(View.VISIBLE);
        } else if (currentMode == ViewMode.FINGERS) {
            teamSpinner.setVisibility(View.GONE);

            String queryStr = "select f.rowid _id, f.rowid || ' / ' || p.externalId || ' ' || p.name text from partner p, fingers f ";
            queryStr += whereClause.isEmpty() ? "where " : (whereClause + " AND ");
            queryStr += "p._id = f.partnerId AND f.removed = 0 AND p.removed = 0 order by p.name";
            Cursor c = AppDatabase.getInstance().getDatabase()
                    .rawQuery(queryStr, criteria.toArray(new String[criteria.size()]));
            startManagingCursor(c);

            SimpleCursorAdapter adapter =
                    new SimpleCursorAdapter(this,
                            R.layout.dbview_single_row,
                            c,
                            new String[]{"text"},
                            new int[]{R.id.dbviewColSingleRow},
                            0);
            setListAdapter(adapter);
            woFingersCheckBox.setVisibility(View.GONE);

        } else if (currentMode == ViewMode.ACTIVITY) {
            teamSpinner.setVisibility(View.GONE);

            // Newest activity first; a finger activity gets a "/Fi" suffix with its finger id, and
            // localDirty 1 is shown as "(new)" and 0 as "(on server)".
            Cursor c = AppDatabase.getInstance().getDatabase()
                    .rawQuery(
                            "select act.rowid _id, p.name || CASE WHEN act.fingerId is not null THEN '/Fi' || act.fingerId ELSE '' END || ' ' || act.type || ' ' || act.dateTime || ' ' || replace(replace(act.localDirty,'1','(new)'),'0','(on server)') text from partner p, partner_activity act "
                                    + (whereClause.isEmpty() ? "where " : (whereClause + " AND "))
                                    + "p._id = act.partnerId order by act.dateTime desc",
                            criteria.toArray(new String[criteria.size()]));

            startManagingCursor(c);

            SimpleCursorAdapter adapter =
                    new SimpleCursorAdapter(this,
                            R.layout.dbview_single_row,
                            c,
                            new String[]{"text"},
                            new int[]{R.id.dbviewColSingleRow},
                            0);
            setListAdapter(adapter);
            woFingersCheckBox.setVisibility(View.GONE);
        } else if (currentMode == ViewMode.ORGNODES) {
            // Don't allow switching if we came from them
            if (launchMode == ViewMode.ORGNODES) {
                modeSpinner.setVisibility(View.GONE);
            }

            teamSpinner.setVisibility(View.GONE);
            teamTypeSpinner.setVisibility(View.VISIBLE);

            // Run query to fetch the org nodes
            List<String> orgNodeCriteria = new ArrayList<>();
            // Team names use their own criteria list rather than the partner filter; an empty
            // filter gives "%%", which matches every non-null name.
            orgNodeCriteria.add("%" + nameUpper + "%");

            TeamTypeItem teamTypeItem = (TeamTypeItem) teamTypeSpinner.getSelectedItem();
            String teamTypeStr = "";
            if (teamTypeItem.getTeamTypeId() == null) {
                // We're looking at all of them so we won't need to add any criteria

            } else {
                // The item id holds the enum ordinal, which is mapped back to the type whose name
                // is bound to the type column.
                OrgNodePojo.OrgNodeType type = OrgNodePojo.OrgNodeType.values()[(int) teamTypeItem.getTeamTypeId().longValue()];
                teamTypeStr = " AND type = ?";
                orgNodeCriteria.add(type.name());
            }

            String querySql = "select o.rowid _id, o.name text from orgnode o where upper(o.name) like ?" +
                    teamTypeStr +
                    " and o.removed = 0 order by o.name";

            Cursor c = AppDatabase.getInstance().getDatabase()
                    .rawQuery(
                            querySql, orgNodeCriteria.toArray(new String[orgNodeCriteria.size()]));

            startManagingCursor(c);

            SimpleCursorAdapter adapter =
                    new SimpleCursorAdapter(this,
                            R.layout.dbview_single_row,
                            c,
                            new String[]{"text"},
                            new int[]{R.id.dbviewColSingleRow},
                            0);
            setListAdapter(adapter);
            woFingersCheckBox.setVisibility(View.GONE);

        } else if (currentMode == ViewMode.TEAM_ALL ||
                currentMode == ViewMode.TEAM_ABSENT ||
                currentMode == ViewMode.TEAM_SEEN ||
                currentMode == ViewMode.TEAM_ACTIVE ||
                currentMode == ViewMode.TEAM_ERRORS) {
            // Team modes build their adapter in loadTeamMembers rather than from a cursor adapter
            // here.
            teamSpinner.setVisibility(View.VISIBLE);
            loadTeamMembers(whereClause, criteria, selectedTeamId);
        }
    }

    /**
     * Lists the selected team's partners with their activities since the start of today, adding to
     * the list filter and labelling rows that have a recorded calculator error.
     */
    private void loadTeamMembers(String whereClause, List<String> criteria, Long teamId) {

        // With no calculator for the team id, including null or -1, the error list and the id list
        // stay empty and the list comes out empty.
        DailyHeadCountCalculator calc = DailyHeadCountRegistry.getCalculators().get(teamId);

        List<DailyHeadCountCalculator.ActionError> errors;
        if (calc != null) {
            errors = calc.getError();
        } else {
            errors = new ArrayList<>();
        }

        // Lets build a structure for the errors
        Map<UUID, DailyHeadCountCalculator.ActionError> errorMap = new HashMap<>();
        for (DailyHeadCountCalculator.ActionError err : errors) {
            errorMap.put(err.getActivityId(), err);
        }

        List<Long> partnerIds;

        if (calc == null) {
            // If this is missing turn into noop
            partnerIds = new ArrayList<>();
        } else {
            if (currentMode == ViewMode.TEAM_ALL) {
                partnerIds = calc.getAll();
            } else if (currentMode == ViewMode.TEAM_ABSENT) {
                partnerIds = calc.getAbsent();
            } else if (currentMode == ViewMode.TEAM_SEEN) {
                // The seen and active results are copied into new lists before use.
                partnerIds = new ArrayList<>(calc.getSeen());
            } else if (currentMode == ViewMode.TEAM_ACTIVE) {
                partnerIds = new ArrayList<>(calc.getActive());
            } else if (currentMode == ViewMode.TEAM_ERRORS) {
                // A partner with several errors is listed several times here, but the IN list
                // below still returns each partner's rows once per activity.
                partnerIds = new ArrayList<>();
                for (DailyHeadCountCalculator.ActionError error : errors) {
                    partnerIds.add(error.getPartnerId());
                }
            } else {
                throw new RuntimeException("Unimplemented: " + currentMode.name());
            }
        }

        DailyActivityResultAdapter adapter = new DailyActivityResultAdapter(this, R.layout.finger_action_result_row, 1);

        SQLiteDatabase db = AppDatabase.getInstance().getDatabase();
        String partnerTable = AppDatabase.getInstance().getPartnerTable().getTableName();
        String partnerActivityTable = AppDatabase.getInstance().getPartnerActivityTable().getTableName();
        String orgNodeTable = AppDatabase.getInstance().getOrgNodeTable().getTableName();

        // Put the date criteria at the start
        criteria.add(0, CursorValues.formatDateTime(CursorValues.getStartOfToday()));

        StringBuilder idList = new StringBuilder();
        boolean fancyComma = true;
        // Joins the ids with commas and no leading comma, so [3, 7, 9] gives "3,7,9"; an empty
        // list gives "in ()", which SQLite accepts as matching nothing.
        for (Long pid : partnerIds) {
            if (fancyComma) {
                idList.append(pid);
                fancyComma = false;
            } else {
                idList.append(',').append(pid);
            }
        }

        // The left joins keep a partner even with no activity today, giving null activity columns.
        // A partner with several activities today yields one row per activity.
        Cursor c = db.rawQuery("SELECT p._id, p.name, o.name, a.task, p.externalId, p.secondaryId," +
                " a.type, a.dateTime, a.uuid " +
                " FROM " + partnerTable + " p" +
                " left outer join " + partnerActivityTable + " a " +
                " ON p._id = a.partnerId AND (a.dateTime >= ?) " +
                " left outer join " + orgNodeTable + " o " +
                " ON o._id = a.activityOrgNodeId " +
                (whereClause.isEmpty() ? "where " : (whereClause + " AND ")) +
                " p._id in (" + idList + ")", criteria.toArray(new String[criteria.size()]));

        for (boolean moveNext = c.moveToFirst(); moveNext; moveNext = c.moveToNext()) {

            Long partnerId = c.getLong(0);
            String pname = c.getString(1);
            String orgName = c.getString(2);
            String task = c.getString(3);
            String externalId = c.getString(4);
            String secondaryId = c.getString(5);
            String type = c.getString(6);
            String dateTimeStr = c.getString(7);
            // The uuid blob is read by position with the null-safe helper, so a row without an
            // activity gives a null key.
            UUID uuid = CursorValues.getUuid(c, 8);

            // A null type means the left join found no activity today for this partner.
            if (type != null) {
                DailyHeadCountCalculator.ActionError error = errorMap.get(uuid);
                if (error != null) {
                    type = "ERROR: " + error.getError();
                }

                adapter.addRow(new ResultRow(partnerId, pname, orgName, task, externalId, secondaryId, type,
                        CursorValues.parseDateTime(dateTimeStr)), false);
            } else {
                adapter.addRow(new ResultRow(partnerId, pname, orgName, task, externalId, secondaryId, "Not seen today", null), false);
            }

        }
        // This cursor is not managed by the activity, so it is closed here once all rows are
        // copied into the adapter.
        c.close();
        // Rows are added with false, and the adapter is notified once after the loop.
        adapter.notifyDataSetChanged();

        setListAdapter(adapter);
        woFingersCheckBox.setVisibility(View.GONE);
    }

    /**
     * Fills the team spinner with non-removed teams plus the currently selected team even when
     * removed, behind a leading "No team" entry, and then selects the entry whose id equals
     * selectedTeamId.
     */
    public void loadTeams() {

        String queryStr = "select orgn.name text, orgn._id _id from " + AppDatabase.getInstance().getOrgNodeTable().getTableName() + " orgn ";
        queryStr += "where orgn.removed = 0 or orgn._id = ?";
        // The selected id is bound as text; with the -1 default no row has that _id, so only
        // non-removed teams are returned.
        Cursor c = AppDatabase.getInstance().getDatabase().rawQuery(queryStr, new String[]{String.valueOf(selectedTeamId)});

        startManagingCursor(c);

        ArrayAdapter<TeamItem> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Add in a blank entry
        adapter.add(new TeamItem(null, "No team"));

        // The loop stops at isAfterLast, so an empty result adds only the "No team" entry.
        c.moveToFirst();

        while (!c.isAfterLast()) {
            adapter.add(new TeamItem(c.getLong(1), c.getString(0)));

            c.moveToNext();
        }

        teamSpinner.setAdapter(adapter);
        setListAdapter(adapter);
        // The listener is attached before the selection loop, so the selection it makes requeries
        // through onItemSelected.
        teamSpinner.setOnItemSelectedListener(this);

        // Loop to set the selection of the spinner
        for (int i = 0; i < teamSpinner.getCount(); i++) {

            TeamItem teamItem = ((TeamItem) teamSpinner.getItemAtPosition(i));
            // Null matches only the "No team" entry; for any other team the id must be equal. With
            // no match, the selection is left unchanged.
            if ((teamItem.id == null && selectedTeamId == null) ||
                    (teamItem.id != null && teamItem.id.equals(selectedTeamId))) {
                teamSpinner.setSelection(i);
                break;
            }
        }

    }

    /**
     * Resets the database, closes the screen, rebuilds the head-count calculators from the emptied
     * data, and requests an immediate sync.
     */
    private void wipeDatabase() {
        AppDatabase.getInstance().reset();
        finish();
        DailyHeadCountRegistry.refreshAll();
        AnIDApplication.requestImmediateSync(DBViewActivity.this);
    }

    /**
     * Entry of the team-type spinner; the id is a node type ordinal, or null for "All", which adds
     * no type condition to the query.
     */
    private class TeamTypeItem {
        private Long teamTypeId;
        private String label;

        public TeamTypeItem(Long teamTypeId, String label) {
            this.teamTypeId = teamTypeId;
            this.label = label;
        }

        public Long getTeamTypeId() {
            return teamTypeId;
        }

        @Override
        public String toString() {
            return label;
        }
    }

}
