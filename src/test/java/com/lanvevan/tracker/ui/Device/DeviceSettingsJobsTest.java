/*
 * Tests the alert settings of device 101. setUp opens the settings screen and waits for it to
 * load. Turning a switch on opens a value dialog, and the value is checked against a range before
 * the switch counts as on. Saves go to the device's alertsettings object in the server store,
 * which saved() reads back for the asserts. The restricted-driving tests check that the windows
 * screen opens only once settings have loaded. They also check how windows are stored as
 * "start,end" pairs joined by semicolons, and that the result the windows screen returns is shown
 * again when it reopens.
 */
package com.lanvevan.tracker.ui.Device;

import static com.lanvevan.tracker.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.google.gson.JsonObject;
import com.lanvevan.tracker.R;
import com.lanvevan.tracker.server.PlatformServer;
import com.lanvevan.tracker.views.SwitchView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A device's alert settings and restricted-driving windows. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsJobsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private PlatformServer server;
    /**
     * The settings screen opened in setUp and used by every test.
     */
    private Activity settings;

    @Before
    public void openSettings() throws Exception {
        server = startServer();
        signIn("anna", "anna123");
        next();
        settings = start(new Intent(app, DeviceSettingsActivity.class).putExtra("deviceid", 101).putExtra("devicename", "Van 1"));
        // The screen counts as loaded once a text of 0 followed by the m unit string appears.
        idleUntil(() -> texts(settings).contains("0" + app.getString(R.string.m)));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Looks the device up again on every call, so idleUntil conditions see changes the screen
     * saves later.
     */
    private JsonObject saved() {
        return server.store().find("devices", "deviceid", 101).getAsJsonObject("alertsettings");
    }

    /** Turns a switch on and answers its value dialog. */
    private SwitchView switchOn(int id, String value) {
        // The click opens the value dialog; isOpened() on the returned view tells whether the
        // value was accepted.
        SwitchView view = settings.findViewById(id);
        view.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText(value);
        dialog.findViewById(R.id.tv_done).performClick();
        return view;
    }

    @Test
    public void switchesAreSavedWithinTheirRanges() throws Exception {
        // 401 is refused with overspeedBetweenError and leaves the switch off; 120 is accepted.
        assertFalse(switchOn(R.id.switch_view, "401").isOpened());
        assertEquals(app.getString(R.string.overspeedBetweenError), ShadowToast.getTextOfLatestToast());
        assertTrue(switchOn(R.id.switch_view, "120").isOpened());
        // Saving is asynchronous, so the test waits for speeding to become 1 before reading
        // speedingvalue, which is stored as the string "120".
        idleUntil(() -> saved().get("speeding").getAsInt() == 1);
        assertEquals("120", saved().get("speedingvalue").getAsString());

        // Engine idle refuses 1, and parking refuses 121 but accepts 30, which is stored as a
        // number; accidle stays 0 because engine idle never turned on.
        assertFalse(switchOn(R.id.switchview_engineIdleAlarm, "1").isOpened());
        assertFalse(switchOn(R.id.switchview_parkingAlarm, "121").isOpened());
        assertTrue(switchOn(R.id.switchview_parkingAlarm, "30").isOpened());
        idleUntil(() -> saved().get("parking").getAsInt() == 1);
        assertEquals(30, saved().get("parkingvalue").getAsInt());
        assertEquals(0, saved().get("accidle").getAsInt());

        // The offline switch has no value dialog: one click saves 1 and a second click saves 0.
        settings.findViewById(R.id.switchview_offlineAlarm).performClick();
        idleUntil(() -> saved().get("offline").getAsInt() == 1);
        settings.findViewById(R.id.switchview_offlineAlarm).performClick();
        idleUntil(() -> saved().get("offline").getAsInt() == 0);

        // Turning refuel on leaves oilsteal at 0, so these two flags are saved separately.
        settings.findViewById(R.id.switchview_refuelAlarm).performClick();
        idleUntil(() -> saved().get("refuel").getAsInt() == 1);
        assertEquals(0, saved().get("oilsteal").getAsInt());
    }

    @Test
    public void nativeDigitsSetTheSpeedLimit() throws Exception {
        // 80 typed with Arabic-Indic digits
        assertTrue(switchOn(R.id.switch_view, "\u0668\u0660").isOpened());
        // The digits entered in the dialog are stored as the ASCII string "80".
        idleUntil(() -> "80".equals(saved().get("speedingvalue").getAsString()));
    }

    @Test
    public void restrictedDrivingWaitsForTheSettings() throws Exception {
        // The loaded screen starts the windows screen. An empty RESULT_OK intent comes back, and
        // the last line shows that it left alarmswitch at "0".
        settings.findViewById(R.id.rly_restricteddriving).performClick();
        Intent toWindows = nextIntent(1000);
        shadowOf(settings).receiveResult(toWindows, Activity.RESULT_OK, new Intent());

        // without a device id the settings never load
        Activity unloaded = start(new Intent(app, DeviceSettingsActivity.class).putExtra("devicename", "Van 1"));
        // The screen that never loaded must start nothing.
        unloaded.findViewById(R.id.rly_restricteddriving).performClick();
        assertNull(nextIntent(300));
        // The unloaded screen must accept a result carrying alarmswitch 1 without it reaching the
        // loaded screen, which still sends "0".
        shadowOf(unloaded).receiveResult(toWindows, Activity.RESULT_OK, new Intent(toWindows).putExtra("alarmswitch", "1"));

        settings.findViewById(R.id.rly_restricteddriving).performClick();
        assertEquals("0", nextIntent(1000).getStringExtra("alarmswitch"));
    }

    /**
     * Opens the time picker from a row, then sets the hour and minute 0. NumberPicker.setValue
     * does not call the change listener, so the test calls it by hand with the old and new values.
     */
    private void pickTime(Activity screen, int row, int hour) throws Exception {
        screen.findViewById(row).performClick();
        Activity picker = next();
        NumberPicker hours = picker.findViewById(R.id.hour_picker);
        int old = hours.getValue();
        hours.setValue(hour);
        shadowOf(hours).getOnValueChangeListener().onValueChange(hours, old, hour);
        NumberPicker minutes = picker.findViewById(R.id.minute_picker);
        old = minutes.getValue();
        minutes.setValue(0);
        shadowOf(minutes).getOnValueChangeListener().onValueChange(minutes, old, 0);
        picker.findViewById(R.id.tv_done).performClick();
    }

    @Test
    public void restrictedDrivingWindowsWithAnEmptyTailShowMidnight() throws Exception {
        // The store is edited and a new screen is started from the same intent, so the new screen
        // loads "08:00,09:00;;". That value has two empty windows after the first one.
        saved().addProperty("restricteddriving", 1);
        saved().addProperty("restricteddrivingtime", "08:00,09:00;;");
        Activity reloaded = start(new Intent(settings.getIntent()));
        idleUntil(() -> texts(reloaded).contains("0" + app.getString(R.string.m)));
        reloaded.findViewById(R.id.rly_restricteddriving).performClick();
        Activity windows = start(shadowOf(reloaded).getNextStartedActivity());
        // The empty windows must show 00:00 and not break the screen.
        assertTrue(texts(windows).containsAll(java.util.Arrays.asList("08:00", "09:00", "00:00")));
    }

    @Test
    public void restrictedDrivingWindowsAreSavedAndShownOnReturn() throws Exception {
        settings.findViewById(R.id.rly_restricteddriving).performClick();
        Intent toWindows = shadowOf(settings).getNextStartedActivity();
        Activity windows = start(toWindows);
        // switch_view2 turns restricted driving on; a window from 9 to 8 ends before it starts and
        // is refused with distimeError.
        windows.findViewById(R.id.switch_view2).performClick();
        pickTime(windows, R.id.rly_start1, 9);
        pickTime(windows, R.id.rly_end1, 8);
        windows.findViewById(R.id.tabs_right_tv).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(app.getString(R.string.distimeError)));
        assertFalse(windows.isFinishing());

        pickTime(windows, R.id.rly_start1, 8);
        pickTime(windows, R.id.rly_end1, 9);
        windows.findViewById(R.id.tabs_right_tv).performClick();
        idleUntil(windows::isFinishing);
        assertEquals(1, saved().get("restricteddriving").getAsInt());
        // The stored value always holds three windows, and an unused window is written as
        // "00:00,00:00".
        assertEquals("08:00,09:00;00:00,00:00;00:00,00:00", saved().get("restricteddrivingtime").getAsString());

        // Handing the windows result back lets the settings screen pass the new state on, so the
        // reopened windows screen has the switch on and shows the saved times.
        shadowOf(settings).receiveResult(toWindows, Activity.RESULT_OK, shadowOf(windows).getResultIntent());
        settings.findViewById(R.id.rly_restricteddriving).performClick();
        Activity again = start(shadowOf(settings).getNextStartedActivity());
        assertTrue(((SwitchView) again.findViewById(R.id.switch_view2)).isOpened());
        assertTrue(texts(again).containsAll(java.util.Arrays.asList("08:00", "09:00")));
    }
}
