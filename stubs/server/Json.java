/*
 * STAND-IN for the app's REST server (the product's server is not available): the stand-in's JSON
 * mapping, Jackson with its defaults as the app's ServerClient uses them (dates as epoch
 * milliseconds, unknown properties ignored).
 */
package server;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

final class Json {

	static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	private Json() {}

	/** True when both have the same JSON form. */
	static boolean same(Object a, Object b) {
		try {
			return MAPPER.writeValueAsString(a).equals(MAPPER.writeValueAsString(b));
		} catch (JsonProcessingException e) {
			throw new RuntimeException(e);
		}
	}
}
