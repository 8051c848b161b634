/*
 * Runs the dealer's batch jobs against the server store after the base class signs the dealer in:
 * import with lifelong cards, IMEI change, batch recharge and batch sale. Each test first waits
 * for the card counts the screen shows, then submits and waits for the screen to finish. It then
 * reads devices, cards and history from the store, so every expected count follows from the
 * starting counts shown.
 */
package com.lanvevan.tracker.ui.dealer;

import static com.lanvevan.tracker.AppDriver.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.lanvevan.tracker.R;
import com.lanvevan.tracker.server.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Batch import, recharge, sale and the IMEI change of a lifelong device. */
public class BatchJobsTest extends DealerJobs {

    @Test
    public void lifelongDevicesAreImportedAndOneTakesANewImei() throws Exception {
        Activity add = open(DeviceImportActivity.class);
        awaitText(add, "My asset:Import card(20),Lifelong import card(5)");
        awaitText(add, "GT06");
        // Submitting with no customer chosen is refused first.
        click(add, R.id.tabs_right_tv);
        awaitToast("Select customer");
        click(add, R.id.rly_targetcustomer);
        // The picker is opened for a result; pick filters it, takes the single match and hands the
        // result back to this screen.
        pick(add, "acme", "Acme Haulage");
        // Row 2 of the type list is chosen next, and it is saved as device type PT02.
        click(add, R.id.rly_devicetype);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        click(add, R.id.rb_card_lifelong);
        // The IMEIs are given one per line.
        type(add, R.id.et_imeis, "358000000000201\n358000000000202");
        click(add, R.id.tabs_right_tv);
        idleUntil(add::isFinishing);
        JsonObject added = server.store().find("devices", "imei", "358000000000202");
        assertEquals(2, added.get("customerid").getAsInt());
        assertEquals("PT02", added.get("devicetype").getAsString());
        assertTrue(added.has("lifelong"));
        // Importing two devices with lifelong import cards spends two of the five, leaving 3.
        assertEquals(3, cards(1).get("zsimportpoint").getAsInt());

        Activity change = open(DeviceChangeImeiActivity.class);
        type(change, R.id.et_oldimei, "358000000000201");
        // Entering the same IMEI as the new one is refused by the screen.
        type(change, R.id.et_newimei, "358000000000201");
        click(change, R.id.tabs_right_tv);
        awaitToast("The new IMEI must differ from the old one");
        type(change, R.id.et_newimei, "358000000000209");
        click(change, R.id.tabs_right_tv);
        idleUntil(change::isFinishing);
        // The old IMEI is gone and the new one keeps the lifelong flag.
        assertNull(server.store().find("devices", "imei", "358000000000201"));
        assertTrue(server.store().find("devices", "imei", "358000000000209").has("lifelong"));
    }

    @Test
    public void batchRechargeGivesEachDeviceAYear() throws Exception {
        Activity recharge = open(DeviceBatchRechargeActivity.class);
        awaitText(recharge, "My asset:Annual card(12),Lifelong card(2)");
        click(recharge, R.id.tabs_right_tv);
        awaitToast("Enter at least one IMEI");
        // Here the IMEIs are separated by a comma and a space.
        type(recharge, R.id.et_imeis, "358000000000103, 358000000000105");
        click(recharge, R.id.tabs_right_tv);
        idleUntil(recharge::isFinishing);
        // Device 103 now expires more than 360 days from now; two devices spent two of the twelve
        // annual cards, leaving 10, and device 105 has exactly one history record.
        assertTrue(device(103).get("expiretime").getAsLong() > Store.now() + 360 * 86400000L);
        assertEquals(10, cards(1).get("yearrechargepoint").getAsInt());
        assertEquals(1, server.store().where("cardhistory", "imei", "358000000000105").size());
    }

    @Test
    public void batchSaleFromACustomerMenuButNotFromAVirtualOne() throws Exception {
        // Customer 3 is shown as virtual, so the sale entry is refused for it.
        Activity virtual = open(CustomerFunctionsActivity.class, "customerid", 3, "customername", "Fleet Demo");
        awaitText(virtual, "Fleet Demo(Virtual)");
        click(virtual, R.id.rly_saleimei);
        awaitToast("A virtual account cannot sell devices");

        Activity menu = open(CustomerFunctionsActivity.class, "customerid", 6, "customername", "East Sub Dealer");
        // Waits for the menu's loading reply before clicking, as the virtual case waited for its
        // loaded title.
        awaitReply();
        click(menu, R.id.rly_saleimei);
        Activity sell = next();
        assertTrue(sell instanceof DeviceBatchSellActivity);
        // The sale target is prefilled from the menu's customer.
        assertEquals("Sell devices", ((TextView) sell.findViewById(R.id.tabs_title)).getText().toString());
        assertEquals("East Sub Dealer", ((TextView) sell.findViewById(R.id.tv_target_customer_name)).getText().toString());
        type(sell, R.id.et_imeis, "358000000000105");
        click(sell, R.id.tabs_right_tv);
        idleUntil(sell::isFinishing);
        assertEquals(6, device(105).get("customerid").getAsInt());
    }
}
