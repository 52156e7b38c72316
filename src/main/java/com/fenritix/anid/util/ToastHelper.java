/*
 * Shows long toasts at the bottom of the screen and drops repeats of the same text within 4
 * seconds, using a static map from message to the time it was last shown.
 */
package com.fenritix.anid.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

public final class ToastHelper {
	
	private static final Map<Object, Long> recentToasts = new HashMap<Object, Long>();
	
	private static boolean wasRecentlyShown(Object msg){
		// Example: a toast shown at 10000 ms blocks a repeat at 13999, since 14000 >= 13999, but
		// lets one through at 14001.
		boolean res = ((Long)recentToasts.get(msg) != null &&
				((Long)recentToasts.get(msg) +  4000L >= System.currentTimeMillis()));
		return res;
	}
	public static synchronized void showToastResId(Context context, int resId){
		if(context == null){
			throw new NullPointerException();
		}
		showToast(context, context.getString(resId));
	}
	/** Shows a toast message only if the same toast wasn't shown during the previous 4 seconds.  */
	public static synchronized void showToast(Context context, String msg){
		if(context == null){
			throw new NullPointerException();
		}
		if(!wasRecentlyShown(msg)){
			Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.BOTTOM, 10,10);
			toast.show();
			// The timestamp is stored only when a toast was actually shown.
			recentToasts.put(msg, System.currentTimeMillis());
		}
	}
}
