/*
 * Sets up process-wide state when the app starts and offers static helpers for the rest of the
 * app. onCreate builds a session provider that reads the device id and auth token from the default
 * shared preferences. It then builds the first REST client from the server URL preference and
 * rebuilds it whenever that preference changes. After that it opens the app database, creates the
 * template store and initialises the extra scanners. requestImmediateSync and restartApp are the
 * static entry points: one asks ConnectionService for a sync, the other relaunches the main
 * activity and ends the process.
 */
package com.fenritix.anid.app;

import app.base.BaseApplication;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import app.fingerprint.ExtraScanners;
import app.fingerprint2.TemplateStore;
import app.server.RestClient;
import app.server.ServerClient;
import app.server.SessionProvider;
import app.server.UrlBuilder;

import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.app.fingers.service.AndroidProxyAdaptor;
import com.fenritix.anid.app.fingers.service.ConnectionService;
import com.fenritix.anid.util.AppInfo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AnIDApplication extends BaseApplication {
    private static final String logTag = AnIDApplication.class.getSimpleName();

    /**
     * Shared by the whole process and sized once, at class load, to the number of processors
     * available then.
     */
    public static final ExecutorService executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());

    private static int versionCode;
    public static int getVersionCode() { return versionCode; }

    /**
     * Replaced with a new instance each time the server URL preference changes, so a reference
     * copied elsewhere keeps pointing at the client built for the old URL.
     */
    public static RestClient restClient;

    private static String deviceIdentifier;

    /**
     * startService hands the intent to the running ConnectionService, or creates the service first
     * if it is not running, with the REQUEST_IMMEDIATE_SYNCH extra set.
     */
    public static void requestImmediateSync(Context context) {
        Intent refreshIntent = new Intent(context, ConnectionService.class);
        refreshIntent.putExtra("REQUEST_IMMEDIATE_SYNCH", true);
        context.startService(refreshIntent);
    }

    private static SessionProvider sessionProvider;

    /**
     * Falls back to 0 when the package manager cannot find this package, after logging the stack
     * trace.
     */
    private int readVersionCode() {
        int result = 0;
        try {
            result = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(logTag, Log.getStackTraceString(e));
        }
        return result;
    }

    /**
     * Reacts only to general_server_url and ignores every other key. It joins the stored URL, or
     * the default when none is stored, with the two path parts through UrlBuilder, then replaces
     * restClient with a client that uses the current sessionProvider.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                    if ("general_server_url".equals(key)) {
                        String serverUrl = UrlBuilder.build(prefs.getString("general_server_url",
                                "https://server.example"), "/anid", "/rest");

                        restClient = new RestClient(serverUrl, sessionProvider);
                    }
                }
            };

    @Override
    public void onCreate() {
        super.onCreate();
        // Tells JNA not to unpack its native library, and points Java's temp directory at the
        // app's cache directory.
        System.setProperty("jna.nounpack", "true");
        System.setProperty("java.io.tmpdir", getCacheDir().getAbsolutePath());

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        sessionProvider = new SessionProvider() {
            @Override public Long getMobileDeviceId() {
                // -1 marks that no device id is stored, and it is returned as null rather than as
                // a number.
                final long mobileDeviceId = prefs.getLong("mobileDeviceId", -1);
                return mobileDeviceId == -1 ? null : mobileDeviceId;
            }

            @Override public String getAuthToken() {
                return prefs.getString("authToken", "");
            }
        };

        // sessionProvider has to be assigned first because the listener passes it into the
        // RestClient. The direct call below builds the first client, since a registered listener
        // only fires on later changes.
        prefs.registerOnSharedPreferenceChangeListener(preferenceListener);
        preferenceListener.onSharedPreferenceChanged(prefs, "general_server_url");
        ServerClient.init(new AndroidProxyAdaptor(getApplicationContext()));

        deviceIdentifier = AppInfo.getVersionName(this);
        versionCode = readVersionCode();

        // A missing or disabled Bluetooth adapter is only logged, and startup carries on.
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter == null) {
            Log.i(logTag,"No bluetooth adapter.");
        }
        else {
            if (!btAdapter.isEnabled()) {
                Log.i(logTag, "Bluetooth is disabled.");
            }
        }

        // initialize must come before getInstance, and the database is opened here once for the
        // whole process.
        AppDatabase.initialize(this);
        AppDatabase.getInstance().open();

        // The returned instance is discarded; the call only makes the store get created during
        // startup.
        TemplateStore.getInstance();

        ExtraScanners.init(getApplicationContext());
    }

    /**
     * Schedules the main activity to start one second later through an RTC alarm, then exits the
     * process. FLAG_CANCEL_CURRENT drops any earlier pending intent with the same request code and
     * intent.
     */
    public static void restartApp(Context context) {
        Intent mStartActivity = new Intent(context, AnIDMainActivity.class);
        int mPendingIntentId = 123456;
        PendingIntent mPendingIntent = PendingIntent.getActivity(context, mPendingIntentId,
                mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, mPendingIntent);
        Runtime.getRuntime().exit(0);
    }
}
