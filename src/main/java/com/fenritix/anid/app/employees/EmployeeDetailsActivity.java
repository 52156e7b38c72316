/*
 * Hosts the employee details screen: it forwards the partner id from its launch intent into a new
 * EmployeeDetailsFragment placed in its container, and closes on the action-bar up button.
 */
package com.fenritix.anid.app.employees;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.fenritix.anid.app.R;

public class EmployeeDetailsActivity extends Activity {

    /**
     * Builds the launch intent; the "partner_id" extra is the only input onCreate reads.
     */
    public static Intent createIntent(Context context, long partnerId) {
        Intent intent = new Intent(context, EmployeeDetailsActivity.class);
        intent.putExtra("partner_id", partnerId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.employee);

        setContentView(R.layout.employee_details_activity);

        Bundle args = new Bundle();
        // A missing extra arrives as Long.MIN_VALUE and is passed on to the fragment unchanged.
        args.putLong("partner_id", getIntent().getLongExtra("partner_id", Long.MIN_VALUE));

        EmployeeDetailsFragment detailsFragment = new EmployeeDetailsFragment();
        detailsFragment.setArguments(args);

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // replace removes any fragment already in the container, so only the newly created one is
        // shown.
        ft.replace(R.id.employee_details_fragment_container, detailsFragment);
        ft.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            // Up closes this activity instead of navigating to a declared parent, returning to
            // whatever launched it.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }
}
