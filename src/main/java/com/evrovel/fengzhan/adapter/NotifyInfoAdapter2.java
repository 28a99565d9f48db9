/*
 * Binds a list of notice records to timeline-style rows. Each row shows a date and time, a
 * notice-type label combined with a channel label, and a coloured send-status label. Two connector
 * views per row are hidden at the first and last positions, so the line starts at the first row
 * and ends at the last. onBindViewHolder reads only the item at the given position and the item
 * count, so rows can be bound in any order.
 */
package com.evrovel.fengzhan.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.bean.Notify;

import java.util.List;

public class NotifyInfoAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Kept exactly as passed in and may be null; getItemCount treats null as an empty list.
     */
    List<Notify> stocks;

    public NotifyInfoAdapter2(List<Notify> s) {
        this.stocks = s;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.notify_info_item2, parent, false);
        return new MyHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder h, int position) {
        Notify data = stocks.get(position);
        MyHolder holder = (MyHolder) h;
        // Both branches always set visibility, so a recycled holder loses any state from its
        // previous position. With a single item, both connectors are hidden.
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

        // scanTime takes precedence over createTime. The chosen value is split on spaces: the
        // first piece goes to tv3 and the second to tv4, so the value needs at least one space. A
        // value such as "d t x" shows only "d" and "t".
        if (data.getScanTime()!=null){
            String[] split = data.getScanTime().split(" ");
            holder.tv3.setText(split[0]);
            holder.tv4.setText(split[1]);
        }else if(data.getCreateTime()!=null) {
            String[] split = data.getCreateTime().split(" ");
            holder.tv3.setText(split[0]);
            holder.tv4.setText(split[1]);
        }else {
            holder.tv3.setText("");
            holder.tv4.setText("");
        }
        // The first label is the default for channel 2 and for any code other than 1, 3 or 4; only
        // those three codes replace it.
        String tooname = "短信";
        if (data.getNoticeChannel()==1) {
            tooname = "微信";
        }else if (data.getNoticeChannel()==3) {
            tooname = "云呼";
        }else if (data.getNoticeChannel()==4) {
            tooname = "线下";
        }
        // Types other than those listed clear tv1, so a recycled row does not keep the
        // previous row's text.
        if (data.getNoticeType()==1){
            holder.tv1.setText("出库通知("+tooname+")");
        }else if (data.getNoticeType()==2){
            holder.tv1.setText("入库通知("+tooname+")");
        }else if (data.getNoticeType()==3){
            holder.tv1.setText("取出通知("+tooname+")");
        }else if (data.getNoticeType()==4){
            holder.tv1.setText("催取通知("+tooname+")");
        }else if (data.getNoticeType()==6){
            holder.tv1.setText("移库通知("+tooname+")");
        }else if (data.getNoticeType()==7){
            holder.tv1.setText("错件通知("+tooname+")");
        }else if (data.getNoticeType()==-2){
            // Type -2 shows a fixed label with no channel suffix.
            holder.tv1.setText("已出库忽略");
        }else {
            holder.tv1.setText("");
        }

        // Unlisted status codes likewise clear the text.
        if (data.getNoticeStatus()==0){
            holder.tv5.setText("等待发送");
            // Each known status sets both the text and its colour: orange for waiting, green for
            // success, red for failure and for the ignored case.
            holder.tv5.setTextColor(Color.parseColor("#FDAF6A"));
        }else if (data.getNoticeStatus()==1){
            holder.tv5.setText("发送成功");
            holder.tv5.setTextColor(Color.parseColor("#408339"));
        }else if (data.getNoticeStatus()==-1){
            holder.tv5.setText("发送失败");
            holder.tv5.setTextColor(Color.parseColor("#FF6969"));
        }else if (data.getNoticeStatus()==-2){
            holder.tv5.setText("已出库(错删)忽略");
            holder.tv5.setTextColor(Color.parseColor("#FF6969"));
        }else {
            holder.tv5.setText("");
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView never calls onBindViewHolder with it.
        return stocks!=null? stocks.size():0;
    }

    /**
     * Looks up the six child views once per inflated row, so binding does not repeat findViewById.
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
