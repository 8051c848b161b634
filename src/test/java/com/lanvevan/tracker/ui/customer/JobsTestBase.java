package com.lanvevan.tracker.ui.customer;

import static com.lanvevan.tracker.AppDriver.*;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.lanvevan.tracker.AppDriver;
import com.lanvevan.tracker.R;
import com.lanvevan.tracker.server.PlatformServer;
import com.lanvevan.tracker.server.Store;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Starts the server stand-in for each test and signs in as a user would. */
public abstract class JobsTestBase {
    /**
     * Each test gets a new server and store in startServer. Store edits made before open()
     * therefore act as seed data for that test only.
     */
    protected final Context app = RuntimeEnvironment.getApplication();
    protected PlatformServer server;
    protected Store store;

    @Before
    public void startServer() throws Exception {
        server = com.lanvevan.tracker.AppDriver.startServer();
        store = server.store();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Signs in on the login screen; returns the home screen. */
    protected Activity signIn(String account, String password) throws Exception {
        AppDriver.signIn(account, password);
        return next();
    }

    /** Signs in as anna and opens the screen as its caller does. */
    protected Activity open(Class<? extends Activity> screen) throws Exception {
        // The screen is started only after sign-in, because its requests need the signed-in
        // session.
        signIn("anna", "anna123");
        return start(new Intent(app, screen));
    }

    protected void awaitText(Activity activity, String text) throws Exception {
        idleUntil(() -> texts(activity).contains(text));
    }

    protected void awaitToast(String text) throws Exception {
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected void awaitToast(int text) throws Exception {
        awaitToast(app.getString(text));
    }

    /** Lets the 2 s in which a screen shows no second toast pass. */
    protected static void passToastThrottle() throws InterruptedException {
        // The condition never holds, so this idles the full 2100 ms, 100 ms past the 2 s throttle.
        // Otherwise the next toast would be dropped and awaitToast would time out.
        idleUntil(() -> false, 2100);
    }

    /** The map of a screen, once the screen has drawn its first marker or moved it. */
    protected static GoogleMap map(Activity screen) throws Exception {
        // The one-slot array lets the async callback hand back the map, since a lambda cannot
        // assign a local.
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) screen.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // The map counts as ready once a marker is drawn, or once zoom is above 3, which means the
        // camera has been moved.
        idleUntil(() -> map[0] != null && (!map[0].getMarkers().isEmpty() || map[0].getCameraPosition().zoom > 3));
        return map[0];
    }

    /** Clicks the done button of the latest confirm dialog. */
    protected void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_done).performClick();
    }

    /** Taps (or long-presses) the row of a list at the position. */
    protected static void tapRow(AdapterView<?> list, int position, boolean longPress) {
        // A fresh row view is built from the adapter, so rows work before layout and off screen.
        // The position is also passed as the id.
        View row = list.getAdapter().getView(position, null, list);
        if (longPress) {
            // The long-click listener is called directly. This fails if the list has none.
            list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
        } else {
            list.performItemClick(row, position, position);
        }
    }
}
