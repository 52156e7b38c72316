/*
 * Base fragment giving subclasses typed access to their host activity; each getter casts
 * getActivity(), so a different host type throws ClassCastException.
 */
package com.fenritix.anid.app;

import android.app.Fragment;

public class BaseFragment extends Fragment {

  protected com.fenritix.anid.app.NavigationDrawerActivity getDrawerActivity() {
    return (com.fenritix.anid.app.NavigationDrawerActivity) getActivity();
  }

  protected com.fenritix.anid.app.AnIDMainActivity getMainActivity() {
    return (AnIDMainActivity) getActivity();
  }

  /**
   * Defaults to false; subclasses override it.
   */
  public boolean isTopLevel() {
    return false;
  }

}
