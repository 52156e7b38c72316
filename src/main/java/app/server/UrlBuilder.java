package app.server;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Builds a service base URL the way ServerClient.getApiBaseUrl does: a server URL with no path
 * gets the context path, then the rest path and a closing "/" follow.
 */
public final class UrlBuilder {

	private UrlBuilder() {}

	public static String build(String serverUrl, String contextPath, String restPath) {
		URL url;
		try {
			url = new URL(serverUrl);
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
		String base = serverUrl.endsWith("/") ? serverUrl.substring(0, serverUrl.length() - 1) : serverUrl;
		if (url.getPath() == null || url.getPath().isEmpty()) {
			base += contextPath;
		}
		return base + restPath + "/";
	}
}
