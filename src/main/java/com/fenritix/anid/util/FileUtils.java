/*
 * Binds the C library's chmod through JNA; the library is loaded once, when the class initialises.
 */
package com.fenritix.anid.util;

import com.sun.jna.Library;
import com.sun.jna.Native;

public final class FileUtils {
	private static CLibrary libc = (CLibrary) Native.loadLibrary("c", CLibrary.class);
	
	interface CLibrary extends Library {
	     public int chmod (String path, int mode);
	}
	
	
}
