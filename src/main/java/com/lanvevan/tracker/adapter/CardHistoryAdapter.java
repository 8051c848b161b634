/*
 * Binds card history records to list rows, reusing recycled rows through a ViewHolder kept in the
 * row's tag. Each row shows a card type description, an operation line, a time and a remark. The
 * card type (pointtype) feeds both the description and the operation wording, so the same
 * operationtype can read differently for different card types.
 */
package com.lanvevan.tracker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.model.CardHistoryEntry;
import com.lanvevan.tracker.utils.DateUtil;
import com.lanvevan.tracker.utils.ItStringUtil;

import java.util.List;

/**
 * Card history rows: card type, operation and quantity, time and remark.
 */
public class CardHistoryAdapter extends BaseAdapter {
    /**
     * Kept by reference and must not be null, since getCount reads its size directly.
     */
    private List<CardHistoryEntry.RecordBean> mData;
    private Context mContext;

    public CardHistoryAdapter(List<CardHistoryEntry.RecordBean> data, Context context) {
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
        // Views are looked up only when a row is first inflated. Later calls reuse the holder
        // stored in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_card_history, parent, false);
            holder = new ViewHolder();
            holder.tvCardType = (TextView) convertView.findViewById(R.id.tv_cardtype);
            holder.tvOperation = (TextView) convertView.findViewById(R.id.tv_operation);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tvRemark = (TextView) convertView.findViewById(R.id.tv_remark);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CardHistoryEntry.RecordBean bean = mData.get(position);
        holder.tvCardType.setText(ItStringUtil.getCardDescription(mContext, bean.getPointtype()));
        // The operation line joins two parts with one space: first a label chosen from
        // operationtype and pointtype, then the card count formatted by cardNumberToString. For a
        // label "X" and a formatted count "3" the row reads "X 3".
        holder.tvOperation.setText(String.format("%s %s",
                ItStringUtil.getCardOperation(mContext, bean.getOperationtype(), bean.getPointtype()),
                ItStringUtil.cardNumberToString(bean.getPointnumber())));
        holder.tvTime.setText(DateUtil.getStringTimeByLong(bean.getCreatetime()));
        holder.tvRemark.setText(ItStringUtil.safeToString(bean.getRemark()));
        return convertView;
    }

    static class ViewHolder {
        TextView tvCardType;
        TextView tvOperation;
        TextView tvTime;
        TextView tvRemark;
    }
}
