/*
 * Lists non-archived employees from the partner content provider through a CursorLoader, filters
 * them by a search query, and lets the user select rows to print QR codes, reassign teams or
 * archive them. Loader id 0 feeds onLoadFinished, which rebuilds the EmployeeAdapter in
 * populateEmployees. Query changes and bus events about faces, fingerprints, partners, syncs and
 * team changes all restart that same loader, so the list follows the stored data. Selection counts
 * reported by the adapter open and close a contextual action mode whose callback runs the bulk
 * actions on the selected ids. onActivityCreated relies on onCreateView having already created the
 * list view.
 */
package com.fenritix.anid.app.employees;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.fenritix.anid.app.AnIDApplication;
import com.fenritix.anid.app.R;
import com.fenritix.anid.app.UserSession;
import com.fenritix.anid.app.common.SelectionAdapter;
import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.app.database.CursorValues;
import com.fenritix.anid.app.database.DBContentProvider;
import com.fenritix.anid.app.database.SynchronizedRecordTable;
import com.fenritix.anid.app.fingers.service.Comms;
import com.fenritix.anid.app.fingers.service.ConnectionService;
import com.fenritix.anid.util.EventBusFacade;
import com.fenritix.anid.web.service.pojo.PartnerRecord;
import com.fenritix.anid.web.service.pojo.QRCodeTagData;
import com.fenritix.anid.web.service.pojo.UserPojo;

import com.squareup.otto.Subscribe;
import app.model.FaceImageRecord;
import app.model.FaceImageUid;
import app.model.FingerPrintRecord;
import app.model.FingerPrintUid;
import app.model.PartnerRecord2;
import app.model.PartnerUid;
import app.network.NetworkUtils;
import app.server.ServerClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Fragment that shows a list of all employees.
 *
 */
public class EmployeesFragment extends Fragment implements LoaderManager.LoaderCallbacks, SearchView.OnCloseListener,
		SearchView.OnQueryTextListener, SelectionAdapter.CountListener {
	private static final String TAG = EmployeesFragment.class.getSimpleName();
	/**
	 * Every column that populateEmployees reads by name must be listed here, since it resolves
	 * columns from this projection.
	 */
	static final String[] PROJECTION = new String[] {"_id", "ids", 
													"name", "cur_team_name", 
													"fingers", "faces", 
													"userId", "pin", 
													"allowNoVerify",
													"askProject",
													"profilePictureId"};
	
	private SearchView searchView;
	/**
	 * Current search text, or null when no filter applies; empty text is stored as null, so
	 * onCreateLoader needs only a null check.
	 */
	private String query;
	private ListView lvEmployees;
	private TextView emptyView;
	private EmployeeAdapter adapter;
	/**
	 * Non-null only while the contextual action bar is shown: onCountChanged starts it and
	 * onDestroyActionMode resets it.
	 */
	private ActionMode actionMode;
	private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
		
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.getMenuInflater().inflate(R.menu.employees_selected_menu, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false reports that the menu was not changed.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, final MenuItem item) {
			switch (item.getItemId()) {
			case R.id.employee_print_qrcode:
				// Printing needs the server, so without a connection nothing happens and the
				// action mode stays open.
				if (!NetworkUtils.checkConnected(getActivity())) {
					break;
				}
				
				// Tags are built on the UI thread from local partner rows, which fixes the
				// selection before the background request runs.
				final List<QRCodeTagData> tags = new ArrayList<>();
				for (Long partnerId: adapter.getSelectedIds()) {
					PartnerRecord partner = AppDatabase.getInstance().getPartnerTable().
							findById(PartnerRecord.class, partnerId.longValue());
					tags.add(new QRCodeTagData(partnerId.longValue(), partner.getExternalId(), partner.getName()));
				}
				new AsyncTask<Void, Void, byte[]>() {

					@Override
					protected byte[] doInBackground(Void... params) {
						byte[] pdfData = null;
						try {
							Comms comms = new Comms(getActivity());
							pdfData = ServerClient.getInstance().createQrCodePdf(comms.getUsername(), comms.getAndroidId(),
									comms.getAuthToken(), tags);
						} catch (IOException e3) {
							Log.e(TAG, Log.getStackTraceString(e3));
						}
						return pdfData;
					}

					@Override
					protected void onPostExecute(byte[] pdfData) {
						super.onPostExecute(pdfData);
						if (pdfData == null) {
							new AlertDialog.Builder(getActivity())
								.setMessage(R.string.need_to_be_online_to_use_this_function).create().show();
						}
						else {
							File pdfFile = null;
							try {
								// The PDF goes into a shared_files folder under the app's private
								// files directory so FileProvider can expose it; mkdir does
								// nothing when the folder already exists.
								File dir = new File(getActivity().getFilesDir(), "shared_files");	
								dir.mkdir();
								pdfFile = File.createTempFile("qrcode_pdf", ".pdf", dir);
								// deleteOnExit acts only when the VM exits, so the file stays
								// readable by the receiving app while it is being shared.
								pdfFile.deleteOnExit();
								FileOutputStream fos = new FileOutputStream(pdfFile);
								try {
									fos.write(pdfData);
								} finally {
									// Closing in finally releases the stream even when the write
									// fails.
									fos.close();
								}
							} catch (IOException e2) {
								Log.e(TAG, Log.getStackTraceString(e2));
								new AlertDialog.Builder(getActivity()).setTitle("Error").setMessage(e2.getMessage()).create().show();
								return;
							}
							Intent emailIntent = new Intent(Intent.ACTION_SEND);
						    emailIntent.setType("application/pdf");
						    // The subject carries the tag count; for example, three selected rows
						    // put 3 into the formatted subject.
						    emailIntent.putExtra(Intent.EXTRA_SUBJECT, String.format(Locale.US, getString(R.string.x_qr_codes_in_pdf), tags.size()));
						    // A content Uri under this authority lets another app read a file kept
						    // in private storage.
						    Uri pdfUri = FileProvider.getUriForFile(getActivity(), "com.fenritix.anid.fileprovider", pdfFile);
						    emailIntent.putExtra(Intent.EXTRA_STREAM, pdfUri);
							try {
								startActivity(emailIntent);
							}
							catch (ActivityNotFoundException e) {
								new AlertDialog.Builder(getActivity()).setTitle("Error").setMessage(e.getMessage()).create().show();
							}
						}
					}
				}.execute();
				break;
			case R.id.employee_select_all:
				adapter.selectAll();
				break;
			case R.id.employee_change_team_assignment:
				// Team reassignment needs both a connection and edit rights; the dialog receives
				// the selected ids.
				if (NetworkUtils.checkConnected(getActivity()) &&
						UserSession.canEditEmployee(getActivity()))
					PartnerTeamAssignDialog.newInstance(adapter.getSelectedIds()).show(getFragmentManager(), null);
				break;
			case R.id.employees_delete:
				if (UserSession.canEditEmployee(getActivity())) {
					// Ids are captured before confirming, so the rows archived on OK are the ones
					// counted in the title.
					final List<Long> partnerIds = adapter.getSelectedIds();
					new AlertDialog.Builder(getActivity()).
						setTitle(String.format(Locale.US, getString(R.string.delete_x_confirm), partnerIds.size())).
						setMessage(R.string.selected_employees_will_be_marked_archived_and_disappear).
						setNegativeButton(android.R.string.cancel, null).
						setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// Rows no longer found are skipped. The others are flagged removed
								// only in memory, and the server update runs off the UI thread.
								List<PartnerRecord> partners = new ArrayList<>(partnerIds.size());
								for (Long partnerId: partnerIds) {
									PartnerRecord partner = AppDatabase.getInstance().getPartnerTable().
											findById(PartnerRecord.class, partnerId.longValue());
									if (partner != null) {
										partner.setRemoved(true);
										partners.add(partner);
									}
								}
								AnIDApplication.executor.execute(new DeleteEmployeesTask(partners));
								// Finishing the action mode clears the selection through
								// onDestroyActionMode.
								actionMode.finish();
							}
						}).create().show();
				}
				break;
			default:
				// Unhandled items return false so other handlers may process them.
				return false;
			}
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			adapter.clearSelection();
			adapter.notifyDataSetChanged();
			// Resetting to null lets the next non-zero selection count start a fresh action mode.
			actionMode = null;
		}
	};
	
	public EmployeesFragment() {
	}
	

	/**
	 * When called, this method creates a new instance of the
	 * CursorLoader object and returns it.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
		// A row matches when the upper-cased text occurs anywhere in the name, starts externalId
		// or secondaryId, or occurs in the name of an org node linked to the partner by a link
		// effective now (effFrom not in the future and effTo null or not yet past). For the query
		// "ab" the arguments are %AB%, AB%, AB%, %AB%.
		if (query != null) {
			String uq = query.toUpperCase(Locale.US);
			String constr = "(removed=0)";
			constr += " AND (upper(name) like ?" + 
					" OR upper(externalId) like ?" +
					" OR upper(secondaryId) like ?" +
					" OR _id IN (select onl.partnerId" +
							" from orgnodelink onl, orgnode" +
							" o where onl.orgNodeId = o._id" + 
							" and onl.effFrom <= datetime('now')" + 
							" and (onl.effTo is null or " + 
							"onl.effTo >= datetime('now'))" + 
							" and upper(o.name) like ?)";
			// Closes the OR group so that removed=0 applies to every alternative.
			constr += ")";
			
			CursorLoader cursorLoader = new CursorLoader(getActivity(), DBContentProvider.partnerUri,
				PROJECTION, constr, new String[] {"%" + uq + "%", uq + "%", uq + "%", "%" + uq + "%"},
				"name COLLATE LOCALIZED ASC");	
			return cursorLoader;

		}
		
		// Without a query every non-archived partner is listed, with the same localized name
		// ordering.
		CursorLoader cursorLoader = new CursorLoader(getActivity(), DBContentProvider.partnerUri,
				PROJECTION, "(removed=0)", null,
				"name COLLATE LOCALIZED ASC");	
		return cursorLoader;
	}

	@Override
	public boolean onClose() {
		// Only a non-empty query is cleared; returning true reports the close as handled.
		if (!TextUtils.isEmpty(searchView.getQuery())) {
		    searchView.setQuery(null, true);
		}
		return true;
	}
	
	@Override
	public boolean onQueryTextChange(String newText) {
		// Empty text is normalized to null, so "" and null mean the same thing as no filter.
		if (TextUtils.isEmpty(newText)) {
			newText = null;
		}
		// Reloads only on a real change. null to null and "ab" to "ab" are ignored, while "ab" to
		// "abc" or "ab" to null restart the loader with the new filter.
		if ((query != null || newText != null) &&
				(query == null || !query.equals(newText))) {
			query = newText;
			getLoaderManager().restartLoader(0, null, this);
		}
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Filtering already follows each keystroke, so a submit needs no further action.
		return true;
	}


	@Override
	public void onLoadFinished(Loader loader, Object cursor) {
		populateEmployees(loader, (Cursor)cursor);
	}


	/**
	 * When the Loader resets, we remove all the data from the adapter.
	 * 
	 */
	@Override
	public void onLoaderReset(Loader loader) {
		// With no cursor, the adapter is emptied and the empty view is shown.
		adapter.clear();
		setEmptyState(true);
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		adapter = new EmployeeAdapter(getActivity());
		// Registers this fragment for the selection-count changes that drive the action mode.
		adapter.getListeners().add(this);
		lvEmployees.setAdapter(adapter);
		
		// Prepare the loader.  Either re-connect with an existing one,
		// or start a new one.
		getLoaderManager().initLoader(0, null, this);

		// The bus subscription is paired with the unsubscribe in onDestroy.
		EventBusFacade.subscribe(this);
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
		// Menu items are added in code rather than inflated, and each one carries its own click
		// listener.
		MenuItem m = menu.add("Select All");
		m.setIcon(R.drawable.ic_action_select_all);
		m.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		m.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				adapter.selectAll();
				return true;
			}
		});
		
		m = menu.add("Add Employee");
		m.setIcon(R.drawable.ic_action_add_person);
		m.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		m.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Adding an employee needs a connection and edit rights.
				if (NetworkUtils.checkConnected(getActivity()) &&
						UserSession.canEditEmployee(getActivity())) {
					Intent iEmployee = new Intent(getActivity(), EmployeeEditActivity.class);
					startActivity(iEmployee);
				}
				return true;
			}
		});

		m = menu.add("Search");
		m.setIcon(R.drawable.ic_action_search);
		m.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM |
        		MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // This subclass clears its text when collapsed, so a reopened search starts empty.
        searchView = new SearchViewWithClear(getActivity());
		searchView.setOnQueryTextListener(this);
		searchView.setOnCloseListener(this);
		searchView.setIconifiedByDefault(true);
        m.setActionView(searchView);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.employees_fragment, container, false);
		lvEmployees = (ListView) view.findViewById(android.R.id.list);
		emptyView = (TextView)view.findViewById(android.R.id.empty);

		lvEmployees.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A row tap opens the details screen for that row's partner id.
				EmployeeItem empItem = adapter.getItem(position);
				startActivity(EmployeeDetailsActivity.createIntent(getActivity(), empItem.getPartnerId()));
			}
		});
		
		return view;
	}
	
	@Override
	public void onDestroy() {
		// After unsubscribing, bus events no longer restart the loader of a destroyed fragment.
		EventBusFacade.unsubscribe(this);
		super.onDestroy();
	}
	
	/**
	 * Search view that clears its query when the action view collapses.
	 */
	public static class SearchViewWithClear extends SearchView {

		public SearchViewWithClear(Context context) {
			super(context);
		}
		
	    @Override 
	    public void onActionViewCollapsed() {
	        // The text is cleared before the collapse so the old query does not reappear on the
	        // next expand.
	        setQuery("", false);
	        super.onActionViewCollapsed();
	    }
	}
	
	@Subscribe
	public synchronized void onFaceRemoved(FaceImageUid imageId) {
		// Each data-change event below restarts loader 0, which rereads partners with the current
		// query.
		getLoaderManager().restartLoader(0, null, this);
	}

	@Subscribe
	public synchronized void onFaceUpdated(FaceImageRecord image) {
		getLoaderManager().restartLoader(0, null, this);
	}

	@Subscribe
	public void onPartnerRemoved(PartnerUid partnerId) {
		getLoaderManager().restartLoader(0, null, this);	
	}

	@Subscribe
	public void onPartnerUpdated(PartnerRecord2 data) {
		getLoaderManager().restartLoader(0, null, this);	
	}
	
	@Subscribe
	public void onBrRemoved(FingerPrintUid brId) {
		getLoaderManager().restartLoader(0, null, this);	
	}

	@Subscribe
	public void onBrUpdated(FingerPrintRecord br) {
		getLoaderManager().restartLoader(0, null, this);	
	}

	
	@Override
	public void onCountChanged(int count) {
		// A positive count opens the action mode if it is not already open; a count of zero
		// finishes it.
		if (count > 0) {
			if (actionMode == null) {
				actionMode = getActivity().startActionMode(actionModeCallback);
			}
		}
		else if (actionMode != null) {
			actionMode.finish();
		}
		if (actionMode != null) {
			// The title shows the number of selected rows, for example "4".
			actionMode.setTitle(Integer.toString(count));
		}
	}
	
	@Subscribe
	public void onSynch(ConnectionService.RecordsSynched counts) {
		// Only syncs that touched partner records trigger a reload.
		if (counts.getPartnersSynched() > 0) {
			getLoaderManager().restartLoader(0, null, this);
		}
	}
	
	@Subscribe
	public void reassignFinished(TeamsChangedEvent event) {
		getLoaderManager().restartLoader(0, null, this);
	}
	
	/**
	 * Exactly one of the empty view and the list is visible at a time.
	 */
	private void setEmptyState(boolean empty) {
		if (empty) {
			emptyView.setVisibility(View.VISIBLE);
			lvEmployees.setVisibility(View.GONE);
		}
		else {
			emptyView.setVisibility(View.GONE);
			lvEmployees.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Rebuilds the adapter from scratch for each cursor: column indices are resolved once, then
	 * every row becomes one EmployeeItem.
	 */
	public void populateEmployees(Loader<Cursor> loader, Cursor data) {

		int idCol = data.getColumnIndex("_id");
		int rnameCol = data.getColumnIndex("name");
		int eid = data.getColumnIndex("ids");
		int cncol = data.getColumnIndex("cur_team_name");
		int fincol = data.getColumnIndex("fingers");
		int fcol = data.getColumnIndex("faces");
		int cuidcol = data.getColumnIndex("userId");
		int pincol = data.getColumnIndex("pin");
		int iavcol = data.getColumnIndex("allowNoVerify");
		int iapcol = data.getColumnIndex("askProject");
		int picIdCol = data.getColumnIndex("profilePictureId");

		adapter.clear();
		for (data.moveToFirst(); !data.isAfterLast(); data.moveToNext()) {

			String cuserdesc = null;
			// A null userId leaves the user description null; otherwise the linked user is loaded
			// from the local user table and described.
			if (!data.isNull(cuidcol)) {
				UserPojo us = AppDatabase.getInstance().getUserTable().findById(UserPojo.class, data.getLong(cuidcol));
				cuserdesc = EmployeeDetailsFragment.describeUser(us);
			}

			long id = data.getLong(idCol);
			UUID profilePictureId = CursorValues.getUuid(data, picIdCol); 
			// allowNoVerify and askProject are stored as integers and converted to booleans.
			EmployeeItem gi = new EmployeeItem(id, 
					data.getString(rnameCol), data.getString(eid),
					data.getString(cncol), data.getInt(fincol), data.getInt(fcol), profilePictureId,
					cuserdesc, data.getString(pincol), 
					SynchronizedRecordTable.intToBoolean(data.getInt(iavcol)), 
					SynchronizedRecordTable.intToBoolean(data.getInt(iapcol)));
			adapter.add(gi);
		}
		
		// The empty view is shown when the cursor has no rows, for example when no name matches
		// the query.
		setEmptyState(data.getCount() == 0);
		
	}
	
	/**
	 * Runs on the application executor. It sends the removed-flagged partners to the server, then
	 * requests an immediate sync so that local data picks up the change. Any exception is logged
	 * and swallowed, and the list is left as it was.
	 */
	private class DeleteEmployeesTask implements Runnable {

		private List<PartnerRecord> partners;
		
		public DeleteEmployeesTask(List<PartnerRecord> partners) {
			this.partners = partners;
		}

		@Override
		public void run() {
			try {
				Comms comms = new Comms(getActivity());
				ServerClient.getInstance().updatePartners(comms.getUsername(), comms.getAndroidId(), comms.getAuthToken(), partners);
				AnIDApplication.requestImmediateSync(getActivity());
			}
			catch (Exception e1) {
				Log.e(TAG, Log.getStackTraceString(e1));
			}
		}
	}
}
