/*
 * Filters the device records handed over in the intent as the user types into the title bar. Each
 * text change rebuilds mResultData from mData and shows it through the adapter; empty text gives
 * an empty list. Tapping a result either shows why the device can't be opened or stores its device
 * id in GpsApplication and opens DeviceActivity. The cancel text hides the keyboard and closes the
 * screen shortly after.
 */
package com.lanvevan.tracker.ui.customer;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.adapter.CustomerSearchAdapter;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.model.CustomerDeviceAdnGpsEntry;
import com.lanvevan.tracker.ui.Device.DeviceActivity;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.CommonUtils;

import java.util.ArrayList;

public class CustomerSearchActivity extends BaseActivity {
    private ListView mListview;
    private ArrayList<CustomerDeviceAdnGpsEntry.RecordBean.DataBean> mData = null;
    /**
     * Current matches; the adapter renders this list, and refreshResult clears and refills it in
     * place.
     */
    private ArrayList<CustomerDeviceAdnGpsEntry.RecordBean.DataBean> mResultData = null;
    private CustomerSearchAdapter adapter = null;
    /**
     * Server time from the caller, passed to the adapter; defaults to 0 when absent.
     */
    private long servertime = 0;
    private EditText searchEditText;

    @Override
    protected void iniData() {
        super.iniData();
        setContentView(R.layout.activity_customer_search);
        servertime = getIntent().getLongExtra("servertime", 0);
        // Unchecked cast of the "beans" extra; may be null, in which case iniView sets nothing up.
        mData = (ArrayList<CustomerDeviceAdnGpsEntry.RecordBean.DataBean>) getIntent().getSerializableExtra("beans");
        mResultData = new ArrayList<>();
    }

    @Override
    protected void iniView() {
        super.iniView();
        if (mData == null) return;
        // The title view in this layout is an editable field and serves as the search box.
        searchEditText = (EditText) findViewById(R.id.tabs_title);
        ((TextView) findViewById(R.id.tabs_right_tv)).setText(getStrByResId(R.string.cancel));
        findViewById(R.id.tabs_right_tv).setVisibility(View.VISIBLE);
        findViewById(R.id.tabs_right_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.hideKeyboard(CustomerSearchActivity.this);
                // Finishing is delayed 500 ms so the keyboard can close first.
                searchEditText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 500);

            }
        });

        mListview = (ListView) (findViewById(R.id.listview));
        adapter = new CustomerSearchAdapter(this, this.mResultData, servertime);
        mListview.setAdapter(adapter);

        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                CustomerDeviceAdnGpsEntry.RecordBean.DataBean bean = mResultData.get(pos);
                // Expired entries are refused first, then unactivated ones, which are marked by
                // speed -9.
                if (!bean.isValidate()) {
                    showShortToast(getStrByResId(R.string.targetExpired));
                } else {
                    if (bean.getSpeed() == -9) {//再判断设备是否已激活
                        showShortToast(getStrByResId(R.string.targetUnactivated));
                    } else {
                        // DeviceActivity receives the device through GpsApplication rather than as
                        // an intent extra.
                        GpsApplication.getInstance().setAccDeviceId(bean.getDeviceid());
                        Intent mIntent = new Intent(CustomerSearchActivity.this, DeviceActivity.class);
                        startActivity(mIntent);
                    }
                }
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-runs the whole filter over mData.
                refreshResult(s.toString());
            }
        });
    }

    void refreshResult(String s) {
        mResultData.clear();
        // With empty text nothing is added, so clearing the box empties the results.
        if (s.length() > 0) {
            for (int i = 0; i < mData.size(); i++) {
                CustomerDeviceAdnGpsEntry.RecordBean.DataBean bean = mData.get(i);
                ///搜索设备名 车牌 imei 填充刷新
                if (bean.getCarnumber().contains(s) || bean.getCarnumber().toLowerCase().contains(s.toLowerCase()) || bean.getDevicename().contains(s) || bean.getDevicename().toLowerCase().contains(s.toLowerCase()) || bean.getImei().contains(s)) {
                    mResultData.add(bean);
                }

            }
        }
        // Re-points the adapter at the same list before notifying it, so the view redraws from the
        // refilled results.
        adapter.mData = this.mResultData;
        adapter.notifyDataSetChanged();
    }


}
