/*
 * Tests screens that follow a device over time: device home for a tracker account, and live track
 * and playback for a customer. A device is moved by editing its lat and lng in the server store,
 * and pass() moves the main looper clock forward so timed refreshes run. The tests then check the
 * address on screen and the map's polylines, markers and geofences. The playback test picks a time
 * window through a dialog and picker activities, and shifts the seeded track points into that
 * window. It expects a finished dialog with a drawn track and a stop marker, or a refusal toast
 * when the window is too long or empty.
 */
package com.lanvevan.tracker.ui.Device;

import static com.lanvevan.tracker.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonObject;
import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.ShareData;
import com.lanvevan.tracker.server.PlatformServer;
import com.lanvevan.tracker.utils.DateUtil;
import com.lanvevan.tracker.utils.SettingsUtil;
import com.lanvevan.tracker.views.dialog.CustomDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Following a device live (device home, live track) and playing its track back. */
@RunWith(RobolectricTestRunner.class)
public class TrackPlaybackTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        // Sign-in differs between tests, so setUp only starts the server.
        server = startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Changes only the store record; a screen sees the new position on its next request.
     */
    private void move(int deviceId, double lat, double lng) {
        JsonObject device = server.store().find("devices", "deviceid", deviceId);
        device.addProperty("lat", lat);
        device.addProperty("lng", lng);
    }

    /** Lets the given seconds pass on the app's clock, with time for the replies. */
    private void pass(int seconds) throws Exception {
        // Each second moves the looper clock forward by 1 s, then idles briefly with a condition
        // that is never true so replies can be handled before the next tick.
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            idleUntil(() -> false, 60);
        }
    }

    @Test
    public void deviceHomeFollowsTheDeviceWhileRefreshIsOn() throws Exception {
        // A tracking interval of 0 is the refresh-off case, as the first assert's message says.
        SettingsUtil.setTrackingInterval(new ShareData(app), 0);
        signIn("358000000000104", "tracker123");
        // The controller is kept so pause and resume can later make the screen pick up the new
        // interval.
        ActivityController<DeviceActivity> home = Robolectric.buildActivity(DeviceActivity.class, nextIntent(10000)).setup();
        idleUntil(() -> texts(home.get()).contains("Aker Brygge, 0250 Oslo"));
        assertButtonsApart(home.get());
        move(104, 59.9139, 10.7522);
        // After 15 seconds with refresh off, the moved position's address must not appear.
        pass(15);
        assertFalse("refresh is off", texts(home.get()).contains("Karl Johans gate 22, 0159 Oslo"));

        SettingsUtil.setTrackingInterval(new ShareData(app), 5);
        // With a 5 s interval, 8 seconds span at least one refresh, so the new address appears.
        home.pause().resume();
        pass(8);
        idleUntil(() -> texts(home.get()).contains("Karl Johans gate 22, 0159 Oslo"));
    }

    @Test
    public void liveTrackDrawsTheTrailAndMakesAQuickFence() throws Exception {
        signIn("anna", "anna123");
        next();
        Activity track = start(new Intent(app, DeviceTrackActivity.class).putExtra("deviceid", 101)
                .putExtra("devicename", "Van 1").putExtra("lat", 59.9139).putExtra("lng", 10.7522));
        // The map is captured through getMapAsync so its polylines can be counted.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) ((androidx.fragment.app.FragmentActivity) track).getSupportFragmentManager()
                .findFragmentById(R.id.map_track)).getMapAsync(m -> map[0] = m);
        idleUntil(() -> texts(track).contains("Karl Johans gate 22, 0159 Oslo"));
        assertButtonsApart(track);
        move(101, 59.9275, 10.7167);
        pass(12);
        idleUntil(() -> texts(track).contains("Parkveien 12, 0350 Oslo"));
        // The trail since opening is drawn as exactly one polyline.
        assertEquals(1, map[0].getPolylines().size());

        track.findViewById(R.id.map_quick_geofence_iv).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> server.store().find("geofences", "geofenceparam", "10.7167,59.9275,300") != null
                && server.store().list("geofences").size() == 3);
    }

    @Test
    public void liveTrackActionsWaitForTheDevice() throws Exception {
        signIn("anna", "anna123");
        next();
        // Device 999 has no record, so a new toast marks the failed load.
        int shown = ShadowToast.shownToastCount();
        // no such device, so its details never come
        Activity track = start(new Intent(app, DeviceTrackActivity.class).putExtra("deviceid", 999).putExtra("devicename", "?"));
        idleUntil(() -> ShadowToast.shownToastCount() > shown);
        // Each of these four actions must do nothing while the device is unknown: no started
        // intent and no AlertDialog.
        for (int id : new int[]{R.id.iv_command, R.id.iv_navigation, R.id.map_streetview_iv, R.id.map_quick_geofence_iv}) {
            track.findViewById(id).performClick();
        }
        assertNull(nextIntent(300));
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    /** Chooses the window in the time dialog (days back from today, whole hours) and applies it. */
    private String window(Activity playback, int startDaysBack, int startHour, int endDaysBack, int endHour) throws Exception {
        playback.findViewById(R.id.tabs_right).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String day = pick(dialog, R.id.rly_start_time, startDaysBack, startHour);
        pick(dialog, R.id.rly_end_time, endDaysBack, endHour);
        dialog.findViewById(R.id.tv_done).performClick();
        return day;
    }

    private String pick(Dialog dialog, int row, int daysBack, int hour) throws Exception {
        dialog.findViewById(row).performClick();
        Activity picker = next();
        NumberPicker day = picker.findViewById(R.id.day_picker);
        set(day, day.getMaxValue() - daysBack);
        set(picker.findViewById(R.id.hour_picker), hour);
        set(picker.findViewById(R.id.minute_picker), 0);
        picker.findViewById(R.id.tv_done).performClick();
        // getValue() is used as an index into getDisplayedValues(), which holds only when the
        // picker's minimum value is 0.
        return day.getDisplayedValues()[day.getValue()];
    }

    /**
     * setValue does not notify the change listener, so it is called by hand with the old and new
     * values.
     */
    private void set(NumberPicker picker, int value) {
        int old = picker.getValue();
        picker.setValue(value);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
    }

    @Test
    public void playbackDrawsPlaysAndRefusesLongOrEmptyWindows() throws Exception {
        signIn("anna", "anna123");
        next();
        Activity playback = start(new Intent(app, DevicePlaybackActivity.class).putExtra("deviceid", 101)
                .putExtra("devicename", "Van 1").putExtra("lat", 59.9139).putExtra("lng", 10.7522));
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) ((androidx.fragment.app.FragmentActivity) playback).getSupportFragmentManager()
                .findFragmentById(R.id.map_playback)).getMapAsync(m -> map[0] = m);
        idleUntil(() -> map[0] != null);

        // A window from 400 days back up to today is refused with maxTimeOneMonth.
        window(playback, 400, 9, 0, 9);
        assertEquals(app.getString(R.string.maxTimeOneMonth), ShadowToast.getTextOfLatestToast());

        // This first yesterday window is applied only to get yesterday's day label.
        String yesterday = window(playback, 1, 9, 1, 11);
        // the track of the seed, moved into yesterday's window
        int minute = 0;
        for (JsonObject point : server.store().list("tracks")) {
            // Points get 10:00, 10:04 and 10:08 on yesterday; the "10:0" prefix gives a valid time
            // only for those three minutes, so the seeded track has to hold at most three points.
            point.addProperty("gpstime", DateUtil.getLongByStringTime(yesterday + " 10:0" + minute + ":00"));
            minute += 4;
        }
        window(playback, 1, 9, 1, 11);
        // Waits up to 30000 for a dialog whose content starts with the beginTime label, a colon
        // and yesterday; ok is false if it never comes.
        boolean ok = idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_content) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString()
                .startsWith(app.getString(R.string.beginTime) + ":" + yesterday), 30000);
        assertTrue("no finished dialog; toast: " + ShadowToast.getTextOfLatestToast(), ok);
        assertFalse(map[0].getPolylines().isEmpty());
        // A marker whose title starts with the stayTime label marks a stop on the track.
        assertTrue("a stop marker", map[0].getMarkers().stream().anyMatch(m -> m.getTitle().startsWith(app.getString(R.string.stayTime))));

        // Wall-clock time passes here; the looper clock is not moved.
        Thread.sleep(2100);
        window(playback, 2, 9, 2, 11);
        // Two days back holds no points after the shift, so the noGpsRecord toast appears and no
        // CustomDialog is shown.
        idleUntil(() -> app.getString(R.string.noGpsRecord).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse("no finished dialog", ShadowDialog.getLatestDialog() instanceof CustomDialog);
    }
}
