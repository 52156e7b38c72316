/*
 * Builds a confirmation screen from three fragment arguments: a finger position name, a serialized
 * scan result and a test score. It shows the captured image and highlights the scanned finger on
 * its palm diagram. It also prints the template's minutia count and the score rounded to one
 * decimal, and maps the score to a quality label. The bad-quality row is hidden only for good
 * scores, and every argument must be present because each is used without a check.
 */
package com.fenritix.anid.app.fingers.app.enroll;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenritix.anid.app.R;
import com.fenritix.anid.app.fingers.app.scan.ScanResult;
import com.fenritix.anid.app.fingers.widget.FingerPositionView;
import com.fenritix.anid.app.fingers.widget.FingerView;

import db.FingerPosition;

import java.util.Locale;

/* Fragment showing the fingerprint image and test score to confirm capture.*/
public class FingerConfirmFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FingerPosition selectedFinger = FingerPosition.valueOf(getArguments().getString("finger_position"));
		ScanResult scanResult = (ScanResult)getArguments().getSerializable("scanner_result");
		float testScore = getArguments().getFloat("test_score");

		View view = inflater.inflate(R.layout.finger_confirm, null);

		FingerView fingerView = (FingerView)view.findViewById(R.id.finger_view);
		fingerView.setBitmap(scanResult.getImage().toBitmap());

		FingerPositionView fingerPositionView = (FingerPositionView)view.findViewById(R.id.finger_position);
		fingerPositionView.setPalm(selectedFinger.getPalm());
		fingerPositionView.setSelectedFingerPos(selectedFinger);
		
		TextView trivTextView = (TextView)view.findViewById(R.id.finger_minutiae);
		TextView scoreTextView = (TextView)view.findViewById(R.id.finger_score);
		TextView qualityTextView = (TextView)view.findViewById(R.id.finger_quality);

		// Locale.US keeps the count in plain ASCII digits whatever the device locale is.
		trivTextView.setText(String.format(Locale.US, "%d", scanResult.getTemplate().getMinutiaCount()));

		float t;
		// Rounds to one decimal by scaling by ten: 17.86 becomes 178.6, which rounds to 179 and
		// divides back to 17.9.
		t = (Math.round(testScore * 10)) / 10f;
		scoreTextView.setText(String.format("%s", t));

		// The thresholds are tested from highest down, so the first match wins: a score of 20.0
		// fails 25.3, passes 17.9 and gets the fair label, while anything under 13.2 is unusable.
		if (testScore >= 25.3f) {
			qualityTextView.setText(R.string.finger_quality_good);
		} else if (testScore >= 17.9f) {
			qualityTextView.setText(R.string.finger_quality_fair);
		} else if (testScore >= 13.2f) {
			qualityTextView.setText(R.string.finger_quality_poor);
		} else {
			qualityTextView.setText(R.string.finger_quality_unusable);
		}

		// Uses the same 25.3 cutoff as the good label, so the bad-quality row stays visible for
		// fair, poor and unusable scores.
		if (testScore >= 25.3f) {
			View row = view.findViewById(R.id.finger_confirm_bad_q_row);
			row.setVisibility(View.GONE);
		}

		return view;
	}
}
