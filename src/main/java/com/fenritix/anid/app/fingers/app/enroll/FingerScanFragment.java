/*
 * Shows a palm diagram with the finger being scanned highlighted. The position comes from the
 * "finger_position" argument when arguments exist; without them the view shows UNKNOWN_FINGER and
 * its palm.
 */
package com.fenritix.anid.app.fingers.app.enroll;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenritix.anid.app.R;
import com.fenritix.anid.app.fingers.widget.FingerPositionView;

import db.FingerPosition;

/* Fragment which shows only the current (selected/scanned) finger. */
public class FingerScanFragment extends Fragment {
	private FingerPosition fingerPosition = FingerPosition.UNKNOWN_FINGER;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With arguments present, the key must hold a valid constant name, or valueOf throws.
		if(getArguments() != null) {
			fingerPosition = FingerPosition.valueOf(getArguments().getString("finger_position"));
		}

		View view = inflater.inflate(R.layout.finger_scan, null);

		FingerPositionView fingerPositionView = (FingerPositionView)view.findViewById(R.id.finger_position);
		fingerPositionView.setPalm(fingerPosition.getPalm());
		fingerPositionView.setSelectedFingerPos(fingerPosition);

		return view;
	}
}
