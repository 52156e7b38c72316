/*
 * Event-bus message carrying the id of a partner whose PIN was entered correctly.
 */
package com.fenritix.anid.app.employees;

public class PinVerifiedEvent {

	private Long partnerId;
	
	public PinVerifiedEvent(Long partnerId) {
		this.partnerId = partnerId;
	}
	
	public Long getPartnerId() {
		return partnerId;
	}

	@Override
	public String toString() {
		return "PinVerifiedEvent [partnerId=" + partnerId + "]";
	}
	
}
