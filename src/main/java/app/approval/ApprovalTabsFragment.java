/*
 * Adds two action-bar tabs to the host activity while attached and swaps a contained list between
 * undecided approval requests and the log of decided ones. The fragment is retained across
 * configuration changes, remembers its tab and reselects it on attach, and on detach it restores
 * the activity's previous navigation mode.
 */
package app.approval;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenritix.anid.app.R;

public class ApprovalTabsFragment extends Fragment implements ActionBar.TabListener {

    private int savedNavigationMode;
    private int selectedTab = 0;
    private ActionBar actionBar;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setRetainInstance(true);

        // The value is copied before the tabs are added, because adding the first tab to an empty
        // bar selects it and runs onTabSelected, which would reset the field to 0.
        int selectedTab = this.selectedTab;

        actionBar = getActivity().getActionBar();
        assert actionBar != null;
        // Saved so onDetach can put the bar back into the mode the activity had.
        savedNavigationMode = actionBar.getNavigationMode();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // Clears any tabs left from an earlier attach so they are not added twice.
        actionBar.removeAllTabs();
        actionBar.addTab(actionBar.newTab().setText(R.string.approval_requests).setTabListener(this));
        actionBar.addTab(actionBar.newTab().setText(R.string.log).setTabListener(this));

        actionBar.setSelectedNavigationItem(selectedTab);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.single_main_fragment,
                container, false);
        return result;
    }

    @Override
    public void onDetach() {
        actionBar.setNavigationMode(savedNavigationMode);
        actionBar.removeAllTabs();
        super.onDetach();
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Stored so the next attach, for example after rotation, reopens this same tab.
        this.selectedTab = tab.getPosition();
        Fragment contentFragment;
        switch (tab.getPosition()) {
            case 0:
                // Tab 0 shows selectable undecided requests; tab 1 shows decided ones without
                // selection.
                contentFragment = ApprovalListFragment.newInstance(true);
                break;
            case 1:
                contentFragment = ApprovalListFragment.newInstance(false);
                break;
            default:
                throw new RuntimeException("Invalid tab: " + tab.getPosition());
        }
        // The framework commits ft after this callback returns, so the replace is not committed
        // here.
        ft.replace(R.id.contained_fragment, contentFragment);
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }
}
