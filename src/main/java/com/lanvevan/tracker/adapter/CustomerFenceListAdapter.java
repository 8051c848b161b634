/*
 * Binds a customer's geofence records to list rows, reusing recycled rows through a ViewHolder
 * kept in the row's tag. Each row shows the fence's name with a shape label.
 */
package com.lanvevan.tracker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.CustomerGeofenceListEntry;
import com.lanvevan.tracker.utils.ItStringUtil;

import java.util.List;

/**
 * A customer's geofences: name and shape (type 2 is a circle, any other a polygon).
 */
public class CustomerFenceListAdapter extends BaseAdapter {
    /**
     * Kept by reference and must not be null.
     */
    private List<CustomerGeofenceListEntry.RecordBean> mData;
    private Context mContext;

    public CustomerFenceListAdapter(List<CustomerGeofenceListEntry.RecordBean> data, Context context) {
        mData = data;
        mContext = context;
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
        // Inflates the row and caches its views only when no recycled row is given.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_fence, parent, false);
            holder = new ViewHolder();
            holder.tvFenceName = (TextView) convertView.findViewById(R.id.tv_fencename);
            holder.tvFenceType = (TextView) convertView.findViewById(R.id.tv_fencetype);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CustomerGeofenceListEntry.RecordBean bean = mData.get(position);
        holder.tvFenceName.setText(ItStringUtil.safeToString(bean.getGeofencename()));
        // The type is compared with a single constant. A match gives the circle label, and every
        // other value, including unknown ones, gives the polygon label. Setting the text in both
        // cases keeps a recycled row from showing the previous fence's shape.
        holder.tvFenceType.setText(bean.getGeofencetype() == Constants.DeviceConfig.EfenceTypeCircle ? R.string.circleFence : R.string.polygonFence);
        return convertView;
    }

    static class ViewHolder {
        TextView tvFenceName;
        TextView tvFenceType;
    }
}
