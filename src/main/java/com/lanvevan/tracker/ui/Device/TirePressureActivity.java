/*
 * Lists the tyre readings of one device. The id and name come from the intent before the base
 * onCreate builds the list, then one request fetches the readings. onResponse replaces the
 * contents of the shared mData list, and the inner adapter redraws from it. Each row shows the
 * tyre index, the pressure in the unit chosen in settings, the temperature formatted by
 * CalculateUtil, and a status text coloured by whether the status is 0.
 */
package com.lanvevan.tracker.ui.Device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.TirePressureEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.CalculateUtil;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.SettingsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Tyre pressure of one device: one row per tyre, the pressure shown in the user's pressure unit.
 */
public class TirePressureActivity extends BaseActivity {

    private static final String TAG = "TirePressureActivity";
    /**
     * Factor from kPa to psi: 100 kPa × 0.1450377 ≈ 14.5 psi.
     */
    private static final double PSI_PER_KPA = 0.1450377;
    private int deviceId;
    private String deviceName;
    /**
     * Shared by onResponse, which refills it, and TireAdapter, which reads it. It is created in
     * iniView, before the request is sent.
     */
    private List<TirePressureEntry.RecordBean> mData;
    private TireAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, which calls iniView; the title needs deviceName.
        Bundle bundle = getIntent().getExtras();
        // An absent "deviceid" reads as 0.
        deviceId = bundle.getInt("deviceid");
        deviceName = bundle.getString("devicename");
        super.onCreate(savedInstanceState);
        queryTirePressure();
    }

    @Override
    protected void iniView() {
        setContentView(R.layout.activity_tire_pressure);
        ((TextView) findViewById(R.id.tabs_title)).setText(deviceName);
        mData = new ArrayList<>();
        mAdapter = new TireAdapter();
        ListView listView = (ListView) findViewById(R.id.lv_tire);
        TextView tvNoData = (TextView) findViewById(R.id.empty_tv);
        tvNoData.setText(getStrByResId(R.string.noData));
        listView.setEmptyView(tvNoData);
        listView.setAdapter(mAdapter);
    }

    private void queryTirePressure() {
        mProgressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("deviceid", ItStringUtil.safeToString(deviceId));
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlTirePressure, params));
    }

    @Override
    public void onResponse(String json, Call call, Response response, HttpPackageParams params) {
        super.onResponse(json, call, response, params);
        hideProgressDialog();
        if (HttpUtils.getResultByJson(json) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(json), this));
            return;
        }
        if (params.getUrl().equals(Constants.Urls.urlTirePressure)) {
            TirePressureEntry entry = mGson.fromJson(json, TirePressureEntry.class);
            // A missing record keeps the rows already shown.
            if (null == entry || null == entry.getRecord()) {
                return;
            }
            mData.clear();
            mData.addAll(entry.getRecord());
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A pressure in kPa, in the stored unit (Constants.PressureUnit), e.g. 250 kPa as "36.3 psi".
     */
    private String getPressureDisplay(double kpa) {
        // The unit setting is read on every call, so a row drawn after the setting changes uses
        // the new unit.
        switch (SettingsUtil.getPressureUnit(mShareData)) {
            case Constants.PressureUnit.BAR:
                // Bar is kPa divided by 100 with two decimals: 250 kPa gives "2.50". String.format
                // uses the default locale, so the decimal separator may be a comma.
                return String.format("%.2f", kpa / 100) + " " + getString(R.string.barUnit);
            case Constants.PressureUnit.KPA:
                // kPa is rounded to a whole number: 250.4 gives "250".
                return String.format("%.0f", kpa) + " " + getString(R.string.kpaUnit);
            // Any stored unit other than bar and kPa falls back to psi with one decimal.
            default:
                return String.format("%.1f", kpa * PSI_PER_KPA) + " " + getString(R.string.psiUnit);
        }
    }

    /**
     * Maps the server's status code to its label. Codes 1 to 4 are the four alarms; every other
     * code, 0 included, reads as normal.
     */
    private String getStatusDisplay(int status) {
        switch (status) {
            case 1:
                return getString(R.string.tireHighPressureAlarm);
            case 2:
                return getString(R.string.tireLowPressureAlarm);
            case 3:
                return getString(R.string.tireTemperatureAlarm);
            case 4:
                return getString(R.string.tireLeakPressureAlarm);
            default:
                return getString(R.string.tireNormal);
        }
    }

    /**
     * Adapter over mData; a row's position doubles as its item id.
     */
    private class TireAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated once and then reused through convertView. Every field is set again
            // below, so no value from a previous row stays.
            if (convertView == null) {
                convertView = LayoutInflater.from(TirePressureActivity.this).inflate(R.layout.item_tire_pressure, parent, false);
            }
            TirePressureEntry.RecordBean bean = mData.get(position);
            ((TextView) convertView.findViewById(R.id.tv_tire_index)).setText(getString(R.string.tireIndex, bean.getIndex()));
            ((TextView) convertView.findViewById(R.id.tv_tire_pressure)).setText(getPressureDisplay(bean.getPressure()));
            ((TextView) convertView.findViewById(R.id.tv_tire_temperature)).setText(CalculateUtil.getTemperatureUnitDisplay(TirePressureActivity.this, bean.getTemperature()));
            TextView tvStatus = (TextView) convertView.findViewById(R.id.tv_tire_status);
            tvStatus.setText(getStatusDisplay(bean.getStatus()));
            // Status 0 is gray; any other code is red.
            tvStatus.setTextColor(getResources().getColor(bean.getStatus() == 0 ? R.color.text_gray : R.color.red));
            return convertView;
        }
    }
}
