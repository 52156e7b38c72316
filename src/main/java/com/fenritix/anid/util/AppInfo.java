/*
 * Reads the running app's label and version name from the PackageManager by looking up the app's
 * own package. A missing package becomes a logged warning and a fallback value instead of an
 * exception.
 */
package com.fenritix.anid.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class AppInfo {

	private static final String tag = AppInfo.class.getSimpleName();
	
	public static String getAppLabel(Context ctx) {
		ApplicationInfo ai = getApplicationInfo2(ctx);
		
		// Default label, kept when the ApplicationInfo lookup failed and returned null.
		CharSequence chars = "(unknown)";
		if (ai != null){
			chars = ctx.getPackageManager().getApplicationLabel(ai);
			
		}
		return (String) chars;
	}

	public static String getVersionName(Context ctx){
		PackageInfo pi = getPackageInfo2( ctx);
		// Null when the package lookup failed.
		return pi == null? null : pi.versionName;
	}

    
	 private static ApplicationInfo getApplicationInfo2( Context ctx) {
	        ApplicationInfo ai;
	        
	        try {
	            ai = ctx.getPackageManager().getApplicationInfo(
	                    ctx.getPackageName(), PackageManager.GET_META_DATA);
	        } catch (PackageManager.NameNotFoundException e) {
	            Log.w(tag, "NameNotFoundException", e);
	            // Callers test for null instead of catching the exception.
	            ai = null;
	        }
	        return ai;
	    }
	    
	    
	    private static PackageInfo getPackageInfo2(Context ctx) {
	        
	        PackageInfo pi;
	        
	        try {
	            // Flags 0 asks only for the basic PackageInfo, which carries versionName.
	            pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
	        }
	        catch (android.content.pm.PackageManager.NameNotFoundException e) {
	            Log.w(tag, "NameNotFoundException", e);
	            pi = null;
	        }
	        return pi;
	    }
	 private AppInfo() {
	}
}
