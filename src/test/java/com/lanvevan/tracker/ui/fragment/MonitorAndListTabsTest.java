package com.lanvevan.tracker.ui.fragment;

import static com.lanvevan.tracker.AppDriver.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.tabs.TabLayout;
import com.lanvevan.tracker.R;
import com.lanvevan.tracker.server.PlatformServer;
import com.lanvevan.tracker.ui.Device.DeviceCmdActivity;
import com.lanvevan.tracker.ui.Device.DeviceFunctionsActivity;
import com.lanvevan.tracker.ui.Login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home tabs (issue 6): the live map and the device list, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MonitorAndListTabsTest {
    private PlatformServer server;
    private Activity main;

    @Before
    public void signIn() throws Exception {
        server = startServer();
        Activity login = start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        type(login, R.id.et_account, "anna");
        type(login, R.id.et_password, "anna123");
        login.findViewById(R.id.btn_login).performClick();
        main = next();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Marker marker(GoogleMap map, String snippet) {
        for (Marker marker : map.getMarkers()) {
            if (snippet.equals(marker.getSnippet())) {
                return marker;
            }
        }
        return null;
    }

    @Test
    public void monitorTabShowsDevicesAddressAndQuickFence() throws Exception {
        Fragment monitor = main.getFragmentManager().findFragmentById(R.id.fragment_monitor);
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) monitor.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        idleUntil(() -> map[0] != null && marker(map[0], "101") != null && marker(map[0], "104") != null);
        assertNotNull(marker(map[0], "102"));
        assertNull("never-online devices are not on the map", marker(map[0], "105"));

        map[0].clickMarker(marker(map[0], "101"));
        assertTrue(marker(map[0], "101").isInfoWindowShown());
        idleUntil(() -> texts(main).contains("Karl Johans gate 22, 0159 Oslo"));

        int fences = server.store().list("geofences").size();
        monitor.getView().findViewById(R.id.map_quick_geofence_iv).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> main.getString(R.string.success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(fences + 1, server.store().list("geofences").size());
        assertEquals("10.7522,59.9139,300", server.store().find("geofences", "geofencename", "Van 1").get("geofenceparam").getAsString());

        monitor.getView().findViewById(R.id.iv_command).performClick();
        Intent command = nextIntent(2000);
        assertEquals(DeviceCmdActivity.class.getName(), command.getComponent().getClassName());
        assertEquals(101, command.getIntExtra("deviceid", 0));
    }

    @Test
    public void deviceListCountsAndOpensTheMenu() throws Exception {
        ((TabLayout) main.findViewById(R.id.tablayout)).getTabAt(1).select();
        idleUntil(() -> texts(main).contains("Online[2]"));
        assertTrue(texts(main).containsAll(java.util.Arrays.asList("All[3]", "Offline[1]")));

        Fragment list = main.getFragmentManager().findFragmentById(R.id.fragment_device);
        ExpandableListView rows = list.getView().findViewById(R.id.listview);
        for (int g = 0; g < rows.getExpandableListAdapter().getGroupCount(); g++) {
            rows.expandGroup(g);
        }
        rows.performItemClick(null, 1, 0);
        Intent menu = nextIntent(2000);
        assertEquals(DeviceFunctionsActivity.class.getName(), menu.getComponent().getClassName());
        assertTrue(menu.getIntExtra("deviceid", 0) > 100);
    }
}
