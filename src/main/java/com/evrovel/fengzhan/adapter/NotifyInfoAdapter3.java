/*
 * Binds push-sync records to the same timeline row layout that NotifyInfoAdapter2 uses. Each row
 * gets a date and time from createTime, a push result label, and a label chosen by waybill status.
 * First and last rows hide their outer connector views in the same way as NotifyInfoAdapter2.
 */
package com.evrovel.fengzhan.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.bean.SyncData;

import java.util.List;

public class NotifyInfoAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    List<SyncData> stocks;

    public NotifyInfoAdapter3(List<SyncData> s) {
        this.stocks = s;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.notify_info_item2, parent, false);
        return new NotifyInfoAdapter3.MyHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder h, int position) {
        SyncData data = stocks.get(position);
        NotifyInfoAdapter3.MyHolder holder = (NotifyInfoAdapter3.MyHolder) h;
        // The same connector rule as NotifyInfoAdapter2: line1 is hidden on row 0, line2 on the
        // last row, and both are visible in between.
        if(position==0){
            holder.line1.setVisibility(View.INVISIBLE);
        }else {
            holder.line1.setVisibility(View.VISIBLE);
        }
        if(position==getItemCount()-1){
            holder.line2.setVisibility(View.INVISIBLE);
        }else {
            holder.line2.setVisibility(View.VISIBLE);
        }

       // The time is split on spaces: the date goes to tv3 and the time to tv4. The value needs at
       // least one space.
       if(data.getCreateTime()!=null) {
            String[] split = data.getCreateTime().split(" ");
            holder.tv3.setText(split[0]);
            holder.tv4.setText(split[1]);
        }

        // TextUtils.equals is null-safe, so only the exact string "1" counts as success. A null
        // status or any other value shows the failure label in red. Both colours are read through
        // the application instance's resources.
        if (TextUtils.equals(data.getPushStatus(),"1")){
            holder.tv5.setText("推送成功");
            holder.tv5.setTextColor(FzApplication.getInstance().getResources().getColor(R.color.blue_0099FF));
        }else {
            holder.tv5.setText("推送失败");
            holder.tv5.setTextColor(FzApplication.getInstance().getResources().getColor(android.R.color.holo_red_light));
        }

        // Waybill status 11 selects the first label; every other value, including unknown ones,
        // gets the second.
        if(data.getWaybillStatus()==11){
            holder.tv1.setText("【入库代签】");
        }else {
            holder.tv1.setText("【出库签收】");
        }

    }

    @Override
    public int getItemCount() {
        return stocks!=null? stocks.size():0;
    }

    /**
     * Caches the same six view ids as NotifyInfoAdapter2's holder, because both inflate the same
     * layout.
     */
    public class MyHolder extends RecyclerView.ViewHolder{
        View line1,line2;
        TextView tv1,tv4,tv5,tv3;
        public MyHolder(@NonNull View itemView) {
            super(itemView);
            line1 = itemView.findViewById(R.id.line1);
            line2 = itemView.findViewById(R.id.line2);
            tv1 = itemView.findViewById(R.id.tv1);
            tv4 = itemView.findViewById(R.id.tv4);
            tv5 = itemView.findViewById(R.id.tv5);
            tv3 = itemView.findViewById(R.id.tv3);
        }
    }

}
