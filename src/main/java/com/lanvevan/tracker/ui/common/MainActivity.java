package com.lanvevan.tracker.ui.common;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.ArmUnreadEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseFragmentActivity;
import com.lanvevan.tracker.ui.fragment.MeFragment;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Home of customer and dealer accounts: Monitor, device list and Me tabs, switched by show/hide.
 * While resumed, the unread message count is polled for the Me tab's dot.
 */
public class MainActivity extends BaseFragmentActivity {
    private static final long UNREAD_INTERVAL = 60 * 1000L;

    private TabLayout mTabLayout;
    private FragmentManager mManager;
    /**
     * Slots follow tab order: monitor, device list, me.
     */
    private Fragment[] fragments = new Fragment[3];
    private int[] tabTitles = null;
    private Handler mHandler = new Handler();

    private Runnable mUnreadRunnable = new Runnable() {
        @Override
        public void run() {
            loadUnreadMessageCount();
            mHandler.postDelayed(this, UNREAD_INTERVAL);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mManager = getFragmentManager();
        iniData();
        iniView();
    }

    private void iniData() {
        tabTitles = new int[]{
                R.string.monitor,
                R.string.target,
                R.string.me};
    }

    private void iniView() {
        fragments[0] = mManager.findFragmentById(R.id.fragment_monitor);
        fragments[1] = mManager.findFragmentById(R.id.fragment_device);
        fragments[2] = mManager.findFragmentById(R.id.fragment_me);
        mTabLayout = findViewById(R.id.tablayout);
        for (int i = 0; i < tabTitles.length; i++) {
            TabLayout.Tab tab = mTabLayout.newTab();
            tab.setCustomView(getTabView(i));
            mTabLayout.addTab(tab, i == 0);
        }
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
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
        setfragment(0);
    }

    public View getTabView(int position) {
        View view = LayoutInflater.from(this).inflate(R.layout.view_main_tab, null);
        ((TextView) view.findViewById(R.id.tv_tab)).setText(tabTitles[position]);
        ((ImageView) view.findViewById(R.id.iv_tab)).setVisibility(View.GONE);
        return view;
    }

    /**
     * Shows the fragment of the given tab and hides the others.
     */
    public void setfragment(int index) {
        FragmentTransaction transaction = mManager.beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i == index) {
                transaction.show(fragments[i]);
            } else {
                transaction.hide(fragments[i]);
            }
        }
        transaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mHandler.post(mUnreadRunnable);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHandler.removeCallbacks(mUnreadRunnable);
    }

    private void loadUnreadMessageCount() {
        HashMap<String, String> params = new HashMap<>();
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlMessageUnreadCount, params));
    }

    @Override
    public void onResponse(String json, Call call, Response response, HttpPackageParams params) {
        super.onResponse(json, call, response, params);
        // A failed poll is silent; the next one comes with the interval.
        if (HttpUtils.getResultByJson(json) != Constants.Config.NET_SUCCESS_CODE) {
            return;
        }
        if (params.getUrl().equals(Constants.Urls.urlMessageUnreadCount)) {
            ArmUnreadEntry entry = mGson.fromJson(json, ArmUnreadEntry.class);
            ((MeFragment) fragments[2]).setUnreadAlarmsCount(entry.getRecord());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The fragments ask on this activity (location, code 2), so the answer is passed on.
        for (Fragment fragment : fragments) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
