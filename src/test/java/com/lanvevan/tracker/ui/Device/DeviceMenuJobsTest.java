/*
 * Drives the device menu and the screens it opens against a PlatformServer that is started and
 * signed into before each test and stopped after it. Each test starts an activity with a device id
 * from the server's store and waits for that record's text to appear on screen. It then clicks
 * rows and checks the toast shown or the intent the screen records. Some tests edit store records
 * first, for example expiring a device or removing the provider, to reach a given case.
 * Robolectric only records started activities, so the rename test starts each screen from the
 * recorded intent and hands each result back up by hand.
 */
package com.lanvevan.tracker.ui.Device;

import static com.lanvevan.tracker.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.tabs.TabLayout;
import com.lanvevan.tracker.AppDriver;
import com.lanvevan.tracker.R;
import com.lanvevan.tracker.server.PlatformServer;
import com.lanvevan.tracker.ui.customer.GeneralActivity;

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

/** The device menu and the screens it opens for the device itself. */
@RunWith(RobolectricTestRunner.class)
public class DeviceMenuJobsTest {
    /**
     * Application context, used to build intents, read string resources and reach the clipboard
     * service.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Tests read and change this server's store directly, both to set up a case and to check what
     * a screen saved.
     */
    private PlatformServer server;

    /**
     * Runs before every test: starts the server, signs in as anna, then takes the activity that
     * sign-in opens with next().
     */
    @Before
    public void signIn() throws Exception {
        server = startServer();
        AppDriver.signIn("anna", "anna123");
        next();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The menu as a device list row opens it, once the device has loaded. */
    private Activity menu(int deviceId) throws Exception {
        // devicename is "?", so a later check for the real name shows that the name came from the
        // loaded record and not from the intent.
        Activity menu = start(new Intent(app, DeviceFunctionsActivity.class).putExtra("deviceid", deviceId).putExtra("devicename", "?"));
        // Loading is treated as done once the device's imei from the store is on screen; for
        // device 101 that is 358000000000101, the same value later read back from the clipboard.
        idleUntil(() -> texts(menu).contains(server.store().find("devices", "deviceid", deviceId).get("imei").getAsString()));
        return menu;
    }

    @Test
    public void menuLoadsCopiesImeiAndOpensRows() throws Exception {
        Activity menu = menu(101);
        assertTrue(texts(menu).contains("Van 1"));
        // The alarm status view becomes visible only after loading; for the expired device below
        // it stays GONE.
        idleUntil(() -> menu.findViewById(R.id.v_alarm_status).getVisibility() == View.VISIBLE);
        // Clicking the imei row puts the imei into the system clipboard and shows the clipboard
        // toast.
        menu.findViewById(R.id.rly_imei).performClick();
        assertEquals("358000000000101", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.clipboard), ShadowToast.getTextOfLatestToast());

        menu.findViewById(R.id.rly_devicealarms).performClick();
        // getNextStartedActivity removes the recorded intent without launching AlarmActivity, so
        // only its component and extras are checked.
        Intent alarms = shadowOf(menu).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), alarms.getComponent().getClassName());
        assertEquals(101, alarms.getIntExtra("deviceid", 0));
        assertEquals("358000000000101", alarms.getStringExtra("imei"));
        // available must be true for a device that has not expired.
        assertTrue(alarms.getBooleanExtra("available", false));

        // expiretime is set to 0 in the store before device 102's menu opens, so the device is
        // already expired when it loads.
        server.store().find("devices", "deviceid", 102).addProperty("expiretime", 0);
        Activity expired = menu(102);
        expired.findViewById(R.id.rly_devicetrack).performClick();
        assertEquals(app.getString(R.string.targetExpired), ShadowToast.getTextOfLatestToast());
        // The track row shows the expired toast and starts nothing; nextIntent(300) returning null
        // checks that.
        assertNull(nextIntent(300));
        assertEquals(View.GONE, expired.findViewById(R.id.v_alarm_status).getVisibility());
    }

    @Test
    public void screensWithoutTheirDeviceOpenNothing() throws Exception {
        // no device id, so the menu's device never loads
        Activity menu = start(new Intent(app, DeviceFunctionsActivity.class).putExtra("deviceid", 0).putExtra("devicename", "?"));
        // The device never loaded, so neither the detail row nor the settings row may start a
        // screen.
        menu.findViewById(R.id.rly_devicedetail).performClick();
        menu.findViewById(R.id.rly_devicesettings).performClick();
        assertNull(nextIntent(300));
        // DeviceEditActivity started with no extras must finish itself at once.
        assertTrue(start(new Intent(app, DeviceEditActivity.class)).isFinishing());
    }

    @Test
    public void providerCardWithoutRecordOrBrowserStaysOpen() throws Exception {
        // With checkActivities(true), Robolectric throws when startActivity finds no matching
        // activity, so the webpage click takes the no-browser path and the screen must still be
        // open afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Activity provider = start(new Intent(app, DeviceServerInfoActivity.class));
        idleUntil(() -> texts(provider).contains("https://fleetcloud.example"));
        provider.findViewById(R.id.rly_webpage).performClick();
        assertFalse(provider.isFinishing());

        // Removing the provider record leaves the second screen with nothing to load.
        server.store().data.remove("provider");
        Activity empty = start(new Intent(app, DeviceServerInfoActivity.class));
        // The empty load counts as done when the latest dialog has been dismissed.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        empty.findViewById(R.id.email_rly).performClick();
        empty.findViewById(R.id.iv_header).performClick();
        assertNull(nextIntent(300));
    }

    @Test
    public void renameComesBackToTheMenu() throws Exception {
        Activity menu = menu(101);
        // Each screen is started from the intent its parent recorded, which is why results are
        // delivered back by hand further down.
        menu.findViewById(R.id.rly_devicedetail).performClick();
        Intent toDetail = shadowOf(menu).getNextStartedActivity();
        Activity detail = start(toDetail);
        assertTrue(texts(detail).contains("EL 12345"));
        detail.findViewById(R.id.tabs_right_tv).performClick();
        Intent toEdit = shadowOf(detail).getNextStartedActivity();
        Activity edit = start(toEdit);
        idleUntil(() -> texts(edit).contains("4790000101"));

        // A single space is rejected with customerNameNull, so a name made only of whitespace
        // counts as empty.
        type(edit, R.id.etTargetName, " ");
        edit.findViewById(R.id.tabs_right_tv).performClick();
        assertEquals(app.getString(R.string.customerNameNull), ShadowToast.getTextOfLatestToast());
        type(edit, R.id.etTargetName, "Van One");
        type(edit, R.id.etCarNumber, "EL 54321");
        ((ViewGroup) edit.findViewById(R.id.icon_lly1)).getChildAt(0).performClick();
        edit.findViewById(R.id.tabs_right_tv).performClick();
        // The edit screen finishes only after a successful save, so the store checks that follow
        // can run at once.
        idleUntil(edit::isFinishing);
        assertEquals("EL 54321", server.store().find("devices", "deviceid", 101).get("carnumber").getAsString());
        assertEquals(11, server.store().find("devices", "deviceid", 101).get("icontype").getAsInt());

        // The edit result goes to detail, which then finishes; detail's own result goes to the
        // menu, and the menu must then show "Van One".
        shadowOf(detail).receiveResult(toEdit, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        idleUntil(detail::isFinishing);
        shadowOf(menu).receiveResult(toDetail, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        assertTrue(texts(menu).contains("Van One"));
    }

    @Test
    public void obdAndTyrePressure() throws Exception {
        Intent obd = new Intent(app, DeviceObdActivity.class).putExtra("deviceid", 101).putExtra("devicename", "Van 1");
        Activity obdScreen = start(obd);
        // texts() returns whole view texts, so contains on the list needs an exact match; joining
        // them with "|" lets a value inside a longer label, such as 1850, be found.
        idleUntil(() -> String.join("|", texts(obdScreen)).contains("1850"));
        ((TabLayout) obdScreen.findViewById(R.id.tablayout)).getTabAt(1).select();
        idleUntil(() -> texts(obdScreen).contains("Engine RPM"));
        ((TabLayout) obdScreen.findViewById(R.id.tablayout)).getTabAt(2).select();
        idleUntil(() -> String.join("|", texts(obdScreen)).contains("P0171"));

        // The same intent is started again further down, after the pressure unit has changed.
        Intent tyres = new Intent(app, TirePressureActivity.class).putExtra("deviceid", 101).putExtra("devicename", "Van 1");
        Activity psi = start(tyres);
        idleUntil(() -> String.join("|", texts(psi)).contains("34.8 psi"));
        assertTrue(texts(psi).contains(app.getString(R.string.tireLowPressureAlarm)));
        // Customer 4's pressure setting is set to 3 in the store; the general screen then loads
        // showing the kPa unit.
        server.store().customer(4).getAsJsonObject("settings").addProperty("pressure", 3);
        Activity general = start(new Intent(app, GeneralActivity.class));
        idleUntil(() -> texts(general).contains(app.getString(R.string.kpaUnit)));
        // Choosing bar in the unit dialog and pressing done saves the unit, so the reopened tyre
        // screen shows the same reading as 1.60 bar.
        general.findViewById(R.id.rly_pressure_unit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rly_dialog_bar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_done).performClick();
        Activity bar = start(tyres);
        idleUntil(() -> String.join("|", texts(bar)).contains("1.60 bar"));
    }

    @Test
    public void obdRetriesStopWhileTheScreenIsAway() throws Exception {
        // car 2 has no OBD data, so each request fails and is retried 5 s later
        int shown = ShadowToast.shownToastCount();
        // buildActivity keeps the controller so the test can pause and stop the screen itself.
        ActivityController<DeviceObdActivity> obd = Robolectric.buildActivity(DeviceObdActivity.class,
                new Intent(app, DeviceObdActivity.class).putExtra("deviceid", 102)).setup();
        // One new toast marks the first failed request.
        idleUntil(() -> ShadowToast.shownToastCount() == shown + 1);
        obd.pause().stop();
        // idleUntil with a condition that is never true works as a plain wait for the given time.
        idleUntil(() -> false, 2100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        idleUntil(() -> false, 1000);
        // Had a retry still run after stop, advancing the looper clock would have shown a second
        // toast; the count must still be shown + 1.
        assertEquals(shown + 1, ShadowToast.shownToastCount());
    }
}
