/*
 * Drives the alarm notification and general settings screens through Robolectric and checks two
 * things: what customer 4's record in the server store holds afterwards, and what a fresh screen
 * shows. Alarm settings pass through a second screen opened for a result, and that result is
 * handed back by hand before saving. General settings are picked from dialogs, and each choice is
 * saved as it is made. The language choice is checked in shared preferences and in the
 * configuration locale, and the chosen interval is checked on the main screen.
 */
package com.lanvevan.tracker.ui.customer;

import static com.lanvevan.tracker.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.ShareData;
import com.lanvevan.tracker.views.SwitchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Alarm notification settings and general settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends JobsTestBase {

    /**
     * Reads a switch's state; the view under the id must be a SwitchView or the cast throws.
     */
    private static boolean on(Activity screen, int id) {
        return ((SwitchView) screen.findViewById(id)).isOpened();
    }

    @Test
    public void alarmNotificationSettingsAreSavedAndShownAgain() throws Exception {
        Activity settings = open(SettingsActivity.class);
        settings.findViewById(R.id.rly_app_notify).performClick();
        ArmSettingActivity arm = (ArmSettingActivity) next();
        // The switches start from the loaded settings, so the test polls until the first and third
        // read as on before toggling any.
        idleUntil(() -> on(arm, R.id.switch_view) && on(arm, R.id.switch_view2));
        arm.findViewById(R.id.switch_view1).performClick();
        arm.findViewById(R.id.switch_view2).performClick();
        assertTrue(texts(arm).contains("08:00"));

        // Calls the listener directly with no view; it opens the alarm type list for a result,
        // which Robolectric records instead of running.
        arm.onArmTypeListener(null);
        ShadowActivity.IntentForResult request = shadowOf(arm).getNextStartedActivityForResult();
        Activity types = start(request.intent);
        awaitText(types, "Overspeed");
        // Unticks row 1 of the type list; of the six stored flags this turns the second to 0, so
        // the save below stores 101111.
        tapRow(types.findViewById(R.id.listview), 1, false);
        types.findViewById(R.id.tabs_back).performClick();
        // Robolectric returns no result by itself, so the types screen's result intent is handed
        // to the caller with RESULT_OK.
        shadowOf(arm).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(types).getResultIntent());
        arm.findViewById(R.id.tabs_right_tv).performClick();
        awaitToast(R.string.saveSuccess);
        // In the saved notify object, the two flipped switches appear as 0 in vibrate and
        // warnallday.
        JsonObject notify = store.customer(4).getAsJsonObject("notify");
        assertEquals("101111", notify.get("alarmsettings").getAsString());
        assertEquals(0, notify.get("vibrate").getAsInt());
        assertEquals(0, notify.get("warnallday").getAsInt());

        // A new instance reads the settings back from the store: both flipped switches come back
        // off, while the time row stays visible.
        Activity again = start(new Intent(app, ArmSettingActivity.class));
        idleUntil(() -> on(again, R.id.switch_view));
        assertFalse(on(again, R.id.switch_view1));
        assertFalse(on(again, R.id.switch_view2));
        assertEquals(View.VISIBLE, again.findViewById(R.id.time_lly).getVisibility());
    }

    @Test
    public void alarmTypesLeftBeforeTheyLoadKeepTheSettings() throws Exception {
        ArmSettingActivity arm = (ArmSettingActivity) open(ArmSettingActivity.class);
        // Waits for the settings to load so the type list is opened from the loaded state.
        idleUntil(() -> on(arm, R.id.switch_view));
        arm.onArmTypeListener(null);
        ShadowActivity.IntentForResult request = shadowOf(arm).getNextStartedActivityForResult();
        Activity types;
        synchronized (store) { // the server answers once let go: back comes before the types
            types = start(request.intent);
            types.findViewById(R.id.tabs_back).performClick();
        }
        // Passes back whatever result code and intent the types screen set when it was left early;
        // the save must then keep all six types on, 111111.
        shadowOf(arm).receiveResult(request.intent, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
        arm.findViewById(R.id.tabs_right_tv).performClick();
        awaitToast(R.string.saveSuccess);
        assertEquals("111111", store.customer(4).getAsJsonObject("notify").get("alarmsettings").getAsString());
    }

    /**
     * Opens no dialog itself: it clicks an option in the latest custom dialog and then its done
     * button, so the caller must have opened that dialog first.
     */
    private static void choose(int option) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(option).performClick();
        dialog.findViewById(R.id.tv_done).performClick();
    }

    /**
     * Builds the row view from the adapter and clicks it with position and id both equal to the
     * index, as the AlertDialog list expects.
     */
    private static void pick(int item) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
    }

    @Test
    public void generalChoicesAreStoredAndUsed() throws Exception {
        // Sets the stored pressure unit to 2 before the screen opens; the screen must show the bar
        // unit for it, and choosing kPa below must store 3.
        store.customer(4).getAsJsonObject("settings").addProperty("pressure", 2);
        Activity general = open(GeneralActivity.class);
        idleUntil(() -> texts(general).contains(app.getString(R.string.barUnit)));
        general.findViewById(R.id.rly_monitor_interval).performClick();
        choose(R.id.rly_refresh_30s);
        general.findViewById(R.id.rly_tracking_interval).performClick();
        choose(R.id.rly_refresh_1min);
        general.findViewById(R.id.rly_mileage_unit).performClick();
        choose(R.id.rly_dialog_mile);
        // Choosing miles is saved as distance 2, which is asserted below.
        awaitToast(R.string.saveSuccess);
        general.findViewById(R.id.rly_pressure_unit).performClick();
        choose(R.id.rly_dialog_kpa);
        // Polls the store itself for the pressure save rather than waiting for a toast.
        idleUntil(() -> store.customer(4).getAsJsonObject("settings").get("pressure").getAsInt() == 3);
        assertEquals(2, store.customer(4).getAsJsonObject("settings").get("distance").getAsInt());
        assertTrue(texts(general).containsAll(java.util.Arrays.asList("30 " + app.getString(R.string.unit_second),
                "1 " + app.getString(R.string.unit_minute), app.getString(R.string.unit_mi), app.getString(R.string.kpaUnit))));

        general.findViewById(R.id.rly_language).performClick();
        // Language row 3 is stored under AppLocale as 3 and switches the configuration language to
        // Arabic.
        pick(3);
        assertEquals(3, new ShareData(app).getInt("AppLocale", 0));
        assertEquals("ar", general.getResources().getConfiguration().locale.getLanguage());

        // The main screen must use the 30 s monitor interval chosen above in its refresh label.
        Activity main = start(new Intent(app, com.lanvevan.tracker.ui.common.MainActivity.class));
        awaitText(main, app.getString(R.string.refreshTime, "30"));
    }
}
