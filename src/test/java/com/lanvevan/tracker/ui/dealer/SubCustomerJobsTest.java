/*
 * Drives the dealer's sub-customer screens through the AppDriver helpers and checks both the
 * screen and the customer records held by the server. Each test opens an activity with customerid
 * and customername extras, taps views, and waits for a toast or a condition. It then reads the
 * record back with customer(id) or server.store(). The tests change records in place: customer 6's
 * password is reset and the customer is deleted, customer 2's password is changed, and an account
 * "bob" is added and moved.
 */
package com.lanvevan.tracker.ui.dealer;

import static com.lanvevan.tracker.AppDriver.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanvevan.tracker.R;
import com.lanvevan.tracker.server.DealerMethods;
import com.lanvevan.tracker.ui.Login.LoginActivity;
import com.lanvevan.tracker.utils.TimezoneUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** A sub-customer's menu, detail, passwords, and new and moved customers. */
public class SubCustomerJobsTest extends DealerJobs {

    @Test
    public void menuShowsTheBalanceResetsThePasswordAndDeletes() throws Exception {
        // Declared outside the block so that the taps made after the held-back reply can still
        // reach the same menu.
        Activity menu;
        synchronized (server.store()) { // the server answers once let go: these taps come before the profile
            menu = open(CustomerFunctionsActivity.class, "customerid", 6, "customername", "East Sub Dealer");
            click(menu, R.id.rly_saleimei);
            click(menu, R.id.rly_balance);
            click(menu, R.id.rly_movecard);
        }
        // Waits for the reply that the lock held back, and only then taps balance again and reads
        // the counts.
        awaitReply();
        click(menu, R.id.rly_balance);
        assertEquals("Import card : -\nLifelong import card : -\nAnnual card : 4\nLifelong card : 1",
                ((TextView) dialog().findViewById(R.id.tv_content)).getText().toString());
        dialog().findViewById(R.id.tv_done).performClick();

        // Resetting needs the confirm step, and the stored hash then equals
        // DealerMethods.MD5_123456 rather than anything typed here.
        click(menu, R.id.rly_resetpwd);
        confirm();
        awaitToast("Password reset");
        assertEquals(DealerMethods.MD5_123456, customer(6).get("passwd").getAsString());

        // Deleting removes record 6 from the store entirely and finishes the menu activity.
        click(menu, R.id.rly_deleteuser);
        confirm();
        awaitToast("Customer deleted");
        assertNull(customer(6));
        assertTrue(menu.isFinishing());
    }

    @Test
    public void detailIsSavedWithTypeReadOnlyFlagAndTimezone() throws Exception {
        Activity detail = open(CustomerDetailActivity.class, "customerid", 6, "customername", "East Sub Dealer");
        EditText name = detail.findViewById(R.id.et_customername);
        // The name field is filled from the server reply, so the test waits for it before editing.
        idleUntil(() -> name.getText().toString().equals("East Sub Dealer"));
        // Focusing the filled field shows the iv_name_del clear icon.
        name.requestFocus();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_name_del).getVisibility());
        // Saving with an empty name is refused with a toast, and the valid name is typed
        // afterwards.
        type(detail, R.id.et_customername, "");
        click(detail, R.id.tabs_right_tv);
        awaitToast("Enter the customer name");
        type(detail, R.id.et_customername, "East Fleet");

        // The latest dialog is the type picker; the user row plus done sets the label to "User",
        // which is saved as customertype 2.
        click(detail, R.id.rly_customertype);
        Dialog types = ShadowDialog.getLatestDialog();
        types.findViewById(R.id.rly_type_user).performClick();
        types.findViewById(R.id.tv_done).performClick();
        assertEquals("User", ((TextView) detail.findViewById(R.id.tvCustomertype)).getText().toString());
        // Toggling the read-only switch is what makes isread 1 in the saved record.
        click(detail, R.id.sv_readonly);

        // The timezone row starts a picker for a result: nextIntent catches the request, start
        // runs it, row 27 is clicked, and returnResult hands the result back, after which the
        // label shows the display text for 480.
        click(detail, R.id.rly_timezone);
        Intent request = nextIntent(10000);
        Activity zones = start(request);
        ((ListView) zones.findViewById(R.id.listview)).performItemClick(null, 27, 0);
        returnResult(detail, request, zones);
        assertEquals(TimezoneUtil.getTimezoneDisplay(480), ((TextView) detail.findViewById(R.id.tvTimezone)).getText().toString());

        // One save writes all four edits, which are then read back from the store.
        click(detail, R.id.tabs_right_tv);
        awaitToast("Success");
        JsonObject saved = customer(6);
        assertEquals("East Fleet", saved.get("name").getAsString());
        assertEquals(2, saved.get("customertype").getAsInt());
        assertEquals(1, saved.get("isread").getAsInt());
        assertEquals(480, saved.get("timezone").getAsInt());
    }

    @Test
    public void setPasswordFromTheMenu() throws Exception {
        Activity menu = open(CustomerFunctionsActivity.class, "customerid", 2, "customername", "Acme Haulage");
        click(menu, R.id.rly_changepasswd);
        // The change-password row opens a new activity, which next() returns.
        Activity set = next();
        type(set, R.id.et_password, "acme456");
        // The confirmation has two digits swapped, so save is refused with the mismatch toast.
        type(set, R.id.et_password_confirm, "acme465");
        click(set, R.id.tabs_right_tv);
        awaitToast("The two new passwords do not match");
        type(set, R.id.et_password_confirm, "acme456");
        click(set, R.id.tabs_right_tv);
        awaitToast("Success");
        // The stored password is the LoginActivity.md5 hash of the typed text, not the text
        // itself.
        assertEquals(LoginActivity.md5("acme456"), customer(2).get("passwd").getAsString());
    }

    @Test
    public void newCustomerIsAddedAndMovedUnderAnother() throws Exception {
        // The new customer is created under the customer in the extras, id 1, which becomes its
        // parentid.
        Activity add = open(CustomerNewActivity.class, "customerid", 1, "customername", "North Fleet Dealer");
        type(add, R.id.et_account, "bob");
        // With only the account typed, save is refused until a password is given.
        click(add, R.id.tabs_right_tv);
        awaitToast("Please enter the account and the password");
        type(add, R.id.et_password, "bob123");
        type(add, R.id.et_customername, "Bob Berg");
        click(add, R.id.rly_customertype);
        Dialog types = ShadowDialog.getLatestDialog();
        // Picking the dealer row stores customertype 1, unlike the user row's 2.
        types.findViewById(R.id.rly_type_dealer).performClick();
        types.findViewById(R.id.tv_done).performClick();
        click(add, R.id.tabs_right_tv);
        awaitToast("Success");
        // Found by account name because the test never learns the new customer's id.
        JsonObject bob = server.store().find("customers", "account", "bob");
        assertEquals(1, bob.get("parentid").getAsInt());
        assertEquals(1, bob.get("customertype").getAsInt());
        assertEquals(LoginActivity.md5("bob123"), bob.get("passwd").getAsString());

        // The move screen opens without extras, and saving before a customer is chosen is refused.
        Activity move = open(CustomerMoveActivity.class);
        click(move, R.id.tabs_right_tv);
        awaitToast("Select customer");
        click(move, R.id.rly_customer);
        pick(move, "bob", "Bob Berg");
        click(move, R.id.rly_parent);
        // East Sub Dealer is customer 6, the new parent expected below.
        pick(move, "east", "East Sub Dealer");
        click(move, R.id.tabs_right_tv);
        idleUntil(move::isFinishing);
        // bob is the JsonObject found before the move, so this passes only if the server changed
        // that stored object in place.
        assertEquals(6, bob.get("parentid").getAsInt());
    }
}
