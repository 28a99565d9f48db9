/*
 * Shows one row per NotifyTongjiItem, filling a date plus total, success and fail counts into
 * views inflated from notify_tongji_item. The list is held by reference and can be swapped through
 * changeData, which triggers a full rebind; a null list gives an empty view.
 */
package com.evrovel.fengzhan.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.bean.NotifyTongjiItem;

import java.util.List;

public class NotifyTongjiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Public and held by reference, so changes made to it elsewhere appear only after the adapter
     * is notified.
     */
    public List<NotifyTongjiItem> list;

    public NotifyTongjiAdapter(List<NotifyTongjiItem> list) {
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notify_tongji_item, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MyHolder myHolder = (MyHolder) holder;
        NotifyTongjiItem notifyTongjiItem = list.get(position);
        myHolder.time.setText(notifyTongjiItem.getDate());
        // Counts are turned into strings first, because TextView.setText(int) would treat an int
        // as a string resource id.
        myHolder.total.setText(notifyTongjiItem.getNum() + "");
        myHolder.success.setText(notifyTongjiItem.getSuccess() + "");
        myHolder.fail.setText(notifyTongjiItem.getFail() + "");
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    /**
     * Replaces the whole list and redraws every row; passing null leaves the adapter empty.
     */
    public void changeData(List<NotifyTongjiItem> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        TextView total;
        TextView success;
        TextView fail;
        TextView time;

        public MyHolder(@NonNull View itemView) {
            super(itemView);
            total = itemView.findViewById(R.id.total);
            success = itemView.findViewById(R.id.success);
            fail = itemView.findViewById(R.id.fail);
            time = itemView.findViewById(R.id.time);
        }
    }
}
