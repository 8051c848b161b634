/*
 * Lists the diagnostic trouble code data of an OBD entry in a ListView. iniView builds an empty
 * list and adapter once the activity exists. setObdEntry, called by the host with each new entry,
 * refills that list in place and tells the adapter to redraw. setObdEntry uses mData and mAdapter,
 * so it needs iniView to have run first.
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
import com.lanvevan.tracker.adapter.DtcListAdapter;
import com.lanvevan.tracker.model.ObdDataEntry;
import com.lanvevan.tracker.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：OBD DTC
 */
public class ObdDtcFragment extends BaseFragment {
    private static final String TAG = "ObdDtcFragment";
    /**
     * Backing list shared with the adapter; it is cleared and refilled in place so the adapter
     * keeps holding the same reference.
     */
    private List<ObdDataEntry.DtcdataBean> mData;
    private DtcListAdapter mAdapter = null;
    private long mDeviceid = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mView = inflater.inflate(R.layout.fragment_obd_dtc, container, false);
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
        // Title views are set up only when the base class provides a tabs title view.
        if (mTabsTitleTv!=null){
            iniTitleViews();
        }



        mData= new ArrayList<>();
        mAdapter = new DtcListAdapter(mData,getActivity());
        ListView listView = (ListView) findView(R.id.lv_pidlist);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ObdDataEntry.DtcdataBean itemEntry = mData.get(position);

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
        // A null entry or missing DTC data leaves the current list as it is, while an empty DTC
        // list clears it.
        if (mObdEntry!=null&&mObdEntry.getDtcdata()!=null){
            mData.clear();
            mData.addAll(mObdEntry.getDtcdata());
            mAdapter.notifyDataSetChanged();
        }
    }



}
