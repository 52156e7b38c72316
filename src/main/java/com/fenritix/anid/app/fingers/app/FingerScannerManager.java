/*
 * Runs one ScannerThread per fingerprint scanner and pairs each thread with a status row in a
 * TableLayout, if one is attached. The manager is a process-wide instance. refreshScanners stops
 * the current threads, lists the scanners and calls addScanner for each one. addScanner chooses
 * the thread's lock, creates its row, applies the stored enabled flag and starts the thread. Rows
 * and their text views are held through weak references, so the layout can be dropped and later
 * replaced with attachLayout, which rebuilds rows from each thread's name and status. A "No
 * scanners" row is shown whenever the map is empty.
 */
package com.fenritix.anid.app.fingers.app;

import android.app.Activity;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.fingerprint.FingerprintScanner;
import app.fingerprint.ScannerFinder;

import com.fenritix.anid.app.R;
import com.fenritix.anid.app.fingers.app.scan.ScannerThread;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FingerScannerManager {

	private static final String TAG = FingerScannerManager.class.getSimpleName();

	/**
	 * The scanner threads, and their corresponding rows in the attached
	 * TableLayout
	 */
	private Map<ScannerThread, ScannerRowView> scannerViews = new HashMap<ScannerThread, ScannerRowView>();

	/**
	 * Open state given to every scanner thread, including threads added later
	 */
	private boolean enabled = false;

	/**
	 * Shared by every Bluetooth thread created in ROUND_ROBIN mode.
	 */
	private final Object lock = new Object();

	private static FingerScannerManager instance;

	/**
	 * Set by refreshScanners and read by isRunning. stopAll does not reset it.
	 */
	private boolean started = false;
	/**
	 * Starts empty. Rows created before attachLayout therefore hold null views, and their setters
	 * do nothing.
	 */
	private WeakReference<TableLayout> layoutRef = new WeakReference<TableLayout>(
			null);

	/**
	 * Cancels the threads before dropping the instance, so the next getInstance builds a fresh
	 * manager with an empty map.
	 */
	public static synchronized void releaseInstance() {
		if (instance != null) {
			instance.stopAll();
			instance = null;
		}
	}

	public static synchronized FingerScannerManager getInstance() {
		if (instance == null) {
			instance = new FingerScannerManager();
		}
		return instance;
	}

	public static boolean isRunning() {
		return (instance != null && instance.started);
	}

	/**
	 * Adds a scanner thread for the given scanner. Bluetooth scanners in
	 * ROUND_ROBIN mode share one lock so their scans take turns; otherwise
	 * each thread gets a lock of its own.
	 * 
	 * @param scanner
	 * @param activity
	 */
	public void addScanner(FingerprintScanner scanner, Activity activity) {
		TableLayout layout = layoutRef.get();
		// clear leftover rows, such as the "No scanners" message, before the first scanner
		if (scannerViews.size() == 0 && layout != null) {
			layout.removeAllViews();
		}

		ScannerThread thread = null;
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(activity);
		// Defaults to ROUND_ROBIN, and the comparisons ignore case.
		String operationMode = prefs.getString("bluetooth_operation_mode",
				"ROUND_ROBIN");
		// A Bluetooth scanner in ROUND_ROBIN mode shares the lock. A Bluetooth scanner in PARALLEL
		// mode, or any non-Bluetooth scanner, gets a new Object. A Bluetooth scanner with any
		// other value throws before a row or thread is made. For example, "parallel" gives a
		// Bluetooth scanner its own lock.
		if ((scanner.isBluetooth() && "ROUND_ROBIN".equalsIgnoreCase(operationMode))) {
			thread = new ScannerThread(scanner, lock, activity);
		} else if (scanner.isBluetooth() && !"PARALLEL".equalsIgnoreCase(operationMode)) {
			throw new RuntimeException("Unknown setting: " + operationMode);
		} else {
			thread = new ScannerThread(scanner, new Object(), activity);
		}
		// The map entry and the open state are set before start, so the thread begins with the
		// current enabled flag.
		ScannerRowView row = createRow(activity);
		scannerViews.put(thread, row);
		row.setName(scanner.getName());
		row.setStatus("");
		thread.setOpen(enabled);
		thread.start();
	}

	/**
	 * This row is not tracked in the map. It is removed by the next removeAllViews in addScanner,
	 * refreshScanners or attachLayout.
	 */
	private void showNoScannersMessage(Activity activity) {
		if (scannerViews.size() == 0) {
			ScannerRowView view = createRow(activity);
			view.setName("");
			view.setStatus("No scanners");
		}
	}

	/**
	 * Without a layout it returns a row view whose references are all null, so name and status
	 * updates are ignored.
	 */
	private ScannerRowView createRow(Activity activity) {
		TableLayout layout = layoutRef.get();
		ScannerRowView view = null;
		if (layout != null) {
			TableRow row = (TableRow) LayoutInflater.from(activity).inflate(
					R.layout.finger_scanner_tablerow, null);
			layout.addView(row);
			TextView name = (TextView) row
					.findViewById(R.id.finger_device_name);
			TextView status = (TextView) row
					.findViewById(R.id.finger_device_status);
			view = new ScannerRowView(row, name, status);
		} else
			view = new ScannerRowView(null, null, null);
		return view;
	}

	/**
	 * Drops every view reference while keeping the threads. attachLayout can later give them new
	 * rows.
	 */
	public void clearRowViews() {
		for (ScannerRowView view : scannerViews.values()) {
			view.setRow(null);
			view.setNameView(null);
			view.setStatusView(null);
		}
	}

	public Map<ScannerThread, ScannerRowView> getScannerViews() {
		return scannerViews;
	}
	
	/**
	 * Linear search. What counts as a match is decided by ScannerThread.isSameDevice.
	 */
	private ScannerThread findScannerBy(Object device) {
		for (ScannerThread t : scannerViews.keySet()) {
			if (t.isSameDevice(device)) {
				return t;
			}
		}
		return null;				
	}

	public ScannerRowView getRowFor(ScannerThread t) {
		return scannerViews.get(t);
	}

	/**
	 * Order matters: the old threads are cancelled before the map is cleared, because after
	 * clearing they could not be reached. If the list is empty, only the message row is added.
	 */
	public void refreshScanners(Activity activity) {
		started = true;
		stopAll();
		scannerViews.clear();
		List<FingerprintScanner> scanners = ScannerFinder.listScanners(activity);
		TableLayout layout = layoutRef.get();
		if (layout != null) {
			layout.removeAllViews();
		}
		if (scanners.size() > 0) {
			for (FingerprintScanner scanner : scanners) {
				addScanner(scanner, activity);
			}
		}
		showNoScannersMessage(activity);
		if (layout != null)
			layout.requestLayout();
	}

	public boolean hasScanner(Object device) {
		return (findScannerBy(device) != null);
	}
	
	/**
	 * Rebuilds one row per existing thread from the thread's current name and status text. Rows
	 * follow the map's iteration order.
	 */
	public void attachLayout(TableLayout layout, Activity activity) {
		this.layoutRef = new WeakReference<TableLayout>(layout);
		layout.removeAllViews();
		for (ScannerThread t : scannerViews.keySet()) {
			ScannerRowView view = scannerViews.get(t);
			TableRow row = (TableRow) LayoutInflater.from(activity).inflate(R.layout.finger_scanner_tablerow, null);
			layout.addView(row);
			view.setRow(row);
			view.setNameView((TextView)row.findViewById(R.id.finger_device_name));
			view.setStatusView((TextView)row.findViewById(R.id.finger_device_status));
			view.setName(t.getScannerName());
			view.setStatus(t.getStatusText());
		}
		showNoScannersMessage(activity);
		layout.requestLayout();
	}
	

	/**
	 * The thread is cancelled and its entry removed even without a layout. Removing the view and
	 * showing the message only happen when both the row and the layout exist.
	 */
	public void removeScanner(ScannerThread t, Activity activity) {
		t.cancel2();
		ScannerRowView row = scannerViews.get(t);
		scannerViews.remove(t);
		TableLayout layout = layoutRef.get();
		if (row != null && layout != null) {
			TableRow tr = row.getRow();
			if (tr != null)
				layout.removeView(tr);
			showNoScannersMessage(activity);
			layout.requestLayout();
		}
	}
	
	/**
	 * Removes the scanner thread that belongs to the given USB device, if any.
	 * 
	 * @param device
	 * @param activity
	 */
	public void removeDevice(UsbDevice device, Activity activity) {
		ScannerThread t = findScannerBy(device);
		if (t != null) {
			removeScanner(t, activity);
		}
	}

	/**
	 * Applies the flag to the existing threads, then stores it for threads that addScanner creates
	 * later.
	 */
	public void setEnabled(boolean enabled) {
		for (ScannerThread t : scannerViews.keySet()) {
			t.setOpen(enabled);
		}
		this.enabled = enabled;
	}

	/**
	 * Cancels the threads but leaves them in the map. refreshScanners clears the map afterward.
	 */
	public void stopAll() {
		for (ScannerThread t : scannerViews.keySet()) {
			t.cancel2();
		}
	}

	/**
	 * Each setter replaces its weak reference, so views that were collected or never set are
	 * silently skipped.
	 */
	public class ScannerRowView {
		private WeakReference<TableRow> rowRef;
		private WeakReference<TextView> nameViewRef;
		private WeakReference<TextView> statusViewRef;

		public ScannerRowView(TableRow row, TextView name, TextView status) {
			this.rowRef = new WeakReference<TableRow>(row);
			this.nameViewRef = new WeakReference<TextView>(name);
			this.statusViewRef = new WeakReference<TextView>(status);
		}

		public TableRow getRow() {
			return rowRef.get();
		}

		public void setName(String name) {
			TextView target = this.nameViewRef.get();
			if (target != null) {
				target.setText(name);
			}
		}

		public void setNameView(TextView textView) {
			this.nameViewRef = new WeakReference<TextView>(textView);
		}

		public void setStatus(String status) {
			TextView target = this.statusViewRef.get();
			if (target != null) {
				target.setText(status);
			}
		}

		public void setStatusView(TextView textView) {
			this.statusViewRef = new WeakReference<TextView>(textView);
		}

		public void setRow(TableRow table) {
			this.rowRef = new WeakReference<TableRow>(table);
		}
	}
}
