/*
 * Shows a customer's devices in an expandable list grouped by device group, with tabs that filter
 * all, online and offline devices and tab titles that show their counts. A full load fetches the
 * devices, groups and positions for one customer id. Its successful response builds the group list
 * and starts a 30-second poll, and each poll response merges fresh position and status fields into
 * the loaded devices by device id. Every redraw goes through updateUI, which regroups the loaded
 * devices for the selected tab, rebuilds the adapter and restores open groups and scroll position.
 * A dealer host sets the customer through setCustomerInfoForBusiness and loads once created; any
 * other host loads the logged-in account's customer on resume.
 */
package com.lanvevan.tracker.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.google.android.material.tabs.TabLayout;
import com.lanvevan.tracker.R;
import com.lanvevan.tracker.adapter.CustomerAdapter;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.common.ShareData;
import com.lanvevan.tracker.model.CustomerDeviceAdnGpsEntry;
import com.lanvevan.tracker.model.SubCustomerEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.Device.DeviceFunctionsActivity;
import com.lanvevan.tracker.ui.base.BaseFragment;
import com.lanvevan.tracker.ui.customer.CustomerSearchActivity;
import com.lanvevan.tracker.ui.customer.CustomerTreeActivity;
import com.lanvevan.tracker.ui.customer.SearchActivity;
import com.lanvevan.tracker.ui.dealer.DealerDeviceFunctionsActivity;
import com.lanvevan.tracker.ui.dealer.DealerDeviceListActivity;
import com.lanvevan.tracker.utils.DeviceUtil;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.views.CustomTablayout;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * @Description:
 * * 客户对应设备托管
 */
public class DeviceListFragment extends BaseFragment {


    private static final String TAG = "DeviceListFragment";

    /**
     * Compared with mTablayout.getSelectIndex() in resetData, so these values must follow the tab
     * order of the layout.
     */
    private static final int TAB_INDEX_ALL = 0;
    private static final int TAB_INDEX_ONLINE = 1;
    private static final int TAB_INDEX_OFFLINE = 2;
    /**
     * Used twice in loadTrackAfters: as the delay before a poll tick, and as the minimum age of
     * lastLoadTime before that tick actually polls.
     */
    private static final int REFRESH_INTERVAL = 30 * 1000;

    private ExpandableListView mListView = null;
    /**
     * Null until the first successful full load; onClick ignores everything except the refresh
     * controls while it is null.
     */
    private CustomerDeviceAdnGpsEntry mCustomDeviceEntry = null;
    private CustomerAdapter mAdapter = null;
    private CustomTablayout mTablayout = null;

    /**
     * Position 0 is always the synthetic default group with id 0, added in onResponse; the
     * server's groups follow in their own order, and these positions are the expandable list's
     * group positions.
     */
    private ArrayList<CustomerDeviceAdnGpsEntry.RecordBean.GroupsBean> mGroupData;// 分组数据
    /**
     * Keyed by group id, not list position, and rebuilt by resetData for the selected tab, so a
     * list holds only the devices that pass the current tab's filter.
     */
    private HashMap<Integer, ArrayList<CustomerDeviceAdnGpsEntry.RecordBean.DataBean>> mGroupDeviceMap;// 每个分组对应的设备

    //用于区分从客户或从代理商 点击客户设备
    private long mCustomerId = 0;
    /**
     * Decided once in onCreateView from the host activity's exact class; it selects which customer
     * id and title each load uses and which device screen a click opens.
     */
    private Boolean isFromBusiness = false;
    private long customerIdforBusiness = 0;
    private String customerNameforBusiness = "";

    /**
     * The first visible row, recorded on every scroll and restored after each rebuild, so a poll
     * refresh keeps the user's place; changeTab resets it to 0.
     */
    private int scrollItemIndex = 0;

    /**
     * 监控更新前端页面的时间
     */
    long lastLoadTime = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Exact class equality, so only a DealerDeviceListActivity host itself selects dealer
        // mode.
        isFromBusiness = getActivity().getClass() == DealerDeviceListActivity.class;

        mView = inflater.inflate(
                R.layout.fragment_device, container, false);


        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        iniView();

        if (isFromBusiness) {//代理商业务
            // Dealer mode loads once here, so setCustomerInfoForBusiness must run before this
            // point; otherwise customer id 0 and an empty title are used.
            initLoad();
        }

    }

    /*代理商 */
    private void initLoad() {
        lastLoadTime = System.currentTimeMillis();
        setTitle(customerNameforBusiness);
        loadCustomerDevicesAndGpsoneData(customerIdforBusiness);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFromBusiness) return;
        // A full load runs while the shared counter is below 2, before any customer has been
        // loaded, or when the account's customer id has changed. Each load bumps the counter; a
        // manual refresh sets it back to 1, so the next resume loads once more.
        if (GpsApplication.mLoadCount < 2 || mCustomerId == 0 || GpsApplication.getInstance().getCustomAccInfo().getCustomerid() != mCustomerId) {
            mCustomerId = GpsApplication.getInstance().getCustomAccInfo().getCustomerid();
            GpsApplication.mLoadCount++;
            lastLoadTime = System.currentTimeMillis();
            setTitle(ItStringUtil.safeToString(GpsApplication.getInstance().getCustomAccInfo().getDevicename()));
            loadCustomerDevicesAndGpsoneData(mCustomerId);

        } else {
            // Otherwise only the poll timer is restarted, with lastLoadTime 0 so that its first
            // tick fetches without the age check.
            if (mDeviceEntry == null) {
                lastLoadTime = 0;
                loadTrackAfters();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a positive value is replaced; a pending tick then sees -1 and returns without
        // polling or scheduling another tick.
        if (lastLoadTime > 0) {//代表曾经有数据
            lastLoadTime = -1;//代表暂停加载了
        }
    }


    /**
     * Schedules one poll for REFRESH_INTERVAL (30000 ms) from now. Each poll's answer, or its
     * failure, schedules the next poll.
     */
    void loadTrackAfters() {
        mTabsTitleTv.postDelayed(new Runnable() {
            @Override
            public void run() {
                long currentTime = System.currentTimeMillis();
                if (lastLoadTime == -1) {
                    return;
                }
                // Worked case: a load at t sets lastLoadTime to t, and its response at t+500
                // schedules this tick for t+30500; the age is 30500 ms, more than 30000, so it
                // polls. If a manual refresh moved lastLoadTime later, the age is too small and
                // the tick ends, leaving that refresh's response to start the next cycle.
                if (lastLoadTime == 0 || currentTime - lastLoadTime > REFRESH_INTERVAL) {
                    lastLoadTime = currentTime;
                    loadDataMonitor();
                } else {
                    return;
                }
            }
        }, REFRESH_INTERVAL);

    }

    /**
     * 轮循获取监控数据
     */
    private void loadDataMonitor() {


        HashMap<String, String> params = new HashMap<>();
        // The same customer id as the full load, so the response can be merged into the loaded
        // devices.
        params.put("customerid", ItStringUtil.safeToString(isFromBusiness ? customerIdforBusiness : mCustomerId) );// 客户id
        params.put("maptype", mShareData.getString("AppMap", Constants.Config.MAP_TYPE_GOOGLE));// 地图类型
        params.put("comefrom", TAG);// 请求来源

        // The response is handled in onResponse under the urlMonitor branch, and a failure in
        // onError; both schedule the next tick.
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlMonitor, params));

    }

    private void iniView() {

        iniTitleViews();


        // A placeholder title; each load replaces it with the customer's or account's name.
        setTitle(getStrByResId(R.string.target));
        if (!GpsApplication.getInstance().getAccInfo().getHaschild()) {
            hideBackView();
        }

        mTablayout = (CustomTablayout) findView(R.id.custom_tablayout);

        mGroupDeviceMap = new HashMap<>();
        mGroupData = new ArrayList<>();

        // Created with a null entry; updateUI replaces this adapter after each response.
        mAdapter = new CustomerAdapter(
                mCustomDeviceEntry, mGroupData, mGroupDeviceMap, getActivity());// 初始化
        // adapter

        mListView = (ExpandableListView) findView(R.id.listview);
        mListView.setGroupIndicator(null);
        mListView.setAdapter(mAdapter);

        // Search and customer-tree buttons exist only in customer mode; onClick also returns early
        // for them in dealer mode.
        if (isFromBusiness == false) {

            ((ImageView) mTabsRightView).setImageResource(R.drawable.selector_search);
            mTabsRightView.setVisibility(View.VISIBLE);
            setOnClickByView(mTabsRightView);

            ((ImageView) mTabsBackView).setImageResource(R.drawable.selector_customers);
            setOnClickByView(mTabsBackView);

        }
        // The refresh controls are registered in both modes and are the only clicks onClick
        // accepts before the first data arrives.
        setOnClickById(R.id.lly_networkissue);
        setOnClickById(R.id.rly_refresh);
        setOnClickById(R.id.tv_refresh);

        mTablayout.setOnCusTabChangeListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                changeTab();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        final int groupPosition, final int childPosition,
                                        long id) {
                // The group position is turned into a group id through mGroupData before indexing
                // the map, since the map is keyed by group id.
                final CustomerDeviceAdnGpsEntry.RecordBean.DataBean bean = mGroupDeviceMap.get(mGroupData.get(groupPosition).getGroupid()).get(childPosition);
                // The device id is stored app-wide as well as passed as an extra to the next
                // screen.
                GpsApplication.getInstance().setAccDeviceId(bean.getDeviceid());
                Intent intent;
                if (isFromBusiness) {
                    intent = new Intent(getActivity(), DealerDeviceFunctionsActivity.class);
                } else {
                    intent = new Intent(getActivity(), DeviceFunctionsActivity.class);
                }

                intent.putExtra("deviceid", bean.getDeviceid());
                intent.putExtra("devicename", bean.getDevicename());


                startActivity(intent);

                return false;
            }

        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Log.i(TAG, String.format("firstVisibleItem=%s,visibleItemCount=%s,totalItemCount=%s", firstVisibleItem
                        , visibleItemCount, totalItemCount));
                scrollItemIndex = firstVisibleItem;
            }
        });
    }

    @Override
    public void onClick(View view) {
        // 刷新按钮在首次加载失败（无数据）时也要可用
        if (mCustomDeviceEntry == null && view.getId() != R.id.rly_refresh
                && view.getId() != R.id.tv_refresh && view.getId() != R.id.lly_networkissue) {
            return;
        }
        switch (view.getId()) {
            case R.id.rly_refresh:
            case R.id.tv_refresh:
            case R.id.lly_networkissue:
                // Marks the load time so a poll tick already pending finds the data fresh and does
                // not fetch.
                lastLoadTime = System.currentTimeMillis();
                setTitle(isFromBusiness ? customerNameforBusiness : ItStringUtil.safeToString(GpsApplication.getInstance().getCustomAccInfo().getDevicename()));
                loadCustomerDevicesAndGpsoneData(isFromBusiness ? customerIdforBusiness : mCustomerId);
                GpsApplication.mLoadCount = 1;
                break;
            case R.id.tabs_back:
                if (isFromBusiness) return;
                // Builds a tree root from the logged-in account (getAccInfo), not from the
                // customer currently shown, so the tree always starts at the top account.
                SubCustomerEntry.RecordBean bean = new SubCustomerEntry.RecordBean();
                bean.setHaschild(GpsApplication.getInstance().getAccInfo().getHaschild());
                bean.setCustomerid((int) GpsApplication.getInstance().getAccInfo().getCustomerid());
                bean.setName(GpsApplication.getInstance().getAccInfo().getDevicename());

                Intent intent = new Intent(getActivity(), CustomerTreeActivity.class);
                intent.putExtra("bean", bean);
                startActivity(intent);
                break;
            case R.id.tabs_right:
                if (isFromBusiness) {
                    return;
                }

                // An empty map means resetData has not run yet, so there is nothing to search.
                if (mGroupDeviceMap.size() == 0) return;
                if (!GpsApplication.getInstance().getAccInfo().getHaschild()) {
                    Intent intentSearch = new Intent(getActivity(), CustomerSearchActivity.class);
                    // Passes only the default group's list (key 0), which holds the devices
                    // without a known group that pass the selected tab's filter; the server time
                    // goes along for status calculation.
                    intentSearch.putExtra("beans", mGroupDeviceMap.get(0));
                    intentSearch.putExtra("servertime", mCustomDeviceEntry.getRecord().getServertime());
                    startActivity(intentSearch);
                } else {
                    startActivity(new Intent(getActivity(), SearchActivity.class));
                }

                break;
        }
    }


    /*获取客户设备列表 和 gpsone历史轨迹*/
    private void loadCustomerDevicesAndGpsoneData(long customerId) {
        if (mProgressDialog != null) mProgressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("customerid", ItStringUtil.safeToString(customerId));// 客户id

        // Created here if still missing, because the map type is read from it just below.
        if (mShareData == null) {
            mShareData = new ShareData(getActivity());
        }
        params.put("maptype", mShareData.getString("AppMap", Constants.Config.MAP_TYPE_GOOGLE));// 地图类型

        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlCustomerDeviceAndGpsone, params));

    }

    @Override
    public void onResponse(String content, Call call, okhttp3.Response response, HttpPackageParams params) {
        super.onResponse(content, call, response, params);

        hideProgressDialog();

        // The fragment may be detached by the time the response arrives; then nothing is shown.
        if (getActivity() == null) {
            return;
        }

        if (HttpUtils.getResultByJson(content) != Constants.Config.NET_SUCCESS_CODE) {

            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(content), getActivity()));
            // Only a failed poll is rescheduled; a failed full load shows the toast and leaves the
            // page unchanged.
            if (params.getUrl().equals(Constants.Urls.urlMonitor)) {
                loadTrackAfters();
            }
            return;
        }

        if (params.getUrl().equals(Constants.Urls.urlCustomerDeviceAndGpsone)) {
            mCustomDeviceEntry = mGson.fromJson(content, CustomerDeviceAdnGpsEntry.class);

            // An empty parse returns before showPage or loadTrackAfters, so no polling starts.
            if (mCustomDeviceEntry == null || mCustomDeviceEntry.getRecord() == null) {
                return;
            }

            if (getActivity() == null) {
                return;
            }

            showPage(true);
            mGroupDeviceMap.clear();
            mGroupData.clear();

            // A synthetic group with id 0 is placed first; resetData puts into it the devices
            // whose group id matches none of the server groups.
            CustomerDeviceAdnGpsEntry.RecordBean.GroupsBean groupsBean = new CustomerDeviceAdnGpsEntry.RecordBean.GroupsBean();
            groupsBean.setGroupid(0);
            groupsBean.setName(getStrByResId(R.string.defaultGroup));
            mGroupData.add(groupsBean);
            mGroupData.addAll(mCustomDeviceEntry.getRecord().getGroups());

            updateUI();
            loadTrackAfters();

        } else if (params.getUrl().equals(Constants.Urls.urlMonitor)) {
            CustomerDeviceAdnGpsEntry deviceEntry = mGson.fromJson(content, CustomerDeviceAdnGpsEntry.class);

            if (deviceEntry == null
                    || deviceEntry.getRecord() == null
                    || deviceEntry.getRecord().getData() == null ||
                    mCustomDeviceEntry == null) {
                return;
            }
            // The server time is copied too, since DeviceUtil.getStatus compares device times
            // against it.
            mCustomDeviceEntry.getRecord().setServertime(deviceEntry.getRecord().getServertime());

            // Each polled device is matched by device id against the loaded devices, and the first
            // match receives all listed fields. Polled devices not in the loaded list are ignored,
            // so new devices appear only after a full load.
            for (int i = 0; i < deviceEntry.getRecord().getData().size(); i++) {
                CustomerDeviceAdnGpsEntry.RecordBean.DataBean entryData = deviceEntry.getRecord().getData().get(i);

                for (int j = 0; j < mCustomDeviceEntry.getRecord().getData().size(); j++) {
                    CustomerDeviceAdnGpsEntry.RecordBean.DataBean fragEntryData = mCustomDeviceEntry.getRecord().getData().get(j);

                    if (entryData.getDeviceid() == fragEntryData.getDeviceid()) {
                        fragEntryData.setGpstime(entryData.getGpstime());
                        fragEntryData.setSystime(entryData.getSystime());
                        fragEntryData.setHearttime(entryData.getHearttime());
                        fragEntryData.setLat(entryData.getLat());
                        fragEntryData.setLng(entryData.getLng());
                        fragEntryData.setSpeed(entryData.getSpeed());
                        fragEntryData.setCourse(entryData.getCourse());
                        fragEntryData.setStatus(entryData.getStatus());
                        fragEntryData.setAccstatus(entryData.getAccstatus());
                        fragEntryData.setAcctime(entryData.getAcctime());
                        fragEntryData.setBattery(entryData.getBattery());
                        fragEntryData.setChargestatus(entryData.getChargestatus());
                        fragEntryData.setDefencestatus(entryData.getDefencestatus());
                        fragEntryData.setDoorstatus(entryData.getDoorstatus());
                        fragEntryData.setExternalpower(entryData.getExternalpower());
                        fragEntryData.setOilpowerstatus(entryData.getOilpowerstatus());
                        fragEntryData.setTemperature(entryData.getTemperature());
                        fragEntryData.setAirconditionstatus(entryData.getAirconditionstatus());
                        fragEntryData.setAirconditiontime(entryData.getAirconditiontime());
                        fragEntryData.setHasobddata(entryData.getHasobddata());
                        fragEntryData.setFuel(entryData.getFuel());
                        fragEntryData.setFuelpercentage(entryData.getFuelpercentage());
                        fragEntryData.setEngineidlestatus(entryData.getEngineidlestatus());
                        fragEntryData.setEngineidlestarttime(entryData.getEngineidlestarttime());
                        break;
                    }
                }
            }

            updateUI();
            loadTrackAfters();
        }

    }

    private void changeTab() {
        // A new tab starts from the top because its rows differ from the previous tab's.
        scrollItemIndex = 0;
        updateUI(false);
    }


    private void updateUI(boolean updateTabTitle) {
        //需要检索重新分组后的数据
        resetData(mTablayout.getSelectIndex(), updateTabTitle);

        // A fresh adapter is set on each call, which resets the list's expand state and position;
        // the loop and setSelection below restore them.
        mAdapter = new CustomerAdapter(mCustomDeviceEntry, mGroupData, mGroupDeviceMap, getActivity());

        mListView.setAdapter(mAdapter);

        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
            CustomerDeviceAdnGpsEntry.RecordBean.GroupsBean bean = (CustomerDeviceAdnGpsEntry.RecordBean.GroupsBean) mAdapter.getGroup(i);
            // The open flag is read before the collapse and expand calls; the last call then
            // leaves each group expanded only when that captured flag was set.
            boolean open = bean.isOpen();
            mListView.collapseGroup(i);
            mListView.expandGroup(i);
            if (open) {
                mListView.expandGroup(i);
            } else {
                mListView.collapseGroup(i);
            }
        }

        try {
            // The saved index may lie past the end of the new, shorter list; a failure leaves the
            // default position.
            mListView.setSelection(scrollItemIndex);
        } catch (Exception exx) {
            //忽略定位失败
        }
    }


    /**
     * 更新列表页面
     *
     */
    private void updateUI() {
        // Passes the adapter the current entry before the rebuild; the tab titles are recounted
        // too, unlike a tab change.
        mAdapter.setmCustomDeviceEntry(mCustomDeviceEntry);
        updateUI(true);
    }

    /**
     * 根据分组情况和选项卡类别重组数据
     */
    private void resetData(int tabIndex, boolean updateTabTitle) {
        if (mCustomDeviceEntry == null) {
            return;
        }
        //添加默认分组
        ArrayList<CustomerDeviceAdnGpsEntry.RecordBean.DataBean> dataBeans = new ArrayList<>();
        // Each call puts new empty lists for group 0 and every server group, replacing the
        // previous tab's contents before refilling.
        mGroupDeviceMap.put(0, dataBeans);

        for (int j = 0; j < mCustomDeviceEntry.getRecord().getGroups().size(); j++) {
            CustomerDeviceAdnGpsEntry.RecordBean.GroupsBean bean = mCustomDeviceEntry.getRecord().getGroups().get(j);
            ArrayList<CustomerDeviceAdnGpsEntry.RecordBean.DataBean> data = new ArrayList<>();
            mGroupDeviceMap.put(bean.getGroupid(), data);
        }


        // No device data: every tab count is zero.
        if (mCustomDeviceEntry.getRecord().getData() == null) {//此种情况只要填充当前tab title就好了
            if (updateTabTitle) {
                fillTabDeviceNumber(0, 0, 0);
            }
            return;
        }
        int online = 0;
        int offline = 0;


        for (int i = 0; i < mCustomDeviceEntry.getRecord().getData().size(); i++) {
            CustomerDeviceAdnGpsEntry.RecordBean.DataBean bean = mCustomDeviceEntry.getRecord().getData().get(i);
            // The status comes from the device's system and heartbeat times compared with the
            // server time, plus speed and overspeed.
            int deviceState = DeviceUtil.getStatus(bean.getSystime(), bean.getHearttime(),
                    mCustomDeviceEntry.getRecord().getServertime(), bean.getSpeed(), bean.getOverspeed());
            ArrayList<CustomerDeviceAdnGpsEntry.RecordBean.DataBean> data = null;

            int groupid = bean.getGroupid();

            if (tabIndex == TAB_INDEX_ALL) {
                data = mGroupDeviceMap.get(groupid);
                // A group id without a list falls back to the default group 0, which always exists
                // from the put above.
                if (data == null) {
                    mGroupDeviceMap.get(0).add(bean);
                } else {
                    data.add(bean);
                    mGroupDeviceMap.put(groupid, data);
                }
            } else if (tabIndex == TAB_INDEX_ONLINE) {
                // Online means a valid device in state 2, 3 or 5; an invalid device is offline
                // whatever its state.
                if (bean.isValidate() && (deviceState == 2 || deviceState == 3 || deviceState == 5)) {
                    data = mGroupDeviceMap.get(groupid);
                    if (data == null) {
                        mGroupDeviceMap.get(0).add(bean);
                    } else {
                        data.add(bean);
                        mGroupDeviceMap.put(groupid, data);
                    }
                }

            } else if (tabIndex == TAB_INDEX_OFFLINE) {
                if (deviceState == 0 || deviceState == 1 || !bean.isValidate()) {
                    data = mGroupDeviceMap.get(groupid);
                    if (data == null) {
                        mGroupDeviceMap.get(0).add(bean);
                    } else {
                        data.add(bean);
                        mGroupDeviceMap.put(groupid, data);
                    }
                }
            }


            // Counted over all devices, whatever tab is selected. Worked case: valid devices in
            // states 2, 1 and 4 give total 3, online 1, offline 1; the state-4 device is in
            // neither count and appears only under the all tab.
            if (!bean.isValidate() || deviceState == 0 || deviceState == 1) {
                offline++;
            } else if (deviceState == 2 || deviceState == 3 || deviceState == 5) {
                online++;
            }

        }
        if (updateTabTitle) {
            fillTabDeviceNumber(mCustomDeviceEntry.getRecord().getData().size(), online, offline);
        }
    }

    /**
     * 填充选项卡中当前在线状态的设备数
     */
    private void fillTabDeviceNumber(int total, int online, int offline) {

        // The three titles go in one string, separated by a double comma, each followed by its
        // count in brackets, for example all[3],,online[1],,offline[1].
        String tabTitles = String.format("%s[%d],,%s[%d],,%s[%d]", getStrByResId(R.string.all), total,
                getStrByResId(R.string.online), online,
                getStrByResId(R.string.offline), offline);
        mTablayout.setTitles(tabTitles);

    }

    @Override
    public void onError(Call call, okhttp3.Response response, Exception e, HttpPackageParams params) {
        hideProgressDialog();
        // A network error shows the network-issue page only for the login and full device-list
        // requests. Failures of polling and other background requests are ignored, so existing
        // data stays on screen; a failed poll schedules the next one.
        if (params.getUrl().equals(Constants.Urls.urlMonitor)
                || params.getUrl().equals(Constants.Urls.urlDeviceTrack)
                || params.getUrl().equals(Constants.Urls.urlProtrackAddress)
                || params.getUrl().equals(Constants.Urls.urlUnreadAlarmNumber)
                || params.getUrl().equals(Constants.Urls.urlMessageUnreadCount)
                || params.getUrl().equals(Constants.Urls.urlGoogleAddress)
                || (!params.getUrl().equals(Constants.Urls.urlUserLogin) && !params.getUrl().equals(Constants.Urls.urlCustomerDeviceAndGpsone))) {
            if (params.getUrl().equals(Constants.Urls.urlMonitor)) {
                loadTrackAfters();
            }
        } else {
            // Only connection-type failures show the toast and the network-issue page; other
            // exceptions just close the dialog.
            if (e instanceof SocketTimeoutException
                    || e instanceof SocketException || e instanceof UnknownHostException
                    || e instanceof ConnectException) {

                showShortToast(getString(R.string.netError));
                showPage(false);
            }


        }
    }


    private void showPage(boolean isSuccess) {
        // Swaps between the list view (tabs, list, splitter) and the network-issue panel, whose
        // clicks start a reload.
        if (!isSuccess) {
            findView(R.id.custom_tablayout).setVisibility(View.GONE);
            findView(R.id.listview).setVisibility(View.GONE);
            findView(R.id.tab_spliter).setVisibility(View.GONE);
            findView(R.id.lly_networkissue).setVisibility(View.VISIBLE);

        } else {

            findView(R.id.custom_tablayout).setVisibility(View.VISIBLE);
            findView(R.id.listview).setVisibility(View.VISIBLE);
            findView(R.id.tab_spliter).setVisibility(View.VISIBLE);
            findView(R.id.lly_networkissue).setVisibility(View.GONE);

        }
    }


    //从代理商 点击客户/设备 时进行设置
    public void setCustomerInfoForBusiness(long customerId, String customerName) {
        // Read by initLoad, refresh and polling in dealer mode; it must be set before
        // onActivityCreated for the first load to use it.
        customerIdforBusiness = customerId;
        customerNameforBusiness = customerName;
    }
}
