package app.server;

/**
 * Source of the server base URL. It may return null or empty, which hasNoServerUrl detects.
 */
public interface ServerUrlProvider {

	String getServerBaseUrl();
}
