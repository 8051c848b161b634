/*
 * Drives the report screens for a signed-in customer: the task list and new-task form, the
 * generated-file list that downloads into GpsApplication.downloadFilePath, and the downloaded-file
 * list that selects and deletes local files. pick and rows are helpers over the latest AlertDialog
 * and the screen's listview. Store records and files on disk confirm each step.
 */
package com.lanvevan.tracker.ui.customer;

import static com.lanvevan.tracker.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.GpsApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** Reports: tasks, a new task, generated files, download, the downloaded files. */
@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest extends JobsTestBase {

    /**
     * Clicks a form row, then the entry at index item in the dialog that row opens; it returns the
     * dialog so a multi-choice caller can press its positive button.
     */
    private static AlertDialog pick(Activity screen, int row, int item) {
        screen.findViewById(row).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        return dialog;
    }

    private static int rows(Activity screen) {
        // Counts adapter entries, not the rows drawn on screen.
        return ((ListView) screen.findViewById(R.id.listview)).getAdapter().getCount();
    }

    @Test
    public void newTaskThenDownloadItsFile() throws Exception {
        Activity tasks = open(ReportTaskListActivity.class);
        // The store is seeded with one task.
        idleUntil(() -> rows(tasks) == 1);
        tasks.findViewById(R.id.tabs_right_tv).performClick();
        Activity task = next();
        // Entry 1 of the report type chooser is mileageReport and entry 1 of the format chooser is
        // PDF, as the store checks below confirm.
        pick(task, R.id.rly_reporttype, 1);
        pick(task, R.id.rly_format, 1);
        // The device chooser fills from the server, so each poll clicks the row again, opening a
        // new dialog, until it lists three devices.
        idleUntil(() -> {
            task.findViewById(R.id.rly_devices).performClick();
            return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount() == 3;
        });
        // Checking entry 0 and pressing OK selects device 101.
        pick(task, R.id.rly_devices, 0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(texts(task).contains(app.getString(R.string.formatPdf)));
        task.findViewById(R.id.tabs_right_tv).performClick();
        awaitToast(R.string.saveSuccess);
        // The new task is stored as task 2.
        JsonObject created = store.find("reporttasks", "taskid", 2);
        assertEquals(Constants.ReportType.mileageReport, created.get("reporttype").getAsInt());
        assertEquals("101", created.get("deviceids").getAsString());
        assertEquals(Constants.ReportFile_PDF, created.get("format").getAsInt());
        Activity again = start(new Intent(app, ReportTaskListActivity.class));
        idleUntil(() -> rows(again) == 2);

        Activity files = start(new Intent(app, ReportGeneratedActivity.class));
        idleUntil(() -> rows(files) == 2);
        tapRow(files.findViewById(R.id.listview), 1, false);
        // Tapping file row 1 downloads it as report-2.pdf; the success toast embeds its absolute
        // path, and the saved body holds that file's id.
        File report = new File(GpsApplication.downloadFilePath, "report-2.pdf");
        awaitToast(app.getString(R.string.downloadSuccess, report.getAbsolutePath()));
        assertTrue(new String(Files.readAllBytes(report.toPath())).contains("\"fileid\":2"));
    }

    @Test
    public void downloadedFilesSelectAndDelete() throws Exception {
        signIn("anna", "anna123");
        // Three one-byte files are written straight into the download folder for the list to find.
        File one = new File(GpsApplication.downloadFilePath, "report-1.xlsx");
        File two = new File(GpsApplication.downloadFilePath, "report-2.pdf");
        File three = new File(GpsApplication.downloadFilePath, "report-3.pdf");
        for (File file : new File[]{one, two, three}) {
            Files.write(file.toPath(), new byte[]{1});
        }
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        Activity list = start(new Intent(app, DownloadFileListActivity.class));
        // The list asks for storage permissions when it starts; granting them and replaying the
        // result makes it load the three files.
        ShadowActivity.PermissionsRequest request = shadowOf(list).getLastRequestedPermission();
        shadowOf((android.app.Application) app).grantPermissions(storage);
        list.onRequestPermissionsResult(request.requestCode, storage,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(3, rows(list));

        // A tap selects a row and the delete label shows the count in brackets; select all gives
        // (3), and a second press clears the selection.
        tapRow(list.findViewById(R.id.listview), 0, false);
        assertTrue(texts(list).contains(app.getString(R.string.delete) + "(1)"));
        list.findViewById(R.id.tv_selectall).performClick();
        assertTrue(texts(list).contains(app.getString(R.string.delete) + "(3)"));
        list.findViewById(R.id.tv_selectall).performClick();
        assertTrue(texts(list).contains(app.getString(R.string.delete)));

        // A long press with confirm deletes one file.
        tapRow(list.findViewById(R.id.listview), 0, true);
        confirm();
        assertEquals(2, rows(list));
        // With a row selected, tv_delete removes it without a confirm dialog, and the file is gone
        // from disk as well.
        tapRow(list.findViewById(R.id.listview), 0, false);
        list.findViewById(R.id.tv_delete).performClick();
        assertEquals(1, rows(list));
        assertEquals(1, new File(GpsApplication.downloadFilePath).list().length);
        list.findViewById(R.id.tv_selectall).performClick();
        list.findViewById(R.id.tv_delete).performClick();
        // Once every file is deleted, the no-data view shows and the folder is empty.
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_nodata).getVisibility());
        assertEquals(0, new File(GpsApplication.downloadFilePath).list().length);
    }
}
