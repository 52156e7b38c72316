package deviceauth;

import java.io.Serializable;

/**
 * What an account admin's device tells another device through a QR code that the other device's
 * camera reads: authorise it (log it in) or de-authorise it. The request carries a one-time token
 * issued by the server, which proves the request.
 */
public final class DeviceAuthMessages {

	/**
	 * Sent between activities as its ordinal, so the order of the constants is fixed.
	 */
	public enum DeviceAuthAction {
		AUTH, DEAUTH
	}

	/**
	 * Serialized with Jackson into the QR code.
	 */
	public static class DeviceAuthRequest implements Serializable {

		private static final long serialVersionUID = 1L;

		private DeviceAuthAction action;
		private String authToken;

		protected DeviceAuthRequest() {
		}

		public DeviceAuthRequest(DeviceAuthAction action, String authToken) {
			this.action = action;
			this.authToken = authToken;
		}

		public DeviceAuthAction getAction() {
			return action;
		}

		public String getAuthToken() {
			return authToken;
		}
	}

	private DeviceAuthMessages() {
	}
}
