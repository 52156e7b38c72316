/*
 * Shows the tasks defined for one org node as a list to pick from, and returns the chosen task's
 * name to the caller. onCreate reads the node id from the launching intent, loads the node, and
 * splits its task definition into one row per line. It then switches between the list and the
 * empty-state view. Tapping a row finishes with RESULT_OK and the name under selectedTaskName,
 * while the home button finishes without setting a result.
 */
package com.fenritix.anid.app.fingers.app.tasks;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenritix.anid.app.R;
import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.web.service.pojo.OrgNodePojo;

public class TaskSelectionActivity extends Activity {
    private ListView listView;
    private TextView emptyView;
    private TaskAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.select_task));

        setContentView(R.layout.task_selection);

        listView = (ListView) findViewById(android.R.id.list);
        emptyView = (TextView) findViewById(android.R.id.empty);

        adapter = new TaskAdapter(this);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                onTaskSelected(position);
            }
        });

        // Get the org node and its tasks
        long locationId = getIntent().getLongExtra("orgNodeId", 0);
        // A missing extra gives id 0, and a failed lookup for any id throws a RuntimeException
        // rather than showing an empty list.
        OrgNodePojo orgNode = AppDatabase.getInstance().getOrgNodeTable()
                .findById(OrgNodePojo.class, locationId);

        if (orgNode == null) {
            throw new RuntimeException("Nonexistent OrgNode: " + locationId);
        }

        int defaultColor = getResources().getColor(android.R.color.primary_text_dark);

        // Process the tasks list
        for (String taskName : orgNode.getTasksDef().split("\n")) {
            // Each line becomes one row, and a trailing "#" part sets its color. "Lunch #red"
            // becomes name "Lunch" shown in red, after "#red" fails to parse and the bare "red" is
            // retried. A line with no color part uses the dark-theme primary text color. An empty
            // definition still gives one row with an empty name, because split returns a single
            // empty string.
            adapter.add(new TaskItem(taskName, defaultColor));
        }

        updateEmptyState();
    }


    private void onTaskSelected(int index) {
        Intent result = new Intent();
        result.putExtra("selectedTaskName", adapter.getItem(index).getName());

        setResult(RESULT_OK, result);
        finish();
    }

    private void updateEmptyState() {
        if (adapter.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;

        switch(item.getItemId()) {
        case android.R.id.home:
            finish();
            ret = true;
            break;
        default:
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }
}
