/*
 * Lets the user choose which alarm types are enabled and returns the choice as a string of one
 * digit per type. The caller's current string comes in as an extra. The list of types comes from a
 * server query. Each type's on or off state is read from the digit at the same position in that
 * string. Tapping a row flips its state. Leaving the screen packs the states back into digits in
 * list order and returns them as the "settings" extra.
 */
package com.lanvevan.tracker.ui.customer;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.adapter.TypesListAdapter;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.AlertMetaEntry;
import com.lanvevan.tracker.model.CustomArmTypeEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ErrorUtil;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

public class ArmTypesActivity extends BaseActivity {
    private final String TAG = "--ArmTypesActivity--";
    /**
     * The two status values are written as the digits 1 and 0, which is the same format that
     * refreshAlertList reads.
     */
    private static final int STATUS_SELECTED = 1;
    private static final int STATUS_UNSELECTED = 0;

    private ListView listView;
    private TypesListAdapter adapter;
    /**
     * Backs the adapter; it is filled only after the alert metadata response arrives.
     */
    private ArrayList<CustomArmTypeEntry> mData;
    private String alarmSettings;

    private AlertMetaEntry entry;

    @Override
    protected void iniData() {
        super.iniData();
        setContentView(R.layout.activity_arm_types);
        alarmSettings = getIntent().getStringExtra("alarmSettings");
        mData = new ArrayList<>();
        // An empty or missing string means the caller has no loaded settings, so the screen
        // closes.
        if(TextUtils.isEmpty(alarmSettings)){
           finish();
        }
    }

    @Override
    protected void iniView() {
        super.iniView();
        ((TextView)findViewById(R.id.tabs_title)).setText(getString(R.string.alarmType));
        ((TextView)findViewById(R.id.tabs_right_tv)).setText(getString(R.string.save));
        ((TextView)findViewById(R.id.tabs_right_tv)).setVisibility(View.GONE);
        listView = (ListView)findViewById(R.id.listview);

        adapter = new TypesListAdapter(mData, this);
        listView.setAdapter(adapter);

        findViewById(R.id.tabs_right_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //返回修改后的 alarmSettings
                String modifiedSettings = buildSettingsString();
                // Reuses the incoming intent, so the result also carries the original extras next
                // to "settings".
                Intent intent = getIntent();
                intent.putExtra("settings", modifiedSettings);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        findViewById(R.id.tabs_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String modifiedSettings = buildSettingsString();
                Intent intent = getIntent();
                intent.putExtra("settings", modifiedSettings);
                // Before the types have loaded there is no selection to return.
                if (!TextUtils.isEmpty(modifiedSettings)) {
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        });

        // Requested last, after both listeners are set, so the list starts empty until the
        // response arrives.
        queryAlertMeta();
    }

    private void refreshAlertList(){
        // Builds one list row per metadata record, in server order, so position i matches digit i
        // of the settings string.
        int size = entry.getRecord().size();
        for(int i = 0; i < size ; i++){
            int selected = STATUS_UNSELECTED;
            // If the string is shorter than the type list, every row starts unselected; with 3
            // types, "101" selects the first and third, and "10" selects none.
            if (alarmSettings.length() >= size && alarmSettings.charAt(i) == '1'){
                selected = STATUS_SELECTED;
            }
            AlertMetaEntry.RecordBean recordBean = entry.getRecord().get(i);
            CustomArmTypeEntry typeEntry = new CustomArmTypeEntry(recordBean.getId(), selected, recordBean.getValue());
            mData.add(typeEntry);
        }
        adapter.notifyDataSetChanged();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CustomArmTypeEntry item = mData.get(position);
                int oldStatus = item.getStatus();
                // Flips the tapped row between the two statuses and redraws the list, so the
                // change shows in the returned string.
                item.setStatus(oldStatus == STATUS_SELECTED ? STATUS_UNSELECTED : STATUS_SELECTED);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Concatenates the status values in list order, for example statuses 1, 0, 1 give "101". If
     * metadata never loaded, the result is an empty string, which the back button does not return.
     */
    private String buildSettingsString(){
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < mData.size(); i++){
            sb.append(mData.get(i).getStatus());
        }
        return sb.toString();
    }

    /**
     * 查询报警类型
     */
    private void queryAlertMeta(){
        mProgressDialog.show();
        HashMap<String, String> map = new HashMap<>();
        // Sends an empty parameter map; onResponse matches the reply by the urlAlertMeta URL.
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlAlertMeta, map));
    }

    @Override
    public void onResponse(String jsonStr, Call call, Response response, HttpPackageParams packageParams) {
        super.onResponse(jsonStr, call, response, packageParams);
        hideProgressDialog();
        // On a server error the list stays empty, and going back returns no settings.
        if (HttpUtils.getResultByJson(jsonStr) != Constants.Config.NET_SUCCESS_CODE){
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(jsonStr),
                    ArmTypesActivity.this));
            return;
        }
        if (packageParams.getUrl().equals(Constants.Urls.urlAlertMeta)){
            // A null entry or record list leaves the list empty, the same as a server error.
            entry = mGson.fromJson(jsonStr, AlertMetaEntry.class);
            if (entry == null || entry.getRecord() == null){
                return;
            }
            refreshAlertList();
        }
    }
}
