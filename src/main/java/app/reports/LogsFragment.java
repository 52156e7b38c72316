/*
 * Hosts the log screens as action bar tabs: on attach it puts the action bar into tab mode and
 * adds six tabs, and each selection swaps the matching child fragment into contained_fragment,
 * adding or removing the shared time selector as that screen needs. The child fragments are
 * created once and reused, and setRetainInstance keeps them and the chosen tab across activity
 * recreation. A headless search fragment is added in onCreate, and onDetach puts the previous
 * navigation mode back. The action bar title shows the time selector's label, refreshed on start
 * and on each time-selection event.
 */
package app.reports;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenritix.anid.app.R;
import com.fenritix.anid.app.logs.fix.NeedsFixFragment;
import com.fenritix.anid.util.EventBusFacade;

import com.squareup.otto.Subscribe;

public class LogsFragment extends Fragment implements ActionBar.TabListener {
  /**
   * A single time selector instance is added to and removed from the fragment manager as tabs
   * change.
   */
  private final TimeSelectorFragment timeSelectorFragment = new TimeSelectorFragment();
  private final SessionListFragment sessionsFragment = new SessionListFragment();
  private final NeedsFixFragment forgottenSessionsFragment = new NeedsFixFragment();
  private final EmployeeTotalsFragment employeeTotalsFragment = new EmployeeTotalsFragment();
  private final TeamTotalsFragment teamTotalsFragment = new TeamTotalsFragment();
  private final ProjectTotalsFragment projectTotalsFragment = new ProjectTotalsFragment();
  private final LocationTotalsFragment locationTotalsFragment = new LocationTotalsFragment();
  private ActionBar actionBar;
  /**
   * tabsReady is false only until the first attach finishes; together with tabUpdating it decides
   * whether onTabSelected acts.
   */
  private boolean tabsReady = false;
  /**
   * Remembers the last chosen tab position so the same tab is reselected when the fragment
   * attaches again.
   */
  private int selectedTab = 0;
  private boolean tabUpdating = false;
  private int previousNavigationMode;

  @Override
  public void onAttach( Activity activity ) {
    super.onAttach( activity );
    // Marks the tab rebuild so selection callbacks fired by addTab and setSelectedNavigationItem
    // are ignored once the tabs have been built before.
    tabUpdating = true;
    actionBar = getActivity().getActionBar();
    assert actionBar != null;
    // Saved so onDetach can put the action bar back as it was.
    previousNavigationMode = actionBar.getNavigationMode();
    actionBar.setNavigationMode( ActionBar.NAVIGATION_MODE_TABS );
    // Clears any tabs left over so the six added below are the only ones and positions 0 to 5
    // match onTabSelected.
    actionBar.removeAllTabs();
    actionBar.addTab( actionBar.newTab().setText( R.string.sessions ).setTabListener( this ) );
    actionBar.addTab( actionBar.newTab().setText( R.string.fix_forgotten ).setTabListener( this ) );
    actionBar.addTab( actionBar.newTab().setText( R.string.employee ).setTabListener( this ) );
    actionBar.addTab( actionBar.newTab().setText( R.string.team ).setTabListener( this ) );
    actionBar.addTab( actionBar.newTab().setText( R.string.project ).setTabListener( this ) );
    actionBar.addTab( actionBar.newTab().setText( R.string.location ).setTabListener( this ) );
    // On the first attach this selection is acted on and shows the first screen; on later attaches
    // it only highlights the retained tab.
    actionBar.setSelectedNavigationItem( selectedTab );
    tabUpdating = false;
    tabsReady = true;
    // Sets the title at once instead of waiting for a time-selection event.
    onTimeSelectionChanged( null );
  }

  @Override
  public void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );
    // Keeping the instance retained keeps the child fragments and selectedTab across configuration
    // changes.
    setRetainInstance( true );

    // Looking up by tag first avoids adding a second search fragment when the activity is
    // recreated.
    SearchFragment frag = (SearchFragment) getFragmentManager().findFragmentByTag( "SearchCriteria_Frag" );
    if( frag == null ) {
      frag = new SearchFragment();
      getFragmentManager().beginTransaction().add( frag, "SearchCriteria_Frag" ).commit();
    }
  }

  @Override
  public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
    return inflater.inflate( R.layout.single_main_fragment, container, false );
  }

  @Override
  public void onDestroy() {
    Fragment frag = getFragmentManager().findFragmentByTag( "SearchCriteria_Frag" );
    // Each child is removed only while it is resumed; the same check is made for the search
    // fragment, the time selector and the contained screen.
    if( frag != null && frag.isResumed() ) {
      getFragmentManager().beginTransaction().remove( frag ).commit();
    }

    frag = getFragmentManager().findFragmentByTag( "TimeSelector_Frag" );
    if( frag != null && frag.isResumed() ) {
      getFragmentManager().beginTransaction().remove( frag ).commit();
    }

    frag = getFragmentManager().findFragmentById( R.id.contained_fragment );
    if( frag != null && frag.isResumed() ) {
      getFragmentManager().beginTransaction().remove( frag ).commit();
    }

    super.onDestroy();
  }

  @Override
  public void onDetach() {
    // Reset the navigation mode (and remove tabs)
    tabUpdating = true;
    // Restores the saved mode; tabUpdating is set so callbacks from removeAllTabs do not swap
    // fragments.
    actionBar.setNavigationMode( previousNavigationMode );
    actionBar.removeAllTabs();
    tabUpdating = false;
    super.onDetach();
  }

  @Subscribe
  public void onTimeSelectionChanged( TimeSelectionEvent event ) {
    // actionBar is null until the first attach, so an event before then leaves the title
    // unchanged.
    if( actionBar != null && timeSelectorFragment != null ) {
      actionBar.setTitle( getString( R.string.logs ) + " " + timeSelectorFragment.getLabel() );
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    // Refreshes the title on every start, since events posted while stopped are not received.
    onTimeSelectionChanged( null );
    EventBusFacade.subscribe( this );
  }

  @Override
  public void onStop() {
    super.onStop();
    EventBusFacade.unsubscribe( this );
  }

  @Override
  public void onTabReselected( ActionBar.Tab tab, FragmentTransaction xact ) {
  }

  @Override
  public void onTabSelected( ActionBar.Tab tab, FragmentTransaction xact ) {
    // Acts on every selection until the first attach completes, and afterwards on every selection
    // except those fired while tabUpdating is true; for example, a user tap later has tabsReady
    // true and tabUpdating false, so it is handled.
    if( !tabsReady || !tabUpdating ) {
      selectedTab = tab.getPosition();

      Fragment frag;
      boolean addTime;
      // Positions must follow the addTab order in onAttach; any other position throws.
      switch( tab.getPosition() ) {
      case 0:
        frag = sessionsFragment;
        addTime = true;
        break;
      case 1:
        frag = forgottenSessionsFragment;
        addTime = false;
        break;
      case 2:
        frag = employeeTotalsFragment;
        addTime = true;
        break;
      case 3:
        frag = teamTotalsFragment;
        addTime = true;
        break;
      case 4:
        frag = projectTotalsFragment;
        addTime = true;
        break;
      case 5:
        frag = locationTotalsFragment;
        addTime = true;
        break;
      default:
        throw new RuntimeException( "Invalid tab: " + tab.getPosition() );
      }

      // Depending on the tab, we may need the time selection fragment or we may not
      TimeSelectorFragment times = (TimeSelectorFragment)
              getFragmentManager().findFragmentByTag( "TimeSelector_Frag" );
      // The selector is added only when missing and needed, and removed only for the
      // forgotten-sessions tab, so moving between two time-based tabs keeps the same instance.
      if( times == null && addTime ) {
        xact.add( timeSelectorFragment, "TimeSelector_Frag" );
      } else if( times != null && !addTime ) {
        xact.remove( times );
      }

      // The change goes into the transaction given by the action bar, which commits it after this
      // callback returns.
      xact.replace( R.id.contained_fragment, frag );

    }
  }

  @Override
  public void onTabUnselected( ActionBar.Tab tab, FragmentTransaction xact ) {
  }
}
