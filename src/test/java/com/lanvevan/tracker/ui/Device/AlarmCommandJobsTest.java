/*
 * Drives a device's alarm and command screens end to end against a PlatformServer started fresh
 * for each test. Each test signs in and follows the app to the screen after login, then starts the
 * screen under test directly with the device 101 extras. It checks both what the screens show and
 * what the server's store holds after each action. Waits use idleUntil, so a step that never
 * finishes fails after ten seconds.
 */
package com.lanvevan.tracker.ui.Device;

import static com.lanvevan.tracker.AppDriver.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lanvevan.tracker.AppDriver;
import com.lanvevan.tracker.R;
import com.lanvevan.tracker.server.Methods;
import com.lanvevan.tracker.server.PlatformServer;
import com.lanvevan.tracker.ui.customer.ArmDetailActivity;
import com.lanvevan.tracker.utils.ErrorUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A device's alarms and commands, as the device menu opens them. */
@RunWith(RobolectricTestRunner.class)
public class AlarmCommandJobsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Template extras; new Intent(van) copies them, so each screen gets device 101 and the
     * template itself is never changed.
     */
    private final Intent van = new Intent().putExtra("deviceid", 101).putExtra("devicename", "Van 1");
    private PlatformServer server;

    @Before
    public void signIn() throws Exception {
        // Started before sign-in so the login request reaches this test's server; next() then
        // creates the screen the login opens.
        server = startServer();
        AppDriver.signIn("anna", "anna123");
        next();
    }

    @After
    public void tearDown() {
        // Stopped after each test so the next test begins with a new server and store.
        server.stop();
    }

    private int alarmsOf101() {
        // Counts the store's alarm records for device 101, independent of what the list shows.
        return server.store().where("alarms", "deviceid", 101).size();
    }

    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void alarmsListDetailDeleteReadAndClear() throws Exception {
        Activity alarms = start(new Intent(van).setClass(app, AlarmActivity.class));
        ListView list = alarms.findViewById(R.id.rotate_header_list_view);
        // Device 101 starts with two alarms in the store.
        idleUntil(() -> list.getAdapter().getCount() == 2);

        list.performItemClick(null, 0, 0);
        Activity detail = next();
        assertTrue(detail instanceof ArmDetailActivity);
        idleUntil(() -> texts(detail).contains("Karl Johans gate 22, 0159 Oslo"));

        // The assertions below expect row 1 to be alarm 9003; the long press asks for confirmation
        // before deleting.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        confirm();
        idleUntil(() -> alarmsOf101() == 1);
        assertEquals(1, list.getAdapter().getCount());
        assertNull(server.store().find("alarms", "alarmid", 9003));

        alarms.findViewById(R.id.rly_readall).performClick();
        // Read-all is checked on alarm 9001's isread field in the store rather than on the screen.
        idleUntil(() -> server.store().find("alarms", "alarmid", 9001).get("isread").getAsInt() == 1);

        alarms.findViewById(R.id.rly_deleteall).performClick();
        confirm();
        // Delete-all removes only device 101's alarms: its count drops to 0 while one alarm
        // remains in the store, so exactly one belongs to another device.
        idleUntil(() -> alarmsOf101() == 0 && list.getAdapter().getCount() == 0);
        assertEquals(1, server.store().list("alarms").size());
    }

    @Test
    public void speedAlarmWithoutItsLimitShowsItsDetail() throws Exception {
        // Blanking the extra field checks that the detail screen still shows the address when the
        // limit value is missing.
        server.store().find("alarms", "alarmid", 9001).addProperty("extra", "");
        // The id is passed as a long, 9001L, and the screen is opened directly rather than from
        // the list.
        Activity detail = start(new Intent(app, ArmDetailActivity.class).putExtra("id", 9001L));
        idleUntil(() -> texts(detail).contains("Karl Johans gate 22, 0159 Oslo"));
    }

    @Test
    public void commandsSentAnsweredAndInHistory() throws Exception {
        Activity commands = start(new Intent(van).setClass(app, DeviceCmdActivity.class));
        ListView list = commands.findViewById(R.id.lv_cmd);
        // Device 101 offers three commands; row 1 opens the speed-limit form.
        idleUntil(() -> list.getAdapter().getCount() == 3);
        assertTrue(texts(commands).contains("Set speed limit"));
        list.performItemClick(null, 1, 0);
        Activity form = next();
        assertTrue(texts(form).contains("Speed limit (km/h)"));

        form.findViewById(R.id.tabs_right_tv).performClick();
        // Sending with the input empty gets BAD_REQUEST back and shows its message, and the
        // history count stays at 2, so the failed send is not recorded.
        idleUntil(() -> ErrorUtil.getStrByCode(Methods.BAD_REQUEST, app).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, server.store().list("commandhistory").size());

        type(form, R.id.et_cmd_input1, "120");
        form.findViewById(R.id.tabs_right_tv).performClick();
        // Each part is checked in turn because, until the reply arrives, the latest dialog may be
        // missing or lack tv_content.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_content) != null
                && "SPEED,120 OK".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString()));

        Activity history = start(new Intent(van).setClass(app, DeviceCommandHistoryActivity.class));
        idleUntil(() -> texts(history).contains("SPEED,120 OK"));
        // The history shows the new reply next to an earlier entry that was already in the store.
        assertTrue(texts(history).contains("Lat:59.9139,Lon:10.7522"));
    }
}
