package com.lanvevan.tracker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvevan.tracker.server.PlatformServer;
import com.lanvevan.tracker.ui.Login.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Runs the app under Robolectric against the platform server stand-in, as a user would. */
public final class AppDriver {

    /** Starts the server stand-in and points the app at it. */
    public static PlatformServer startServer() throws Exception {
        PlatformServer server = new PlatformServer().start();
        System.setProperty("tracker.server", server.baseUrl());
        return server;
    }

    /**
     * Idles the main looper, its clock following real time, until done or the time is up. The
     * looper's clock stays a little behind real time, as the app's timers (which also read the
     * wall clock) expect.
     */
    public static boolean idleUntil(BooleanSupplier done, int millis) throws InterruptedException {
        // Each round sleeps 25 ms but advances the looper by 20 ms, so the looper loses 5 ms per
        // round. A full 10 000 ms wait moves it 8 000 ms. The condition is checked before any
        // idling, so a condition already true returns at once.
        for (int waited = 0; !done.getAsBoolean(); waited += 25) {
            if (waited >= millis) {
                return false;
            }
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return true;
    }

    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // With the default 10 s limit, a time-out fails the test.
        assertTrue("timed out", idleUntil(done, 10000));
    }

    /** WelcomeActivity started from the launcher, with the given extras (name, value, ...). */
    public static Activity launch(String... extras) {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Extras are read as name/value string pairs. An odd count throws on the last name.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return start(intent);
    }

    /**
     * Waits for the next activity of the app that it starts (passing over system screens such as
     * the permission request); null when none starts in time.
     */
    public static Intent nextIntent(int millis) throws InterruptedException {
        Intent[] next = new Intent[1];
        idleUntil(() -> {
            next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Each poll takes the intent off the queue. Intents without a component, such as
            // system screens, are dropped and the wait goes on.
            return next[0] != null && next[0].getComponent() != null;
        }, millis);
        return next[0];
    }

    /** Creates and shows the next activity the app starts, from the intent it started it with. */
    public static Activity next() throws Exception {
        Intent intent = nextIntent(10000);
        assertTrue("no activity was started", intent != null);
        return start(intent);
    }

    public static Activity start(Intent intent) {
        try {
            // setup() takes the activity through create, start, resume and visible. An unknown
            // class name is rethrown unchecked.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The text is set directly, with no key events; only text-change listeners see it.
     */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Types the account and password into the login screen and taps log in; returns that screen. */
    public static Activity signIn(String account, String password) {
        Activity login = start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        type(login, R.id.et_account, account);
        type(login, R.id.et_password, password);
        // The reply comes later; callers wait for the next screen with next().
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** The texts (or, when empty, the hints) of the text views shown on the screen. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    /** Checks that each shown button (a clickable text or image) lies whole on the screen and clear of the others. */
    public static void assertButtonsApart(Activity activity) {
        List<View> buttons = new ArrayList<>();
        View root = activity.getWindow().getDecorView();
        buttons(root, buttons);
        Rect screen = new Rect(0, 0, root.getWidth(), root.getHeight());
        List<Rect> taken = new ArrayList<>();
        for (View button : buttons) {
            Rect rect = new Rect();
            button.getGlobalVisibleRect(rect);
            String name = button.getId() == View.NO_ID ? button.toString() : activity.getResources().getResourceEntryName(button.getId());
            // getGlobalVisibleRect clips to the visible part, so a rectangle smaller than the view
            // means the view is partly hidden or off screen.
            assertTrue(name + " shows whole", screen.contains(rect) && rect.width() == button.getWidth() && rect.height() == button.getHeight());
            for (Rect other : taken) {
                // Each button is checked against all earlier ones, so every pair is compared once.
                assertTrue(name + " lies clear of the other buttons", !Rect.intersects(rect, other));
            }
            taken.add(rect);
        }
    }

    private static void buttons(View view, List<View> buttons) {
        // A hidden view's whole subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        // Any clickable TextView or ImageView subclass counts, Button included.
        if ((view instanceof TextView || view instanceof ImageView) && view.isClickable()) {
            buttons.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                buttons(((ViewGroup) view).getChildAt(i), buttons);
            }
        }
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // The hint is used only when the text is empty.
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
