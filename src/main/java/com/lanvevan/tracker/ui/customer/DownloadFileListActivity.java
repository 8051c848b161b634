/*
 * Lists the files in the application's download folder and lets the user delete them, one at a
 * time by long press or in a batch by selection. Selection lives on each DownloadFileEntry in
 * mData, the list the adapter shows; item taps and the select-all control change it, and
 * setDeleteTextView counts it for the delete button. The folder is read only once storage
 * permission is held: checkPermission either loads at once, asks the system, or sends the user
 * toward the app's settings, and onRequestPermissionsResult loads after a grant. Deleting removes
 * the file from disk when it is a regular file and removes its row in every case.
 */
package com.lanvevan.tracker.ui.customer;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.adapter.DownloadFileListAdapter;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.model.DownloadFileEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.PermissionUtil;
import com.lanvevan.tracker.views.dialog.CustomDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class DownloadFileListActivity extends BaseActivity implements View.OnClickListener {


    private final String TAG = "DownloadFileList";
    private ListView mListview;
    private TextView tvNodata, tvSelectAll, tvDelete;
    private RelativeLayout rlyDelete, rlyOperation;
    private ImageView ivSelectAll;
    private List<DownloadFileEntry> mData = null;
    private DownloadFileListAdapter adapter = null;

    @Override
    protected void iniData() {
        super.iniData();
        setContentView(R.layout.activity_cachedfile_list);


    }

    /**
     * Looks up the view and makes this activity its click handler; a missing id is logged and
     * skipped rather than hitting a null view.
     */
    private void setOnclickEvent(int id) {
        View v = findViewById(id);
        if (v == null) {
            Log.e(TAG, "View not exist:" + id);
            return;
        }
        v.setOnClickListener(this);
    }

    @Override
    protected void iniView() {
        super.iniView();
        TextView tvTitle = (TextView) findViewById(R.id.tabs_title);
        tvTitle.setText(getStrByResId(R.string.downloadfilelist));

        TextView tvMore = (TextView) findViewById(R.id.tabs_right_tv);
        tvMore.setText(getStrByResId(R.string.add));
        findViewById(R.id.tabs_right_tv).setVisibility(View.GONE);
        findViewById(R.id.tv_nodata).setVisibility(View.GONE);

        tvNodata = (TextView) findViewById(R.id.tv_nodata);
        tvNodata.setVisibility(View.GONE);

        ivSelectAll = (ImageView) findViewById(R.id.iv_header);
        tvSelectAll = (TextView) findViewById(R.id.tv_selectall);
        tvDelete = (TextView) findViewById(R.id.tv_delete);

        rlyDelete = (RelativeLayout) findViewById(R.id.rly_delete);
        rlyOperation = (RelativeLayout) findViewById(R.id.rly_operation);

        setOnclickEvent(R.id.iv_header);
        setOnclickEvent(R.id.tv_selectall);
        setOnclickEvent(R.id.tv_delete);
        setOnclickEvent(R.id.rly_delete);

        mListview = (ListView) findViewById(R.id.listview);
        // The adapter keeps this list object, so every later change is made to mData in place and
        // followed by notifyDataSetChanged.
        mData = new ArrayList<>();
        adapter = new DownloadFileListAdapter(mData, this);
        mListview.setAdapter(adapter);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DownloadFileEntry entry = mData.get(position);
                // Tapping toggles only this entry; refreshUi then recounts the selection for the
                // delete button.
                entry.setSelected(!entry.getSelected());

                adapter.notifyDataSetChanged();

                refreshUi();
            }
        });

        mListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press offers to delete one file; only dialog button type 1 deletes it.
                DownloadFileEntry fileData = mData.get(position);

                CustomDialog dialog = new CustomDialog(DownloadFileListActivity.this);
                dialog.setContent(getStrByResId(R.string.delRecord)+"\n"+getStrByResId(R.string.filename)+":"+fileData.getFileName())
                        .setmDialogLisTener(new CustomDialog.CustomDialogLisTener() {
                            @Override
                            public void onClick(int type) {
                                switch (type) {
                                    case Constants.DialogOperationDone:
                                        // The file is deleted only if it exists and is a regular
                                        // file, but the row is removed either way, so a file
                                        // already gone from disk still leaves the list.
                                        File file = new File(fileData.getAbsolutePath());
                                        if (file.exists() && file.isFile()) {
                                            file.delete();
                                        }
                                        mData.remove(fileData);
                                        adapter.notifyDataSetChanged();
                                        refreshUi();
                                        break;
                                }
                            }
                        });
                dialog.showDialog();

                // Returning true consumes the long press, so the item click that toggles selection
                // does not also fire.
                return true;
            }
        });

        // Runs before refreshUi so that, when permission is already held, the files are in mData
        // before the empty view and delete count are set.
        checkPermission();

        refreshUi();
    }

    private void refreshUi() {

        // An empty list shows the no-data text and hides the bar holding select-all and delete.
        if (mData == null || mData.size() == 0) {
            tvNodata.setVisibility(View.VISIBLE);
            rlyOperation.setVisibility(View.GONE);
        } else {
            tvNodata.setVisibility(View.GONE);
            rlyOperation.setVisibility(View.VISIBLE);
        }

        setDeleteTextView();
    }

    public void onTitleRightListener(View v) {
        // Opens the report task detail screen.
        startActivity(new Intent(this, ReportTaskDetailActivity.class));
    }


    @Override
    protected void onResume() {
        super.onResume();


    }

    @Override
    public void onResponse(String response,Call call, Response res,HttpPackageParams params) {
        super.onResponse(response, call,res,params);
        hideProgressDialog();
        int result = HttpUtils.getResultByJson(response);
        // Only the error case is handled here: a nonzero result shows the mapped message.
        if (result != 0) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(response), this));
            return;
        }

    }

    private List<DownloadFileEntry> listFileFolder() {
        List<DownloadFileEntry> data = new ArrayList<>();

        String path = GpsApplication.downloadFilePath;

        File file = new File(path);
        // listFiles returns null when the path is not a readable directory, which yields an empty
        // list rather than an exception.
        File[] files = file.listFiles();
        if (files == null) {
            Log.e(TAG, "空目录");
            return data;
        }
        // Every entry, including any subfolder, becomes an unselected row carrying its
        // modification time and its length() as size.
        for (int i = 0; i < files.length; i++) {
            DownloadFileEntry entry = new DownloadFileEntry();
            entry.setFileName(files[i].getName());
            entry.setAbsolutePath(files[i].getAbsolutePath());
            entry.setSelected(false);
            entry.setCreatetime(files[i].lastModified());
            entry.setFileSize(files[i].length());
            data.add(entry);
        }
        return data;
    }

    @Override
    public void onClick(View view) {

        // The icon and the text of each control share one action, so a tap on either behaves the
        // same.
        switch (view.getId()) {
            case R.id.tv_selectall:
            case R.id.iv_header:
                selectAll();
                break;

            case R.id.rly_delete:
            case R.id.tv_delete:
                delete();
                break;
        }
    }

    private void selectAll() {
        if (mData == null || mData.size() == 0) return;

        boolean select = false;
        // The header icon's own selected state is the toggle: from unselected, every entry becomes
        // selected, even ones the user had cleared, and the next tap clears them all.
        if (!ivSelectAll.isSelected()) {
            ivSelectAll.setSelected(true);
            select = true;
        } else {
            ivSelectAll.setSelected(false);
            select = false;
        }

        for (DownloadFileEntry entry : mData) {
            entry.setSelected(select);
        }
        adapter.notifyDataSetChanged();

        // Only the delete label needs updating, since the number of rows is unchanged.
        setDeleteTextView();
    }

    private void setDeleteTextView() {
        int count = 0;

        // mData is created in iniView before any caller can reach this loop.
        for (DownloadFileEntry entry : mData) {
            if (entry.getSelected()) {
                count++;
            }
        }

        // With nothing selected, the plain label and gray background are shown; with three
        // selected, the label reads as the delete text followed by "(3)".
        if (count == 0) {
            tvDelete.setText(String.format("%s", getStrByResId(R.string.delete)));
            rlyDelete.setBackgroundResource(R.drawable.round_grayd_r5_sgray);
        } else {
            rlyDelete.setBackgroundResource(R.drawable.round_main_zise_5);
            tvDelete.setText(String.format("%s(%s)", getStrByResId(R.string.delete), count + ""));
        }
    }

    private void delete() {
        if (mData == null || mData.size() == 0) return;

        // The iterator's remove lets entries be dropped during the walk without a
        // ConcurrentModificationException.
        Iterator<DownloadFileEntry> iterator = mData.iterator();
        while (iterator.hasNext()) {
            DownloadFileEntry entry = iterator.next();

            if (!entry.getSelected()) continue;

            File file = new File(entry.getAbsolutePath());
            if (file.exists() && file.isFile()) {
                file.delete();
            }
            iterator.remove();
        }
        adapter.notifyDataSetChanged();
        refreshUi();

    }



    /**
     * Set only by permissionGranted and read by realShowFileList, which refuses to load without
     * it.
     */
    private boolean hasPermission = false;

    /**
     * Loads the files at once if both storage permissions are held. Otherwise, once they have been
     * asked for, a false rationale flag for the write permission shows the settings dialog; the
     * first time, or with a true flag, they are asked for with request code 2.
     */
    private boolean checkPermission() {
        String permissions[] = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};

        // This local result is what the method returns; the field checked by realShowFileList is
        // changed only through permissionGranted.
        boolean hasPermission = PermissionUtil.checkPermission(this, permissions);

        if (hasPermission) {
            // Must come before realShowFileList, which otherwise shows the settings dialog instead
            // of loading.
            permissionGranted();

            realShowFileList();

        } else if (mShareData.getBoolean("storagePermissionAsked", false)
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
            showMissingPermissionDialog();
        } else {
            // Recorded before asking, so a later visit can tell an earlier refusal from a first
            // request.
            mShareData.setBoolean("storagePermissionAsked", true);
            PermissionUtil.askPermissions(this, 2, permissions);
        }

        return hasPermission;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //权限请求结果
        switch (requestCode) {
            case 2:
                // Only the first result, the write permission listed first, is checked; an empty
                // array, as from an interrupted request, goes to the settings dialog.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionGranted();

                    realShowFileList();

                } else {
                    showMissingPermissionDialog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 用户授权后的操作
     */
    private void realShowFileList() {
        if (!hasPermission) {
            showMissingPermissionDialog();
            return;
        }
        List<DownloadFileEntry> fileEntries = listFileFolder();

        // Found files are appended to mData rather than replacing it, and the adapter is refreshed
        // even when none were found.
        if (fileEntries != null && fileEntries.size() > 0) {
            mData.addAll(fileEntries);
        }
        adapter.notifyDataSetChanged();

    }

    /**
     * 标记已获得权限
     */
    private void permissionGranted() {
        hasPermission = true;
    }

    /**
     * 显示"前往设置页打开权限"提示框
     */
    private void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog alertDialog = builder.create();
        builder.setMessage(getString(R.string.permissionhint));
        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        alertDialog.dismiss();
                    }
                });
        // The settings button sends the user to the system page where storage access can be
        // granted by hand.
        builder.setPositiveButton(getString(R.string.setting),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        startAppSettings();
                    }
                });
        builder.show();
    }

    /**
     * 启动应用的设置
     */
    public void startAppSettings() {
        Intent intent = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI names this application, so the system opens this app's own details page.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

}
