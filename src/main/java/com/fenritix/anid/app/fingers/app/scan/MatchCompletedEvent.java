package com.fenritix.anid.app.fingers.app.scan;

/* Event posted when a match is completed. */
public class MatchCompletedEvent {
	/**
	 * The submitted ScanResult, updated in place by the match thread.
	 */
	private final ScanResult scanResult;

	public MatchCompletedEvent(ScanResult scanResult) {
		this.scanResult = scanResult;
	}

	public ScanResult getScanResult() {
		return scanResult;
	}
}
