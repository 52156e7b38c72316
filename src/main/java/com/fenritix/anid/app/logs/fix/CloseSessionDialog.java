/*
 * Asks for the end time of an unclosed work session and records it. newInstance puts the session
 * UUID into the fragment arguments, and onCreateDialog reloads the session from the database. It
 * then builds a time picker, a radio group that picks the previous, same or next calendar day
 * relative to the session begin, and shortcut buttons that preset the picker. Every change goes
 * through updateResult, which rewrites a preview line. On OK, getSelectedTime's result goes to
 * WorkSessionEditor.fixSession and the hosting FixActivity is finished.
 */
package com.fenritix.anid.app.logs.fix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fenritix.anid.app.R;
import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.web.model.config.WorkHourSpec;
import com.fenritix.anid.web.model.session.WorkSessionCalculator;
import com.fenritix.anid.web.service.pojo.session.WorkSessionPojo;

import sessions.WorkSessionEditor;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.UUID;

/**
 *  Prompt user for time when session closes, it could be the same as login time, previous or next day
 */
public class CloseSessionDialog extends DialogFragment {

	private TimePicker timePicker;
	private TextView resultView;
	private RadioGroup radioGroup;
	/**
	 * Loaded in onCreateDialog from the UUID argument; getSelectedTime, updateResult and the
	 * button handlers all read it, so none of them can run before that load.
	 */
	private WorkSessionPojo session;
	
	/**
	 * The preview shows the begin as date and time but the end only as time of day; Locale.US
	 * keeps the digits independent of the device locale.
	 */
	private final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.US);
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm",Locale.US);
	
	/**
	 * The UUID is kept as a string under "sessionId" in the arguments bundle, so it is still there
	 * when the fragment is re-created and onCreateDialog parses it back.
	 */
	public static CloseSessionDialog newInstance(UUID sessionId) {
		CloseSessionDialog frag = new CloseSessionDialog();
		Bundle args = new Bundle();
		args.putString("sessionId", sessionId.toString());
		frag.setArguments(args);
		return frag;
	}
	/**
	 * Starts from the session begin, shifts it a day back or forward for the previous or next
	 * radio (same day leaves it), then overwrites hour and minute; seconds and milliseconds stay
	 * those of the begin. Example: begin day D 22:10, next day, picker 06:30 gives D+1 06:30.
	 */
	private Date getSelectedTime() {
		Calendar cal = GregorianCalendar.getInstance();
		cal.setTime(session.getBeginAt());
		switch(radioGroup.getCheckedRadioButtonId()) {
		case R.id.radioPrevDay:
			cal.add(Calendar.DATE, -1);
			break;
		case R.id.radioNextDay:
			cal.add(Calendar.DATE, 1);
			break;
		}
		cal.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
		cal.set(Calendar.MINUTE,timePicker.getCurrentMinute());
		return cal.getTime();
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Only FixActivity may host this dialog, because confirming it finishes that activity.
		if(!(FixActivity.class.isInstance(getActivity())))
			throw new IllegalArgumentException();
		
		UUID sessionId = UUID.fromString(getArguments().getString("sessionId"));

		session = AppDatabase.getInstance().getWorkSessionTable().findByUuid(WorkSessionPojo.class, sessionId);
		View ui = getActivity().getLayoutInflater().inflate(R.layout.fix_close, null);
		resultView = (TextView)ui.findViewById(R.id.fix_close_result);
		radioGroup = (RadioGroup)ui.findViewById(R.id.radioGroup1);
		// The default is checked before the listener is attached, so this check cannot call
		// updateResult while timePicker is still unset.
		radioGroup.check(R.id.radioSameDay);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				updateResult();
			}
		});
		timePicker = (TimePicker)ui.findViewById(R.id.timePicker1);
		final WorkHourSpec spec = AppDatabase.getInstance().getJsonStoreTable().get("WorkHourSpec", WorkHourSpec.class);
		Calendar cal = GregorianCalendar.getInstance();
		cal.setTime(session.getBeginAt());
		// A begin before noon presets the workday start from WorkHourSpec, and a begin at noon or
		// later presets the workday end.
		if(cal.get(Calendar.HOUR_OF_DAY)<12) {
			timePicker.setCurrentHour(spec.getDayStart().getHour());
			timePicker.setCurrentMinute(spec.getDayStart().getMinute());
		}
		else {
			timePicker.setCurrentHour(spec.getDayEnd().getHour());
			timePicker.setCurrentMinute(spec.getDayEnd().getMinute());
		}
		// Any picker change, including those made by the shortcut buttons below, refreshes the
		// preview.
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener(){
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				updateResult();
			}
		});
		final Button dayStart=(Button)ui.findViewById(R.id.day_start_btn);
		dayStart.setText(spec.getDayStart().asString());
		dayStart.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				timePicker.setCurrentHour(spec.getDayStart().getHour());
				timePicker.setCurrentMinute(spec.getDayStart().getMinute());
			}
		});
		final Button dayEnd=(Button)ui.findViewById(R.id.day_end_btn);
		dayEnd.setText(spec.getDayEnd().asString());
		dayEnd.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				timePicker.setCurrentHour(spec.getDayEnd().getHour());
				timePicker.setCurrentMinute(spec.getDayEnd().getMinute());
			}
		});
		// Presets the begin plus eight hours. A result before 08:00 happens only when a begin at
		// 16:00 or later wraps past midnight, so next day is chosen then. Example: begin 20:15
		// gives 04:15 on the next day.
		Button plus8 = (Button)ui.findViewById(R.id.fix_plus_hrs_btn);
		plus8.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				Calendar cal = GregorianCalendar.getInstance();
				cal.setTime(session.getBeginAt());
				cal.add(Calendar.HOUR_OF_DAY, 8);
				timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
				timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
				if(cal.get(Calendar.HOUR_OF_DAY)<8)
					radioGroup.check(R.id.radioNextDay);
				else
					radioGroup.check(R.id.radioSameDay);
			}
		});
		Button minus8 = (Button)ui.findViewById(R.id.fix_minus_hrs_btn);
		minus8.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				Calendar cal = GregorianCalendar.getInstance();
				cal.setTime(session.getBeginAt());
				// A result at or after 16:00 means the time wrapped back over midnight. A begin at 03:00
				// gives 19:00 on the previous day.
				cal.add(Calendar.HOUR_OF_DAY, -8);
				timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
				timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
				if(cal.get(Calendar.HOUR_OF_DAY)>=16)
					radioGroup.check(R.id.radioPrevDay);
				else
					radioGroup.check(R.id.radioSameDay);
			}
		});
		// Fills the preview once for the preset time, since the listeners react only to later
		// changes.
		updateResult();
		return new AlertDialog.Builder(getActivity()).setMessage(getResources().getString(R.string.fix_close_msg)).setView(ui).
				setNegativeButton(android.R.string.cancel, null).
				setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The picked time goes to the editor exactly as getSelectedTime builds it;
						// the reordering in updateResult affects only the preview.
						WorkSessionEditor.fixSession(session.getUuid(), getSelectedTime());
						if(!(FixActivity.class.isInstance(getActivity())))
							throw new IllegalArgumentException(); 
						getActivity().finish();
					}
					
				}).create();
	}
	
	/**
	 * Previews the resulting span. A picked time earlier than the begin becomes the start and the
	 * begin becomes the end. Otherwise the begin starts the span and the picked time ends it.
	 * Example: begin D 09:00, same day, picker 17:30 shows D 09:00, 17:30 and the hours
	 * WorkSessionCalculator gives for that span.
	 */
	private void updateResult() {
		Date begAt = getSelectedTime();
		Date endAt;
		if(begAt.before(session.getBeginAt())) {
			endAt = session.getBeginAt();
		} else {
			// swap and fix the order
			endAt = begAt;
			begAt = session.getBeginAt();
		}
		BigDecimal hours = WorkSessionCalculator.calculateHours(begAt, endAt);
		resultView.setText(getResources().getString(R.string.fix_close_result, dateTimeFormat.format(begAt),timeFormat.format(endAt),""+hours));
	}
}
