/*
 * Asks the server to move a lifelong device from an old IMEI to a new one. The Done action trims
 * both fields, rejects empty or equal values before anything is sent, then sends oldimei and
 * newimei. onResponse shows the mapped error for a failed result, or on success raises the home
 * refresh flag and closes.
 */
package com.lanvevan.tracker.ui.dealer;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ErrorUtil;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Moves a lifelong device from its old IMEI to a new one.
 */
public class DeviceChangeImeiActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = "DeviceChangeImeiActivity";

    private EditText etOldImei, etNewImei;

    @Override
    protected void iniView() {
        setContentView(R.layout.activity_device_change_imei);
        ((TextView) findViewById(R.id.tabs_title)).setText(getStrByResId(R.string.changeImei));
        ((TextView) findViewById(R.id.tabs_right_tv)).setText(getString(R.string.done));
        findViewById(R.id.tabs_right_tv).setVisibility(View.VISIBLE);

        etOldImei = (EditText) findViewById(R.id.et_oldimei);
        etNewImei = (EditText) findViewById(R.id.et_newimei);

        findViewById(R.id.tabs_back).setOnClickListener(this);
    }

    public void onTitleRightTextListener(View v) {
        String oldImei = etOldImei.getText().toString().trim();
        String newImei = etNewImei.getText().toString().trim();
        // The values are trimmed first, so a field holding only spaces counts as empty.
        if (TextUtils.isEmpty(oldImei) || TextUtils.isEmpty(newImei)) {
            showShortToast(getStrByResId(R.string.d2_input_old_new_imei));
            return;
        }
        // Both values are already trimmed, so " 123" and "123" count as the same; the comparison
        // is exact and case-sensitive.
        if (oldImei.equals(newImei)) {
            showShortToast(getStrByResId(R.string.d2_same_imei));
            return;
        }

        mProgressDialog.show();
        HashMap<String, String> map = new HashMap<>();
        map.put("oldimei", oldImei);
        map.put("newimei", newImei);
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlChangeLifelongImei, map));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tabs_back) {
            myFinish(etOldImei, this);
        }
    }

    @Override
    public void onResponse(String jsonStr, Call call, Response response, HttpPackageParams params) {
        super.onResponse(jsonStr, call, response, params);
        // The dialog is hidden before the result check, so it also closes on failure.
        hideProgressDialog();
        if (HttpUtils.getResultByJson(jsonStr) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(jsonStr), this));
            return;
        }

        // This is the only request the screen sends; the URL check keeps any other answer from
        // closing it.
        if (params.getUrl().equals(Constants.Urls.urlChangeLifelongImei)) {
            GpsApplication.getInstance().needRefreshHome = true;
            showShortToast(getStrByResId(R.string.success));
            finish();
        }
    }
}
