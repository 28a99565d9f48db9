/*
 * Lists operation records as rows of operation label, operator, memo and formatted creation time,
 * inflated from operate_item_item. The list is held by reference: setNewData swaps it out, while
 * addData appends to it in place, and both rebind every row.
 */
package com.evrovel.fengzhan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.bean.OperateRecordBean;
import com.evrovel.fengzhan.utils.DateUtils;

import java.util.List;

public class OperateRecordAdapter extends RecyclerView.Adapter<OperateRecordAdapter.OperateViewHolder> {

    private Context mContext;
    /**
     * Must not be null: getItemCount, addData and onBindViewHolder all read it without a check.
     */
    private List<OperateRecordBean> mList;

    public OperateRecordAdapter(Context mContext, List<OperateRecordBean> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    public void setNewData(List<OperateRecordBean> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    /**
     * Appends to the end of the current list, so the list object passed to the constructor or
     * setNewData is modified as well; list must be non-null.
     */
    public void addData(List<OperateRecordBean> list) {
        mList.addAll(mList.size(), list);
        notifyDataSetChanged();
    }

    @Override
    public OperateViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflates with the constructor's Context rather than the parent's, and does not attach to
        // the parent, which RecyclerView does itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.operate_item_item, viewGroup, false);
        OperateViewHolder operateViewHolder = new OperateViewHolder(view);
        return operateViewHolder;
    }

    @Override
    public void onBindViewHolder(OperateViewHolder operateViewHolder, int i) {
        OperateRecordBean operateRecordBean = mList.get(i);
        // Only scan types 11, 21, 31 and 41 set a label; any other type clears the label.
        if (operateRecordBean.getScanType() == 11) {
            operateViewHolder.operate.setText("入库");
        } else if (operateRecordBean.getScanType() == 21) {
            operateViewHolder.operate.setText("出库");
        } else if (operateRecordBean.getScanType() == 31) {
            operateViewHolder.operate.setText("移库");
        } else if (operateRecordBean.getScanType() == 41) {
            operateViewHolder.operate.setText("退回");
        } else {
            operateViewHolder.operate.setText("");
        }
        // Operator and memo are shown as given; the creation time goes through
        // DateUtils.changeTime before display.
        operateViewHolder.operate_man.setText(operateRecordBean.getScanMan());
        operateViewHolder.operatememo.setText(operateRecordBean.getScanMemo());
        operateViewHolder.operate_time.setText(DateUtils.changeTime(operateRecordBean.getCreateTime()));
    }

    @Override
    public int getItemCount() {
        // Every record is one row; there is no header or footer.
        return mList.size();
    }

    class OperateViewHolder extends RecyclerView.ViewHolder {

        TextView operate;
        TextView operate_time;
        TextView operate_man;
        TextView operatememo;

        /**
         * Looks up the four TextViews once per holder so each bind can reuse them.
         */
        public OperateViewHolder(View itemView) {
            super(itemView);
            operate = (TextView) itemView.findViewById(R.id.operate);
            operate_time = (TextView) itemView.findViewById(R.id.operate_time);
            operate_man = (TextView) itemView.findViewById(R.id.operate_man);
            operatememo = (TextView) itemView.findViewById(R.id.operatememo);
        }
    }

}
