/*
 * Polls one fingerprint scanner in a loop until cancel2 is called, turning each status into text
 * published as a StatusChangedEvent. When the thread is open and a finger is present, it captures
 * an image and publishes a CaptureCompletedEvent carrying either the image or an error. When
 * closed, it reports only battery or connected text. Status reads, battery reads and captures hold
 * the lock object supplied by the caller. Between rounds the thread waits in one-second steps,
 * which setOpen can cut short, and it publishes a ScannerStoppedEvent when the loop ends.
 */
package com.fenritix.anid.app.fingers.app.scan;

import android.content.Context;
import android.util.Log;

import com.fenritix.anid.app.R;
import com.fenritix.anid.util.EventBusFacade;

import app.fingerprint.FingerprintScanner;

import java.util.Date;
import java.util.Locale;

public class ScannerThread extends Thread implements FingerprintScanner.CaptureCallback {
	private static final String TAG = ScannerThread.class.getSimpleName();
	
	private FingerprintScanner scanner;
	/**
	 * Last text passed to publishStatus; starts empty.
	 */
	private String statusText = "";

	private volatile boolean stopRequested = false;
	private volatile boolean statusChanged = false;

	private boolean open = false;
	private FingerprintScanner.ScannerStatus status;
	/**
	 * Seconds left before the next poll; counted down in run and set to 0 by setOpen from another
	 * thread to end the wait early.
	 */
	private volatile int retryDelaySeconds;
	/**
	 * Shared monitor around the scanner's status, battery and capture calls.
	 */
	private final Object lock;
	
	private String placeFingerText;
	private String batteryStatusFormat;
	private String fingerPresentText;
	private String doneText;
	private String noImageText;
	private String scanningDisabledText;
	private String busyText;
	private String errorRestartText;
	private String notConnectedText;
	private String connectedText;

	/**
	 * Every status text is read from resources here, so the polling loop never needs the Context.
	 */
	public ScannerThread(FingerprintScanner scanner, Object lock, Context appContext) {
		this.scanner = scanner;
		this.lock = lock;
		this.placeFingerText = appContext.getString(R.string.st_place_finger_on);
		this.batteryStatusFormat = appContext.getString(R.string.st_battery_status_connected);
		this.fingerPresentText = appContext.getString(R.string.st_fingerprint_present);
		this.doneText = appContext.getString(R.string.st_done);
		this.noImageText = appContext.getString(R.string.st_no_image);
		this.scanningDisabledText = appContext.getString(R.string.st_scanning_disabled);
		this.busyText = appContext.getString(R.string.st_busy);
		this.errorRestartText = appContext.getString(R.string.st_error_restart);
		this.notConnectedText = appContext.getString(R.string.st_not_connected);
		this.connectedText = appContext.getString(R.string.st_connected);
	}

	/**
	 * Only sets the flag; the loop exits after its current step and at most one more second of
	 * sleep.
	 */
	public void cancel2() {
		stopRequested = true;
	}

	public String getStatusText() {
		return statusText;
	}

	public String getScannerName() {
		return scanner.getName();
	}

	public boolean isOpen() {
		return open;
	}
	
	public boolean isSameDevice(Object device) {
		return scanner.isTheSameDevice(device);
	}

	@Override
	public void onStatus(FingerprintScanner.CaptureResult captureResult) {
		publishStatus(captureResult.getMessage());
	}

	/**
	 * Reads the status under the lock, so it never overlaps another holder's use of the scanner.
	 */
	private void syncStatus() {
		synchronized (lock) {
			status = scanner.getStatus();
			statusChanged = false;
		}
	}

	@Override
	public void run() {
		super.run();

		String message = "";

		while (!stopRequested) {
			if (isOpen()) {
				// Base delay is 1 second when open and 10 seconds when closed; the status branches
				// below may override it.
				retryDelaySeconds = 1;
			} else {
				retryDelaySeconds = 10;
			}

			// A closed scanner that needs no keep-alive poll is not queried at all and just
			// reports the connected text.
			if (!isOpen() && !scanner.isPollToKeepAliveNeeded()) {
				message = connectedText;
			} else {
	        	// Republishes the previous message with " ..." appended while the status is being
	        	// read.
	        	publishStatus(message + " ...");

				syncStatus();

				if (status == FingerprintScanner.ScannerStatus.ALIVE) {
					if (isOpen()) {
						message = placeFingerText;
					} else {
						synchronized (lock)
						{
							// The battery is read only when the scanner is closed and alive; its
							// integer level fills the format string.
							int batteryStatus = scanner.getBatteryStatus(); 
							message = String.format(Locale.US, batteryStatusFormat, batteryStatus);
						}
					}
				} else if (status == FingerprintScanner.ScannerStatus.FINGERPRINT_PRESENT) {
					message = fingerPresentText;

					if (isOpen()) {
						publishStatus(message);
						ScanResult scanResult = new ScanResult();
						// Set before the try so an early exception still has a start time, then
						// reset inside the lock so time spent waiting for the lock is not counted.
						long t1 = (new Date()).getTime();

						try {
							scanResult.setScannerName(scanner.getName());

							FingerprintScanner.CaptureResult cr;

							synchronized (lock) {
								t1 = (new Date()).getTime();
								cr = scanner.capture(this);
							}

							// A null image is reported as an error event, not thrown, and the next
							// wait comes from the scanner's error delay.
							if (cr.getImage() != null) {
								scanResult.setImage(cr.getImage());
								scanResult.setScanningTime((int) ((new Date()).getTime() - t1));
								EventBusFacade.publish(new CaptureCompletedEvent(scanResult));
								message = doneText; 
							} else {
								message = "ERR: " + noImageText;
								retryDelaySeconds = scanner.getSecondsWaitOnScanError();

								scanResult.setErrorMessage(noImageText);
								scanResult.setScanningTime((int) ((new Date()).getTime() - t1));
								EventBusFacade.publish(new CaptureCompletedEvent(scanResult));
							}
						} catch (Exception e) {
							// Any exception from the capture step becomes an error
							// CaptureCompletedEvent, so each attempt publishes exactly one event.
							message = "ERR: " + e.getMessage();
							retryDelaySeconds = scanner.getSecondsWaitOnScanError();

							scanResult.setErrorMessage(e.getMessage());
							scanResult.setScanningTime((int) ((new Date()).getTime() - t1));

							EventBusFacade.publish(new CaptureCompletedEvent(scanResult));
						}
					}
				} else if (status == FingerprintScanner.ScannerStatus.PREVIOUS_FINGERPRINT_PRESENT) {
					message = doneText;
				} else if (status == FingerprintScanner.ScannerStatus.SCANNING_DISABLED) {
					message =scanningDisabledText;
				} else if (status == FingerprintScanner.ScannerStatus.BUSY) {
					message = busyText;
					retryDelaySeconds = 10;
				} else if (status == FingerprintScanner.ScannerStatus.ERROR) {
					message = errorRestartText;
					retryDelaySeconds = 10;
				} else if (status == FingerprintScanner.ScannerStatus.DISCONNECTED) {
					message = notConnectedText;
					retryDelaySeconds = 10;
				} else {
					// An unlisted status throws out of run, which ends the thread without reaching
					// the ScannerStoppedEvent.
					throw new RuntimeException("Unimplemented ScannerStatus: " + status);
				}
			}

			publishStatus(message);
			try {
				//Check status while waiting to reprint.
				while (!stopRequested && retryDelaySeconds > 0) {
					if (statusChanged) {
						syncStatus();
					}
					Thread.sleep(1000);
					if (statusChanged) {
						syncStatus();
					}
					retryDelaySeconds--;
				}
			} catch (InterruptedException e) {
				//If the wait is interrupted, log it.
				Log.e(TAG, Log.getStackTraceString(e));
			}
		}

		EventBusFacade.publish(new ScannerStoppedEvent(this));
	}

	/**
	 * The event carries the text itself; statusText is updated afterwards for later getStatusText
	 * calls.
	 */
	private void publishStatus(String text) {
		EventBusFacade.publish(new StatusChangedEvent(this, text));
		statusText = text;
	}

	/**
	 * A change of open state resets the scanner's previous-finger status, and scanners with
	 * dynamic open and close are also opened or closed. A null scanner skips both, but the new
	 * state is still recorded.
	 */
	public void setOpen(boolean open) {
		if (scanner != null) {
			if (this.open != open) {
				scanner.resetPreviousFingerStatus();
			}

			if (scanner.isDynamicOpenClose()) {
				if (open) {
					scanner.open();
				} else {
					scanner.close();
				}
			}
		}

		this.open = open;
		retryDelaySeconds = 0; // Ends the current wait so the status is refreshed for the new open state.
	}
}
