/*
 * Walks the profile edit job for customer 4: edit name and phone, pick a portrait, survive
 * recreation while the picker is open, upload it and see it on the Me tab. The home and edit
 * screens are built with ActivityController so the test can pause, resume and recreate them. Every
 * result is checked against customer 4's record in the Store.
 */
package com.lanvevan.tracker.ui.customer;

import static com.lanvevan.tracker.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.google.android.material.tabs.TabLayout;
import com.lanvevan.tracker.R;
import com.lanvevan.tracker.ui.common.MainActivity;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Profile edit: fields saved and shown again, portrait picked, cropped, uploaded and shown from the server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest extends JobsTestBase {

    @Test
    public void editProfileAndPortrait() throws Exception {
        signIn("anna", "anna123");
        // Built through a controller instead of next, so home can be paused and resumed later to
        // reload the profile.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class)).setup();
        Activity main = home.get();
        ((TabLayout) main.findViewById(R.id.tablayout)).getTabAt(2).select();
        awaitText(main, "Anna Lund");
        ImageView header = main.findViewById(R.id.info_rly).findViewById(R.id.iv_header);
        assertNotNull(header.getDrawable());
        main.findViewById(R.id.info_rly).performClick();
        // The edit screen is built from the intent that the info_rly click started.
        ActivityController<CustomerEditActivity> editing = Robolectric.buildActivity(CustomerEditActivity.class, nextIntent(10000)).setup();
        Activity edit = editing.get();
        assertEquals("anna@example.com", texts(edit).get(texts(edit).indexOf("anna@example.com")));
        type(edit, R.id.customer_name, "Anna Lund-Berg");
        type(edit, R.id.customer_phone, "+47 999 99 999");
        edit.findViewById(R.id.tabs_right_tv).performClick();
        awaitToast(R.string.saveSuccess);
        assertEquals("Anna Lund-Berg", store.customer(4).get("name").getAsString());
        assertEquals("+47 999 99 999", store.customer(4).get("phone").getAsString());

        passToastThrottle();
        // Storage permissions are granted first, so clicking the portrait opens the picker at once
        // instead of a permission request.
        shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ((View) edit.findViewById(R.id.iv_header).getParent()).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        // The portrait is chosen with ACTION_GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // A 600 by 400 PNG in the cache directory stands as the picked image.
        File photo = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The system may end the app while the picker shows; the screen comes back from its saved state.
        edit = editing.recreate().get();
        // The result goes to the recreated screen and matches the request through the intent the
        // picker was started with.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        awaitToast(R.string.uploadSuccess);
        // A nonzero portraitsize shows the upload reached the server.
        assertTrue(store.customer(4).get("portraitsize").getAsInt() > 0);

        // Pausing and resuming makes the Me tab reload, showing the new name and a portrait URL
        // under the server's base URL.
        home.pause().resume();
        awaitText(main, "Anna Lund-Berg");
        assertTrue(store.customer(4).get("portrait").getAsString().startsWith(server.baseUrl() + "/"));
        // The RoundedDrawable shows the image loader has displayed the uploaded portrait.
        idleUntil(() -> header.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
        header.performClick();
        Activity image = next();
        // Tapping the portrait opens the image viewer with the portrait URL in its path extra.
        assertEquals(store.customer(4).get("portrait").getAsString(), image.getIntent().getStringExtra("path"));

        // With the server down, a second pick shows the waiting dialog, which must close again
        // once the upload fails.
        server.stop();
        ((View) edit.findViewById(R.id.iv_header).getParent()).performClick();
        pick = shadowOf(edit).getNextStartedActivityForResult();
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }
}
