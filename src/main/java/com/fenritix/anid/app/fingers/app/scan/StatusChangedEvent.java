package com.fenritix.anid.app.fingers.app.scan;

/* Event posted to tell cross thread listeners that the status message
 * should be changed in scanner list (e.g. connecting, connected, ready,
 * error, ...).
 */
public class StatusChangedEvent {
	/**
	 * Lets listeners tell which scanner thread the text belongs to.
	 */
	private final ScannerThread scanner;
	private final String statusText;

	public StatusChangedEvent(ScannerThread scanner, String statusText) {
		this.scanner = scanner;
		this.statusText = statusText;
	}

	public String getStatusText() {
		return statusText;
	}

	public ScannerThread getScanner() {
		return scanner;
	}

}
