package com.fenritix.anid.app.fingers.app.scan;

/* Event posted when a scanner thread has stopped running. */
public class ScannerStoppedEvent {
	/**
	 * Published once, as the last step of run(), after cancel2.
	 */
	private final ScannerThread scanner;

	public ScannerStoppedEvent(ScannerThread scanner) {
		this.scanner = scanner;
	}

	public ScannerThread getScanner() {
		return scanner;
	}
}
