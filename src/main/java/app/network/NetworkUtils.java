/*
 * Tests the active network through ConnectivityManager. checkConnected also shows an OK-only alert
 * explaining that the function needs a connection, and returns false so the caller can stop.
 */
package app.network;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;

import com.fenritix.anid.app.R;

public final class NetworkUtils {

    /**
     * A null context fails here with a named NullPointerException rather than later inside the
     * system call.
     */
    private static ConnectivityManager getConnectivityManager(Context context) {
        if (context == null) {
            throw new NullPointerException("context");
        }
        return (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager connMgr = getConnectivityManager(context);
        // A null network info counts as offline.
        return connMgr.getActiveNetworkInfo() != null && connMgr.getActiveNetworkInfo().isConnected();
    }

    /**
     * The context must be able to host an AlertDialog when offline, so an activity is needed
     * rather than the application context.
     */
    public static boolean checkConnected(Context context) {
        if (!app.network.NetworkUtils.isOnline(context)) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.not_connected)
                    .setMessage(R.string.need_to_be_online_to_use_this_function)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            return false;
        }
        return true;
    }
}
