/*
 * Builds and submits a report task from four choices: report type, devices, run type and file
 * format. Each choice lives in a field and is changed through its own dialog, opened from onClick
 * or chooseDevices. showValues echoes the fields on screen after every change. The device list
 * arrives asynchronously from loadDevices, and onResponse resets the tick array to match it.
 * Saving turns the fields into request parameters, with getDeviceIds turning no ticks into -1, and
 * the screen closes once the server accepts the task.
 */
package com.lanvevan.tracker.ui.customer;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.CustomerDeviceAdnGpsEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ApiNetwork;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.MarkerIconUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Creates a report task: a report type, the devices (none chosen means all), a run type and a file
 * format, saved through newReportTask.
 */
public class ReportTaskDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * This order is the order shown in the report type dialog, and the selected index maps
     * straight back into this array.
     */
    private static final int[] REPORT_TYPES = {Constants.ReportType.runOverview, Constants.ReportType.mileageReport,
            Constants.ReportType.stayStat, Constants.ReportType.accOverview, Constants.ReportType.accReport,
            Constants.ReportType.accIdleReport, Constants.ReportType.tripReport, Constants.ReportType.overspeedTimeReport,
            Constants.ReportType.dtcReport, Constants.ReportType.tripFuelOverview, Constants.ReportType.tripFuelDetail,
            Constants.ReportType.drivingOverview, Constants.ReportType.drivingReport, Constants.ReportType.drivingDetails,
            Constants.ReportType.alarmTotal, Constants.ReportType.alarmReport, Constants.ReportType.alarmDetail};
    /**
     * Indexes 0 and 1 match the two labels built in the run type dialog, so both must keep the
     * same order.
     */
    private static final int[] RUN_TYPES = {Constants.ReportTaskRunType.Single, Constants.ReportTaskRunType.Schedule};
    /**
     * Paired like RUN_TYPES: index 0 is Excel and index 1 is PDF, matching the format dialog's
     * labels.
     */
    private static final int[] FORMATS = {Constants.ReportFile_EXCEL, Constants.ReportFile_PDF};

    private int mReportType = Constants.ReportType.runOverview;
    private int mRunType = Constants.ReportTaskRunType.Single;
    private int mFormat = Constants.ReportFile_EXCEL;
    /**
     * Replaced as a whole when the device reply arrives; empty until then.
     */
    private List<CustomerDeviceAdnGpsEntry.RecordBean.DataBean> mDevices = new ArrayList<>();
    /**
     * Parallel to mDevices: mChecked[i] says whether device i is ticked, and all false means every
     * device. Its length follows mDevices because both start empty and are reset together.
     */
    private boolean[] mChecked = new boolean[0];

    @Override
    protected void iniData() {
        super.iniData();
        setContentView(R.layout.activity_report_task_detail);
    }

    @Override
    protected void iniView() {
        super.iniView();
        ((TextView) findViewById(R.id.tabs_title)).setText(getStrByResId(R.string.newReportTask));
        ((TextView) findViewById(R.id.tabs_right_tv)).setText(getStrByResId(R.string.save));
        findViewById(R.id.tabs_right_tv).setVisibility(View.VISIBLE);
        findViewById(R.id.rly_reporttype).setOnClickListener(this);
        findViewById(R.id.rly_devices).setOnClickListener(this);
        findViewById(R.id.rly_runtype).setOnClickListener(this);
        findViewById(R.id.rly_format).setOnClickListener(this);
        showValues();
        // Runs after showValues, so the screen shows the all-devices label until the real list
        // arrives.
        loadDevices();
    }

    private void loadDevices() {
        HashMap<String, String> params = new HashMap<>();
        // A missing customerid falls back to 0 before being turned into text.
        params.put("customerid", ItStringUtil.safeToString(mShareDataUser.getLong("customerid", 0)));
        params.put("maptype", mShareData.getString("AppMap", Constants.Config.MAP_TYPE_GOOGLE));
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlCustomerDeviceAndGpsone, params));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rly_reporttype:
                String[] types = new String[REPORT_TYPES.length];
                // Stays 0 if mReportType is not found in REPORT_TYPES, so the first type is then
                // preselected.
                int current = 0;
                for (int i = 0; i < REPORT_TYPES.length; i++) {
                    // MarkerIconUtil maps each type to a string resource id, which is resolved to
                    // its label here.
                    types[i] = getStrByResId(MarkerIconUtil.getReportTypeDisplay(REPORT_TYPES[i]));
                    if (REPORT_TYPES[i] == mReportType) current = i;
                }
                new AlertDialog.Builder(this).setTitle(getStrByResId(R.string.reportType))
                        .setSingleChoiceItems(types, current, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the row index; for example, choosing the third row sets
                                // stayStat.
                                mReportType = REPORT_TYPES[which];
                                showValues();
                                dialog.dismiss();
                            }
                        }).show();
                break;
            case R.id.rly_devices:
                chooseDevices();
                break;
            case R.id.rly_runtype:
                String[] runTypes = {getStrByResId(R.string.runSingle), getStrByResId(R.string.runSchedule)};
                // Preselects row 1 for Schedule and row 0 otherwise.
                new AlertDialog.Builder(this).setTitle(getStrByResId(R.string.runType))
                        .setSingleChoiceItems(runTypes, mRunType == RUN_TYPES[0] ? 0 : 1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mRunType = RUN_TYPES[which];
                                showValues();
                                dialog.dismiss();
                            }
                        }).show();
                break;
            case R.id.rly_format:
                String[] formats = {getStrByResId(R.string.formatExcel), getStrByResId(R.string.formatPdf)};
                // Preselects the PDF row when mFormat is PDF, and the Excel row otherwise.
                new AlertDialog.Builder(this).setTitle(getStrByResId(R.string.format))
                        .setSingleChoiceItems(formats, mFormat == FORMATS[0] ? 0 : 1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mFormat = FORMATS[which];
                                showValues();
                                dialog.dismiss();
                            }
                        }).show();
                break;
            default:
                break;
        }
    }

    /**
     * Ticks devices by name; "All" clears the ticks, which stands for every device.
     */
    private void chooseDevices() {
        // With no devices loaded yet, the dialog shows an empty list.
        String[] names = new String[mDevices.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ItStringUtil.safeToString(mDevices.get(i).getDevicename());
        }
        // mChecked seeds the dialog's ticks, and the listener below writes each change straight
        // back into it.
        new AlertDialog.Builder(this).setTitle(getStrByResId(R.string.devices))
                .setMultiChoiceItems(names, mChecked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        mChecked[which] = isChecked;
                    }
                })
                .setPositiveButton(getStrByResId(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The ticks are already stored by the listener above; Confirm only
                        // refreshes the summary.
                        showValues();
                    }
                })
                .setNeutralButton(getStrByResId(R.string.allDevices), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A fresh all-false array of the current size stands for every device.
                        mChecked = new boolean[mDevices.size()];
                        showValues();
                    }
                }).show();
    }

    /**
     * The ticked device ids, comma-separated, or "-1" for all devices.
     */
    private String getDeviceIds() {
        StringBuilder ids = new StringBuilder();
        // Walks mChecked and indexes mDevices, so both must keep the same length. For example,
        // ticks on devices 0 and 2 give device 0's id, then SplitStr, then device 2's id.
        for (int i = 0; i < mChecked.length; i++) {
            if (mChecked[i]) {
                if (ids.length() > 0) ids.append(Constants.DeviceConfig.SplitStr);
                ids.append(mDevices.get(i).getDeviceid());
            }
        }
        // No ticks gives -1, the value sent to mean all devices.
        return ids.length() == 0 ? "-1" : ids.toString();
    }

    /**
     * Redraws all four summaries from the fields; the run type and format labels are passed as
     * resource ids.
     */
    private void showValues() {
        ((TextView) findViewById(R.id.tv_reporttype)).setText(MarkerIconUtil.getReportTypeDisplay(mReportType));
        // For example, two ticks show the devicesCount string filled with 2, and none shows the
        // all-devices label.
        int count = 0;
        for (boolean checked : mChecked) {
            if (checked) count++;
        }
        ((TextView) findViewById(R.id.tv_devices)).setText(count == 0 ? getStrByResId(R.string.allDevices)
                : getString(R.string.devicesCount, count));
        ((TextView) findViewById(R.id.tv_runtype)).setText(mRunType == Constants.ReportTaskRunType.Schedule
                ? R.string.runSchedule : R.string.runSingle);
        ((TextView) findViewById(R.id.tv_format)).setText(mFormat == Constants.ReportFile_PDF
                ? R.string.formatPdf : R.string.formatExcel);
    }

    public void onTitleRightTextListener(View view) {
        mProgressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("reporttype", String.valueOf(mReportType));
        // Carries either the joined id list or -1 from getDeviceIds.
        params.put("deviceids", getDeviceIds());
        params.put("runtype", String.valueOf(mRunType));
        params.put("format", String.valueOf(mFormat));
        mOkgoUtil.loadData(this, new HttpPackageParams(ApiNetwork.urlNewReportTask, params));
    }

    @Override
    public void onResponse(String response, Call call, Response okResponse, HttpPackageParams params) {
        super.onResponse(response, call, okResponse, params);
        hideProgressDialog();
        if (HttpUtils.getResultByJson(response) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(response), this));
            return;
        }
        if (params.getUrl().equals(Constants.Urls.urlCustomerDeviceAndGpsone)) {
            CustomerDeviceAdnGpsEntry entry = mGson.fromJson(response, CustomerDeviceAdnGpsEntry.class);
            // An incomplete reply keeps the previous devices and ticks.
            if (entry == null || entry.getRecord() == null || entry.getRecord().getData() == null) return;
            mDevices = entry.getRecord().getData();
            // A new list gets a new tick array, so earlier ticks are dropped and cannot point at a
            // different device at the same index.
            mChecked = new boolean[mDevices.size()];
            showValues();
        } else if (params.getUrl().equals(ApiNetwork.urlNewReportTask)) {
            showShortToast(getStrByResId(R.string.saveSuccess));
            // Closes once the task is saved; a failed save stays open and shows the error toast
            // above.
            finish();
        }
    }
}
