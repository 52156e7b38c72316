package com.fenritix.anid.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.drawer.DrawerItem;

import com.fenritix.anid.app.fingers.app.AuthenticationActivity;
import com.fenritix.anid.app.fingers.service.ConnectionService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.security.Permission;

import server.StandInServer;

/**
 * The host's part of running the app under Robolectric, as Android does it on a device: the stand-in server on
 * loopback with general_server_url pointing at it; ConnectionService created and bound when the app binds it; the
 * intents the app starts the service with handed to onStartCommand; AnIDMainActivity created, started and resumed;
 * the main looper run. When the app restarts itself (AnIDApplication.restartApp sets an alarm for the main
 * activity and ends the process), the host ends that run of the app and fires the alarm. The device has its
 * ANDROID_ID before the app starts, as every Android device has.
 */
public class AppHost {
    public final StandInServer server;
    public final Application app = RuntimeEnvironment.getApplication();
    public ActivityController<AnIDMainActivity> main;
    public ServiceController<ConnectionService> service;
    private volatile boolean processEnded;
    private int startId;

    public AppHost(int port) throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        server = StandInServer.start(port, new File(StandInServer.DEFAULT_DATA_FILE));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("general_server_url", server.getUrl()).commit();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
                    if (e.getMethodName().equals("restartApp")) {
                        processEnded = true;
                        throw new ThreadDeath();
                    }
                }
            }
        });
    }

    /** Launches the main activity with its service, as the launcher icon or the restart alarm does. */
    public AnIDMainActivity launch(Intent intent) {
        service = Robolectric.buildService(ConnectionService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ConnectionService.class),
                service.get().onBind(new Intent(app, ConnectionService.class)));
        main = Robolectric.buildActivity(AnIDMainActivity.class, intent).setup();
        return main.get();
    }

    /** Runs the app for the given time: the main looper, the started service intents and a restart if asked. */
    public void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            try {
                shadowOf(Looper.getMainLooper()).idle();
                Intent started;
                while ((started = shadowOf(app).getNextStartedService()) != null) {
                    if (ConnectionService.class.getName().equals(started.getComponent().getClassName())) {
                        service.get().onStartCommand(started, 0, ++startId);
                    }
                }
            } catch (ThreadDeath processEnd) {
                // the app ended its process on the main thread; handled below
            }
            if (processEnded) {
                processEnded = false;
                main.pause().stop().destroy();
                service.destroy();
                ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
                launch(shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent());
            }
            Thread.sleep(20);
        }
    }

    /** Logs in through the app's log-in screen, as a person does: user name, password, menu "log in". */
    public boolean logIn(String user, String password) throws InterruptedException {
        ActivityController<AuthenticationActivity> login = Robolectric.buildActivity(AuthenticationActivity.class).setup();
        ((EditText) login.get().findViewById(R.id.username)).setText(user);
        ((EditText) login.get().findViewById(R.id.password)).setText(password);
        shadowOf(login.get()).clickMenuItem(R.id.login);
        for (int i = 0; i < 300 && !login.get().isFinishing(); i++) {
            run(100);
        }
        boolean loggedIn = login.get().isFinishing();
        login.pause().stop().destroy();
        return loggedIn;
    }

    /** Ends the app as Android does when its task is closed: the activity finishes, the service shuts down. */
    public void stop() throws Exception {
        main.get().finish();
        main.pause().stop().destroy();
        new Messenger(service.get().onBind(null)).send(Message.obtain(null, ConnectionService.MSG_SHUTDOWN));
        for (int i = 0; i < 300 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        service.destroy();
        System.setSecurityManager(null);
        server.stop();
    }

    /** What the screen shows: the title, the drawer items with their counts, the current fragment and its texts. */
    public String screen() {
        AnIDMainActivity activity = main.get();
        StringBuilder s = new StringBuilder("title: ").append(activity.getActionBar().getTitle()).append('\n');
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            DrawerItem item = (DrawerItem) drawer.getAdapter().getItem(i);
            s.append(item.isHeader() ? "drawer: == " : "drawer:    ").append(activity.getString(item.getName()));
            if (item.getCounter() != null) {
                s.append(" (").append(item.getCounter()).append(')');
            }
            s.append('\n');
        }
        Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.main_fragment_id);
        s.append("fragment: ").append(fragment == null ? "none" : fragment.getClass().getSimpleName()).append('\n');
        if (fragment != null && fragment.getView() != null) {
            texts(fragment.getView(), s);
        }
        return s.toString();
    }

    private static void texts(View view, StringBuilder s) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            s.append("text: ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), s);
            }
        }
    }
}
