package com.fenritix.anid.app;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
                System.out.println("== logged in as " + user + ": " + host.logIn(user, System.getProperty("start.password", "")));
            }
            host.run(1000L * Integer.getInteger("start.seconds", 8));
            System.out.println("== after running the app\n" + host.screen());
        } finally {
            host.stop();
        }
    }
}
