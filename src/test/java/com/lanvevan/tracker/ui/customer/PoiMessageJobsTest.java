/*
 * Drives the POI and message screens for a signed-in customer and checks the shared Store after
 * each action. name is the common step for saving a POI: it opens the naming dialog from the title
 * bar's right button, fills the text and confirms.
 */
package com.lanvevan.tracker.ui.customer;

import static com.lanvevan.tracker.AppDriver.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.lanvevan.tracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** POIs and messages: list, add, edit, delete; detail marks read, delete. */
@RunWith(RobolectricTestRunner.class)
public class PoiMessageJobsTest extends JobsTestBase {

    private static void name(Activity detail, String name) {
        detail.findViewById(R.id.tabs_right_tv).performClick();
        // Works on whatever dialog opened last, so it has to run directly after the right-button
        // click.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText(name);
        dialog.findViewById(R.id.tv_done).performClick();
    }

    @Test
    public void addEditDeletePois() throws Exception {
        Activity list = open(PoiListActivity.class);
        awaitText(list, "Fuel station");
        list.findViewById(R.id.tabs_right_tv).performClick();
        Activity add = next();
        // The map click sets the POI position, and the fourth icon view picks its icon.
        map(add).clickMap(new LatLng(59.95, 10.7));
        ((LinearLayout) add.findViewById(R.id.lly_icons)).getChildAt(3).performClick();
        // A blank name is refused with poiNameEmpty; passToastThrottle waits out the screen's 2 s
        // gap between toasts so the saveSuccess toast can show.
        name(add, " ");
        awaitToast(R.string.poiNameEmpty);
        passToastThrottle();
        name(add, "Office");
        awaitToast(R.string.saveSuccess);
        JsonObject office = store.find("pois", "poiname", "Office");
        assertEquals(59.95, office.get("lat").getAsDouble(), 1e-9);
        assertEquals(10.7, office.get("lng").getAsDouble(), 1e-9);
        // The stored icon is the tag of the chosen icon view.
        assertEquals(((LinearLayout) add.findViewById(R.id.lly_icons)).getChildAt(3).getTag(), office.get("icon").getAsInt());

        Activity again = start(new Intent(app, PoiListActivity.class));
        awaitText(again, "Office");
        tapRow(again.findViewById(R.id.listview), 0, false);
        Activity edit = next();
        map(edit);
        // Renaming from the edit screen updates poi 701 in place.
        name(edit, "Home 2");
        idleUntil(() -> "Home 2".equals(store.find("pois", "poiid", 701).get("poiname").getAsString()));

        // Long-pressing row 1 and confirming deletes poi 702, and the list drops the Fuel station
        // entry.
        tapRow(again.findViewById(R.id.listview), 1, true);
        confirm();
        idleUntil(() -> store.find("pois", "poiid", 702) == null);
        idleUntil(() -> !texts(again).contains("Fuel station"));
    }

    @Test
    public void readAndDeleteMessages() throws Exception {
        Activity list = open(MessageListActivity.class);
        awaitText(list, "Welcome");
        ListView rows = list.findViewById(R.id.rotate_header_list_view);
        tapRow(rows, 0, false);
        Activity detail = next();
        awaitText(detail, "The platform is updated on Sunday 02:00-03:00.");
        // Opening the detail marks message 801 read in the store.
        idleUntil(() -> store.find("messages", "id", 801).get("isread").getAsInt() == 1);

        // Row 1 is message 802; once it is deleted, the row for message 801 stays in the list.
        tapRow(rows, 1, true);
        confirm();
        idleUntil(() -> !texts(list).contains("Welcome"));
        assertNull(store.find("messages", "id", 802));
        assertTrue(texts(list).contains("Service window"));
    }
}
