/*
 * Shows which devices are bound to one geofence and saves changes to those bindings. iniData reads
 * the geofence id and name from the launching intent and starts the query, and iniView wires the
 * adapter, which shares mDataList, and the save button in the title bar. onResponse refills that
 * list from the query reply, or, after a successful save, finishes any
 * CutomerEfenceDetailSetActivity and CutomerEfenceDetailActivity through GpsApplication and then
 * this screen. saveBindSettings joins device ids by their entry, exit and speed flags into three
 * lists for the update call.
 */
package com.lanvevan.tracker.ui.customer;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.adapter.GeofenceBindDeviceAdapter;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.model.EfenceBindDeviceEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ApiNetwork;
import com.lanvevan.tracker.utils.ErrorUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class EfenceDeviceBindActivity extends BaseActivity {
    private final String TAG ="EfenceDeviceBind";
    private long geofenceId;
    private String geofenceName;

    private List<EfenceBindDeviceEntry.RecordBean> mDataList;
    private ListView listView;
    private GeofenceBindDeviceAdapter adapter;
    private TextView tvGeofenceName;

    @Override
    protected   void iniData() {
        super.iniData();
        setContentView(R.layout.activity_efence_device_bind);

        // Read only as a long extra; when it is absent the id is 0, and that value is still sent
        // to the query.
        geofenceId = getIntent().getLongExtra("geofenceid",0);
        geofenceName = getIntent().getStringExtra("geofencename");
        if(geofenceName==null){
            geofenceName = "";
        }

        // Built before iniView passes this same object to the adapter, so replies refill it in
        // place.
        mDataList = new ArrayList<>();
        apiNetwork.queryGeofenceBindDevices(geofenceId);
    }

    @Override
    protected  void iniView() {
        super.iniView();

        TextView tvTitle = (TextView) findViewById(R.id.tabs_title);
        tvTitle.setText(getString(R.string.fence));

        TextView tvMore = (TextView) findViewById(R.id.tabs_right_tv);
        tvMore.setText(getString(R.string.save));
        findViewById(R.id.tabs_right_tv).setVisibility(View.VISIBLE);

        tvGeofenceName = (TextView)findViewById(R.id.tv_geofencename);
        listView = (ListView)findViewById(R.id.listview);
        adapter = new com.lanvevan.tracker.adapter.GeofenceBindDeviceAdapter(mDataList,this);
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

        tvGeofenceName.setText(geofenceName);
    }

    @Override
    public void onResponse(String response, Call call,Response res, HttpPackageParams params) {
        super.onResponse(response, call,res, params);
        hideProgressDialog();
        int result = HttpUtils.getResultByJson(response);

        if (result != 0) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(response),this));
            return;
        }
        // Replies are told apart by request URL; a result code other than 0 has already returned
        // above with the mapped error text.
        if (params.getUrl().equals(ApiNetwork.urlEfenceBindDevices)) {
            Log.i(TAG,"devices:"+ response);
            EfenceBindDeviceEntry entry = mGson.fromJson(response,EfenceBindDeviceEntry.class);
            // A reply with no record list keeps the rows already shown.
            if(entry==null || entry.getRecord()==null)return;
            mDataList.clear();
            mDataList.addAll(entry.getRecord());
            adapter.notifyDataSetChanged();
        }  else if(params.getUrl().equals(ApiNetwork.urlEfenceBindDevicesUpdate)){

            showShortToast(getStrByResId(R.string.saveSuccess));
            // The screens behind this one are finished by class first; this one finishes 500 ms
            // after the success toast.
            GpsApplication.getInstance().FinishActivityByClass(CutomerEfenceDetailSetActivity.class);
            GpsApplication.getInstance().FinishActivityByClass(CutomerEfenceDetailActivity.class);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    EfenceDeviceBindActivity.this.finish();
                }}, 500);
        }

    }

    private void saveBindSettings() {
        // An empty list sends nothing; a list whose flags are all 0 sends three empty strings.
        if(mDataList==null || mDataList.size()==0)return;
        StringBuilder ids = new StringBuilder();
        StringBuilder idsOut = new StringBuilder();
        StringBuilder idsSpeed = new StringBuilder();
        for(EfenceBindDeviceEntry.RecordBean obj : mDataList){
            Log.i(TAG,String.format("%s : %s - %s",obj.getDevicename(),obj.getGeofencein(),obj.getGeofenceout()));
            if(obj.getGeofencein()==1){
                ids.append(obj.getDeviceid()).append(",");
            }
            if(obj.getGeofenceout()==1){
                idsOut.append(obj.getDeviceid()).append(",");
            }
            // Each flag is tested separately, so one device can appear in all three lists.
            if(obj.getGeofencespeed()==1){
                idsSpeed.append(obj.getDeviceid()).append(",");
            }
        }
        // The last comma is trimmed: device ids 12 (exit 1) and 15 (exit 1, speed 1) give inids
        // "", outids "12,15" and speedids "15".
        String inids = ids.length()>0?ids.substring(0,ids.length()-1).toString():"";
        String outids = idsOut.length()>0?idsOut.substring(0,idsOut.length()-1).toString():"";
        String speedids = idsSpeed.length()>0?idsSpeed.substring(0,idsSpeed.length()-1).toString():"";
        apiNetwork.updateGeofenceBindDevices(geofenceId,inids,outids,speedids);

    }

}
