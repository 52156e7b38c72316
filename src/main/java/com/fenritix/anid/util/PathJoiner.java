/*
 * Joins path parts with the platform file separator, putting it before every part including the
 * first: where the separator is /, join("a","b") gives "/a/b".
 */
package com.fenritix.anid.util;

public final class PathJoiner {
	private static final String tag = PathJoiner.class.getSimpleName();

	private PathJoiner(){
	};
	
	public static String join(String... parts) {
		String res = "";
		for (String part : parts) {
			res = res.concat(AppDirectory.fileSeparator).concat(part);
		}
		return res;
	}
}
