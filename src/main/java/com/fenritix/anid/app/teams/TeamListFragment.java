/*
 * Lists all org nodes from the content provider through loader 0. A search view in the options
 * menu narrows the list to a case-insensitive name substring. Each change of the filter text
 * restarts the loader, and onLoadFinished swaps the new cursor into the adapter and toggles
 * between the list and the empty view. Tapping a row or the add item opens TeamEditDialog, but
 * only when connected and allowed to edit teams. Between onStart and onStop the fragment listens
 * on the event bus and reloads on each TeamChangeEvent.
 */
package com.fenritix.anid.app.teams;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import app.network.NetworkUtils;

import com.fenritix.anid.app.BaseFragment;
import com.fenritix.anid.app.R;
import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.app.database.DBContentProvider;
import com.fenritix.anid.app.UserSession;
import com.fenritix.anid.util.EventBusFacade;
import com.fenritix.anid.web.service.pojo.OrgNodePojo;

import java.util.Locale;

public class TeamListFragment extends BaseFragment
        implements
        LoaderManager.LoaderCallbacks<Cursor>,
        SearchView.OnCloseListener,
        SearchView.OnQueryTextListener {

    private SearchView searchView;
    private String query;   // the current filter text, null when empty
    private ListView list;
    private TextView emptyView;
    private SimpleCursorAdapter adapter;

    /**
     * SimpleCursorAdapter needs the _id column. The other five columns are mapped to row views in
     * onActivityCreated.
     */
    private static final String[] PROJECTION = new String[]{
            "_id",
            "typeName",
            "name",
            "orgPath",
            "members",
            "removed_txt"
    };

    /**
     * Clears the typed text before collapsing, so an expanded search doesn't reopen with a stale
     * filter.
     */
    public static class ClearableSearchView extends SearchView {
        public ClearableSearchView(Context context) {
            super(context);
        }

        @Override
        public void onActionViewCollapsed() {
            setQuery("", false);
            super.onActionViewCollapsed();
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        onDataLoaded(loader, cursor);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // The adapter starts without a cursor and receives one when the loader finishes. Flag 0
        // turns off automatic requery, since the loader handles reloads.
        adapter = new SimpleCursorAdapter(
                getActivity(),
                R.layout.teams_row,
                null,
                new String[] {
                        "typeName",
                        "name",
                        "orgPath",
                        "members",
                        "removed_txt"
                },
                new int[] {
                        R.id.teamOrgType,
                        R.id.teamName,
                        R.id.teamOrgPath,
                        R.id.teamMemberCnt,
                        R.id.teamArchived
                },
                0
        );
        // list was assigned in onCreateView, which runs before onActivityCreated.
        list.setAdapter(adapter);
        // Loader id 0 is the one that onQueryTextChange and onTeamChanged restart.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public boolean onClose() {
        // clear the filter when the search view is closed
        if (!TextUtils.isEmpty(searchView.getQuery())) {
            // Passing null with submit true clears the filter. Returning true tells SearchView the
            // close was handled, so its own clearing is skipped.
            searchView.setQuery(null, true);
        }
        return true;
    }

    @Override
    public android.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {

        CursorLoader loader;
        if (query != null) {
            // For example, a query of "ab" becomes "%AB%" and matches "Lab team" through
            // upper(name). The text is bound as an argument, so a typed % or _ still acts as a
            // LIKE wildcard.
            String searchText = "%" + query.toUpperCase(Locale.US) + "%";
            String whereClause = "" +
                    " (upper(name) like ?)"; // case is gone now
            // The sort places removed = 0 rows before archived ones, then orders by name. Both
            // branches use the same sort.
            loader = new CursorLoader(
                    getActivity(),
                    DBContentProvider.orgNodeUri,
                    PROJECTION,
                    whereClause,
                    new String[] {
                            searchText
                    },
                    "removed, name COLLATE LOCALIZED ASC"
            );
        } else {
            loader = new CursorLoader(
                    getActivity(),
                    DBContentProvider.orgNodeUri,
                    PROJECTION,
                    "",
                    null,
                    "removed, name COLLATE LOCALIZED ASC"
            );

        }
        return loader;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // search menu item:
        MenuItem searchItem = menu.add(getString(R.string.search));
        searchItem.setIcon(R.drawable.ic_action_search);
        // The collapse flag lets the item expand into the search view and collapse back, which
        // calls ClearableSearchView.onActionViewCollapsed.
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        searchView = new ClearableSearchView(getActivity());
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
        searchView.setIconifiedByDefault(true);
        searchItem.setActionView(searchView);

        MenuItem addGroup = menu.add(getString(R.string.menu_add_team));
        addGroup.setIcon(R.drawable.ic_action_add_group);
        addGroup.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        addGroup.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // If either check fails, the tap does nothing here. Id 0 makes the dialog start a
                // blank node.
                if (NetworkUtils.checkConnected(getActivity())) {
                    if (UserSession.canEditTeam(getActivity())) {
                        TeamEditDialog.newInstance(0l).show(getFragmentManager(), null);
                    }
                }
                return true;
            }
        });
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState
    ) {
        View rootView = inflater.inflate(R.layout.teams_fragment, container, false);

        list = (ListView)rootView.findViewById(android.R.id.list);
        emptyView = (TextView)rootView.findViewById(android.R.id.empty);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (NetworkUtils.checkConnected(getActivity())) {
                    if (UserSession.canEditTeam(getActivity())) {

                        // getItem returns the adapter's cursor already moved to the tapped row.
                        Cursor cursor = (Cursor) adapter.getItem(position);
                        int rowIdx = cursor.getColumnIndex("_id");
                        long rowId = cursor.getLong(rowIdx);
                        OrgNodePojo node = AppDatabase.getInstance().getOrgNodeTable()
                                .findById(OrgNodePojo.class, rowId);

                        // The dialog receives only the id and loads the node again itself.
                        TeamEditDialog.newInstance(node.getId()).show(getFragmentManager(), null);
                    }
                }
            }
        });

        return rootView;
    }

    @Override
    public void onLoaderReset(android.content.Loader<Cursor> loader) {
        // changeCursor closes the previous cursor, so no stale cursor stays open after the reset.
        adapter.changeCursor(null);
        this.setEmptyState(true);
    }

    public void onDataLoaded(android.content.Loader<Cursor> loader, Cursor cursor) {
        // The previous cursor is closed here. An empty result switches to the empty view instead
        // of showing a blank list.
        adapter.changeCursor(cursor);
        this.setEmptyState(cursor.getCount() == 0);
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // An empty string is normalised to null, so "no filter" has a single representation that
        // onCreateLoader tests.
        if (TextUtils.isEmpty(query)) query = null;
        // just restart the query loader
        if ((this.query != null || query != null) &&
                (this.query == null || !this.query.equals(query))) {
            // Reached only when the filter actually changed. For example, null to null or "a" to
            // "a" does nothing, while "a" to null or null to "a" restarts the loader.
            this.query = query;
            getLoaderManager().restartLoader(0, null, this);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // filtering already happens while typing
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscribing here and unsubscribing in onStop pairs the calls. Events posted while the
        // fragment is stopped are not received.
        EventBusFacade.subscribe(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBusFacade.unsubscribe(this);
    }

    /**
     * Restarting rebuilds the loader from the current query field, so an active filter survives
     * the reload.
     */
    @Subscribe
    public void onTeamChanged(TeamChangeEvent e) {
        // reload the list
        getLoaderManager().restartLoader(0, null, this);
    }

    /**
     * Exactly one of the list and the empty view is visible at a time.
     */
    private void setEmptyState(boolean val) {
        if (val) {
            emptyView.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }
    }


}
