/*
 * Checks three support screens against the server store. Empty feedback is refused and feedback
 * text is stored trimmed. Contact rows start a call or a mail intent. The provider card shows the
 * platform's details for one account and its dealer's details after signing in as another.
 */
package com.lanvevan.tracker.ui.customer;

import static com.lanvevan.tracker.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ListView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.ui.Device.DeviceServerInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Feedback, support contacts and the service provider card. */
@RunWith(RobolectricTestRunner.class)
public class SupportJobsTest extends JobsTestBase {

    @Test
    public void sendFeedback() throws Exception {
        Activity feedback = open(CustomerFeedbackActivity.class);
        feedback.findViewById(R.id.btn_send).performClick();
        // An empty message is refused with a toast before anything is sent.
        awaitToast(R.string.feedbackEmpty);
        // Lets the toast throttle pass so the next toast can show.
        passToastThrottle();
        type(feedback, R.id.et_content, " The map is slow ");
        feedback.findViewById(R.id.btn_send).performClick();
        awaitToast(R.string.success);
        assertTrue(feedback.isFinishing());
        // Leading and trailing spaces are trimmed before the text is stored as the first feedback
        // record.
        assertEquals("The map is slow", store.list("feedbacks").get(0).get("content").getAsString());
    }

    @Test
    public void supportContactsCallOrMail() throws Exception {
        Activity support = open(SupportCallActivity.class);
        awaitText(support, "Support e-mail");
        // CALL_PHONE is granted first, since the call row starts ACTION_CALL, which needs it.
        shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.CALL_PHONE);
        ListView rows = support.findViewById(R.id.listview);
        // Both intents get a registered handler before the rows are tapped.
        handled(new Intent(Intent.ACTION_CALL, Uri.parse("tel:+47 22 00 00 99")));
        handled(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@fleetcloud.example")));
        tapRow(rows, 0, false);
        Intent call = shadowOf(support).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+47 22 00 00 99", call.getData().toString());
        // Row 1 is the mail contact; row 0 above is the phone.
        tapRow(rows, 1, false);
        assertEquals("mailto:support@fleetcloud.example", shadowOf(support).getNextStartedActivity().getData().toString());
    }

    /** An app on the phone answers the intent, so the screen starts it. */
    private void handled(Intent intent) {
        // Registers the match for this exact intent, so only a row that builds the same action and
        // data finds a handler.
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = "com.android.phone";
        handler.activityInfo.name = "Handler";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, handler);
    }

    @Test
    public void serviceProviderCard() throws Exception {
        Activity settings = open(SettingsActivity.class);
        settings.findViewById(R.id.rly_service_provider).performClick();
        Activity provider = next();
        assertTrue(provider instanceof DeviceServerInfoActivity);
        awaitText(provider, "FleetCloud");
        assertTrue(texts(provider).contains("https://fleetcloud.example"));

        // Signed in as a customer account, the same card shows that account's dealer, with the
        // dealer's phone number, instead.
        signIn("acme", "acme123");
        Activity dealer = start(new Intent(app, DeviceServerInfoActivity.class));
        awaitText(dealer, "North Fleet Dealer");
        assertTrue(texts(dealer).contains("+47 400 00 001"));
    }
}
