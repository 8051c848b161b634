/*
 * Binds customer devices found by a search to list rows. It uses the same row layout and the same
 * state rules as the child rows of CustomerAdapter. The server time is fixed when the adapter is
 * made and every row's state is computed against it, so a different time needs a new adapter.
 */
package com.lanvevan.tracker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.model.CustomerDeviceAdnGpsEntry;
import com.lanvevan.tracker.utils.DeviceUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.MarkerIconUtil;

import java.util.ArrayList;

/**
 * Devices matching a local search: icon by type and state, name and status, the state computed
 * against the given server time.
 */
public class CustomerSearchAdapter extends BaseAdapter {
    /**
     * Public, so the caller can replace or edit the result list directly. Must not be null.
     */
    public ArrayList<CustomerDeviceAdnGpsEntry.RecordBean.DataBean> mData;
    private Context mContext;
    /**
     * Reference time for the state of every row. No setter changes it after construction.
     */
    private long mServertime;

    public CustomerSearchAdapter(Context context, ArrayList<CustomerDeviceAdnGpsEntry.RecordBean.DataBean> data, long servertime) {
        mContext = context;
        mData = data;
        mServertime = servertime;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_device, parent, false);
            holder = new ViewHolder();
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.tvDeviceName = (TextView) convertView.findViewById(R.id.tv_devicename);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CustomerDeviceAdnGpsEntry.RecordBean.DataBean bean = mData.get(position);
        // The status is computed before the branches but is used only in the last one.
        int status = DeviceUtil.getStatus(bean.getSystime(), bean.getHearttime(), mServertime,
                bean.getSpeed(), bean.getOverspeed());
        holder.tvDeviceName.setText(ItStringUtil.safeToString(bean.getDevicename()));
        // Expiry is checked first, then a speed of -9 for unactivated. Only devices passing both
        // checks get the computed status icon and text. For example, an expired device with speed
        // -9 still reads as expired.
        if (!bean.isValidate()) {
            holder.ivIcon.setImageResource(MarkerIconUtil.getStatusNoVaImgId(bean.getIcontype()));
            holder.tvStatus.setText(R.string.expired);
        } else if (bean.getSpeed() == -9) {
            holder.ivIcon.setImageResource(MarkerIconUtil.getStatusNoVaImgId(bean.getIcontype()));
            holder.tvStatus.setText(R.string.unactivated);
        } else {
            holder.ivIcon.setImageResource(MarkerIconUtil.getStatusImgId(status, bean.getIcontype(),
                    bean.getAccstatus(), bean.getEngineidlestatus()));
            holder.tvStatus.setText(DeviceUtil.getStatusInfoTxt(status, mServertime, bean, mContext));
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView ivIcon;
        TextView tvDeviceName;
        TextView tvStatus;
    }
}
