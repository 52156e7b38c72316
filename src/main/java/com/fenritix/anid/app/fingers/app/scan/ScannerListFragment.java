/*
 * Shows the table of fingerprint scanners. onCreateView keeps a reference to the table. Once the
 * activity exists, the scanner list is refreshed if the manager is not running, and the table is
 * handed to the manager.
 */
package com.fenritix.anid.app.fingers.app.scan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;

import com.fenritix.anid.app.R;
import com.fenritix.anid.app.BaseFragment;
import com.fenritix.anid.app.fingers.app.FingerScannerManager;

public class ScannerListFragment extends BaseFragment {
	private TableLayout scannerTable;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// A manager that is already running is not refreshed again.
		if(!FingerScannerManager.isRunning()) {
			FingerScannerManager.getInstance().refreshScanners(getActivity());
		}
		
		// Runs after onCreateView, so scannerTable is already set.
		FingerScannerManager.getInstance().attachLayout(scannerTable, getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.scanner_list, null);
		
		scannerTable = (TableLayout)view.findViewById(R.id.scanner_table);
		return view;
	}
}
