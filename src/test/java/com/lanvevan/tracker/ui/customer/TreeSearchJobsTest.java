/*
 * Covers the customer tree and the search screen with a dealer signed in. A tree level lists the
 * children of the customer passed in its bean extra, and a search narrows that list. Choosing a
 * customer makes it current in the application, and choosing a device opens its menu.
 * currentCustomer reads the global account info, so it reflects the last choice made.
 */
package com.lanvevan.tracker.ui.customer;

import static com.lanvevan.tracker.AppDriver.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.model.SubCustomerEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Customer tree and search: levels, tree search, server search, the chosen customer or device. */
@RunWith(RobolectricTestRunner.class)
public class TreeSearchJobsTest extends JobsTestBase {

    private static long currentCustomer() {
        return GpsApplication.getInstance().getCustomAccInfo().getCustomerid();
    }

    @Test
    public void browseAndSearchTheTree() throws Exception {
        signIn("dealer", "dealer123");
        SubCustomerEntry.RecordBean top = new SubCustomerEntry.RecordBean();
        top.setCustomerid(1);
        top.setName("North Fleet Dealer");
        top.setHaschild(true);
        // Customer 1, marked as having children, is passed as the bean, and the screen loads those
        // children.
        Activity tree = start(new Intent(app, CustomerTreeActivity.class).putExtra("bean", top));
        awaitText(tree, "Fleet Demo");
        assertTrue(texts(tree).contains("Acme Haulage"));
        ListView rows = tree.findViewById(R.id.listview);
        // Builds row 0's view from the adapter and clicks its next arrow, which opens the next
        // level with that child, customer 2, as its bean.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_next).performClick();
        Activity level = next();
        assertEquals(2, ((SubCustomerEntry.RecordBean) level.getIntent().getSerializableExtra("bean")).getCustomerid());

        EditText key = tree.findViewById(R.id.et_search);
        key.setText("d");
        // A one-letter key is refused with a toast, since two characters are the minimum.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        awaitToast(R.string.inputLen2);
        key.setText("demo");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waiting for the other child to disappear confirms that the filtered list has replaced
        // the full one.
        idleUntil(() -> !texts(tree).contains("Acme Haulage"));
        assertTrue(texts(tree).contains("Fleet Demo"));
        // Choosing the one row found makes customer 3 current.
        tapRow(rows, 0, false);
        assertEquals(3, currentCustomer());
    }

    @Test
    public void searchCustomersOrDevices() throws Exception {
        signIn("dealer", "dealer123");
        Activity search = start(new Intent(app, SearchActivity.class));
        type(search, R.id.tabs_title, "a");
        search.findViewById(R.id.tabs_right_tv).performClick();
        awaitToast(R.string.inputLen2);
        type(search, R.id.tabs_title, "truck");
        search.findViewById(R.id.tabs_right_tv).performClick();
        awaitText(search, "Truck 3");
        tapRow(search.findViewById(R.id.listview_device), 0, false);
        // Tapping the first match opens the device menu with device id 103 as an extra.
        Intent device = nextIntent(2000);
        assertTrue(device.getComponent().getClassName().endsWith(".DeviceFunctionsActivity"));
        assertEquals(103, device.getIntExtra("deviceid", 0));

        type(search, R.id.tabs_title, "ACME");
        // The customer tab searches with the upper-case key and still finds customer 2, whose name
        // is in mixed case.
        search.findViewById(R.id.tv_typecustomer).performClick();
        awaitText(search, "Acme Haulage");
        tapRow(search.findViewById(R.id.listview_customer), 0, false);
        assertEquals(2, currentCustomer());
    }
}
