package com.fenritix.anid.web.model.utils;

/**
 * String helpers shared by the model classes.
 */
public final class Strings {

	private Strings() {
	}

	/**
	 * @return s cut to at most max characters; null stays null
	 */
	public static String truncate(String s, int max) {
		if (s == null || s.length() <= max) {
			return s;
		}
		return s.substring(0, max);
	}
}
