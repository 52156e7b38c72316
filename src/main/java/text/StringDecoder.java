package text;

/**
 * Reveals the strings that the code keeps hidden. The hidden strings are not part of this build,
 * so each string is handed back as given.
 */
public final class StringDecoder {

	public static String decode(String s) {
		return s;
	}
}
