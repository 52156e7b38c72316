package com.fenritix.anid.app.licensing;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.fenritix.anid.app.R;

/**
 * Hosts a single SubscriptionsFragment and relays activity results to it, so the billing purchase
 * flow's result reaches the fragment.
 */
public class SubscriptionsActivity extends Activity {
    /**
     * Passes every activity result on to the contained fragment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The contained fragment must already be in place by the time any result arrives.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.contained_fragment);
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the subscriptions fragment with an up button in the action bar.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();
        assert (actionBar != null);

        actionBar.setDisplayHomeAsUpEnabled(true);

        // The layout must be set before the transaction so the contained_fragment container
        // exists.
        setContentView(R.layout.single_main_fragment);

        getFragmentManager().beginTransaction()
                .replace(R.id.contained_fragment, new SubscriptionsFragment())
                .commit();
    }

    /**
     * Closes the activity when the up button is pressed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The up button closes this screen instead of navigating to a parent activity.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
