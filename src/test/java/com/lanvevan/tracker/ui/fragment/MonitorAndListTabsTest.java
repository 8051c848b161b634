/*
 * Drives the home screen's map and device-list tabs, the dealer's device list, the device home
 * screen and the OBD screen under Robolectric. Each test runs against a PlatformServer that is
 * started before it and stopped after it. Tests change device records in server.store() through
 * move or addProperty. They then advance the main looper with pass or press refresh so the app
 * asks again, and read back markers from the GoogleMap, texts from the views, or the next started
 * Intent. The monitor map arrives through an async callback, so monitorMap waits until the map is
 * delivered and device 101's marker is on it.
 */
package com.lanvevan.tracker.ui.fragment;

import static com.lanvevan.tracker.AppDriver.*;
import static org.junit.Assert.*;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.os.Looper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.lanvevan.tracker.AppDriver;
import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.ui.Device.DeviceActivity;
import com.lanvevan.tracker.common.ShareData;
import com.lanvevan.tracker.ui.dealer.DealerDeviceListActivity;
import com.lanvevan.tracker.utils.SettingsUtil;
import com.lanvevan.tracker.server.PlatformServer;
import com.lanvevan.tracker.ui.Device.DeviceCmdActivity;
import com.lanvevan.tracker.ui.Device.DeviceFunctionsActivity;
import com.lanvevan.tracker.ui.Device.DeviceObdActivity;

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

/** The home tabs: the live map and the device list, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MonitorAndListTabsTest {
    /**
     * Application context used for resources, settings, permissions and the location service.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private PlatformServer server;
    /**
     * Reassigned by every signIn, so after a second sign-in in one test the helpers look at the
     * newest main screen.
     */
    private Activity main;

    @Before
    public void setUp() throws Exception {
        server = startServer();
    }

    /**
     * AppDriver.signIn starts the login, and the activity started after it is kept as the main
     * screen.
     */
    private Activity signIn(String account, String password) throws Exception {
        AppDriver.signIn(account, password);
        return main = next();
    }

    /** Lets the given seconds pass on the app's clock, with time for the replies. */
    private void pass(int seconds) throws Exception {
        for (int i = 0; i < seconds; i++) {
            // Advances the looper clock one second at a time, so timers due in each second fire
            // before the next second starts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The condition is never true, so this waits out the full bound of 60 to give the
            // server threads time to reply; its result is ignored.
            idleUntil(() -> false, 60);
        }
    }

    private GoogleMap monitorMap() throws Exception {
        Fragment monitor = main.getFragmentManager().findFragmentById(R.id.fragment_monitor);
        // A one-slot array lets the callback lambda store the map.
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) monitor.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // Waits for both the callback and device 101's marker, so callers get a map already filled
        // by the first reply.
        idleUntil(() -> map[0] != null && marker(map[0], "101") != null);
        return map[0];
    }

    /**
     * Sets the stored lat and lng of the device record, for the app to read on a later request.
     */
    private void move(int deviceId, double lat, double lng) {
        server.store().find("devices", "deviceid", deviceId).addProperty("lat", lat);
        server.store().find("devices", "deviceid", deviceId).addProperty("lng", lng);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Linear search by snippet, which holds the device id or "#POI#" for POI markers; returns null
     * when nothing matches.
     */
    private Marker marker(GoogleMap map, String snippet) {
        for (Marker marker : map.getMarkers()) {
            if (snippet.equals(marker.getSnippet())) {
                return marker;
            }
        }
        return null;
    }

    private boolean shows(GoogleMap map, String snippet, int drawable) {
        // Compares pixels with Bitmap.sameAs, so an icon with a name label drawn beside it no
        // longer matches the plain drawable; the marker must exist.
        return marker(map, snippet).getIcon().getBitmap().sameAs(BitmapFactory.decodeResource(app.getResources(), drawable));
    }

    @Test
    public void monitorTabShowsDevicesAddressAndQuickFence() throws Exception {
        signIn("anna", "anna123");
        Fragment monitor = main.getFragmentManager().findFragmentById(R.id.fragment_monitor);
        // Kept in an array so that the lambda below can read it.
        GoogleMap[] map = {monitorMap()};
        // The POI button adds markers with the "#POI#" snippet, and the test also waits for
        // devices 104 and 102.
        monitor.getView().findViewById(R.id.iv_poi).performClick();
        idleUntil(() -> marker(map[0], "104") != null && marker(map[0], "102") != null && marker(map[0], "#POI#") != null);
        assertTrue("static person", shows(map[0], "104", R.drawable.marker_persion_stop));
        assertTrue("offline car", shows(map[0], "102", R.drawable.marker_car_offline));
        assertFalse(shows(map[0], "102", R.drawable.marker_car_stop));
        // A label makes the icon bitmap wider; a second click on iv_label removes it and the plain
        // icon matches again.
        int width = marker(map[0], "104").getIcon().getBitmap().getWidth();
        monitor.getView().findViewById(R.id.iv_label).performClick();
        assertTrue("name label beside the icon", marker(map[0], "104").getIcon().getBitmap().getWidth() > width);
        monitor.getView().findViewById(R.id.iv_label).performClick();
        assertTrue(shows(map[0], "104", R.drawable.marker_persion_stop));
        int mapType = map[0].getMapType();
        // The satellite button must change the map type to some other value.
        monitor.getView().findViewById(R.id.map_weixing_iv).performClick();
        assertNotEquals(mapType, map[0].getMapType());
        assertNull("never-online devices are not on the map", marker(map[0], "105"));

        // Clicking 101's marker opens its info window, whose title holds the info text; the
        // air-conditioner and external-voltage texts must not appear in it.
        map[0].clickMarker(marker(map[0], "101"));
        assertTrue(marker(map[0], "101").isInfoWindowShown());
        String info = marker(map[0], "101").getTitle();
        assertFalse("unreported flags stay out", info.contains(app.getString(R.string.airConditioner)) || info.contains(app.getString(R.string.exVoltage)));
        // The address arrives from a separate request after the info window opens.
        idleUntil(() -> texts(main).contains("Karl Johans gate 22, 0159 Oslo"));
        assertButtonsApart(main);
        // device_right moves the info window to another device, and device_left brings it back to
        // 101.
        monitor.getView().findViewById(R.id.device_right).performClick();
        assertNotEquals("101", map[0].getInfoWindowMarker().getSnippet());
        monitor.getView().findViewById(R.id.device_left).performClick();
        assertEquals("101", map[0].getInfoWindowMarker().getSnippet());
        // Clicking the info window opens the device menu for 101.
        map[0].clickInfoWindow();
        Intent deviceMenu = nextIntent(2000);
        assertEquals(DeviceFunctionsActivity.class.getName(), deviceMenu.getComponent().getClassName());
        assertEquals(101, deviceMenu.getIntExtra("deviceid", 0));

        // Counted first, so the check allows for fences already in the store.
        int fences = server.store().list("geofences").size();
        // The quick-fence button opens a dialog, and its positive button creates the fence.
        monitor.getView().findViewById(R.id.map_quick_geofence_iv).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> main.getString(R.string.success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(fences + 1, server.store().list("geofences").size());
        // The new fence is named after the selected device, Van 1, and its param string is
        // compared exactly.
        assertEquals("10.7522,59.9139,300", server.store().find("geofences", "geofencename", "Van 1").get("geofenceparam").getAsString());

        // The command button also acts on the device whose info window is open, 101.
        monitor.getView().findViewById(R.id.iv_command).performClick();
        Intent command = nextIntent(2000);
        assertEquals(DeviceCmdActivity.class.getName(), command.getComponent().getClassName());
        assertEquals(101, command.getIntExtra("deviceid", 0));
    }

    @Test
    public void deviceListCountsAndOpensTheMenu() throws Exception {
        signIn("anna", "anna123");
        ((TabLayout) main.findViewById(R.id.tablayout)).getTabAt(1).select();
        // The tab labels carry the counts, and all three are checked once Online has appeared.
        idleUntil(() -> texts(main).contains("Online[2]"));
        assertTrue(texts(main).containsAll(java.util.Arrays.asList("All[3]", "Offline[1]")));

        Fragment list = main.getFragmentManager().findFragmentById(R.id.fragment_device);
        ExpandableListView rows = list.getView().findViewById(R.id.listview);
        // Every group is expanded so that flat position 1 is the first child of group 0, position
        // 0 being that group's header.
        for (int g = 0; g < rows.getExpandableListAdapter().getGroupCount(); g++) {
            rows.expandGroup(g);
        }
        rows.performItemClick(null, 1, 0);
        Intent menu = nextIntent(2000);
        assertEquals(DeviceFunctionsActivity.class.getName(), menu.getComponent().getClassName());
        // Only checks that some device id above 100 was passed, not which one.
        assertTrue(menu.getIntExtra("deviceid", 0) > 100);

        list.getView().findViewById(R.id.tabs_right).performClick();
        Activity search = next();
        // Typing "car" leaves one match, device 102, which is opened and becomes GpsApplication's
        // current account info.
        type(search, R.id.tabs_title, "car");
        ListView found = search.findViewById(R.id.listview);
        assertEquals(1, found.getAdapter().getCount());
        found.performItemClick(null, 0, 0);
        assertEquals(DeviceActivity.class.getName(), nextIntent(2000).getComponent().getClassName());
        assertEquals(102, GpsApplication.getInstance().getAccInfo().getDeviceid());
    }

    @Test
    public void monitorPollsOnlyWhileRefreshIsOnAndFollowsTheSelectedAddress() throws Exception {
        // Interval 0 turns refresh off: after device 102 is moved and six seconds pass, its marker
        // still sits at latitude 59.9275, not at the moved 59.9139.
        SettingsUtil.setMonitorInterval(new ShareData(app), 0);
        signIn("anna", "anna123");
        GoogleMap map = monitorMap();
        move(102, 59.9139, 10.7522);
        pass(6);
        assertEquals(59.9275, marker(map, "102").getPosition().latitude, 1e-9);

        // With interval 10 and 13 passed seconds, a poll moves 101's marker to the new latitude,
        // and the open info window shows the new position's address.
        SettingsUtil.setMonitorInterval(new ShareData(app), 10);
        signIn("anna", "anna123");
        GoogleMap polled = monitorMap();
        polled.clickMarker(marker(polled, "101"));
        idleUntil(() -> texts(main).contains("Karl Johans gate 22, 0159 Oslo"));
        move(101, 59.9275, 10.7167);
        pass(13);
        assertTrue("address of the new position before the next poll", idleUntil(() -> texts(main).contains("Parkveien 12, 0350 Oslo"), 3000));
        assertEquals(59.9275, marker(polled, "101").getPosition().latitude, 1e-9);
    }

    @Test
    public void dealerDeviceListRefreshesTheChosenCustomer() throws Exception {
        signIn("dealer", "dealer123");
        // The list opens for customer 2, chosen by the dealer, and first counts its one device as
        // offline.
        Activity list = start(new Intent(app, DealerDeviceListActivity.class).putExtra("customerid", 2).putExtra("customername", "Acme Haulage"));
        idleUntil(() -> texts(list).contains("Offline[1]"));
        JsonObject truck = server.store().find("devices", "deviceid", 103);
        // These two fields move truck 103 into the Online count once the list reloads.
        truck.addProperty("expiretime", Long.MAX_VALUE);
        truck.addProperty("minutesago", 1);
        // tv_refresh asks again for the same customer 2, so the texts still include Acme Haulage.
        list.findViewById(R.id.tv_refresh).performClick();
        idleUntil(() -> texts(list).contains("Online[1]"));
        assertTrue(texts(list).contains("Acme Haulage"));
    }

    @Test
    public void dealerDeviceListPollsTheChosenCustomer() throws Exception {
        signIn("dealer", "dealer123");
        JsonObject truck = server.store().find("devices", "deviceid", 103);
        // Set before the list opens, so that afterwards only minutesago changes and the poll, not
        // the first load, has to pick it up.
        truck.addProperty("expiretime", Long.MAX_VALUE);
        Activity list = start(new Intent(app, DealerDeviceListActivity.class).putExtra("customerid", 2).putExtra("customername", "Acme Haulage"));
        idleUntil(() -> texts(list).contains("Offline[1]"));
        truck.addProperty("minutesago", 1);
        // Waits up to 40000 for the poll instead of pressing refresh.
        assertTrue("the 30 s poll asks for customer 2", idleUntil(() -> texts(list).contains("Online[1]"), 40000));
    }

    @Test
    public void locateButtonAndCyclingWorkAfterAFixAndAReload() throws Exception {
        // Granting both permissions lets the monitor ask for location updates.
        shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        signIn("anna", "anna123");
        Fragment monitor = main.getFragmentManager().findFragmentById(R.id.fragment_monitor);
        GoogleMap map = monitorMap();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(59.5);
        fix.setLongitude(10.5);
        shadowOf(locations).simulateLocation(fix);
        // The test waits until the app has removed its listener after the first fix.
        idleUntil(() -> shadowOf(locations).getLocationUpdateListeners().isEmpty());
        // The locate button asks again, and the next fix at latitude 60.5 must move the camera
        // there.
        monitor.getView().findViewById(R.id.map_location_iv).performClick();
        fix.setLatitude(60.5);
        shadowOf(locations).simulateLocation(fix);
        idleUntil(() -> Math.abs(map.getCameraPosition().target.latitude - 60.5) < 1e-9);

        // Two steps right, then a reload that drops two devices, after which one step left must
        // still land on 101.
        monitor.getView().findViewById(R.id.device_right).performClick();
        monitor.getView().findViewById(R.id.device_right).performClick();
        // expiretime 0 takes devices 102 and 104 off the map at the next reload.
        server.store().find("devices", "deviceid", 102).addProperty("expiretime", 0);
        server.store().find("devices", "deviceid", 104).addProperty("expiretime", 0);
        ((TabLayout) main.findViewById(R.id.tablayout)).getTabAt(1).select();
        // Refresh is pressed only after the monitor is hidden, and then the map tab is shown
        // again.
        idleUntil(monitor::isHidden);
        main.getFragmentManager().findFragmentById(R.id.fragment_device).getView().findViewById(R.id.tv_refresh).performClick();
        ((TabLayout) main.findViewById(R.id.tablayout)).getTabAt(0).select();
        idleUntil(() -> marker(map, "101") != null && marker(map, "104") == null);
        monitor.getView().findViewById(R.id.device_left).performClick();
        assertEquals("101", map.getInfoWindowMarker().getSnippet());
    }

    @Test
    public void deviceListPollingGoesOnAfterAFailedPoll() throws Exception {
        signIn("anna", "anna123");
        ((TabLayout) main.findViewById(R.id.tablayout)).getTabAt(1).select();
        idleUntil(() -> texts(main).contains("Online[2]"));
        // With the server down, a poll must fail after 31 seconds have passed on both clocks.
        server.stop();
        Thread.sleep(31000); // the 30 s poll reads the wall clock as well as the looper's
        pass(31);
        // A change made while the server is down appears only if polling carries on after the
        // failed poll.
        server.store().find("devices", "deviceid", 102).addProperty("minutesago", 1);
        server.start();
        // Points the tracker.server property at the restarted server's baseUrl.
        System.setProperty("tracker.server", server.baseUrl());
        Thread.sleep(31000);
        pass(31);
        // Online rises from 2 to 3 once a later poll succeeds.
        idleUntil(() -> texts(main).contains("Online[3]"));
    }

    @Test
    public void deviceHomeDrawsTheFirstStretchAndLetsTheLocationGo() throws Exception {
        shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Tracking interval 5, so the 8 passed seconds after the move cover a poll.
        SettingsUtil.setTrackingInterval(new ShareData(app), 5);
        // A device account leads to DeviceActivity, and building it with ActivityController lets
        // the test end its lifecycle later.
        AppDriver.signIn("358000000000104", "tracker123");
        ActivityController<DeviceActivity> home = Robolectric.buildActivity(DeviceActivity.class, nextIntent(10000)).setup();
        // The first reply gives device 104's address.
        idleUntil(() -> texts(home.get()).contains("Aker Brygge, 0250 Oslo"));
        Fragment tracking = home.get().getFragmentManager().findFragmentById(R.id.fragment_tracking);
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) tracking.getChildFragmentManager().findFragmentById(R.id.map1)).getMapAsync(m -> map[0] = m);
        move(104, 59.9139, 10.7522);
        pass(8);
        idleUntil(() -> map[0] != null && !map[0].getPolylines().isEmpty());
        LatLng from = map[0].getPolylines().get(0).getPoints().get(0);
        LatLng to = map[0].getPolylines().get(0).getPoints().get(1);
        // The first polyline runs from the old position to the moved one, so its first two points
        // differ in latitude.
        assertNotEquals(to.latitude, from.latitude, 1e-6);

        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The screen listens for location while it runs and must have removed every listener once
        // it is destroyed.
        assertFalse(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        home.pause().stop().destroy();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void obdScreenOpensWithoutWorkingData() throws Exception {
        // Without workingdata the OBD screen must still open, and its third tab still shows the
        // stored trouble code.
        server.store().find("obd", "deviceid", 101).remove("workingdata");
        signIn("anna", "anna123");
        Activity obd = start(new Intent(app, DeviceObdActivity.class).putExtra("deviceid", 101).putExtra("devicename", "Van 1"));
        ((TabLayout) obd.findViewById(R.id.tablayout)).getTabAt(2).select();
        idleUntil(() -> String.join("|", texts(obd)).contains("P0171"));
    }
}
