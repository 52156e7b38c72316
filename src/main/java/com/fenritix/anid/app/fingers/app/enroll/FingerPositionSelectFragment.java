/*
 * Lets the user pick which finger to enroll from left and right palm diagrams that mark the
 * fingers already stored for the partner. The selection starts from the arguments and is replaced
 * by saved state after recreation. Each click updates the diagrams and the message line, then
 * notifies the host activity through FingerSelectionListener. A separate notice reports how many
 * unknown fingers will be removed when that count argument is above zero.
 */
package com.fenritix.anid.app.fingers.app.enroll;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenritix.anid.app.R;
import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.app.fingers.widget.FingerPositionView;
import com.fenritix.anid.web.service.pojo.FingerPrintPojo;

import db.FingerPosition;

import java.util.List;

/* Fragment which shows all finger positions to select the current one. */
public class FingerPositionSelectFragment extends Fragment implements FingerPositionView.OnFingerClickListener {
	/**
	 * Stays UNKNOWN_FINGER until the arguments, saved state or a click set it.
	 */
	private FingerPosition selectedFinger = FingerPosition.UNKNOWN_FINGER;
	private EnrollPalmViews fingerSelector;
	private TextView message;
	/**
	 * Localized finger names indexed by FingerPosition.getIndex(), loaded once in onAttach.
	 */
	private String[] fingerNames;
	
	public interface FingerSelectionListener {
		public void onFingerSelected(FingerPosition fp);
	}
	
	/**
	 * Fails fast with a RuntimeException when the host does not implement FingerSelectionListener,
	 * because onFingerClick casts getActivity() to that interface.
	 */
	@Override
	public void onAttach(Activity activity) {
		if(!FingerSelectionListener.class.isInstance(activity)) {
			throw new RuntimeException("Activity has to implement " + FingerSelectionListener.class.getSimpleName());
		}
		
		if(fingerNames == null) {
			fingerNames = getResources().getStringArray(R.array.finger_names);
		}

		super.onAttach(activity);
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int unknownCnt = getArguments().getInt("unknown_finger_cnt", 0);
		// When the key is absent, the default is UNKNOWN_FINGER's own name, so valueOf resolves
		// back to that constant.
		selectedFinger = FingerPosition.valueOf(getArguments().getString("selected_finger_pos", FingerPosition.UNKNOWN_FINGER.name()));
		// Long.MIN_VALUE is used when no partner id was given and is passed to listByPartner
		// unchanged.
		long partnerId = getArguments().getLong("partner_id", Long.MIN_VALUE);
		
		if(savedInstanceState != null) {
			// Saved state, written as the enum ordinal in onSaveInstanceState, takes precedence
			// over the argument.
			selectedFinger = FingerPosition.fromIndex(savedInstanceState.getInt("selected_finger_pos"));
		}
		
		View view = inflater.inflate(R.layout.finger_position_select, null);

		// Loads the partner's stored fingerprints, with the flag false, so EnrollPalmViews can
		// mark which positions already exist.
		List<FingerPrintPojo> existingFingers = AppDatabase.getInstance()
            .getFingerTable()
            .listByPartner(partnerId, false);

		fingerSelector = new EnrollPalmViews(
			(FingerPositionView)view.findViewById(R.id.finger_select_left),
			(FingerPositionView)view.findViewById(R.id.finger_select_right),
			existingFingers
        );
		fingerSelector.setSelectedFinger(selectedFinger);

		// Both diagrams report to this fragment, so a click on either hand goes through
		// onFingerClick.
		fingerSelector.getLeftView().setOnFingerClickListener(this);
		fingerSelector.getRightView().setOnFingerClickListener(this);

		message = (TextView)view.findViewById(R.id.finger_select_finger_message);
		updateMessage();
		
		TextView unknownsRemovedText = (TextView)view.findViewById(R.id.finger_select_unknowns_removed_message);
		// A count of zero hides the notice; otherwise the count is inserted into the format
		// string.
		if (unknownCnt == 0) {
			unknownsRemovedText.setVisibility(View.GONE);
		} else {
			unknownsRemovedText.setText(getResources().getString(R.string.finger_select_unkowns_will_be_removed, unknownCnt));
		}

		return view;
	}
	
	/**
	 * Order matters: the selection is pushed into the diagrams before updateMessage reads their
	 * finger status, and the activity is told last.
	 */
	@Override
	public void onFingerClick(FingerPosition fp) {
		selectedFinger = fp;
		fingerSelector.setSelectedFinger(selectedFinger);
		updateMessage();
		
		fingerSelector.invalidateViews();
		
		((FingerSelectionListener)getActivity()).onFingerSelected(selectedFinger);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (selectedFinger != null) {
			outState.putInt("selected_finger_pos", selectedFinger.ordinal());
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Picks one of three messages: an already-existing notice when either hand marks the selected
	 * finger FP_PRESENT, the finger's name for any other known position, or a prompt when nothing
	 * is chosen.
	 */
	private void updateMessage() {
		if(fingerSelector.getLeftView().getFingerStatus(selectedFinger) == FingerPositionView.FingerStatus.FP_PRESENT ||
		   fingerSelector.getRightView().getFingerStatus(selectedFinger) == FingerPositionView.FingerStatus.FP_PRESENT) {
			message.setText(getResources().getString(R.string.finger_select_already_existing, fingerNames[selectedFinger.getIndex()]));
		}
		else {
			if(selectedFinger != FingerPosition.UNKNOWN_FINGER) {
				message.setText(fingerNames[selectedFinger.getIndex()]);
			} else {
				message.setText(R.string.finger_select_pls_select_to_scan);
			}
		}		
	}
}
