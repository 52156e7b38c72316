/*
 * Shows a search-as-you-type dialog for choosing a partner by external id, secondary id or name,
 * and reports the chosen row id through IdentitySelectListener. The adapter's filter calls
 * runQuery for each typed constraint and shows the two id and name lines per row. When nothing
 * matches, a single placeholder row with id Long.MIN_VALUE stands for employee registration.
 */
package com.fenritix.anid.app.face.clockin;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.Gravity;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.FilterQueryProvider;
import android.widget.SimpleCursorAdapter;

import com.fenritix.anid.app.R;
import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.app.database.DBContentProvider;

import java.util.Locale;

public class IdentityPickerDialog extends DialogFragment
	implements AdapterView.OnItemClickListener, FilterQueryProvider, SimpleCursorAdapter.CursorToStringConverter
{
	/**
	 * The middle entry is the projection map's expression for "ids". The adapter's from list reads
	 * a column named ids.
	 */
	private static final String[] QUERY_COLUMNS = new String[] {"_id", DBContentProvider.PartnerContract.PartnerProjectionMap.projectionMap.get("ids"), "name"};

	public interface IdentitySelectListener
	{
		void onIdentitySelected(long identityId);
	}
	private IdentitySelectListener listener;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		// From API 23 the Context overload attaches the listener, so this overload returns early
		// to avoid doing it twice.
		if (Build.VERSION.SDK_INT >= 23)
			return;

		attachListener(activity);
	}

	@TargetApi(23)
	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);

		attachListener(context);
	}

	private void attachListener(Context context)
	{
		// Fails fast when the host does not implement the listener, since onItemClick calls it
		// with no null check.
		if (!IdentitySelectListener.class.isInstance(context))
			throw new RuntimeException("Caller context " + context.getClass().getName() + " has to implement " + IdentitySelectListener.class.getSimpleName());
		listener = (IdentitySelectListener)context;
	}

	@Override
	public CharSequence convertToString(Cursor cursor)
	{
		// Text placed in the input when a row is chosen: the row id, a space, then the name.
		return cursor.getString(cursor.getColumnIndex("_id")) + " " + cursor.getString(cursor.getColumnIndex("name"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View root = inflater.inflate(R.layout.face_ckin_confirm_identity, container);
		setHasOptionsMenu(true);


		AutoCompleteTextView input = (AutoCompleteTextView)root.findViewById(R.id.worker_identity);
		// A threshold of 0 shows the list for any input, but runQuery searches only once two
		// characters are typed.
		input.setThreshold(0);

		SimpleCursorAdapter adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2, null,
			new String[]{"ids", "name"},
			new int[]{android.R.id.text1, android.R.id.text2}, 0);
		adapter.setCursorToStringConverter(this);
		adapter.setFilterQueryProvider(this);
		input.setAdapter(adapter);

		input.setOnItemClickListener(this);

		getDialog().setTitle(R.string.face_ckin_confirm_identity_title);
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		getDialog().getWindow().setGravity(Gravity.TOP);
		return root;
	}

	@Override
	public void onDestroyView()
	{
		if (getDialog() != null && getRetainInstance())
			getDialog().setDismissMessage(null);
		super.onDestroyView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		listener.onIdentitySelected(id);
		dismiss();
	}

	@Override
	public Cursor runQuery(CharSequence constraint)
	{
		Cursor cursor = null;
		// Example: typing "jo" matches external or secondary ids starting with "jo", and names
		// containing "JO" after upper-casing. Removed partners are excluded, and results are
		// sorted by name.
		if (constraint != null && constraint.length() >= 2)
		{
			String startsWith = constraint.toString() + "%";
			String containsUpper = "%" + startsWith.toUpperCase(Locale.US);
			cursor = AppDatabase.getInstance().getDatabase().query("partner", QUERY_COLUMNS,
				"removed=0 and (externalId like ? or secondaryId like ? or upper(name) like ?)",
				new String[]{startsWith, startsWith, containsUpper}, null, null, "name COLLATE LOCALIZED ASC");
		}

		// No matches: offer a single entry leading to employee registration
		if (cursor == null || cursor.isAfterLast())
		{
			// An empty result cursor is closed before being replaced by the placeholder.
			if (cursor != null)
				cursor.close();
			cursor = new MatrixCursor(new String[]{"_id", "ids", "name"});
			((MatrixCursor)cursor).newRow()
				.add(Long.MIN_VALUE)
				.add(getString(R.string.menu_i_am_new))
				.add(getString(R.string.employee_registration));
		}

		return cursor;
	}
}
