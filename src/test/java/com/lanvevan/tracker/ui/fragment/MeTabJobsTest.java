/*
 * Checks the Me tab of the main screen for three accounts: which rows appear, which screen each
 * row opens, and how the support-call row, message dot, dealer row and feedback row depend on the
 * account. meTab signs in, selects the tab and waits for the profile name, and every check then
 * reads visibility through shown.
 */
package com.lanvevan.tracker.ui.fragment;

import static com.lanvevan.tracker.AppDriver.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.lanvevan.tracker.R;
import com.lanvevan.tracker.ui.customer.JobsTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Me tab: profile, rows, support-call row, message dot, dealer and feedback rows. */
@RunWith(RobolectricTestRunner.class)
public class MeTabJobsTest extends JobsTestBase {

    /**
     * Signs in, selects tab index 2, and returns only once tv_name shows the name from the profile
     * reply.
     */
    private Activity meTab(String account, String password, String name) throws Exception {
        Activity main = signIn(account, password);
        ((TabLayout) main.findViewById(R.id.tablayout)).getTabAt(2).select();
        // the profile reply, not the name the other tabs show from the login
        idleUntil(() -> name.equals(((TextView) main.findViewById(R.id.tv_name)).getText().toString()));
        return main;
    }

    /**
     * True only for VISIBLE, so GONE and INVISIBLE both count as hidden.
     */
    private static boolean shown(Activity main, int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void meTabShowsProfileAndOpensEachRow() throws Exception {
        Activity main = meTab("anna", "anna123", "Anna Lund");
        // The support-call row and the message dot appear after their own replies, so the test
        // waits for both before asserting the rest.
        idleUntil(() -> shown(main, R.id.rly_supportcall) && shown(main, R.id.v_message_staus));
        assertFalse(shown(main, R.id.rly_dealer));
        assertTrue(shown(main, R.id.rly_feedback));
        // rows and screens are parallel arrays of twelve entries each: clicking rows[i] must start
        // an activity whose class name ends with screens[i].
        int[] rows = {R.id.info_rly, R.id.iv_header, R.id.settings_rly, R.id.pw_rly, R.id.rly_general, R.id.rly_poi,
                R.id.rly_message, R.id.rly_report_task, R.id.rly_generatedfiles, R.id.rly_geofence, R.id.rly_feedback,
                R.id.rly_supportcall};
        String[] screens = {"CustomerEditActivity", "ImageShowActivity", "SettingsActivity", "ChangePwActivity",
                "GeneralActivity", "PoiListActivity", "MessageListActivity", "ReportTaskListActivity",
                "ReportGeneratedActivity", "CustomerEfenceListActivity", "CustomerFeedbackActivity", "SupportCallActivity"};
        // Climbs from info_rly to the first ancestor that holds both iv_header and
        // rly_supportcall, so every row id is looked up inside the Me tab's own view.
        View me = main.findViewById(R.id.info_rly);
        while (me.findViewById(R.id.iv_header) == null || me.findViewById(R.id.rly_supportcall) == null) {
            me = (View) me.getParent();
        }
        for (int i = 0; i < rows.length; i++) {
            me.findViewById(rows[i]).performClick();
            // The screen name is the failure message, so a failure names the row that opened the
            // wrong activity.
            assertTrue(screens[i], nextIntent(2000).getComponent().getClassName().endsWith("." + screens[i]));
        }

        // The dealer's tab: the dealer row, and the support row from the cached reply.
        store.data.getAsJsonArray("supportcalls").asList().clear();
        Activity dealer = meTab("dealer", "dealer123", "North Fleet Dealer");
        idleUntil(() -> shown(dealer, R.id.rly_dealer));
        assertTrue(shown(dealer, R.id.rly_supportcall));
        // The dealer account shows no message dot.
        assertFalse(shown(dealer, R.id.v_message_staus));
        dealer.findViewById(R.id.rly_dealer).performClick();
        assertTrue(nextIntent(2000).getComponent().getClassName().endsWith(".DealerFunctionsActivity"));

        Activity acme = meTab("acme", "acme123", "Acme Haulage");
        // meTab has already waited for the profile, so the hidden feedback row for acme is checked
        // at once.
        assertFalse(shown(acme, R.id.rly_feedback));
    }
}
