/*
 * Lets the user repair a work session whose end is missing, starting from one selected session
 * named by a UUID in the launch intent. loadSessions gathers that partner's unfixed, undeleted
 * sessions around the selected one into sessions and a parallel list of row maps, and records
 * selectedIndex. onCreate binds the rows to a list whose buttons close the selected session
 * through CloseSessionDialog, merge it with another unclosed session, or delete it. Each confirmed
 * action goes to WorkSessionEditor and then finishes the activity. While it is open, the activity
 * also listens on the event bus and finishes when an event names the selected session.
 */
package com.fenritix.anid.app.logs.fix;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import com.fenritix.anid.app.R;
import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.app.database.CursorValues;
import com.fenritix.anid.util.EventBusFacade;
import com.fenritix.anid.web.model.session.WorkSessionCalculator;
import com.fenritix.anid.web.service.pojo.GeoLocationPojo;
import com.fenritix.anid.web.service.pojo.PartnerActivity;
import com.fenritix.anid.web.service.pojo.PartnerRecord;
import com.fenritix.anid.web.service.pojo.session.WorkSessionPojo;

import java.util.HashMap;

import app.model.GeoLocationRecord;
import app.model.GeoLocationUid;

import sessions.WorkSessionEditor;

import app.views.ClickableSimpleAdapter;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class FixActivity extends Activity
{
	/**
	 * Row labels use the same formats as CloseSessionDialog: full date and time for the begin,
	 * time of day only for the end.
	 */
	private final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.US);
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm",Locale.US);
	

	/**
	 * Filled by loadSessions in beginAt order; rows holds the display map for each entry at the
	 * same index, so a list position indexes both.
	 */
	private List<WorkSessionPojo> sessions;
	private final List<Map<String,Object>> rows = new ArrayList<Map<String,Object>>();
	private ClickableSimpleAdapter adapter;
	/**
	 * Position of the launched session in sessions and rows; loadSessions throws rather than leave
	 * it at -1, and the click and event handlers index with it directly.
	 */
	private int selectedIndex;
	
	/**
	 * The id travels as a string extra under "work_session_id", which loadSessions parses back
	 * into a UUID.
	 */
	public static Intent createIntent(Context ctx, UUID sessionId) {
		Intent intent = new Intent(ctx, FixActivity.class);
		intent.putExtra("work_session_id",sessionId.toString());
		return intent;
	}
	
	/**
	 * Rebuilds sessions, rows and selectedIndex from the database and notifies the adapter, so the
	 * adapter must already exist when this runs.
	 */
	private void loadSessions()
	{
		UUID selectedUUID = UUID.fromString(getIntent().getStringExtra("work_session_id"));

		WorkSessionPojo selected = AppDatabase.getInstance().getWorkSessionTable().findByUuid(WorkSessionPojo.class, selectedUUID);
		PartnerRecord partner = AppDatabase.getInstance().getPartnerTable().findById(PartnerRecord.class, selected.getPartnerId());
		((TextView)findViewById(R.id.name)).setText(partner.getName());
		
		// load the unfixed work sessions of the same partner from the day before until the day after the selected one
		Date prevLogoutTime = AppDatabase.getInstance().getWorkSessionTable().
				maxBeginBefore(selected.getPartnerId(), selected.getBeginAt());
		Date nextLoginTime = AppDatabase.getInstance().getWorkSessionTable().
				minBeginAfter(selected.getPartnerId(), selected.getBeginAt());
		
		// Window start is midnight of the day before the selected begin. If the partner's latest
		// earlier begin is before that, the start moves back to midnight of that begin's day.
		// Example: selected on day D at 10:00 and previous begin on D-3 at 22:00 give a start of
		// D-3 00:00.
		Calendar cal = GregorianCalendar.getInstance();
		cal.setTime(selected.getBeginAt());
		cal.set(Calendar.HOUR_OF_DAY,0);
		cal.set(Calendar.MINUTE,0);
		cal.set(Calendar.SECOND,0);
		cal.set(Calendar.MILLISECOND,0);
		cal.add(Calendar.DATE,-1);
		if(prevLogoutTime!=null && cal.getTime().after(prevLogoutTime)) {
			cal.setTime(prevLogoutTime);
			cal.set(Calendar.HOUR_OF_DAY,0);
			cal.set(Calendar.MINUTE,0);
			cal.set(Calendar.SECOND,0);
			cal.set(Calendar.MILLISECOND,0);
		}
		Date begTime = cal.getTime();
		
		// Window end is midnight after the selected day. If the next begin is later than that, the
		// end moves to midnight after that begin's day. Example: next begin on D+2 at 07:00 gives
		// an end of D+3 00:00.
		cal.setTime(selected.getBeginAt());
		cal.set(Calendar.HOUR_OF_DAY,0);
		cal.set(Calendar.MINUTE,0);
		cal.set(Calendar.SECOND,0);
		cal.set(Calendar.MILLISECOND,0);
		cal.add(Calendar.DATE,1);
		if(nextLoginTime!=null && cal.getTime().before(nextLoginTime)) {
			cal.setTime(nextLoginTime);
			cal.set(Calendar.HOUR_OF_DAY,0);
			cal.set(Calendar.MINUTE,0);
			cal.set(Calendar.SECOND,0);
			cal.set(Calendar.MILLISECOND,0);
			cal.add(Calendar.DATE,1);
		}
		Date endTime = cal.getTime();
		
		// Start is inclusive and end exclusive. If the selected session is itself already fixed or
		// locally deleted, it is not returned, and the check below throws.
		sessions = AppDatabase.getInstance().getWorkSessionTable().queryRecordsOrdered(WorkSessionPojo.class, 
				"beginAt >= ? AND beginAt < ? AND partnerId = ? AND localDeleted=0 AND fixed=0", 
				new String[] {CursorValues.formatDateTime(begTime), CursorValues.formatDateTime(endTime), String.valueOf(selected.getPartnerId()) }, "beginAt");
		
		// Cleared and refilled in place rather than replaced, then the adapter is told of the
		// change at the end.
		rows.clear();
		int i = 0;
		selectedIndex = -1;
		for(WorkSessionPojo session: sessions) {
			
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("beginAt",dateTimeFormat.format(session.getBeginAt()));
			map.put("endAt",session.getEndAt()==null ? "" : timeFormat.format(session.getEndAt()));
			map.put("location", session.getLocationId()!=null? AppDatabase.getInstance().getGeoLocationTable().findById(GeoLocationPojo.class, 
					session.getLocationId()).getDisplayName() : "");
			map.put("thumbnailIn", session.getBeginId());
			map.put("thumbnailOut", session.getEndId());
			// Only unclosed rows get buttons. The selected one offers closing and deleting, each
			// other unclosed one offers merging, and an empty string tells the view binder to hide
			// the button.
			if(session.getEndAt()==null) {
				if(!session.getUuid().equals(selected.getUuid())) {	
					// this unclosed session is mergeable
					BigDecimal hours = session.getBeginAt().before(selected.getBeginAt())?
							WorkSessionCalculator.calculateHours(session.getBeginAt(), selected.getBeginAt()):
							WorkSessionCalculator.calculateHours(selected.getBeginAt(), session.getBeginAt());
					// The hours are measured between the two begins, earliest first. They are kept
					// under "hours" so the merge confirmation can repeat them.
					map.put("merge_btn",String.format("Merge with this (%s hours)",""+hours));
					map.put("hours",hours);
					map.put("delete_btn","");
				}
				else {
					map.put("merge_btn","Close (enter time)");
					map.put("delete_btn","Delete");
				}
			}
			else {
				map.put("merge_btn","");
				map.put("delete_btn","");
			}
			rows.add(map);
			
			// compare by uuid to find the row of the selected session
			if(session.getUuid().equals(selectedUUID))
				selectedIndex =i;
			
			i++;
		}
		
		if(selectedIndex==-1)
			throw new IllegalStateException("Cannot find session");
		
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fix_activity);

		ActionBar ab = getActionBar();
		assert ab!=null;
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle(R.string.fix_title);

		// Each key of a row map feeds the view at the same position in the id array.
		adapter = new ClickableSimpleAdapter(this,rows, R.layout.fix_session_row,
				new String[] { "beginAt", "endAt", "location", "thumbnailIn", "thumbnailOut", "merge_btn", "delete_btn"  }, 
				new int[] { R.id.beginAt, R.id.endAt, R.id.location, R.id.thumbnailIn, R.id.thumbnailOut, R.id.fix_merge_button, R.id.fix_delete_button });

		ListView listView = (ListView)findViewById(R.id.listView1);
		listView.setAdapter(adapter);
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data, String textRepresentation) {
				// Thumbnails and buttons are bound here, and returning false for any other view
				// leaves the text fields to the default binding.
				switch(view.getId()) {
				case R.id.thumbnailIn:
				case R.id.thumbnailOut:
					bindThumbnail((ImageView)view,(UUID)data);
					return true;
				case R.id.fix_merge_button:
				case R.id.fix_delete_button:
					if("".equals(data))
						view.setVisibility(View.GONE);
					else {
						// Row views are reused while scrolling, so a button hidden for an earlier
						// row must be made visible again.
						view.setVisibility(View.VISIBLE);
						((Button)view).setText((String)data);
					}
						
					return true;
				}
				return false;
			}
		});
		
		adapter.getClickListeners().put(R.id.fix_merge_button,new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// The row position is read from the button's tag. The selected row's button is the
				// "Close (enter time)" one, so it opens the time dialog instead of a merge.
				final int position = (Integer)view.getTag();
				if(position==selectedIndex) {
					CloseSessionDialog.newInstance(sessions.get(position).getUuid()).show(
							getFragmentManager(), "FixCloseDlg");
				} else {
					// The message always names the earlier begin first, whichever side the
					// selected row is on.
					String text = position<selectedIndex
							? getResources().getString(R.string.fix_merge_msg, rows.get(position).get("beginAt"), rows.get(selectedIndex).get("beginAt"),rows.get(position).get("hours"))
							: getResources().getString(R.string.fix_merge_msg, rows.get(selectedIndex).get("beginAt"), rows.get(position).get("beginAt"),rows.get(position).get("hours"));
					
					new AlertDialog.Builder(FixActivity.this).setMessage(text)
							.setNegativeButton(android.R.string.cancel, null).
							setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The clicked session is passed first and the selected session
									// second.
									WorkSessionEditor.mergeSessions(sessions.get(position).getUuid(), sessions.get(selectedIndex).getUuid());
									finish();
								}
							})
							.create().show();
				}
			}
			
		});
		adapter.getClickListeners().put(R.id.fix_delete_button,new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// Only the selected unclosed row shows this button, so in practice the position is
				// selectedIndex.
				final Integer position = (Integer)view.getTag();
				String text = getResources().getString(R.string.delete_s_confirm, rows.get(position).get("beginAt"));
				new AlertDialog.Builder(FixActivity.this).setMessage(text).
				setNegativeButton(android.R.string.cancel, null).
				setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						WorkSessionEditor.deleteSession(sessions.get(position).getUuid());
						finish();
					}
				}).create().show();
				
			}
		});
		
		
		// Runs last because it needs the adapter above. The bus subscription follows it, so the
		// handlers only see a filled sessions list and a valid selectedIndex.
		loadSessions();
		EventBusFacade.subscribe(this);
	}
	
	@Override
	protected void onDestroy() {
		// Ends the subscription made in onCreate so the bus stops calling a destroyed activity.
		EventBusFacade.unsubscribe(this);
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		
		switch(item.getItemId()) {
		// The action bar's up arrow just closes the screen.
		case android.R.id.home:
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	/**
	 * Both handlers compare the event's uuid with the selected session and finish the screen on a
	 * match; events for other sessions are ignored.
	 */
	@Subscribe
	public void onSessionDeleted(GeoLocationUid deleted) {
		if(sessions.get(selectedIndex).getUuid().equals(deleted.getUuid())) {
			// my session was deleted
			finish();
		}
	}

	@Subscribe
	public void onSessionUpdated(GeoLocationRecord updated) {
		if(sessions.get(selectedIndex).getUuid().equals(updated.getUuid())) {
			// my session was updated
			finish();
		}
	}

	/**
	 * A null id shows a help icon. Otherwise the partner activity is loaded and its ident type
	 * chooses the image: FACE decodes the stored audit frame bytes as a bitmap, while FINGER and
	 * TRUSTED use fixed drawables. Any other type throws.
	 */
	private void bindThumbnail(ImageView view, UUID id) {
		if(id==null)
			view.setImageResource(R.drawable.ic_action_help);
		else {
			PartnerActivity activity = AppDatabase.getInstance().getPartnerActivityTable().findByUuid(PartnerActivity.class, id);
			switch(activity.getIdentType()){
			case FACE:
				view.setImageBitmap(BitmapFactory.decodeByteArray(activity.getAuditFrame(),0, activity.getAuditFrame().length));
				break;
			case FINGER:
				view.setImageResource(R.drawable.fingerprint_reader_clock);
				break;
			case TRUSTED:
				view.setImageResource(R.drawable.ic_action_add_alarm);
				break;
			default:
				throw new RuntimeException("Unimplemented: "+activity.getIdentType());
			}
		}
	}
}
