/*
 * Serializable event that carries only a partner id; the adapter publishes it when a worker's
 * check button is pressed.
 */
package app.checkin;

import java.io.Serializable;

public class ManualCheckEvent implements Serializable {

	private Long partnerId;

	public ManualCheckEvent(Long partnerId) {
		this.partnerId = partnerId;
	}

	public Long getPartnerId() {
		return partnerId;
	}

	@Override
	public String toString() {
		return "ManualCkInOutEvent [partnerId=" + partnerId + "]";
	}

}
