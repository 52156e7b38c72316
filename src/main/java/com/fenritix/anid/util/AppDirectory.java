/*
 * Locates the app's folder on external storage, creating it on demand, and builds paths beneath
 * it. It also exposes the platform separators and an API-level check.
 */
package com.fenritix.anid.util;

import android.os.Build;
import android.os.Environment;

import java.io.File;

/** Application folder */
public final class AppDirectory {

	private static final String tag = AppDirectory.class.getSimpleName();

	public static final String fileSeparator = System
			.getProperty("file.separator");
	public static final String pathSeparator = System
			.getProperty("path.separator");
	public static final String lineSeparator = System
			.getProperty("line.separator");

	/**
	 * Static fields initialise from top to bottom, so fileSeparator must stay above this line and
	 * this line above reportsDirPath. reportsDirPath calls getAppDir, so the folder is created
	 * when the class first loads.
	 */
	private static final String appDirPath = Environment
			.getExternalStorageDirectory().getAbsolutePath() + fileSeparator
			+ "AnID";

	public static final String reportsDirPath = buildPath("Reports");

	private AppDirectory() {
	}

	/** Creates and returns the directory anid */
	public static File getAppDir() {
		try {
			File anid = new File(appDirPath);
			if (!anid.exists()) {
				anid.mkdirs();
			}
			return anid;
		} catch (SecurityException se) {
			// Rethrown unchecked so that callers, including the static initialiser of
			// reportsDirPath, need no throws clause.
			throw new RuntimeException(se);
		}
	}

	public static String buildPath(String... fileNames) {
		String path = AppDirectory.getAppDir().getAbsolutePath();
		for (String fileName : fileNames) {
			path = PathJoiner.join(path, fileName);
		}
		return path;
	}
	
	public static boolean isHoneycombMr1OrLater() {
        // API level 12 is Honeycomb MR1
        return Build.VERSION.SDK_INT >= 12;
    }
}
