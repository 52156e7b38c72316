/*
 * Lists non-removed project org nodes whose name matches the search text, and returns the choice
 * to the caller in a result intent with "ret_selected_orgnode_id" and "ret_selected_task". If the
 * chosen project has no task definitions, the activity finishes at once with a null task.
 * Otherwise it starts TaskSelectionActivity and keeps the project id until that result comes back.
 * The search text and the pending project id are saved in instance state, so a recreated activity
 * restores the filter and can still complete the task step. Each change of search text restarts
 * the cursor loader, and loader results switch between the list and the empty view.
 */
package com.fenritix.anid.app.teams;

import android.app.ActionBar;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.fenritix.anid.app.R;
import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.app.database.DBContentProvider;
import com.fenritix.anid.app.fingers.app.tasks.TaskSelectionActivity;
import com.fenritix.anid.web.service.pojo.OrgNodePojo;

import java.util.Locale;

/**
 * Lets the user pick a project and, where the project defines tasks, one of its tasks.
 */
public class ProjectSelectActivity extends Activity implements LoaderManager.LoaderCallbacks,
        SearchView.OnCloseListener, SearchView.OnQueryTextListener {

    private static final int REQUEST_TASK = 1;
    /**
     * _id is required by CursorAdapter and is also the org node key passed on clicks; name is the
     * only displayed column.
     */
    private static final String[] projection = new String[]{
        "_id",
        "name",};
    private ListView listView;
    private TextView emptyView;
    private SimpleCursorAdapter adapter;
    /**
     * Non-null only while a task selection is pending. A Bundle cannot hold a null long, so
     * Long.MIN_VALUE stands for null in saved state.
     */
    private Long selectedOrgNodeId;
    /**
     * Kept non-null so onCreateLoader can upper-case it directly.
     */
    private String criteria = "";

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        applyCursor((Loader<Cursor>) loader, (Cursor) data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ActionBar actionBar = getActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.select_project));

        setContentView(R.layout.project_select);

        listView = (ListView) findViewById(android.R.id.list);
        emptyView = (TextView) findViewById(android.R.id.empty);

        // The layout must supply both views, because setEmptyVisible toggles them.
        if (listView == null) {
            throw new IllegalStateException();
        }

        if (emptyView == null) {
            throw new IllegalStateException();
        }

        adapter = new SimpleCursorAdapter(this,
                android.R.layout.simple_list_item_1, null,
                new String[]{"name"},
                new int[]{android.R.id.text1}, 0);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> av, View view, int pos, long id) {
                // The click id is the row's _id, which is used here as the org node key.
                final OrgNodePojo pojo = AppDatabase.getInstance().getOrgNodeTable().findById(OrgNodePojo.class, id);
                // A null or empty task definition list means there is nothing more to choose, so
                // the project is returned with a null task.
                if (pojo.getTasksDef() == null || pojo.getTasksDef().isEmpty()) {
                    Intent data = new Intent();
                    data.putExtra("ret_selected_orgnode_id", id);
                    data.putExtra("ret_selected_task", (String) null);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                } else {
                    // Kept for onActivityResult, because the task screen returns only a task name.
                    selectedOrgNodeId = id;
                    final Intent intent = new Intent(ProjectSelectActivity.this, TaskSelectionActivity.class);
                    intent.putExtra("orgNodeId", id);
                    startActivityForResult(intent, REQUEST_TASK);
                }
            }

        });

        if (savedInstanceState != null) {
            // Restored before initLoader so the first query already uses the saved search text.
            criteria = savedInstanceState.getString("criteria");

            // For example, a saved Long.MIN_VALUE means no task selection was pending, and it
            // becomes null.
            selectedOrgNodeId = savedInstanceState.getLong("selectedOrgNodeIdForTaskSelection", Long.MIN_VALUE);
            if (selectedOrgNodeId == Long.MIN_VALUE) {
                selectedOrgNodeId = null;
            }
        }

        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_TASK:
                if (resultCode == Activity.RESULT_OK) {
                    // A task result with no pending project id cannot be turned into a full
                    // answer.
                    if (selectedOrgNodeId == null) {
                        throw new IllegalStateException();
                    }

                    // The result combines the remembered project with the task name the child
                    // screen returned.
                    final String selectedTaskName = data.getStringExtra("selectedTaskName");
                    Intent retData = new Intent();
                    retData.putExtra("ret_selected_orgnode_id", selectedOrgNodeId);
                    retData.putExtra("ret_selected_task", selectedTaskName);
                    setResult(Activity.RESULT_OK, retData);
                    finish();
                }
                // Cleared whether the task screen returned OK or was cancelled, so a later cancel
                // cannot reuse a stale id.
                selectedOrgNodeId = null;
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("criteria", criteria);
        // Stores null as Long.MIN_VALUE, the sentinel onCreate converts back.
        outState.putLong(
                "selectedOrgNodeIdForTaskSelection",
                selectedOrgNodeId == null
                        ? Long.MIN_VALUE : selectedOrgNodeId);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem item = menu.add(getString(R.string.search));
        item.setIcon(R.drawable.ic_action_search);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
                | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        final SearchView searchView = new SearchView(this);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
        searchView.setIconifiedByDefault(true);
        item.setActionView(searchView);

        // Re-applies saved search text after recreation by expanding the search view and filling
        // it. clearFocus keeps the keyboard from opening on its own.
        if (criteria != null && !criteria.isEmpty()) {
            item.expandActionView();
            searchView.setQuery(criteria, true);
            searchView.clearFocus();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle arg1) {
        // For example, "ab" becomes "%AB%" and empty text becomes "%". Matching uses upper case on
        // both sides, and only non-removed PROJECT nodes are returned.
        String pattern = "%" + criteria.toUpperCase(Locale.US) + "%";
        return new CursorLoader(this, DBContentProvider.orgNodeUri, projection,
                "removed=0 and "
                + "(upper(name) like ?) and type=?",
                new String[]{pattern, OrgNodePojo.OrgNodeType.PROJECT.name()}, "name COLLATE LOCALIZED ASC");
    }

    public void applyCursor(Loader<Cursor> loader, Cursor cursor) {
        // changeCursor closes the previous cursor, unlike swapCursor.
        adapter.changeCursor(cursor);
        // An empty result hides the list and shows the empty text instead.
        setEmptyVisible(cursor.getCount() == 0);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        adapter.changeCursor(null);
        setEmptyVisible(true);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Filtering already happens on each text change; returning false leaves submit handling to
        // SearchView.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every keystroke restarts the loader with the new pattern; null text counts as empty.
        criteria = newText == null ? "" : newText;
        getLoaderManager().restartLoader(0, null, this);
        return true;
    }

    @Override
    public boolean onClose() {
        // Returning false lets SearchView clear and collapse the normal way.
        return false;
    }

    private void setEmptyVisible(boolean visible) {
        if (visible) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation finishes without setting a result, so the caller receives
                // RESULT_CANCELED.
                finish();
                ret = true;
                break;

            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }

}
