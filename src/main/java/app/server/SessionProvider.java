package app.server;

/**
 * The device's current session, sent with every RestClient call. Both values may be missing
 * (null mobile device id, empty token) before the first log-in.
 */
public interface SessionProvider {

	Long getMobileDeviceId();

	String getAuthToken();
}
