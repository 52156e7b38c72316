/*
 * Backs a list that mixes team rows and worker rows for manual check-in and check-out.
 * getItemViewType maps teams to 0 and workers to 1, and getView uses that type to pick the layout
 * to inflate and the fields to fill. Row views are recycled, with their widgets cached in a
 * ViewHolder kept in the view's tag. A worker row shows either the check-in or the check-out
 * button, depending on its state. A click either shows a not-allowed dialog or publishes a
 * ManualCheckEvent for that worker on the event bus. The constructor requires the main activity as
 * context, because getActivity casts to it.
 */
package app.checkin;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenritix.anid.app.AnIDMainActivity;
import com.fenritix.anid.app.R;
import com.fenritix.anid.app.UserSession;
import com.fenritix.anid.util.EventBusFacade;

import java.util.Comparator;

public class ManualListAdapter extends ArrayAdapter<ManualListItem> {

	/**
	 * Text colours for a worker row's last-action and time-range lines, picked by whether the
	 * worker is checked in.
	 */
	private final int checkedInColor;
	private final int checkedOutColor;
	
	public ManualListAdapter(Context context, int checkedInColor, int checkedOutColor) {
		super(context, 0);
		this.checkedInColor = checkedInColor;
		this.checkedOutColor = checkedOutColor;
		// Failing here at construction means the cast in getActivity cannot fail later during a
		// click.
		if( !AnIDMainActivity.class.isInstance(context) )
			throw new RuntimeException("context must be AnIDMainActivity");
	}
	
	/**
	 * Linear scan using equals, so partnerId must not be null. It returns the first item whose id
	 * matches, or null when no item matches.
	 */
	public ManualListItem findByPartnerId(Long partnerId) {
		for( int idx = 0; idx < getCount(); idx++ ) {
			if( partnerId.equals(getItem(idx).getId()) ) {
				return getItem(idx);
			}
		}
		return null;
	}
	
	@Override
	public int getItemViewType(int position) {
	    // Any ManualListItem subclass other than TeamItem or WorkerItem throws here, and so does
	    // getView, which calls this method for every row.
	    ManualListItem item = getItem(position);
	    if( Boolean.valueOf(WorkerItem.class.isInstance(item)) ) {
	    	return 1;
	    } else if( Boolean.valueOf(TeamItem.class.isInstance(item)) ) {
	    	return 0;
	    } else {
	    	throw new RuntimeException("Not implemented: "+item);
	    }
	}
	
	protected AnIDMainActivity getActivity() {
		return (AnIDMainActivity)getContext();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ManualListItem item = getItem(position);
		int itemViewType = getItemViewType(position);
		// Only newly inflated rows get listeners. A recycled row keeps its listeners, which reach
		// the current item through the holder set as the button tag at each bind.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final ViewHolder holder = new ViewHolder();
			switch( itemViewType ) {
			case 0:
				convertView = inflater.inflate(R.layout.manual_row_team, parent, false);
				holder.nameView = (TextView)convertView.findViewById(R.id.manualTeamName);
				break;
			case 1:
				convertView = inflater.inflate(R.layout.manual_row_worker, parent, false);
				holder.nameView = (TextView)convertView.findViewById(R.id.manualWorkerName);
				holder.idsView = (TextView)convertView.findViewById(R.id.manualWorkerIds);
				holder.checkInButton = (ImageButton)convertView.findViewById(R.id.manualCheckInBtn);
				holder.checkOutButton = (ImageButton)convertView.findViewById(R.id.manualCheckOutBtn);
				holder.lastTaskView = (TextView)convertView.findViewById(R.id.manualWorkerLastActTeam);
				holder.lastDescView = (TextView)convertView.findViewById(R.id.manualWorkerLastActDesc);
				holder.checkInButton.setClickable(true);
				holder.checkInButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onCheckButtonClick(v);
					}
				});
				holder.checkOutButton.setClickable(true);
				holder.checkOutButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onCheckButtonClick(v);
					}
				});
				break;
			default:
				throw new RuntimeException("Not implemented: "+itemViewType);
			}
			convertView.setTag(holder);
		}

		// holder.item is reassigned on every bind, so a click on a reused row acts on the item now
		// shown in it, not the one first bound.
		final ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.nameView.setText(item.getName());
		holder.item = item;
		switch( itemViewType ) {
		case 0:
			break;
		case 1:
			WorkerItem workerItem = (WorkerItem)item;
			// The project name gets " / task" appended only when the task is non-empty; with no
			// project name the task is shown alone.
			String lastAction = workerItem.getProjectName();
			if( (workerItem.getTask()!=null && !workerItem.getTask().isEmpty()) ) {
				// Example: project "Site A" with task "Paint" gives "Site A / Paint", and no
				// project with task "Paint" gives "Paint".
				lastAction = (lastAction==null ? "" : lastAction+" / ")+workerItem.getTask();
			}
			holder.idsView.setText(workerItem.getWorkerIds());
			holder.lastTaskView.setText(lastAction);
			holder.lastDescView.setText(workerItem.getTimeRange());
			// onCheckButtonClick reads the row's item back from the button's tag, so both tags
			// must point at this holder.
			holder.checkInButton.setTag(holder);
			holder.checkOutButton.setTag(holder);
			if( workerItem.isCheckedIn() ) {
				holder.lastTaskView.setTextColor(checkedInColor);
				holder.lastDescView.setTextColor(checkedInColor);
			} else {
				holder.lastTaskView.setTextColor(checkedOutColor);
				holder.lastDescView.setTextColor(checkedOutColor);
			}
			// Exactly one of the two buttons is visible: check-out when the worker is checked in,
			// check-in otherwise.
			updateButtonVisibility(workerItem,holder);
			break;
		default:
			throw new RuntimeException("Not implemented: "+itemViewType);
		}
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType returns (0 and 1), or view
		// recycling breaks.
		return 2;
	}
	
	/**
	 * The permission is checked on every click, not when the row is bound. Both buttons publish
	 * the same event carrying only the worker id, so the event does not say whether the click
	 * means check in or check out.
	 */
	private void onCheckButtonClick(View v) {
		if( !UserSession.canClockIn(getActivity()) ) {
			new AlertDialog.Builder(getContext())
					.setMessage(R.string.not_allowed).create()
					.show();
		} else {
			ViewHolder holder = (ViewHolder)v.getTag();
			WorkerItem rowItem = (WorkerItem)holder.item;
			EventBusFacade.publish(new ManualCheckEvent(rowItem.getId()));
		}
	}

	private void updateButtonVisibility(WorkerItem item, ViewHolder viewHolder) {
		if (item.isCheckedIn()) {
			viewHolder.checkInButton.setVisibility(View.GONE);
			viewHolder.checkOutButton.setVisibility(View.VISIBLE);
		} else {
			viewHolder.checkInButton.setVisibility(View.VISIBLE);
			viewHolder.checkOutButton.setVisibility(View.GONE);
		}
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void sortItems() {
		sort(new Comparator() {

			@Override
			public int compare(Object object1, Object object2) {
				return compareItems((ManualListItem)object1,(ManualListItem)object2);
			}
	
			// Teams come before workers; items of the same kind are ordered by name
			public int compareItems(ManualListItem item1, ManualListItem item2) {
				if( TeamItem.class.isInstance(item1) && WorkerItem.class.isInstance(item2) )
					return -1;
				else if( WorkerItem.class.isInstance(item1) && TeamItem.class.isInstance(item2) )
					return 1;
				else
					return item1.getName().compareTo(item2.getName());
			}});
	}
	
	/**
	 * For team rows only nameView and item are set; the worker-only fields stay null.
	 */
	private static class ViewHolder {
		TextView nameView;
		TextView idsView;
		ImageButton checkInButton;
		ImageButton checkOutButton;
		TextView lastTaskView;
		TextView lastDescView;
		ManualListItem item;
	}


}
