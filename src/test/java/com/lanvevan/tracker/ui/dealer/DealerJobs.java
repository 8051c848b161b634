package com.lanvevan.tracker.ui.dealer;

import static com.lanvevan.tracker.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.lanvevan.tracker.R;
import com.lanvevan.tracker.model.SubCustomerListEntry;
import com.lanvevan.tracker.server.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Shared setup of the dealer job tests: the server stand-in and the dealer signed in. */
@RunWith(RobolectricTestRunner.class)
public abstract class DealerJobs {
    final Application app = RuntimeEnvironment.getApplication();
    PlatformServer server;
    /** The home screen the sign-in opens (not yet started). */
    Intent home;

    @Before
    public void signInDealer() throws Exception {
        // Each test gets a new server, started before sign-in, which talks to it.
        server = startServer();
        signIn("dealer", "dealer123");
        // Sign-in starts the home screen. Taking its intent here keeps a test's first nextIntent
        // from returning it.
        home = nextIntent(10000);
    }

    @After
    public void tearDown() {
        // The server is stopped so the next test starts with a new one.
        server.stop();
    }

    /** Starts a screen with extras (name, value, ...) as its caller puts them. */
    static Activity open(Class<? extends Activity> type, Object... extras) {
        // Extras come in name/value pairs: an odd count fails on extras[i + 1]. Values other than
        // Integer or String fail the cast.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) {
                // Unboxing selects putExtra(String, int), so screens can read the value with
                // getIntExtra.
                intent.putExtra((String) extras[i], (int) (Integer) extras[i + 1]);
            } else {
                intent.putExtra((String) extras[i], (String) extras[i + 1]);
            }
        }
        return start(intent);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static void awaitText(Activity activity, String text) throws Exception {
        idleUntil(() -> texts(activity).contains(text));
    }

    /** Waits for the toast, then lets the screen's 2 s toast throttle pass as a user would. */
    static void awaitToast(String text) throws Exception {
        // On timeout the latest toast is compared instead, so the failure shows what did appear.
        // The wait lasts up to 10000 ms.
        assertEquals(text, idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000) ? text : ShadowToast.getTextOfLatestToast());
        // Each awaited toast adds 2 s so the screen's throttle does not hide the next toast.
        Thread.sleep(2000);
    }

    /** Waits for the reply the screen's waiting dialog stands for. */
    static void awaitReply() throws Exception {
        // Having no dialog at all also counts as the reply having come.
        idleUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The latest dialog once it shows. */
    static Dialog dialog() throws Exception {
        // A dialog without tv_content, such as the waiting dialog, is not returned.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_content) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Presses OK on the confirmation the screen shows. */
    static void confirm() throws Exception {
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * In the customer picker the screen opened for a result: types the filter, takes the first
     * customer listed (which must be the named one) and hands it back.
     */
    static void pick(Activity caller, String filter, String name) throws Exception {
        // The picker must be the next screen started after the tap.
        Intent request = nextIntent(10000);
        Activity picker = start(request);
        ListView list = picker.findViewById(R.id.listview);
        // The filter is typed only after the list has loaded, so it filters the loaded customers.
        idleUntil(() -> list.getAdapter().getCount() > 0);
        type(picker, R.id.et_searchcontent, filter);
        // The filter must leave exactly one customer.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(name, ((SubCustomerListEntry.RecordBean) list.getAdapter().getItem(0)).getName());
        list.performItemClick(null, 0, 0);
        // The picker's result goes back under the same request intent the caller used.
        shadowOf(caller).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The result of a screen the caller opened for a result, handed back to the caller. */
    static void returnResult(Activity caller, Intent request, Activity screen) {
        shadowOf(caller).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    JsonObject customer(long id) {
        return server.store().customer(id);
    }

    JsonObject device(long id) {
        return server.store().find("devices", "deviceid", id);
    }

    JsonObject cards(long customerId) {
        return server.store().find("cards", "customerid", customerId);
    }

    String clipboard() {
        // With nothing copied, getPrimaryClip returns null and this throws.
        return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }
}
