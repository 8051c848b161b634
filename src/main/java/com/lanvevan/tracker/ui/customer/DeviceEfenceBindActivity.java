/*
 * Shows which geofences one device is bound to and saves changes to those bindings. iniData reads
 * the device id and name from the launching intent and starts the query for the device's
 * geofences. iniView wires the list adapter and the save button in the title bar. onResponse
 * either fills the shared list from the query reply, or, after a save, reports success and closes
 * the screen. saveBindSettings turns each record's entry, exit and speed flags, which the adapter
 * sees through the same list, into three id lists for the update call.
 */
package com.lanvevan.tracker.ui.customer;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.adapter.DeviceBindGeofenceAdapter;
import com.lanvevan.tracker.model.DeviceBindEfenceEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ApiNetwork;
import com.lanvevan.tracker.utils.ErrorUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class DeviceEfenceBindActivity extends BaseActivity {
    private final String TAG ="DeviceEfenceBind";
    private long deviceId;
    private String deviceName;

    private List<DeviceBindEfenceEntry.RecordBean> mDataList;
    private ListView listView;
    private DeviceBindGeofenceAdapter adapter;
    private TextView tvDeviceName;

    private TextView tvListTitle;

    @Override
    protected   void iniData() {
        super.iniData();
        setContentView(R.layout.activity_efence_device_bind);

        // A caller that stored the id as an int makes getLongExtra return the default 0, so the
        // int form is tried next; an id that is truly 0 passes through both reads and stays 0.
        deviceId = getIntent().getLongExtra("deviceid",0);
        if(deviceId ==0){
            deviceId = getIntent().getIntExtra("deviceid",0);
        }
        deviceName = getIntent().getStringExtra("devicename");
        if(deviceName==null){
            deviceName = "";
        }

        // Created before iniView hands this same list object to the adapter; later replies refill
        // it in place so the adapter keeps seeing the current data.
        mDataList = new ArrayList<>();
        // The reply arrives in onResponse under urlDeviceBindFences.
        apiNetwork.queryDeviceBindGeofences(deviceId);
    }

    @Override
    protected  void iniView() {
        super.iniView();

        TextView tvTitle = (TextView) findViewById(R.id.tabs_title);
        tvTitle.setText(getString(R.string.fence));

        TextView tvMore = (TextView) findViewById(R.id.tabs_right_tv);
        tvMore.setText(getString(R.string.save));
        findViewById(R.id.tabs_right_tv).setVisibility(View.VISIBLE);

        ((TextView)findViewById(R.id.tv_lblname)).setText(getStrByResId(R.string.deviceName));
        tvDeviceName = (TextView)findViewById(R.id.tv_geofencename);
        tvListTitle = (TextView)findViewById(R.id.tv_devicename);
        listView = (ListView)findViewById(R.id.listview);
        adapter = new com.lanvevan.tracker.adapter.DeviceBindGeofenceAdapter(mDataList,this);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });

        findViewById(R.id.tabs_right_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveBindSettings();
            }
        });

        tvDeviceName.setText(deviceName);
        tvListTitle.setText(getStrByResId(R.string.fenceName));
    }

    @Override
    public void onResponse(String response, Call call,Response res, HttpPackageParams params) {
        super.onResponse(response, call,res, params);
        hideProgressDialog();
        int result = HttpUtils.getResultByJson(response);

        // Any nonzero result code ends handling here with the mapped error text, whichever request
        // it answers.
        if (result != 0) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(response),this));
            return;
        }
        if (params.getUrl().equals(ApiNetwork.urlDeviceBindFences)) {
            Log.i(TAG,"devices:"+ response);
            DeviceBindEfenceEntry entry = mGson.fromJson(response,DeviceBindEfenceEntry.class);
            // A reply without a record list leaves the rows already shown untouched.
            if(entry==null || entry.getRecord()==null)return;
            mDataList.clear();
            mDataList.addAll(entry.getRecord());
            adapter.notifyDataSetChanged();
        }  else if(params.getUrl().equals(ApiNetwork.urlDeviceBindFencesUpdate)){

            showShortToast(getStrByResId(R.string.saveSuccess));
            // The success toast is raised first, and the screen finishes 500 ms later.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    DeviceEfenceBindActivity.this.finish();
                }}, 500);
        }

    }

    private void saveBindSettings() {
        // With no rows nothing is sent, so an empty list never reaches the update call; rows whose
        // flags are all 0 send three empty strings instead.
        if(mDataList==null || mDataList.size()==0)return;
        StringBuilder ids = new StringBuilder();
        StringBuilder idsOut = new StringBuilder();
        StringBuilder idsSpeed = new StringBuilder();
        for(DeviceBindEfenceEntry.RecordBean obj : mDataList){
            Log.i(TAG,String.format("%s : %s - %s - %s",obj.getGeofencename(),obj.getGeofencein(),obj.getGeofenceout(),obj.getGeofencespeed()));
            // Each flag is checked on its own, so one geofence can land in any or all of the three
            // lists.
            if(obj.getGeofencein()==1){
                ids.append(obj.getGeofenceid()).append(",");
            }
            if(obj.getGeofenceout()==1){
                idsOut.append(obj.getGeofenceid()).append(",");
            }
            if(obj.getGeofencespeed()==1){
                idsSpeed.append(obj.getGeofenceid()).append(",");
            }
        }
        // The trailing comma is dropped: rows with ids 5 (entry 1) and 7 (entry 1, exit 1) give
        // inids "5,7", outids "7" and speedids "".
        String inids = ids.length()>0?ids.substring(0,ids.length()-1).toString():"";
        String outids = idsOut.length()>0?idsOut.substring(0,idsOut.length()-1).toString():"";
        String speedids = idsSpeed.length()>0?idsSpeed.substring(0,idsSpeed.length()-1).toString():"";
        apiNetwork.updateDeviceBindGeofences(deviceId,inids,outids,speedids);

    }

}
