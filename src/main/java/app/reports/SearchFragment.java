/*
 * Adds a collapsible search box to the options menu and turns each change of its text into a
 * SearchCriteria event on the bus. Typed text is normalized so that empty becomes null, and an
 * event is published only when that value differs from the last one. provideCriteria offers the
 * same current value to subscribers. The fragment stays subscribed from onCreate to onDestroy,
 * while its SearchView lives only as long as the fragment is attached to one activity.
 */
package app.reports;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.SearchView;

import com.fenritix.anid.app.R;
import com.fenritix.anid.util.EventBusFacade;

import com.squareup.otto.Produce;

public class SearchFragment extends Fragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {

	public static class CollapsingSearchView extends SearchView {

		public CollapsingSearchView(Context context) {
			super(context);
		}

		@Override
		public void onActionViewCollapsed() {
			// Clearing the text on collapse passes through onQueryTextChange, so closing the
			// search box also clears the published query.
			setQuery("", false);
			super.onActionViewCollapsed();
		}
	}

	private SearchView searchView;
	private String query;

	@Override
	public boolean onClose() {
		// Returning true overrides SearchView's default close handling. The text is cleared, with
		// submit set, only when there is text to clear.
		if (!TextUtils.isEmpty(searchView.getQuery())) {
			searchView.setQuery(null, true);
		}
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Retaining the instance keeps the current query across activity recreation.
		setRetainInstance(true);
		EventBusFacade.subscribe(this);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		MenuItem searchItem;
		searchItem = menu.add(R.string.search);
		searchItem.setIcon(R.drawable.ic_action_search);
		searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		// The same SearchView is reused on every menu rebuild within one activity, so typed text
		// and listeners survive.
		if (null == searchView) {
			searchView = new CollapsingSearchView(getActivity());
			searchView.setOnQueryTextListener(this);
			searchView.setOnCloseListener(this);
			searchView.setIconifiedByDefault(true);
		}
		searchItem.setActionView(searchView);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onDestroy() {
		EventBusFacade.unsubscribe(this);
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		// The view was built with the old activity's context, so it is dropped here and rebuilt in
		// onCreateOptionsMenu after the next attach.
		searchView = null;
		super.onDetach();
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		if (TextUtils.isEmpty(newText)) {
			newText = null;
		}
		// Publishes only on a real change. If query is null and the text is "", both are null and
		// nothing is sent. If query is "ab" and the text becomes "", it changes to null and an
		// event is sent.
		if ((query != null || newText != null) && (query == null || !query.equals(newText))) {
			query = newText;
			EventBusFacade.publish(provideCriteria());
		}
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning true consumes the submit; filtering already happens live as the text changes.
		return true;
	}

	/**
	 * Before anything is typed, or after the text is cleared, the criteria carry a null query.
	 */
	@Produce
	public SearchCriteria provideCriteria() {
		return new SearchCriteria(query);
	}
}
