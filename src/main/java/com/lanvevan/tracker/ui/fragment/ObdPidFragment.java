/*
 * Lists the PID values of an OBD entry in a ListView and shows an item's details in a toast when
 * it is tapped. iniView builds an empty list and adapter once the activity exists. setObdEntry,
 * called by the host with each new entry, refills that list in place and tells the adapter to
 * redraw. setObdEntry uses mData and mAdapter, so it needs iniView to have run first.
 */
package com.lanvevan.tracker.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.adapter.PidListAdapter;
import com.lanvevan.tracker.model.ObdDataEntry;
import com.lanvevan.tracker.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：OBD PID value
 */
public class ObdPidFragment extends BaseFragment {
    private static final String TAG = "ObdPidFragment";
    /**
     * Backing list shared with the adapter; it is cleared and refilled in place so the adapter
     * keeps the same reference.
     */
    private List<ObdDataEntry.PiddataBean> mData;
    private PidListAdapter mAdapter = null;
    private long mDeviceid = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mView = inflater.inflate(R.layout.fragment_obd_pid, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        iniView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.e(TAG, getClass().getName() + "返回值" + hidden);
    }

    @Override
    public void onPause() {
        super.onPause();


    }

    @Override
    public void onResume(){
        super.onResume();
    }

    private void iniView(){
        if (mTabsTitleTv!=null){
            // Title views are set up only when the base class provides a tabs title view.
            iniTitleViews();
        }



        mData= new ArrayList<>();
        mAdapter = new PidListAdapter(mData,getActivity());
        ListView listView = (ListView) findView(R.id.lv_pidlist);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ObdDataEntry.PiddataBean itemEntry = mData.get(position);
                // The toast shows "pid=value" on one line and the item's name on the next, taken
                // from the tapped position in mData.
                showShortToast(itemEntry.getPid()+"="+itemEntry.getValue()+"\n"+itemEntry.getName());
            }
        });
        listView.setAdapter(mAdapter);

    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.tabs_right:
                // A tap on the tab bar's right view cancels pending requests tagged loadDataTrack.
                mOkgoUtil.cancelByTag("loadDataTrack");
                break;
            default:
                break;
        }
    }

    @Override
    public void setObdEntry(ObdDataEntry obdEntry) {
        super.setObdEntry(obdEntry);
        // A null entry or missing PID data leaves the current list as it is, while an empty PID
        // list clears it.
        if (mObdEntry!=null&&mObdEntry.getPiddata()!=null){
            mData.clear();
            mData.addAll(mObdEntry.getPiddata());
            mAdapter.notifyDataSetChanged();
        }
    }



}
