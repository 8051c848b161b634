/*
 * Tests share links and geofences for device 101 against the local server. The share test creates
 * a link through the create screen and its date pickers, then reopens the list, opens a link and
 * switches it off. The binding test ticks enter, leave and speed boxes for each geofence, compares
 * the saved bindings and reloads them. The fence editor helper starts EfenceDetialActivity with
 * the device, waits for the map and checks the buttons. The tests then save a default circle, a
 * polygon from tapped points and an edited circle. The last test checks that destroying the fence
 * screen removes its location listeners.
 */
package com.lanvevan.tracker.ui.Device;

import static com.lanvevan.tracker.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lanvevan.tracker.AppDriver;
import com.lanvevan.tracker.R;
import com.lanvevan.tracker.model.DeviceAndGpsoneEntry;
import com.lanvevan.tracker.model.EfenceListEntry;
import com.lanvevan.tracker.server.PlatformServer;
import com.lanvevan.tracker.ui.customer.DeviceEfenceBindActivity;
import com.lanvevan.tracker.views.SwitchView;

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

/** Sharing a device's location and its geofences: bindings and its own fences. */
@RunWith(RobolectricTestRunner.class)
public class ShareAndFenceJobsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Never started itself; each test copies it with new Intent(van) before setClass, so this
     * shared intent keeps no component.
     */
    private final Intent van = new Intent().putExtra("deviceid", 101).putExtra("devicename", "Van 1");
    private PlatformServer server;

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

    @Test
    public void shareLinksListedCreatedAndSwitchedOff() throws Exception {
        // The list loads the store's existing link "Delivery today".
        Activity list = start(new Intent(van).setClass(app, ShareLocationListActivity.class));
        idleUntil(() -> texts(list).contains("Delivery today"));
        list.findViewById(R.id.tabs_right_tv).performClick();
        Activity create = next();
        // An empty share name is refused with inputShareName.
        type(create, R.id.et_sharename, "");
        create.findViewById(R.id.tabs_right_tv).performClick();
        assertEquals(app.getString(R.string.inputShareName), ShadowToast.getTextOfLatestToast());

        type(create, R.id.et_sharename, "Pickup");
        type(create, R.id.et_remark, "Gate 2");
        create.findViewById(R.id.rly_begintime).performClick();
        next().findViewById(R.id.tv_done).performClick();
        create.findViewById(R.id.rly_endtime).performClick();
        Activity end = next();
        // Day 1 is selected and the listener is fired by hand, because setValue alone does not
        // notify it.
        NumberPicker day = end.findViewById(R.id.day_picker);
        day.setValue(1);
        shadowOf(day).getOnValueChangeListener().onValueChange(day, 0, 1);
        end.findViewById(R.id.tv_done).performClick();
        create.findViewById(R.id.tabs_right_tv).performClick();
        idleUntil(create::isFinishing);
        JsonObject link = server.store().find("sharelinks", "sharename", "Pickup");
        assertEquals("Gate 2", link.get("remark").getAsString());
        // 23 * 3600 * 1000 = 82,800,000 ms, just under a day, so the chosen end must lie about a
        // day after the begin time.
        assertTrue(link.get("endtime").getAsLong() - link.get("begintime").getAsLong() > 23 * 3600 * 1000L);

        Activity again = start(new Intent(van).setClass(app, ShareLocationListActivity.class));
        ListView rows = again.findViewById(R.id.rotate_header_list_view);
        idleUntil(() -> texts(again).contains("Pickup"));
        // Position 1 opens the detail whose switch turns link 501 off in the store.
        rows.performItemClick(null, 1, 0);
        Activity detail = next();
        assertTrue(texts(detail).contains("https://app2.fleetcloud.example/share?key=7f3a9c"));
        SwitchView status = detail.findViewById(R.id.switch_status);
        status.performClick();
        idleUntil(() -> server.store().find("sharelinks", "sharelinkid", 501).get("status").getAsInt() == 0);
        // The switch state is checked after the store, because the view updates once the reply is
        // handled.
        idleUntil(() -> !status.isOpened());
    }

    /**
     * getView is called with no convertView, so it builds a new row that is not the one in the
     * list. Clicking its box only matters if the box's listener updates the adapter's data, and
     * that data is what gets saved.
     */
    private CheckBox box(ListView list, int row, int id) {
        return list.getAdapter().getView(row, null, list).findViewById(id);
    }

    @Test
    public void fenceBindingsSavedAndShownAgain() throws Exception {
        Intent bind = new Intent(van).setClass(app, DeviceEfenceBindActivity.class);
        Activity screen = start(bind);
        ListView list = screen.findViewById(R.id.listview);
        // Two geofences are listed, 301 and 302.
        idleUntil(() -> list.getAdapter().getCount() == 2);
        box(list, 0, R.id.cb_in).performClick();
        box(list, 1, R.id.cb_out).performClick();
        box(list, 1, R.id.cb_speed).performClick();
        screen.findViewById(R.id.tabs_right_tv).performClick();
        idleUntil(screen::isFinishing);
        // Fence 301 saves only enter, and fence 302 saves leave and speed; every flag is written
        // as 0 or 1.
        assertEquals("[{\"geofenceid\":301,\"deviceid\":101,\"geofencein\":1,\"geofenceout\":0,\"geofencespeed\":0}, "
                + "{\"geofenceid\":302,\"deviceid\":101,\"geofencein\":0,\"geofenceout\":1,\"geofencespeed\":1}]",
                server.store().where("fencebinds", "deviceid", 101).toString());

        // The same intent opens a new screen that has to read the bindings back from the server.
        Activity again = start(bind);
        ListView rows = again.findViewById(R.id.listview);
        idleUntil(() -> rows.getAdapter().getCount() == 2);
        assertTrue(box(rows, 0, R.id.cb_in).isChecked());
        assertFalse(box(rows, 0, R.id.cb_out).isChecked());
        assertTrue(box(rows, 1, R.id.cb_speed).isChecked());
    }

    /**
     * Builds the device record from the store with Gson and starts the editor with it. The screen
     * comes back through the one-element array because the return value is the map. A recordBean
     * extra in the intent opens an existing fence; without it the editor makes a new one.
     */
    private GoogleMap editor(Intent intent, Activity[] screen) throws Exception {
        DeviceAndGpsoneEntry.RecordBean device = new Gson().fromJson(server.store().find("devices", "deviceid", 101), DeviceAndGpsoneEntry.RecordBean.class);
        screen[0] = start(intent.setClass(app, EfenceDetialActivity.class).putExtra("mDevicebean", device));
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) screen[0].getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        idleUntil(() -> map[0] != null);
        assertButtonsApart(screen[0]);
        return map[0];
    }

    /**
     * tv_setting opens the name dialog; done saves, and the method waits until the screen
     * finishes.
     */
    private void save(Activity screen, String name) throws Exception {
        screen.findViewById(R.id.tv_setting).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_name)).setText(name);
        dialog.findViewById(R.id.tv_done).performClick();
        idleUntil(screen::isFinishing);
    }

    @Test
    public void deviceFencesCreatedAsCircleOrPolygonAndEdited() throws Exception {
        Activity[] screen = new Activity[1];
        editor(new Intent(), screen);
        save(screen[0], "Round");
        JsonObject circle = server.store().find("efences", "efencename", "Round");
        // With no taps, the editor saves a circle: shapetype 2 and a shapeparam of three
        // comma-separated values.
        assertEquals(2, circle.get("shapetype").getAsInt());
        assertEquals(3, circle.get("shapeparam").getAsString().split(",").length);

        GoogleMap map = editor(new Intent(), screen);
        // tabs_right switches to polygon mode; two points are refused with polygonFenceError, and
        // the third is accepted.
        screen[0].findViewById(R.id.tabs_right).performClick();
        map.clickMap(new LatLng(59.91, 10.75));
        map.clickMap(new LatLng(59.92, 10.75));
        screen[0].findViewById(R.id.tv_setting).performClick();
        assertEquals(app.getString(R.string.polygonFenceError), ShadowToast.getTextOfLatestToast());
        map.clickMap(new LatLng(59.92, 10.76));
        save(screen[0], "Corner");
        // Points are stored in tap order as lng,lat joined by semicolons, so the tap at (59.91,
        // 10.75) becomes "10.75,59.91".
        assertEquals("10.75,59.91;10.75,59.92;10.76,59.92",
                server.store().find("efences", "efencename", "Corner").get("shapeparam").getAsString());

        // Gives fence 401 a radius of 1000 before opening it. Saving writes the radius back as the
        // double 1000.0 and renames the same record.
        server.store().find("efences", "efenceid", 401).addProperty("shapeparam", "10.7522,59.9139,1000");
        EfenceListEntry.RecordBean yard = new Gson().fromJson(server.store().find("efences", "efenceid", 401), EfenceListEntry.RecordBean.class);
        editor(new Intent().putExtra("recordBean", yard), screen);
        save(screen[0], "Big yard");
        assertEquals("Big yard", server.store().find("efences", "efenceid", 401).get("efencename").getAsString());
        assertEquals("1000.0", server.store().find("efences", "efenceid", 401).get("shapeparam").getAsString().split(",")[2]);
        // With Round and Corner added, a count of 3 shows that editing 401 added no record.
        assertEquals(3, server.store().list("efences").size());
    }

    @Test
    public void leavingTheFenceScreenStopsItsLocationUpdates() throws Exception {
        // Granting both location permissions lets the location button register updates without
        // asking.
        shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        DeviceAndGpsoneEntry.RecordBean device = new Gson().fromJson(server.store().find("devices", "deviceid", 101), DeviceAndGpsoneEntry.RecordBean.class);
        ActivityController<EfenceDetialActivity> fence = Robolectric.buildActivity(EfenceDetialActivity.class,
                new Intent(app, EfenceDetialActivity.class).putExtra("mDevicebean", device)).setup();
        fence.get().findViewById(R.id.map_location_iv).performClick();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The location button must have registered at least one update listener.
        assertFalse(shadowOf(manager).getLocationUpdateListeners().isEmpty());
        fence.pause().stop().destroy();
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }
}
