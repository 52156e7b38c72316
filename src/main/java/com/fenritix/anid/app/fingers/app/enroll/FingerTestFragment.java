/*
 * Displays a captured fingerprint image next to a palm diagram marking the finger it came from.
 * Both values come from the arguments: "finger_position" as an enum name and "scanner_result" as a
 * serialized ScanResult. The caller must therefore supply both, along with an image inside the
 * result.
 */
package com.fenritix.anid.app.fingers.app.enroll;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenritix.anid.app.R;
import com.fenritix.anid.app.fingers.app.scan.ScanResult;
import com.fenritix.anid.app.fingers.widget.FingerPositionView;
import com.fenritix.anid.app.fingers.widget.FingerView;

import db.FingerPosition;

/* Fragment showing the fingerprint image and the position of the tested finger.*/
public class FingerTestFragment extends Fragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FingerPosition selectedFinger = FingerPosition.valueOf(getArguments().getString("finger_position"));
		ScanResult scanResult = (ScanResult)getArguments().getSerializable("scanner_result");

		View view = inflater.inflate(R.layout.finger_test, null);

		FingerView fingerView = (FingerView)view.findViewById(R.id.finger_view);
		// The scan result and its encoded image must be non-null here, since both are dereferenced
		// directly.
		fingerView.setBitmap(scanResult.getImage().toBitmap());

		FingerPositionView fingerPositionView = (FingerPositionView)view.findViewById(R.id.finger_position);
		fingerPositionView.setPalm(selectedFinger.getPalm());
		fingerPositionView.setSelectedFingerPos(selectedFinger);

		return view;
	}
}
