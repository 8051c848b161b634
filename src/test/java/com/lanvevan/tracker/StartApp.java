package com.lanvevan.tracker;

import android.app.Activity;
import android.content.Intent;

import com.lanvevan.tracker.server.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the program (not a test; run it with mvn -q test -Dtest=StartApp): the platform server
 * stand-in, then WelcomeActivity as the launcher starts it, following the app to the screen it
 * stops on, and prints that activity and the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        PlatformServer server = AppDriver.startServer();
        try {
            Activity activity = AppDriver.launch();
            // The loop follows each explicit activity start until none comes within 3 s. The last
            // activity started is the one printed.
            for (Intent next; (next = AppDriver.nextIntent(3000)) != null; ) {
                activity = AppDriver.start(next);
            }
            System.out.println("Screen: " + activity.getClass().getName());
            for (String text : AppDriver.texts(activity)) {
                System.out.println("  " + text);
            }
        } finally {
            // The server is stopped even when a step throws.
            server.stop();
        }
    }
}
