/*
 * Shows one OBD working-data snapshot as a set of text views. The host passes an entry to
 * setObdEntry, and updateUi then writes every field from mObdEntry into its view. Fuel volume,
 * temperatures, speed, mileage and instant fuel use go through CalculateUtil formatters with the
 * activity as context. Remaining fuel, battery power and engine load are written as received. No
 * data is fetched here, so the display changes only when a new entry arrives.
 */
package com.lanvevan.tracker.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.model.ObdDataEntry;
import com.lanvevan.tracker.ui.base.BaseFragment;
import com.lanvevan.tracker.utils.CalculateUtil;
import com.lanvevan.tracker.utils.DateUtil;
import com.lanvevan.tracker.utils.ItStringUtil;

/**
 * 功能：OBD workingdata
 */
public class ObdWorkingDataFragment extends BaseFragment {
    private static final String TAG = "ObdWorkingDataFragment";
    private long mDeviceid = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mView = inflater.inflate(R.layout.fragment_obd_workingdata, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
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

    private void initView(){
        // Title views are set up only when the base class provides a tabs title view.
        if (mTabsTitleTv!=null){
            iniTitleViews();
        }


    }




    @Override
    public void onClick(View v) {
        super.onClick(v);
        // No view ids are handled here beyond what the base class onClick already does.
        switch (v.getId()){

            default:
                break;
        }
    }

    @Override
    public void setObdEntry(ObdDataEntry obdEntry) {
        super.setObdEntry(obdEntry);
        // Only a non-null entry with a working-data block triggers a refresh. The views must
        // already be inflated because updateUi writes into them directly.
        if (mObdEntry!=null&&mObdEntry.getWorkingdata()!=null){
            updateUi();
        }
    }



    /**
     * Fills every working-data field from mObdEntry. setObdEntry calls it only with a working-data
     * block.
     */
    private void updateUi() {
        ObdDataEntry.WorkingdataBean workingdata = mObdEntry.getWorkingdata();
        //最后更新时间
        setTextById(R.id.tv_obd_lastestupdate,ItStringUtil.safeToString(DateUtil.getStringTimeByLong(workingdata.getLastestupdatetime())));
        //剩余的油量
        setTextById(R.id.tv_obd_remainfuel,workingdata.getRemainfuel());
        //电池剩余能量
        setTextById(R.id.tv_obd_battery,workingdata.getRemainpower());
        //发动机总油耗
        setTextById(R.id.tv_obd_fuelconsumption,CalculateUtil.getVolumeDisplay(getActivity(), workingdata.getTotalfuelconsumer()));
        //环境温度
        setTextById(R.id.tv_obd_temperature,CalculateUtil.getTemperatureUnitDisplay(getActivity(), workingdata.getEnvironmenttemperature()));
        //发动机负载
        setTextById(R.id.tv_obd_engineload,workingdata.getEngineload());
        //车速
        setTextById(R.id.tv_obd_speed,CalculateUtil.getSpeedDisplayWithUnit(getActivity(), workingdata.getVehiclespeed()));
        //总里程
        setTextById(R.id.tv_obd_odometer,CalculateUtil.getMileageDisplay(getActivity(), workingdata.getTotalmileage()));
        //单位时间油耗
        setTextById(R.id.tv_obd_instantfuelconsumer,CalculateUtil.getInstantFuelDisplay(getActivity(), workingdata.getInstantfuleconsumer()));
        //车载电压
        setTextById(R.id.tv_obd_voltage,workingdata.getVoltage()+"V");
        //里程
        setTextById(R.id.tv_obd_mileage,CalculateUtil.getMileageDisplay(getActivity(), workingdata.getTripmileage()));
        //发动机转速
        setTextById(R.id.tv_obd_rpm,workingdata.getRpm()+getStrByResId(R.string.rpm));
        //发动机冷却液温度
        setTextById(R.id.tv_obd_coolanttemperature,CalculateUtil.getTemperatureUnitDisplay(getActivity(), workingdata.getCoolanttemperature()));
        //发动机行驶中油耗
        setTextById(R.id.tv_obd_tripfuelconsumption,CalculateUtil.getVolumeDisplay(getActivity(), workingdata.getTripfuelconsumer()));

    }


}
