/*
 * Hosts help in an action-bar screen with two tabs: tab 0 shows a web page whose address comes in
 * through the "help_url" extra set by createIntent, and tab 1 shows the about fragment. Selecting
 * a tab swaps the matching fragment into the single container. The web fragment is built once and
 * kept in a field, while a new about fragment is made on each selection. The selected tab index is
 * saved and restored under "selected_navigation_item" when the activity is recreated, and the Up
 * button simply finishes it.
 */
package com.fenritix.anid.app.common.help;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.fenritix.anid.app.R;

public final class HelpActivity extends Activity implements ActionBar.TabListener {

    /**
     * Use this to start the screen, because onCreate reads the address from this extra; started
     * without it, helpUrl is null and the web tab loads nothing.
     */
    public static Intent createIntent(Context context) {
        final Intent result = new Intent(context, HelpActivity.class);

        result.putExtra("help_url", context.getString(R.string.help_url));
        return result;
    }

    /**
     * Created on the first selection of tab 0 and reused afterwards, so switching back to help
     * does not rebuild the fragment and its arguments.
     */
    private HelpWebFragment webFragment;

    private String helpUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.single_main_fragment);

        helpUrl = getIntent().getStringExtra("help_url");

        final ActionBar actionBar = getActionBar();
        assert actionBar != null;

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // The order of these calls fixes the positions 0 and 1 that onTabSelected switches on;
        // adding the first tab selects it, which shows the help page.
        actionBar.addTab(actionBar.newTab().setText(R.string.help).setTabListener(this));
        actionBar.addTab(actionBar.newTab().setText(R.string.about).setTabListener(this));
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        final Fragment newFragment;
        // Position 0 is the help tab and 1 is the about tab, following the order of the addTab
        // calls in onCreate.
        switch (tab.getPosition()) {
            case 0:
                if (webFragment == null) {
                    final Bundle args = new Bundle();
                    args.putString("url", helpUrl);

                    webFragment = new HelpWebFragment();
                    webFragment.setArguments(args);

                    newFragment = webFragment;
                } else {
                    newFragment = webFragment;
                }
                break;
            case 1:
                newFragment = new AboutFragment();
                break;
            default:
                throw new RuntimeException("Invalid tab: " + tab.getPosition());
        }

        // The action bar commits this transaction after the callback returns; replace removes
        // whichever fragment was in the container, so onTabUnselected needs no body.
        ft.replace(R.id.contained_fragment, newFragment);
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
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

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restoring the index selects that tab again, which runs onTabSelected and puts the
        // matching fragment back.
        if (savedInstanceState.containsKey("selected_navigation_item")) {
            final ActionBar actionBar = getActionBar();
            assert actionBar != null;

            actionBar.setSelectedNavigationItem(savedInstanceState.getInt("selected_navigation_item"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        final ActionBar actionBar = getActionBar();
        assert actionBar != null;

        outState.putInt("selected_navigation_item", actionBar.getSelectedNavigationIndex());
    }
}
