/*
 * Drives the geofence screens for a customer that JobsTestBase signs in: the list, the map detail
 * where a circle or polygon is drawn, the settings form and the device binding list. Each step
 * clicks real views and waits with idleUntil, awaitText or awaitToast, and results are checked by
 * reading geofences and fencebinds records back from the shared Store.
 */
package com.lanvevan.tracker.ui.customer;

import static com.lanvevan.tracker.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.lanvevan.tracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Geofences: list, add a circle or polygon, set it up, bind devices, edit, delete. */
@RunWith(RobolectricTestRunner.class)
public class GeofenceJobsTest extends JobsTestBase {

    @Test
    public void addCircleOrPolygonThenBindDevices() throws Exception {
        Activity list = open(CustomerEfenceListActivity.class);
        awaitText(list, "Depot");
        list.findViewById(R.id.tabs_right_tv).performClick();
        Activity detail = next();
        GoogleMap map = map(detail);
        // The radius label must read digits followed by m, which shows the detail screen has drawn
        // its default circle.
        idleUntil(() -> ((TextView) detail.findViewById(R.id.tv_content)).getText().toString().matches("\\d+m"));
        assertButtonsApart(detail);
        detail.findViewById(R.id.tv_setting).performClick();
        // A circle hands over geofenceParam as comma-separated values; the third value is the
        // radius, which must lie between 200 and 5000.
        String[] circle = nextIntent(2000).getStringExtra("geofenceParam").split(",");
        int radius = Integer.parseInt(circle[2]);
        assertTrue(radius >= 200 && radius <= 5000);

        // On the polygon tab two points are not enough: settings is refused with
        // polygonFenceError, and a third point lets it through.
        detail.findViewById(R.id.tabs_right).performClick();
        map.clickMap(new LatLng(59.91, 10.75));
        map.clickMap(new LatLng(59.91, 10.76));
        detail.findViewById(R.id.tv_setting).performClick();
        awaitToast(R.string.polygonFenceError);
        map.clickMap(new LatLng(59.92, 10.76));
        detail.findViewById(R.id.tv_setting).performClick();
        Activity set = next();
        type(set, R.id.et_geofencename, "Yard");
        set.findViewById(R.id.switch_speed).performClick();
        // A speed of 500 is refused with overspeedBetweenError, and 80 is accepted.
        type(set, R.id.et_speed, "500");
        set.findViewById(R.id.tabs_right_tv).performClick();
        awaitToast(R.string.overspeedBetweenError);
        type(set, R.id.et_speed, "80");
        set.findViewById(R.id.tabs_right_tv).performClick();
        Activity bind = next();
        JsonObject yard = store.find("geofences", "geofencename", "Yard");
        // Points are stored in click order as lng,lat pairs joined by semicolons: the click at
        // 59.91, 10.75 becomes 10.75,59.91.
        assertEquals("10.75,59.91;10.76,59.91;10.76,59.92", yard.get("geofenceparam").getAsString());
        // Type 3 is what a polygon fence is saved as.
        assertEquals(3, yard.get("geofencetype").getAsInt());
        assertEquals("80", yard.get("speed").getAsString());
        // The bind screen gets the id of the fence just created.
        assertEquals(yard.get("geofenceid").getAsLong(), bind.getIntent().getLongExtra("geofenceid", 0));

        awaitText(bind, "Van 1");
        ListView devices = bind.findViewById(R.id.listview);
        // getView builds a fresh row for the first device; clicking its cb_in box binds that
        // device, stored below as deviceid 101 with geofencein 1.
        devices.getAdapter().getView(0, null, devices).findViewById(R.id.cb_in).performClick();
        bind.findViewById(R.id.tabs_right_tv).performClick();
        awaitToast(R.string.saveSuccess);
        JsonObject binding = store.find("fencebinds", "geofenceid", yard.get("geofenceid"));
        assertEquals(101, binding.get("deviceid").getAsInt());
        assertEquals(1, binding.get("geofencein").getAsInt());
    }

    @Test
    public void circleKeepsItsRadiusWhenTheMapIsNotMoved() throws Exception {
        // Gives fence 301 a 450 m radius before the list loads; with the map left alone, the
        // screen must show 450m and pass ,450 on unchanged.
        store.find("geofences", "geofenceid", 301).addProperty("geofenceparam", "10.7167,59.9275,450");
        Activity list = open(CustomerEfenceListActivity.class);
        awaitText(list, "Home");
        tapRow(list.findViewById(R.id.listview), 0, false);
        Activity detail = next();
        map(detail);
        shadowOf(getMainLooper()).idle();
        assertTrue(texts(detail).contains("450m"));
        detail.findViewById(R.id.tv_setting).performClick();
        assertTrue(nextIntent(2000).getStringExtra("geofenceParam").endsWith(",450"));
    }

    @Test
    public void editThenDeleteAfterConfirm() throws Exception {
        Activity list = open(CustomerEfenceListActivity.class);
        awaitText(list, "Depot");
        ListView fences = list.findViewById(R.id.listview);
        // Row 1 is the fence seeded as Depot, with id 302.
        tapRow(fences, 1, false);
        Activity detail = next();
        map(detail);
        detail.findViewById(R.id.tv_setting).performClick();
        Activity set = next();
        // The form is filled from the stored fence: speed 60 and a start time of 6:00.
        assertTrue(texts(set).contains("60"));
        assertTrue(texts(set).contains("6:00"));
        type(set, R.id.et_geofencename, "Depot North");
        set.findViewById(R.id.tabs_right_tv).performClick();
        awaitToast(R.string.saveSuccess);
        JsonObject depot = store.find("geofences", "geofenceid", 302);
        assertEquals("Depot North", depot.get("geofencename").getAsString());
        assertEquals("60", depot.get("speed").getAsString());
        // Use times are kept as three start,end pairs joined by semicolons, and unused slots hold
        // 0:00,0:00.
        assertEquals("6:00,18:00;0:00,0:00;0:00,0:00", depot.get("usetimes").getAsString());

        list = start(new Intent(app, CustomerEfenceListActivity.class));
        awaitText(list, "Depot North");
        // After the reload row 0 is fence 301; a long press and confirm deletes it together with
        // its bindings.
        tapRow(list.findViewById(R.id.listview), 0, true);
        confirm();
        // A final copy of list that the lambda can capture, since list itself is reassigned above.
        Activity shown = list;
        idleUntil(() -> !texts(shown).contains("Home"));
        assertNull(store.find("geofences", "geofenceid", 301));
        assertNull(store.find("fencebinds", "geofenceid", 301));
    }
}
