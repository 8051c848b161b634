/*
 * Tests the dealer home summary and the dealer search after the base class signs the dealer in.
 * The home is built with an ActivityController so that it can be paused and resumed, which reloads
 * the summary after device 105 moves to customer 2. The search is run by key for devices and for
 * customers, and once in scan mode, where the scanner's result is fed back by hand.
 */
package com.lanvevan.tracker.ui.dealer;

import static com.lanvevan.tracker.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.lanvevan.tracker.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The dealer home (summary, rows, refresh) and the dealer search. */
public class DealerHomeJobsTest extends DealerJobs {

    @Test
    public void homeFromMeShowsTheSummaryAndReloadsItAfterAChange() throws Exception {
        // home is the intent that sign-in recorded; tab 2 holds the dealer's own row.
        Activity main = start(home);
        ((TabLayout) main.findViewById(R.id.tablayout)).getTabAt(2).select();
        awaitText(main, "North Fleet Dealer");
        click(main, R.id.rly_dealer);
        // Built with a controller rather than start so the same instance can be paused and resumed
        // below.
        ActivityController<DealerFunctionsActivity> controller =
                Robolectric.buildActivity(DealerFunctionsActivity.class, nextIntent(10000)).setup();
        Activity dealerHome = controller.get();
        // The summary counts two devices, one in stock and one expired; the two lines below are
        // the import and recharge card counts.
        awaitText(dealerHome, "Total:2,Stock:1,Expired:1");
        assertTrue(texts(dealerHome).contains("1 year:20,Lifelong:5"));
        assertTrue(texts(dealerHome).contains("1 year:12,Lifelong:2"));

        click(dealerHome, R.id.rly_devicemove);
        Activity move = next();
        assertTrue(move instanceof DeviceBatchMoveActivity);
        type(move, R.id.et_imeis, "358000000000105");
        click(move, R.id.rly_targetcustomer);
        // The filter is a prefix of the account name and matches one customer.
        pick(move, "acm", "Acme Haulage");
        assertEquals("Acme Haulage(acme)", ((TextView) move.findViewById(R.id.tv_target_customer_name)).getText().toString());
        click(move, R.id.tabs_right_tv);
        idleUntil(move::isFinishing);
        assertEquals(2, device(105).get("customerid").getAsInt());

        // Pausing and resuming reloads the summary, and stock drops from 1 to 0 because device 105
        // now belongs to customer 2.
        controller.pause().resume();
        awaitText(dealerHome, "Total:2,Stock:0,Expired:1");
        click(dealerHome, R.id.rly_cardhistory);
        assertEquals(CardHistoryActivity.class.getName(), nextIntent(10000).getComponent().getClassName());
    }

    @Test
    public void searchFindsDevicesAndCustomersByKeyOrScan() throws Exception {
        Activity search = open(DealerSearchActivity.class);
        type(search, R.id.tabs_title, "s");
        click(search, R.id.tabs_right_tv);
        // A single character is refused.
        awaitToast("Enter at least 2 characters");

        type(search, R.id.tabs_title, "stock");
        click(search, R.id.tabs_right_tv);
        ListView devices = search.findViewById(R.id.listview_device);
        // The key finds device 105 alone, and tapping it passes both its id and its IMEI.
        idleUntil(() -> devices.getAdapter().getCount() == 1);
        devices.performItemClick(null, 0, 0);
        Intent device = nextIntent(10000);
        assertEquals(105, device.getIntExtra("deviceid", 0));
        assertEquals("358000000000105", device.getStringExtra("imei"));

        type(search, R.id.tabs_title, "ACME");
        // The same key on the customer tab finds customer 2 alone.
        click(search, R.id.tv_typecustomer);
        ListView customers = search.findViewById(R.id.listview_customer);
        idleUntil(() -> customers.getAdapter().getCount() == 1);
        customers.performItemClick(null, 0, 0);
        Intent customer = nextIntent(10000);
        assertEquals(CustomerFunctionsActivity.class.getName(), customer.getComponent().getClassName());
        assertEquals(2, customer.getIntExtra("customerid", 0));

        // Camera permission is granted so that scan mode starts the scanner at once.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Activity scan = start(new Intent(app, DealerSearchActivity.class).putExtra("scan", true));
        Intent scanner = nextIntent(10000);
        // The scanner's result is delivered by hand with device 103's IMEI as SCAN_RESULT, and the
        // device list then shows that device.
        shadowOf(scan).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "358000000000103"));
        ListView scanned = scan.findViewById(R.id.listview_device);
        idleUntil(() -> scanned.getAdapter().getCount() == 1);
        awaitText(scan, "Truck 3");
    }
}
