/*
 * Shows a device's OBD data in three tabs (working data, PID and DTC), each backed by a fragment
 * declared in the layout. Tabs switch fragments through setfragment, which shows the chosen
 * fragment and hides the rest. Every onResume requests the data with the device id and the app's
 * language tag. A successful answer is handed to all three fragments and toggles the DTC marker,
 * while a failed one schedules a retry on the tab layout five seconds later. onDestroy clears
 * mTabLayout, which stops pending retries.
 */
package com.lanvevan.tracker.ui.Device;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import com.google.android.material.tabs.TabLayout;
import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.LocaleChangeReceiver;
import com.lanvevan.tracker.model.LanguageMetaEntry;
import com.lanvevan.tracker.model.ObdDataEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseFragment;
import com.lanvevan.tracker.ui.base.BaseFragmentActivity;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.LanguageUtil;
import com.lanvevan.tracker.utils.VersionUtils;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 设备→ OBD信息
 */
public class DeviceObdActivity extends BaseFragmentActivity {
    private static final String TAG = "DeviceObdActivity";
    private TabLayout mTabLayout;
    private TextView mArmUnreadTv;
    private FragmentManager mManager;
    private FragmentTransaction mTransaction = null;
    /**
     * Filled by setfragment from the fragment manager and holds nulls until then; onStart's first
     * setfragment call runs before onResume's request can be answered.
     */
    private Fragment[] fragments = new Fragment[3];
    private int[] tabNames = null;
    private int[] tabImg = null;

    /**
     * When the intent sets mShowBack to false, each fragment's back view is hidden.
     */
    private boolean mShowBack = true;
    private int mDeviceId = 0;
    /* 多語言 */
    private LocaleChangeReceiver receiver;
    /**
     * The receiver is registered for locale changes in onCreate and unregistered in onDestroy.
     */
    private IntentFilter filter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
    /**
     * Last OBD data parsed; while it is null, onStart resets the screen to the first tab.
     */
    private ObdDataEntry mObdEntry = null;
    private TextView tvHasDtc;

    long lastLoadTime = 0;

    /**
     * Retries the OBD request after a failed answer. It does nothing once the screen is paused or
     * destroyed; onResume loads again.
     */
    private final Runnable mRetryTask = new Runnable() {
        @Override
        public void run() {
            if (mTabLayout == null || !getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
                return;
            loadObdInfo();
        }
    };

    private VersionUtils versionUtils = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_obd);
        mManager = getFragmentManager();
        mShowBack = getIntent().getBooleanExtra("mShowBack", true);
        // iniData must run before iniView, which builds one tab for each entry in tabNames.
        iniData();
        iniView();
        mDeviceId = getIntent().getIntExtra("deviceid", 0);

        /* 多語言 */
        receiver = new LocaleChangeReceiver();
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // After a successful load, coming back to the screen keeps the chosen tab instead of
        // resetting to tab 0.
        if (mObdEntry == null)
            setfragment(0);
    }

    private void iniData() {
        // Tab order matches the fragment order in setfragment: 0 working data, 1 PID, 2 DTC.
        tabNames = new int[]{
                R.string.workingData,
                R.string.pid,
                R.string.dtc};
        tabImg = new int[]{
                R.drawable.selector_tab_gz,
                R.drawable.selector_tab_playback,
                R.drawable.selector_tab_message};
    }

    private void iniView() {
        mArmUnreadTv = findViewById(R.id.arm_unread);
        mTabLayout = findViewById(R.id.tablayout);
        for (int i = 0; i < tabNames.length; i++) {
            TabLayout.Tab tab = mTabLayout.newTab();
            tab.setCustomView(getTabView(i));
            if (i == 0) {
                // Only tab 0 starts selected; the listener is attached afterwards, so these adds
                // do not call setfragment.
                mTabLayout.addTab(tab, true);
            } else {
                mTabLayout.addTab(tab, false);
            }
        }
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setfragment(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Takes the TabLayout's first child as the strip that holds the tabs and draws a divider
        // between neighbouring tabs.
        LinearLayout linearLayout = (LinearLayout) mTabLayout.getChildAt(0);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        linearLayout.setDividerDrawable(ContextCompat.getDrawable(this, R.drawable.layout_divider_vertical));
        ((TextView) this.findViewById(R.id.tabs_title)).setText(getString(R.string.obdinfo));
        tvHasDtc = findViewById(R.id.tv_hasdtc);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadObdInfo();
    }

    public View getTabView(int position) {
        View view = LayoutInflater.from(this).inflate(R.layout.view_main_tab, null);
        ((TextView) view.findViewById(R.id.tv_tab)).setText(tabNames[position]);
        ((ImageView) view.findViewById(R.id.iv_tab)).setVisibility(View.GONE);
        return view;
    }

    //定位fragment
    public void setfragment(int index) {
        // Selecting a tab that is not yet selected fires onTabSelected, which runs this method
        // again for the same index; both runs apply the same show and hide.
        TabLayout.Tab tab = mTabLayout.getTabAt(index);
        tab.select();
        // Fragments are looked up again on every call, and all three ids must resolve to
        // BaseFragment instances.
        fragments = new Fragment[3];
        fragments[0] = mManager.findFragmentById(R.id.fragmentworkingdata);
        fragments[1] = mManager.findFragmentById(R.id.fragmentpid);
        fragments[2] = mManager.findFragmentById(R.id.fragmentdtc);
        mTransaction = mManager.beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (!mShowBack)
                ((BaseFragment) fragments[i]).hideBackView();
            if (i == index) {
                // Only the fragment at index is shown; the other two are hidden in the same
                // transaction.
                mTransaction.show(fragments[i]);
            } else {
                mTransaction.hide(fragments[i]);
            }
        }
        mTransaction.commit();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * 获取OBD数据
     */
    private void loadObdInfo() {
        mProgressDialog.show();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("deviceid", ItStringUtil.safeToString(mDeviceId));
        LanguageMetaEntry locale = LanguageUtil.getAppLocale(this);
        // The language tag joins language and country with a hyphen, e.g. en and GB give en-GB;
        // with no app locale it falls back to en-US.
        hashMap.put("lang", locale != null ? locale.getLanguage() + "-" + locale.getCountry() : "en-US");
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlGetObdData, hashMap));
    }

    @Override
    public void onResponse(String json, Call call, Response response, HttpPackageParams httpPackageParams) {
        // The dialog is hidden before any check, for successes and failures alike.
        hideProgressDialog();
        super.onResponse(json, call, response, httpPackageParams);
        if (HttpUtils.getResultByJson(json) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(json), this));
            // retry after 5 seconds while the screen is shown; a retry still pending is replaced,
            // so failures never run more than one retry chain
            if (mTabLayout != null) {
                mTabLayout.removeCallbacks(mRetryTask);
                mTabLayout.postDelayed(mRetryTask, 5000);
            }
            return;
        }
        if (httpPackageParams.getUrl().equals(Constants.Urls.urlGetObdData)) {
            try {
                // If parsing throws, mObdEntry keeps whatever it held before, and that value is
                // passed to the fragments below.
                mObdEntry = mGson.fromJson(json, ObdDataEntry.class);
            } catch (Exception e) {
                Log.e(TAG, "OBD data error:" + e.getMessage(), e);
            }
            if (mObdEntry == null)
                return;
            // Every fragment gets the same entry, so hidden tabs already hold the data when they
            // are shown.
            for (int i = 0; i < fragments.length; i++) {
                ((BaseFragment) fragments[i]).setObdEntry(mObdEntry);
            }
            // The DTC marker shows only for a non-empty DTC list; a null or empty list hides it.
            if (mObdEntry.getDtcdata() != null && mObdEntry.getDtcdata().size() > 0) {
                tvHasDtc.setVisibility(View.VISIBLE);
            } else {
                tvHasDtc.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing mTabLayout makes a retry that is still posted return without loading.
        mTabLayout = null;
        lastLoadTime = -1;
        if (versionUtils != null)
            versionUtils.setCancelled(false);
        unregisterReceiver(receiver);
    }

    public void onTitleLeftListener(View v) {
        onBackPressed();
    }
}
