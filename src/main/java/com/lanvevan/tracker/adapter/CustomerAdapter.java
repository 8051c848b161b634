/*
 * Feeds an expandable list with device groups and their devices. Groups come from an ordered list,
 * while devices are looked up in a map keyed by group id. A group's children are whatever list the
 * map holds for that id, or none. Child rows compute a device state from the device's times, speed
 * and overspeed, measured against the server time of the entry held by the adapter, and pick their
 * icon and status text from that state. Expanding or collapsing a group writes the open flag onto
 * its bean, so the flag follows the list's expansion.
 */
package com.lanvevan.tracker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.model.CustomerDeviceAdnGpsEntry;
import com.lanvevan.tracker.utils.DeviceUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.MarkerIconUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Device groups of a customer, each expanding to its devices (icon by type and state, name,
 * status). The open state of each group is kept on its bean.
 */
public class CustomerAdapter extends BaseExpandableListAdapter {
    /**
     * Only its record's server time is read, when child rows are built. setmCustomDeviceEntry
     * swaps the entry, so rows built afterwards use the newer server time.
     */
    private CustomerDeviceAdnGpsEntry mCustomDeviceEntry;
    private ArrayList<CustomerDeviceAdnGpsEntry.RecordBean.GroupsBean> mGroupData;
    /**
     * Keyed by group id, not by position in mGroupData. A group whose id has no entry has no
     * devices.
     */
    private HashMap<Integer, ArrayList<CustomerDeviceAdnGpsEntry.RecordBean.DataBean>> mGroupDeviceMap;
    private Context mContext;

    public CustomerAdapter(CustomerDeviceAdnGpsEntry customDeviceEntry,
                           ArrayList<CustomerDeviceAdnGpsEntry.RecordBean.GroupsBean> groupData,
                           HashMap<Integer, ArrayList<CustomerDeviceAdnGpsEntry.RecordBean.DataBean>> groupDeviceMap,
                           Context context) {
        mCustomDeviceEntry = customDeviceEntry;
        mGroupData = groupData;
        mGroupDeviceMap = groupDeviceMap;
        mContext = context;
    }

    public void setmCustomDeviceEntry(CustomerDeviceAdnGpsEntry customDeviceEntry) {
        mCustomDeviceEntry = customDeviceEntry;
    }

    private ArrayList<CustomerDeviceAdnGpsEntry.RecordBean.DataBean> getDevices(int groupPosition) {
        // Returns null when the map has no list for the group's id. Only getChildrenCount guards
        // against that.
        return mGroupDeviceMap.get(mGroupData.get(groupPosition).getGroupid());
    }

    @Override
    public int getGroupCount() {
        return mGroupData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        ArrayList<CustomerDeviceAdnGpsEntry.RecordBean.DataBean> devices = getDevices(groupPosition);
        // A missing list counts as 0, so such a group still shows with count 0. The list asks for
        // children only below this count, so a missing list is never indexed by getChild or
        // getChildView.
        return devices == null ? 0 : devices.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroupData.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getDevices(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
        // super runs first, then the bean's open flag is set. The flag lives on the bean, so it
        // carries over to a new adapter only if the same bean objects are passed in again.
        mGroupData.get(groupPosition).setOpen(true);
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
        mGroupData.get(groupPosition).setOpen(false);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_device_group, parent, false);
            holder = new GroupHolder();
            holder.tvGroupName = (TextView) convertView.findViewById(R.id.tv_groupname);
            holder.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        CustomerDeviceAdnGpsEntry.RecordBean.GroupsBean bean = mGroupData.get(groupPosition);
        holder.tvGroupName.setText(ItStringUtil.safeToString(bean.getName()));
        // The count shown is the size of the group's device list from the map, through the same
        // null check.
        holder.tvCount.setText(String.valueOf(getChildrenCount(groupPosition)));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_device, parent, false);
            holder = new ChildHolder();
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.tvDeviceName = (TextView) convertView.findViewById(R.id.tv_devicename);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        CustomerDeviceAdnGpsEntry.RecordBean.DataBean bean = getDevices(groupPosition).get(childPosition);
        // Needs mCustomDeviceEntry and its record to be set. The server time is the reference
        // point for the state computed from the system and heart times.
        long servertime = mCustomDeviceEntry.getRecord().getServertime();
        int status = DeviceUtil.getStatus(bean.getSystime(), bean.getHearttime(), servertime,
                bean.getSpeed(), bean.getOverspeed());
        holder.tvDeviceName.setText(ItStringUtil.safeToString(bean.getDevicename()));
        // Order matters. An expired device shows as expired whatever its speed, and a speed of -9
        // then shows as unactivated; both cases use the no-value icon for the device's icon type.
        // Only the remaining devices use the computed status for their icon and text.
        if (!bean.isValidate()) {
            holder.ivIcon.setImageResource(MarkerIconUtil.getStatusNoVaImgId(bean.getIcontype()));
            holder.tvStatus.setText(R.string.expired);
        } else if (bean.getSpeed() == -9) {
            holder.ivIcon.setImageResource(MarkerIconUtil.getStatusNoVaImgId(bean.getIcontype()));
            holder.tvStatus.setText(R.string.unactivated);
        } else {
            holder.ivIcon.setImageResource(MarkerIconUtil.getStatusImgId(status, bean.getIcontype(),
                    bean.getAccstatus(), bean.getEngineidlestatus()));
            holder.tvStatus.setText(DeviceUtil.getStatusInfoTxt(status, servertime, bean, mContext));
        }
        return convertView;
    }

    static class GroupHolder {
        TextView tvGroupName;
        TextView tvCount;
    }

    static class ChildHolder {
        ImageView ivIcon;
        TextView tvDeviceName;
        TextView tvStatus;
    }
}
