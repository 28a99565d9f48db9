/*
 * Shows a timeline of NotifyInfo scan records, one row per record with its time and a labeled
 * memo. The connector lines above and below each row's marker are hidden at the ends of the list.
 * changeData swaps in a new list and redraws every row.
 */
package com.evrovel.fengzhan.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.bean.NotifyInfo;

import java.util.List;

public class NotifyInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    List<NotifyInfo> stocks;

    public NotifyInfoAdapter(List<NotifyInfo> stocks1) {
        stocks = stocks1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notify_info_item,parent,false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NotifyInfo s = stocks.get(position);
        MyHolder h = (MyHolder)holder;

        // line1 is hidden on the first row and line2 on the last: with 3 records, row 0 shows only
        // line2, row 2 only line1, and a single record hides both.
        if (position == 0){
            h.line1.setVisibility(View.INVISIBLE);
        }else{
            h.line1.setVisibility(View.VISIBLE);
        }
        if (position == getItemCount() -1){
            h.line2.setVisibility(View.INVISIBLE);
        }else {
            h.line2.setVisibility(View.VISIBLE);
        }


        if (s.getScanTime() != null) {
            // The space between date and time becomes a line break, so the two parts stack within
            // the cell.
            h.tv3.setText(s.getScanTime().replace(" ","\n"));
        }else{
            // Falls back to the create time; with neither time the cell is left empty.
            h.tv3.setText(s.getCreateTime() == null ? "" : s.getCreateTime().replace(" ","\n"));
        }

        // Scan types map to fixed labels; an unlisted type clears tv1, so a recycled row does not
        // show an earlier label.
        if (s.getScanType() == 11){
            // Each listed code puts its bracketed label before the memo; a null memo is
            // concatenated as the text "null".
            h.tv1.setText("【入库】" + s.getScanMemo());
        }else if (s.getScanType() == 21){
            h.tv1.setText("【出库】" + s.getScanMemo());
        }else if (s.getScanType() == 31){
            h.tv1.setText("【移库】" + s.getScanMemo());
        }else if (s.getScanType() == 32){
            h.tv1.setText("【运单修改】" + s.getScanMemo());
        }else if (s.getScanType() == 41){
            h.tv1.setText("【退回】" + s.getScanMemo());
        }else if (s.getScanType() == 42){
            h.tv1.setText("【错件】" + s.getScanMemo());
        }else {
            h.tv1.setText("");
        }

    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return stocks != null? stocks.size() : 0;
    }

    /**
     * Replaces the list reference without copying and rebinds every row, so the first-row and
     * last-row line rules are reapplied for the new size.
     */
    public void changeData (List<NotifyInfo> list){
        stocks = list;
        notifyDataSetChanged();
    }

    public class MyHolder extends RecyclerView.ViewHolder{
        TextView tv1,tv3;
        View line1,line2;

        public MyHolder(View itemView) {
            super(itemView);
            line1 = itemView.findViewById(R.id.line1);
            line2 = itemView.findViewById(R.id.line2);
            tv1 = itemView.findViewById(R.id.tv1);
            tv3 = itemView.findViewById(R.id.tv3);
        }
    }

}
