package com.fenritix.anid.app.fingers.app.scan;

/* Event posted when a capture attempt has finished. */
public class CaptureCompletedEvent {
	/**
	 * Published for both successful and failed captures; a failure carries no image and has a
	 * label.
	 */
	private final ScanResult scanResult;

	public CaptureCompletedEvent(ScanResult scanResult) {
		this.scanResult = scanResult;
	}

	public ScanResult getScanResult() {
		return scanResult;
	}
}
