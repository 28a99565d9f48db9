/*
 * Lists synced records, and each row shows a waybill code, a creation time and the courier's icon.
 * The icon is found by passing the record's express id to FzApplication's company lookup and is
 * loaded with Glide. changeData replaces the whole list and rebinds every row.
 */
package com.evrovel.fengzhan.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.bean.Company;
import com.evrovel.fengzhan.bean.SyncData;

import java.util.List;

public class SyncDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list shown by the adapter; it may be null, in which case getItemCount reports zero rows.
     */
    List<SyncData> stocks;

    public SyncDataAdapter(List<SyncData> stocks) {
        this.stocks = stocks;
    }

    /**
     * Looks up the Company that matches a record's express id; a null result makes
     * onBindViewHolder clear the row's icon.
     */
    public Company getCompanyById(String id){
        return FzApplication.getInstance().getCompanyById(id);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.syncdata_item, parent, false);
        MyHolder myHolder = new MyHolder(rootView);
        return myHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SyncData m = stocks.get(position);
        MyHolder myHolder = (MyHolder) holder;
        Company company = getCompanyById(m.getExpressId());
        // Only null is checked, so an empty icon string is still passed to Glide; with no company
        // or icon the row's image is cleared.
        if (company != null && company.getExpressIcon() != null) {
            Glide.with(myHolder.img).load(company.getExpressIcon()).into(myHolder.img);
        } else {
            Glide.with(myHolder.img).clear(myHolder.img);
            myHolder.img.setImageDrawable(null);
        }
        myHolder.bill.setText(m.getWaybillCode());
        myHolder.time.setText(m.getCreateTime());
    }

    @Override
    public int getItemCount() {
        return stocks != null ? stocks.size() : 0;
    }

    /**
     * Swaps in a new list and refreshes every row; passing null leaves the list empty.
     */
    public void changeData(List<SyncData> list) {
        this.stocks = list;
        notifyDataSetChanged();
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        ImageView img;
        TextView bill,time;

        public MyHolder(@NonNull View itemView) {
            super(itemView);

            img = itemView.findViewById(R.id.img);
            bill = itemView.findViewById(R.id.bill);
            time = itemView.findViewById(R.id.time);
        }
    }
}
