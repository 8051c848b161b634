/*
 * Drives one device's dealer menu and the screens it opens, after the base class has signed the
 * dealer in. menu opens the menu for a device id and waits for its IMEI to load, so each test
 * starts from a loaded menu. Screens opened from the menu are taken with next; a screen opened for
 * a result is started from the recorded intent and answered with returnResult. Outcomes are then
 * read from the store's device and card records. Device 105 belongs to the dealer, while device
 * 103 has expired and sits under customer 2.
 */
package com.lanvevan.tracker.ui.dealer;

import static com.lanvevan.tracker.AppDriver.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.server.DealerMethods;
import com.lanvevan.tracker.server.Store;
import com.lanvevan.tracker.ui.Login.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** One device from the dealer's side: its menu, detail, owners, move, sell, recharge and accounts. */
public class DealerDeviceJobsTest extends DealerJobs {

    /**
     * The IMEI extra is left empty and the menu fills tv_imei from the server; polling for that
     * text keeps callers from clicking before the load finishes.
     */
    private Activity menu(int deviceId) throws Exception {
        Activity menu = open(DealerDeviceFunctionsActivity.class, "deviceid", deviceId, "imei", "", "devicename", "Stock 5");
        TextView imei = menu.findViewById(R.id.tv_imei);
        idleUntil(() -> imei.getText().length() > 0);
        return menu;
    }

    @Test
    public void detailIsLoadedAndSavedWithANewIcon() throws Exception {
        click(menu(105), R.id.rly_devicedetail);
        Activity detail = next();
        awaitText(detail, "358000000000105");
        // Waits for the loading dialog to close so the loaded values are in place before the
        // fields are edited.
        idleUntil(() -> !((BaseActivity) detail).mProgressDialog.isShowing());
        type(detail, R.id.et_devicename, "Stock Five");
        type(detail, R.id.et_carnumber, "EL 55555");
        click(detail, R.id.rly_icon);
        // The icon screen is opened for a result, so it is started from the recorded intent and
        // its result is passed back by hand.
        Intent request = nextIntent(10000);
        // The fourth child of the second icon row is chosen next, and it is stored as icon type
        // 33.
        Activity icons = start(request);
        ((ViewGroup) icons.findViewById(R.id.icon_lly2)).getChildAt(3).performClick();
        returnResult(detail, request, icons);
        click(detail, R.id.tabs_right_tv);
        awaitToast("Saved");
        assertEquals("Stock Five", device(105).get("devicename").getAsString());
        assertEquals("EL 55555", device(105).get("carnumber").getAsString());
        assertEquals(33, device(105).get("icontype").getAsInt());
    }

    @Test
    public void ownerChainOpensACustomerMenuAndAnExpiredDeviceIsRefused() throws Exception {
        Activity menu = menu(103);
        // Device 103 has expired, so tracking is refused with a toast.
        click(menu, R.id.rly_devicetrack);
        awaitToast("The device has expired");

        click(menu, R.id.rly_devicemembership);
        Activity chain = next();
        awaitText(chain, "Acme Haulage(acme)");
        assertTrue(texts(chain).contains("North Fleet Dealer(dealer)"));
        // The second parent row is customer 2, and it opens that customer's menu.
        click(chain, R.id.rly_parent2);
        Intent customer = nextIntent(10000);
        assertEquals(CustomerFunctionsActivity.class.getName(), customer.getComponent().getClassName());
        assertEquals(2, customer.getIntExtra("customerid", 0));
    }

    @Test
    public void deviceIsMovedThenSoldButNotToAVirtualAccount() throws Exception {
        Activity menu = menu(105);
        click(menu, R.id.rly_devicemove);
        Activity move = next();
        // Submitting with no customer chosen is refused first.
        click(move, R.id.tabs_right_tv);
        awaitToast("Select customer");
        click(move, R.id.rly_targetcustomer);
        pick(move, "acme", "Acme Haulage");
        click(move, R.id.tabs_right_tv);
        idleUntil(move::isFinishing);
        assertEquals(2, device(105).get("customerid").getAsInt());

        click(menu, R.id.rly_devicesell);
        Activity sell = next();
        assertTrue(texts(sell).contains("Sell device"));
        click(sell, R.id.rly_targetcustomer);
        // Customer 3 is virtual, so this sale is refused and sub-dealer 6 is picked instead.
        pick(sell, "demo", "Fleet Demo");
        click(sell, R.id.tabs_right_tv);
        awaitToast("A virtual account cannot sell devices");
        click(sell, R.id.rly_targetcustomer);
        pick(sell, "east", "East Sub Dealer");
        click(sell, R.id.tabs_right_tv);
        idleUntil(sell::isFinishing);
        assertEquals(6, device(105).get("customerid").getAsInt());
    }

    @Test
    public void rechargeSpendsACardAndALifelongDeviceIsRefused() throws Exception {
        // Keeps the expiry from before the recharge so the extension can be measured.
        long expiry = device(105).get("expiretime").getAsLong();
        click(menu(105), R.id.rly_devicerecharge);
        Activity recharge = next();
        awaitText(recharge, "My asset:Annual card(12),Lifelong card(2)");
        click(recharge, R.id.tabs_right_tv);
        idleUntil(recharge::isFinishing);
        // One annual card adds at least 364 days to the old expiry, and the dealer's annual cards
        // drop from 12 to 11.
        assertTrue(device(105).get("expiretime").getAsLong() > expiry + 364 * 86400000L);
        assertEquals(11, cards(1).get("yearrechargepoint").getAsInt());

        click(menu(105), R.id.rly_devicerecharge);
        recharge = next();
        // Switches the card type to lifelong in the custom type dialog.
        click(recharge, R.id.rly_cardtype);
        Dialog types = ShadowDialog.getLatestDialog();
        types.findViewById(R.id.rly_card_lifelong).performClick();
        types.findViewById(R.id.tv_done).performClick();
        click(recharge, R.id.tabs_right_tv);
        idleUntil(recharge::isFinishing);
        assertEquals(1, cards(1).get("zsrechargepoint").getAsInt());
        // A lifelong card moves the expiry more than 70 years ahead and spends one of the two
        // lifelong cards.
        assertTrue(device(105).get("expiretime").getAsLong() > Store.now() + 70 * 365 * 86400000L);

        click(menu(105), R.id.rly_devicerecharge);
        // Once the device is lifelong, the recharge entry is refused with a toast.
        awaitToast("A lifelong device needs no recharge");
    }

    @Test
    public void deviceAccountIsCreatedAndItsPasswordSetAndReset() throws Exception {
        Activity menu = menu(105);
        click(menu, R.id.rly_createdeviceaccount);
        Activity account = next();
        // Creating the account shows the IMEI and the default password 123456, whose MD5 hash is
        // what gets stored.
        click(account, R.id.btn_create);
        awaitText(account, "123456");
        assertTrue(texts(account).contains("358000000000105"));
        assertEquals(DealerMethods.MD5_123456, device(105).get("passwd").getAsString());

        click(menu, R.id.rly_devicesetpassword);
        Activity set = next();
        type(set, R.id.et_password, "tracker9");
        type(set, R.id.et_password_confirm, "tracker9");
        click(set, R.id.tabs_right_tv);
        idleUntil(set::isFinishing);
        // A password that is set is stored as its MD5 hash.
        assertEquals(LoginActivity.md5("tracker9"), device(105).get("passwd").getAsString());

        click(menu, R.id.rly_deviceresetpwd);
        // The reset asks for confirmation, and OK restores the default hash.
        confirm();
        awaitToast("Password reset");
        assertEquals(DealerMethods.MD5_123456, device(105).get("passwd").getAsString());
    }

    @Test
    public void dealerDeviceListOpensTheDealerDeviceMenu() throws Exception {
        Activity list = open(DealerDeviceListActivity.class, "customerid", 1, "customername", "North Fleet Dealer");
        ExpandableListView devices = list.findViewById(R.id.listview);
        idleUntil(() -> devices.getExpandableListAdapter().getChildrenCount(0) == 1);
        // Position 0 is the group row, clicked to expand it; position 1 is then its first child,
        // device 105.
        devices.performItemClick(null, 0, 0);
        devices.performItemClick(null, 1, 0);
        Intent device = nextIntent(10000);
        assertEquals(DealerDeviceFunctionsActivity.class.getName(), device.getComponent().getClassName());
        assertEquals(105, device.getIntExtra("deviceid", 0));
        assertEquals("Stock 5", device.getStringExtra("devicename"));
    }
}
