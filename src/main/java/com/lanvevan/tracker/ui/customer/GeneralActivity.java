package com.lanvevan.tracker.ui.customer;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.CustomSettingsEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.LanguageUtil;
import com.lanvevan.tracker.utils.SettingsUtil;
import com.lanvevan.tracker.views.dialog.MileageUnitDialog;
import com.lanvevan.tracker.views.dialog.PressureUnitDialog;
import com.lanvevan.tracker.views.dialog.RefreshTimeIntervalDialog;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * App settings: refresh intervals, mileage and pressure units (also saved to the server) and
 * language. Each row shows its current value.
 */
public class GeneralActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "GeneralActivity";

    @Override
    protected void iniData() {
        super.iniData();
        setContentView(R.layout.activity_general);
    }

    @Override
    protected void iniView() {
        super.iniView();
        ((TextView) findViewById(R.id.tabs_title)).setText(getStrByResId(R.string.meGeneral));
        findViewById(R.id.rly_monitor_interval).setOnClickListener(this);
        findViewById(R.id.rly_tracking_interval).setOnClickListener(this);
        findViewById(R.id.rly_mileage_unit).setOnClickListener(this);
        findViewById(R.id.rly_pressure_unit).setOnClickListener(this);
        findViewById(R.id.rly_language).setOnClickListener(this);
        updateUI();
        queryCustomerSettings();
    }

    private void updateUI() {
        ((TextView) findViewById(R.id.tv_monitor_interval)).setText(getIntervalDisplay(SettingsUtil.getMonitorInterval(mShareData)));
        ((TextView) findViewById(R.id.tv_tracking_interval)).setText(getIntervalDisplay(SettingsUtil.getTrackingInterval(mShareData)));
        ((TextView) findViewById(R.id.tv_mileage_unit)).setText(SettingsUtil.getMileageUnitShow(this, mShareData));
        ((TextView) findViewById(R.id.tv_pressure_unit)).setText(getPressureUnitDisplay(SettingsUtil.getPressureUnit(mShareData)));
        ((TextView) findViewById(R.id.tv_language)).setText(getLanguageLabels()[getLanguageIndex()]);
    }

    /**
     * 0 is "refresh close"; other values in seconds, e.g. 30 as "30 s" and 180 as "3 min".
     */
    private String getIntervalDisplay(int seconds) {
        if (seconds == 0) {
            return getStrByResId(R.string.refreshClose);
        } else if (seconds < 60) {
            return seconds + " " + getStrByResId(R.string.unit_second);
        } else {
            return seconds / 60 + " " + getStrByResId(R.string.unit_minute);
        }
    }

    private String getPressureUnitDisplay(int unit) {
        switch (unit) {
            case Constants.PressureUnit.BAR:
                return getStrByResId(R.string.barUnit);
            case Constants.PressureUnit.KPA:
                return getStrByResId(R.string.kpaUnit);
            default:
                return getStrByResId(R.string.psiUnit);
        }
    }

    /**
     * Labels for LanguageUtil.LOCALES: index 0 follows the system, the others are named in their
     * own language.
     */
    private String[] getLanguageLabels() {
        String[] labels = new String[LanguageUtil.LOCALES.length];
        labels[0] = getStrByResId(R.string.followSystem);
        for (int i = 1; i < LanguageUtil.LOCALES.length; i++) {
            labels[i] = LanguageUtil.LOCALES[i].getDisplayName(LanguageUtil.LOCALES[i]);
        }
        return labels;
    }

    private int getLanguageIndex() {
        int index = mShareData.getInt("AppLocale", 0);
        return index > 0 && index < LanguageUtil.LOCALES.length ? index : 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rly_monitor_interval:
                RefreshTimeIntervalDialog monitorDialog = new RefreshTimeIntervalDialog(this, getStrByResId(R.string.monitorInterval));
                monitorDialog.setInterval(SettingsUtil.getMonitorInterval(mShareData));
                monitorDialog.setmDialogLisTener(new RefreshTimeIntervalDialog.IntervalDialogListener() {
                    @Override
                    public void onClick(int interval) {
                        SettingsUtil.setMonitorInterval(mShareData, interval);
                        updateUI();
                    }
                });
                monitorDialog.showDialog();
                break;
            case R.id.rly_tracking_interval:
                RefreshTimeIntervalDialog trackingDialog = new RefreshTimeIntervalDialog(this, getStrByResId(R.string.trackingInterval));
                trackingDialog.setInterval(SettingsUtil.getTrackingInterval(mShareData));
                trackingDialog.setmDialogLisTener(new RefreshTimeIntervalDialog.IntervalDialogListener() {
                    @Override
                    public void onClick(int interval) {
                        SettingsUtil.setTrackingInterval(mShareData, interval);
                        updateUI();
                    }
                });
                trackingDialog.showDialog();
                break;
            case R.id.rly_mileage_unit:
                MileageUnitDialog mileageDialog = new MileageUnitDialog(this);
                mileageDialog.setUnit(SettingsUtil.getMileageUnit(mShareData));
                mileageDialog.setmDialogLisTener(new MileageUnitDialog.MileageUnitDialogListener() {
                    @Override
                    public void onClick(int unit) {
                        SettingsUtil.setMileageUnit(mShareData, unit);
                        updateUI();
                        querySaveCustomerSettings();
                    }
                });
                mileageDialog.showDialog();
                break;
            case R.id.rly_pressure_unit:
                PressureUnitDialog pressureDialog = new PressureUnitDialog(this);
                pressureDialog.setUnit(SettingsUtil.getPressureUnit(mShareData));
                pressureDialog.setmDialogLisTener(new PressureUnitDialog.PressureUnitDialogListener() {
                    @Override
                    public void onClick(int unit) {
                        SettingsUtil.setPressureUnit(mShareData, unit);
                        updateUI();
                        querySaveCustomerSettings();
                    }
                });
                pressureDialog.showDialog();
                break;
            case R.id.rly_language:
                new AlertDialog.Builder(this)
                        .setTitle(getStrByResId(R.string.language))
                        .setSingleChoiceItems(getLanguageLabels(), getLanguageIndex(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                mShareData.setInt("AppLocale", which);
                                switchLanguage();
                                recreate();
                            }
                        })
                        .show();
                break;
            default:
                break;
        }
    }

    private void queryCustomerSettings() {
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlGetCustomerSettings, new HashMap<String, String>()));
    }

    /**
     * Sends every unit as stored, so the server keeps the same set that saveUserUnitSettings reads.
     */
    private void querySaveCustomerSettings() {
        mProgressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("capacity", ItStringUtil.safeToString(SettingsUtil.getVolumeUnit(mShareData)));
        params.put("distance", ItStringUtil.safeToString(SettingsUtil.getMileageUnit(mShareData)));
        params.put("temperature", ItStringUtil.safeToString(SettingsUtil.getTemperatureUnit(mShareData)));
        params.put("pressure", ItStringUtil.safeToString(SettingsUtil.getPressureUnit(mShareData)));
        params.put("accidle", ItStringUtil.safeToString(SettingsUtil.getEngineIdle(mShareData)));
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlSaveCustomerSettings, params));
    }

    @Override
    public void onResponse(String s, Call call, Response response, HttpPackageParams params) {
        super.onResponse(s, call, response, params);
        hideProgressDialog();
        if (HttpUtils.getResultByJson(s) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(s), this));
            return;
        }
        if (params.getUrl().equals(Constants.Urls.urlGetCustomerSettings)) {
            CustomSettingsEntry entry = mGson.fromJson(s, CustomSettingsEntry.class);
            if (null == entry || null == entry.getRecord()) {
                return;
            }
            SettingsUtil.saveUserUnitSettings(entry, mShareData);
            updateUI();
        } else if (params.getUrl().equals(Constants.Urls.urlSaveCustomerSettings)) {
            showShortToast(getStrByResId(R.string.saveSuccess));
        }
    }
}
