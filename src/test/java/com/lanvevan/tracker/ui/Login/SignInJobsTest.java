/*
 * Drives the app's sign-in flows under Robolectric against a PlatformServer that setUp starts
 * before each test and tearDown stops after it. Each test either seeds a saved login through the
 * shared-preference helpers or types on the login screen. It then uses the static AppDriver
 * helpers (launch, signIn, next, idleUntil) to step the main looper until the expected screen or
 * toast appears. The server's Store is state that both sides see: signedIn reads its sessions to
 * learn which accounts hold one, and assertions read customer and message records to check what a
 * screen wrote.
 */
package com.lanvevan.tracker.ui.Login;

import static com.lanvevan.tracker.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.ShareData;
import com.lanvevan.tracker.common.ShareDataUser;
import com.lanvevan.tracker.server.Methods;
import com.lanvevan.tracker.server.PlatformServer;
import com.lanvevan.tracker.server.Store;
import com.lanvevan.tracker.ui.Device.DeviceActivity;
import com.lanvevan.tracker.ui.common.MainActivity;
import com.lanvevan.tracker.ui.customer.ArmDetailActivity;
import com.lanvevan.tracker.ui.customer.MessageDetialActivity;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.views.dialog.VersionDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The sign-in jobs, each from its start against the platform server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {
    /**
     * Account name of a device login; signedIn reports device sessions by their imei field, so
     * this value is what it yields for such a session.
     */
    private static final String DEVICE = "358000000000104";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Reassigned in setUp and stopped in tearDown, so each test begins with the server's freshly
     * started store.
     */
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The login as WelcomeActivity saves it after a sign-in. */
    private void saveLogin(String account, String passwdMd5) {
        // passwdMd5 is saved exactly as given; callers pass LoginActivity.md5 of the plain
        // password, or a hash read straight from a store record as
        // simplePasswordIsChangedBeforeHome does.
        new ShareDataUser(app).saveLoginAccount(account, passwdMd5, true, true);
        // The uid and isLogin keys go with the saved account; with all three written, launch signs
        // in without showing the login screen, as startOpensLoginOrSignsInWithTheSavedLogin
        // checks.
        new ShareData(app).setString("uid", account);
        new ShareData(app).setBoolean("isLogin", true);
    }

    /**
     * Gives one entry per server session, so an empty list means no account is signed in and a
     * one-item list means exactly one session exists.
     */
    private List<String> signedIn() {
        List<String> accounts = new ArrayList<>();
        for (Store.Session session : server.store().sessions.values()) {
            // Device sessions are named by the account's imei field and user sessions by its
            // account field.
            accounts.add(session.account.get(session.device ? "imei" : "account").getAsString());
        }
        return accounts;
    }

    private Activity meTab(Activity main) throws Exception {
        ((TabLayout) main.findViewById(R.id.tablayout)).getTabAt(2).select();
        idleUntil(() -> texts(main).contains("Anna Lund"));
        return main;
    }

    private void awaitToast(String text) throws Exception {
        // Only the latest toast counts, and idleUntil keeps stepping the looper until its text
        // matches.
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void startOpensLoginOrSignsInWithTheSavedLogin() throws Exception {
        // With nothing saved, launch opens the login screen with checkversion set and creates no
        // server session.
        launch();
        Activity login = next();
        assertTrue(login instanceof LoginActivity);
        assertTrue(login.getIntent().getBooleanExtra("checkversion", false));
        assertTrue(signedIn().isEmpty());

        // A saved customer login skips the login screen and creates exactly one session.
        saveLogin("anna", LoginActivity.md5("anna123"));
        launch();
        assertTrue(next() instanceof MainActivity);
        assertEquals("[anna]", signedIn().toString());

        // A saved device login opens the device screen; contains is used because the customer
        // session from the step above is still held.
        saveLogin(DEVICE, LoginActivity.md5("tracker123"));
        launch();
        Activity device = next();
        assertTrue(device instanceof DeviceActivity);
        assertTrue(signedIn().contains(DEVICE));
        // The address text appears only once the device's data has come back from the server.
        idleUntil(() -> texts(device).contains("Aker Brygge, 0250 Oslo"));
    }

    @Test
    public void failedConfigurationKeepsTheSavedSignIn() throws Exception {
        saveLogin("anna", LoginActivity.md5("anna123"));
        // The app is launched while the server is down, so its first start-up requests fail.
        server.stop();
        launch();
        // The condition is always false, so this only steps the looper for 300 ms, giving the
        // failed requests time to finish.
        idleUntil(() -> false, 300);
        server.start();
        // Points the app at the restarted server's address again; the saved login must still lead
        // to the home screen and not to the login screen.
        System.setProperty("tracker.server", server.baseUrl());
        assertTrue(next() instanceof MainActivity);
    }

    @Test
    public void signInOnLoginScreen() throws Exception {
        // An empty password is refused on the device: the login_empty toast shows, and since no
        // request is sent, no waiting dialog opens.
        Activity login = signIn("anna", "");
        assertEquals(app.getString(R.string.login_empty), ShadowToast.getTextOfLatestToast());
        assertNull("no request, so no waiting dialog", ShadowDialog.getLatestDialog());

        // A wrong password brings back the WRONG_PASSWORD text from ErrorUtil, the login screen
        // stays open and no session is created.
        login = signIn("anna", "anna124");
        awaitToast(ErrorUtil.getStrByCode(Methods.WRONG_PASSWORD, app));
        assertFalse(login.isFinishing());
        assertTrue(signedIn().isEmpty());

        signIn("anna", "anna123");
        Activity main = next();
        // A customer's home screen has three tabs.
        assertEquals(3, ((TabLayout) main.findViewById(R.id.tablayout)).getTabCount());
        meTab(main);

        // The same login screen also takes a device account and routes it to the device screen.
        signIn(DEVICE, "tracker123");
        assertTrue(next() instanceof DeviceActivity);
    }

    @Test
    public void simplePasswordIsChangedBeforeHome() throws Exception {
        // The hash is read from customer 5's record, so the saved login always matches whatever
        // the store seeded; the app must send it to the change screen before home.
        String simple = server.store().customer(5).get("passwd").getAsString();
        saveLogin("simple", simple);
        launch();
        Activity change = next();
        assertTrue(change instanceof ChangeSimplePasswordActivity);
        type(change, R.id.et_newpwd, "Harder#2024");
        type(change, R.id.et_confirmpwd, "Harder#2024");
        change.findViewById(R.id.btn_ok).performClick();
        assertTrue(next() instanceof MainActivity);
        String md5 = LoginActivity.md5("Harder#2024");
        // After the change, the server record and the locally saved password both hold the MD5 of
        // the new password.
        assertEquals(md5, server.store().customer(5).get("passwd").getAsString());
        assertEquals(md5, new ShareDataUser(app).getString("password", ""));
    }

    @Test
    public void changePasswordFromMe() throws Exception {
        signIn("anna", "anna123");
        meTab(next()).findViewById(R.id.pw_rly).performClick();
        Activity change = next();
        // The old password has to match the current one; the new one is typed twice.
        type(change, R.id.et_oldpwd, "anna123");
        type(change, R.id.et_newpwd, "anna456");
        type(change, R.id.et_confirmpwd, "anna456");
        change.findViewById(R.id.btn_ok).performClick();
        awaitToast(app.getString(R.string.pwd_changed));
        assertTrue(change.isFinishing());

        // After the change, the old password is refused and only the new one signs in.
        signIn("anna", "anna123");
        awaitToast(ErrorUtil.getStrByCode(Methods.WRONG_PASSWORD, app));
        signIn("anna", "anna456");
        assertTrue(next() instanceof MainActivity);
    }

    @Test
    public void expiredSessionOpensLogin() throws Exception {
        signIn("anna", "anna123");
        next();
        // Dropping every server session makes the app's next request fail as not signed in.
        server.store().sessions.clear();
        // Moves the main looper's clock 61 s ahead, so work the app schedules within that span
        // runs and meets the cleared sessions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Activity login = next();
        assertTrue(login instanceof LoginActivity);
        // The login screen opens with SessionidError set and shows the NOT_SIGNED_IN text.
        assertTrue(login.getIntent().getBooleanExtra("SessionidError", false));
        awaitToast(ErrorUtil.getStrByCode(Methods.NOT_SIGNED_IN, app));
    }

    @Test
    public void logOutFromMe() throws Exception {
        signIn("anna", "anna123");
        Activity main = meTab(next());
        // The exit button finishes the home screen, opens login and, once the request completes,
        // removes the server session.
        main.findViewById(R.id.exit).performClick();
        Activity login = next();
        assertTrue(login instanceof LoginActivity);
        assertTrue(main.isFinishing());
        idleUntil(() -> signedIn().isEmpty());

        // A later launch goes to login again, so logging out also ended the automatic sign-in.
        launch();
        assertTrue(next() instanceof LoginActivity);
        assertTrue(signedIn().isEmpty());
    }

    @Test
    public void pushOpensAlarmOrMessage() throws Exception {
        signIn("anna", "anna123");
        next();
        // Push extras choose the screen: type 1 with an alarmid opens the alarm detail, and type 2
        // with an id opens the message detail.
        launch("type", "1", "alarmid", "9001");
        Activity alarm = next();
        assertTrue(alarm instanceof ArmDetailActivity);
        idleUntil(() -> texts(alarm).contains("Karl Johans gate 22, 0159 Oslo"));

        launch("type", "2", "id", "801");
        Activity message = next();
        assertTrue(message instanceof MessageDetialActivity);
        idleUntil(() -> texts(message).contains("Service window"));
        // Opening message 801 marks it read in the store.
        idleUntil(() -> server.store().find("messages", "id", 801).get("isread").getAsInt() == 1);
    }

    @Test
    public void newerVersionIsOfferedWithTheStoreLink() throws Exception {
        // Raising the stored latest version to 1.1 makes the checkversion start show VersionDialog
        // with that version text.
        server.store().data.getAsJsonObject("latestversion").addProperty("version", "1.1");
        start(new Intent(app, LoginActivity.class).putExtra("checkversion", true));
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof VersionDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("1.1", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());

        // Registering an app for the store link makes the view intent resolvable, so clicking done
        // starts it; the assertion compares only its data URI.
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.lanvevan.tracker"));
        ResolveInfo storeApp = new ResolveInfo();
        storeApp.activityInfo = new ActivityInfo();
        storeApp.activityInfo.packageName = "com.android.vending";
        storeApp.activityInfo.name = "Store";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(store, storeApp);
        dialog.findViewById(R.id.tv_done).performClick();
        assertEquals(store.getData(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());
    }
}
