/*
 * Shows work sessions in a list, filled from a loader whose query joins sessions with their
 * partner, location and clock-in and clock-out activities. Rows are limited to the range held by
 * TimeSelectorFragment and to a LIKE pattern built from the latest SearchCriteria. Either event
 * restarts the loader, and each finished cursor is swapped into the adapter. A custom view binder
 * formats the times, looks up profile pictures and picks thumbnails, and tapping a thumbnail opens
 * its full image in a dialog.
 */
package app.reports;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import app.views.AsyncCursorLoader;
import app.views.ClickableCursorAdapter;
import app.views.ImageDialogFragment;

import com.fenritix.anid.app.R;
import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.app.database.CursorValues;
import com.fenritix.anid.util.EventBusFacade;
import com.fenritix.anid.web.service.pojo.PartnerActivity;

import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class SessionListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

	private ClickableCursorAdapter adapter;
	/**
	 * beginAt is shown with its date and endAt with only the time, so a row reads as one day's
	 * session.
	 */
	private final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
	/**
	 * Holds the uppercase LIKE pattern that is bound to the three name and id parameters of the
	 * query.
	 */
	private String query = "";

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		displayCursor(loader, data);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new AsyncCursorLoader(getActivity()) {
			@Override
			public Cursor loadCursor() {
				// The range is read again on every load, so a restart picks up the newest
				// selection without passing it in.
				TimeSelectorFragment timeSelector = TimeSelectorFragment.findIn(getFragmentManager());
				// The range is half-open: beginAt >= start and beginAt < end, matching the
				// inclusive start and exclusive end of the selector. upper() on the columns,
				// together with an uppercased pattern, makes the match case-insensitive. Outer
				// joins keep sessions that lack a location or an in or out activity. The rowid is
				// aliased _id because CursorAdapter requires that column. Sessions are sorted
				// newest first by end time, or by begin time while still open.
				return AppDatabase.getInstance().getDatabase().rawQuery(
						"SELECT ws.rowid _id, gl.display_name location, actIn.identType inIdentType, actIn.auditFrame inFace, "
								+ " actOut.identType outIdentType, actOut.auditFrame outFace, p.name, p.profilePictureId, ws.beginAt, ws.endAt, ws.hoursNormal, ws.hoursOT1, ws.hoursOT2, ws.hoursOT3, (ws.hoursLunch+ws.hoursTea) hours_other "
								+ "FROM worksessions ws, partner p "
								+ "   LEFT OUTER JOIN geolocations gl ON (ws.locationId = gl._id) "
								+ "   LEFT OUTER JOIN partner_activity actIn ON (ws.beginId = actIn.uuid) "
								+ "   LEFT OUTER JOIN partner_activity actOut ON (ws.endId = actOut.uuid)  "
								+ "WHERE ws.partnerId = p._id "
								+ "   AND ws.beginAt >= ? "
								+ "  AND ws.beginAt < ? "
								+ "  AND (upper(p.name) like ? OR upper(p.externalId) like ? "
								+ "        OR upper(p.secondaryId) like ?) "
								+ "  AND ws.localDeleted = 0 "
								+ "  AND ws.removed = 0 "
								+ "ORDER BY coalesce(ws.endAt , ws.beginAt) desc",
						new String[]{
								CursorValues.formatDateTime(timeSelector.getStartDate()),
								CursorValues.formatDateTime(timeSelector.getEndDate()),
								query,
								query,
								query,
						}
				);
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.simple_list_fragment, container, false);
		ListView lv = (ListView) view.findViewById(android.R.id.list);

		// Fails fast if the fragment is not attached, since the adapter needs an activity context.
		if (null == getActivity()) {
			throw new IllegalStateException();

		}
		// Each column is bound to the view at the same index of the two arrays. The cursor starts
		// null until the loader delivers one.
		adapter = new ClickableCursorAdapter(getActivity(),
				R.layout.session_row, null,
				new String[]{
						"location",
						"inFace",
						"outFace",
						"name",
						"profilePictureId",
						"beginAt",
						"endAt",
						"hoursNormal",
						"hoursOT1",
						"hoursOT2",
						"hoursOT3",
						"hours_other",
				},
				new int[]{
						R.id.location,
						R.id.thumbnailIn,
						R.id.thumbnailOut,
						R.id.name,
						R.id.profile_pic,
						R.id.beginAt,
						R.id.endAt,
						R.id.hoursNormal,
						R.id.hoursOt1,
						R.id.hoursOt2,
						R.id.hoursOt3,
						R.id.hoursOther
				},
				0
		);

		// Returning true marks a view as bound here. Name and hour columns return false and keep
		// SimpleCursorAdapter's default text binding.
		adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
				boolean handled = false;
				switch (view.getId()) {
					case R.id.profile_pic:
						// profilePictureId holds a UUID that is looked up in the face image table.
						// A null column, or no stored picture, falls back to the placeholder face
						// icon.
						if (cursor.isNull(columnIndex)) {
							((ImageView) view).setImageResource(R.drawable.ic_face);
						} else {
							byte[] imageData = AppDatabase.getInstance().getFaceImageTable().getPicture(CursorValues.getUuid(cursor, columnIndex));
							if (null == imageData) {
								((ImageView) view).setImageResource(R.drawable.ic_face);
							} else {
								((ImageView) view).setImageBitmap(BitmapFactory.decodeByteArray(imageData, 0, imageData.length));
							}
						}
						handled = true;
						break;
					case R.id.beginAt:
						if (cursor.isNull(columnIndex)) {
							((TextView) view).setText("");
						} else {
							((TextView) view).setText(dateTimeFormat.format(CursorValues.getDate(cursor, columnIndex)));
						}
						handled = true;
						break;
					case R.id.endAt:
						if (cursor.isNull(columnIndex)) {
							((TextView) view).setText("");
						} else {
							((TextView) view).setText(timeFormat.format(CursorValues.getDate(cursor, columnIndex)));
						}
						handled = true;
						break;
					case R.id.thumbnailIn: {
						byte[] imageData;
						// The identification type comes from a sibling column found by name; the
						// image comes from this row's in-side audit frame blob.
						int typeColumnIndex = cursor.getColumnIndex("inIdentType");
						String identType = cursor.getString(typeColumnIndex);
						if (cursor.isNull(columnIndex)) {
							imageData = null;
						} else {
							imageData = cursor.getBlob(columnIndex);

						}
						setThumbnail((ImageView) view, identType, imageData);
						handled = true;
						break;
					}
					case R.id.thumbnailOut: {
						byte[] imageData;
						int typeColumnIndex = cursor.getColumnIndex("outIdentType");
						String identType = cursor.getString(typeColumnIndex);
						if (cursor.isNull(columnIndex)) {
							imageData = null;
						} else {
							imageData = cursor.getBlob(columnIndex);

						}
						setThumbnail((ImageView) view, identType, imageData);
						handled = true;
						break;
					}
				}
				return handled;
			}
		});
		lv.setAdapter(adapter);

		// Click listeners are keyed by view id. Each passes the column name whose blob showBlob
		// should display.
		adapter.getClickListeners().put(R.id.thumbnailIn, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showBlob(view, "inFace");
			}
		});

		adapter.getClickListeners().put(R.id.thumbnailOut, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showBlob(view, "outFace");
			}
		});

		// initLoader reuses an existing loader with this id and its last result; a new query runs
		// only on first use or on restart.
		getLoaderManager().initLoader(R.id.loader_sessions, null, this);

		return view;
	}

	@Subscribe
	public void onCriteriaChanged(SearchCriteria searchCriteria) {
		// An empty or null query becomes "%", which matches any non-null value. Otherwise "ab"
		// becomes "%AB%", a contains-match against the uppercased columns.
		query = searchCriteria.getQuery();
		if (query == null || query.isEmpty()) {
			query = "%";
		} else {
			query = "%" + query.toUpperCase(Locale.US) + "%";
		}
		// Restarting discards the old loader so the next query binds the new pattern.
		getLoaderManager().restartLoader(R.id.loader_sessions, null, this);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's cursor reference when the loader's data is reset.
		adapter.swapCursor(null);
	}

	public void displayCursor(Loader<Cursor> loader, Cursor data) {
		adapter.swapCursor(data);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The bus subscription spans onStart to onStop, so events reach this fragment only while
		// it is started.
		EventBusFacade.subscribe(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBusFacade.unsubscribe(this);
	}

	@Subscribe
	public void onTimeSelectionChanged(TimeSelectionEvent TimeSelectionEvent) {
		// The event carries no data. The new loader reads the range from TimeSelectorFragment
		// itself.
		getLoaderManager().restartLoader(R.id.loader_sessions, null, this);
	}

	private void setThumbnail(ImageView imageView, String identType, byte[] imageData) {
		// Stored image data wins. Without it, a null type shows the help icon, FINGER and TRUSTED
		// show fixed icons, and FACE or any other type throws. valueOf throws
		// IllegalArgumentException for a name outside the enum.
		if (null == imageData) {
			if (null == identType) {
				imageView.setImageResource(R.drawable.ic_action_help);
			} else {
				PartnerActivity.IdentificationType identificationType = PartnerActivity.IdentificationType.valueOf(identType);
				switch (identificationType) {
					case FINGER:
						imageView.setImageResource(R.drawable.fingerprint_reader_clock);
						break;
					case TRUSTED:
						imageView.setImageResource(R.drawable.ic_action_add_alarm);
						break;
					case FACE:
						throw new RuntimeException("Should not be handled here.");
					default:
						throw new RuntimeException("Unimplemented: " + identificationType);
				}
			}
		} else {
			imageView.setImageBitmap(BitmapFactory.decodeByteArray(imageData, 0, imageData.length));
		}
	}


	private void showBlob(View view, String column) {
		// The clicked view's tag must hold the row position as an Integer. getItem returns the
		// adapter cursor moved to that row, and a dialog opens only when the blob is not null.
		final Integer position = (Integer) view.getTag();
		Cursor cursor = (Cursor) adapter.getItem(position);
		int columnIndex = cursor.getColumnIndex(column);
		byte[] imageData = cursor.getBlob(columnIndex);
		if (null != imageData) {
			ImageDialogFragment.newInstance(imageData).show(getFragmentManager(), null);
		}
	}


}
