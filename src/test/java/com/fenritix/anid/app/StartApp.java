package com.fenritix.anid.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.fenritix.anid.app.fingers.app.AuthenticationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start command (README): starts the app under Robolectric against the stand-in server, prints the screen,
 * runs the app for start.seconds (default 8) and prints the screen again. With start.user and start.password it
 * first logs in through the app's log-in screen, as a person would. Not a test: surefire runs it only by name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost(Integer.getInteger("standin.port", 0));
        try {
            host.launch(new Intent(Intent.ACTION_MAIN));
            System.out.println("== the app started; stand-in server at " + host.server.getUrl() + "\n" + host.screen());
            String user = System.getProperty("start.user");
            if (user != null) {
                ActivityController<AuthenticationActivity> login = Robolectric.buildActivity(AuthenticationActivity.class).setup();
                ((EditText) login.get().findViewById(R.id.username)).setText(user);
                ((EditText) login.get().findViewById(R.id.password)).setText(System.getProperty("start.password", ""));
                shadowOf(login.get()).clickMenuItem(R.id.login);
                for (int i = 0; i < 100 && !login.get().isFinishing(); i++) {
                    host.run(100);
                }
                System.out.println("== logged in as " + user + ": " + login.get().isFinishing());
                login.pause().stop().destroy();
            }
            host.run(1000L * Integer.getInteger("start.seconds", 8));
            System.out.println("== after running the app\n" + host.screen());
        } finally {
            host.stop();
        }
    }
}
