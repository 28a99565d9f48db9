/*
 * Backs an inventory-check list in which each row shows one Stock's waybill, phone, pick code,
 * time, status text and courier icon. The constructor queues a background task on MyThreadPool
 * that inflates twelve row views into a stack, and onCreateViewHolder pops from that stack before
 * inflating on demand. Tapping a row opens a DeleteDialog, and confirming removes that stock from
 * the list. Scanning code calls contains, check or changeStatus to find a stock by equals and move
 * it from status 0 to 1. getUnpdCount reports how many rows are still at 0.
 */
package com.evrovel.fengzhan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.bean.Company;
import com.evrovel.fengzhan.bean.Stock;
import com.evrovel.fengzhan.dialog.DeleteDialog;
import com.evrovel.fengzhan.utils.MyThreadPool;
import com.evrovel.fengzhan.utils.RunWithPriority;

import java.util.List;
import java.util.Stack;

/**
 * desc: 盘库Adapter
 */
public class PankuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * Backing list, read and changed in place by the methods below; changeData replaces it and
     * getItemCount treats null as empty.
     */
    public List<Stock> stocks;

    /**
     * Pre-inflated row views, filled by the constructor's background task and drained by
     * onCreateViewHolder; destory empties it.
     */
    Stack<View> views;

    public PankuAdapter(Context context, List<Stock> stocks, ViewGroup group) {
        this.stocks = stocks;
        views = new Stack<>();
        // Row ids come from getItemId, so RecyclerView can match rows by stock id instead of by
        // position when the data changes.
        setHasStableIds(true);

        // Inflates the rows off the calling thread through MyThreadPool, so the first screen can
        // reuse ready views; the task is created with the current time.
        RunWithPriority task = new RunWithPriority(System.currentTimeMillis(), () -> {
            for (int i = 0; i < 12; i++) {
                View rootView = LayoutInflater.from(context).inflate(R.layout.panku_item, group, false);
                views.push(rootView);
            }
        });
        MyThreadPool.getInstance().addTask(task);
    }

    @Override
    public long getItemId(int position) {
        // The item id is derived from the stock's id, so each stock in the list needs a distinct
        // id for stable ids to hold.
        return Long.valueOf(stocks.get(position).getStockId());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = null;
        // Uses a pre-inflated view when one is left; otherwise, or before the background task has
        // pushed any, it inflates one here.
        if(views.isEmpty()){
            rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.panku_item, parent, false);
        } else {
            rootView = views.pop();
        }
        MyHolder myHolder = new MyHolder(rootView);
        return myHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MyHolder myHolder = (MyHolder) holder;
        Stock m = stocks.get(position);
        myHolder.bill.setText(m.getWaybillCode());

        if(TextUtils.isEmpty(m.getUserPhone())){
            myHolder.phone.setVisibility(View.GONE);
        } else {
            myHolder.phone.setVisibility(View.VISIBLE);
            myHolder.phone.setText(m.getUserPhone());
        }
        myHolder.qujianma.setText(m.getPickCode());
        // Status text starts hidden on each bind. Status 0 shows only a non-empty error message,
        // status 1 shows "已盘点", and any other value shows "已出库".
        myHolder.status.setVisibility(View.GONE);
        if(m.getStatus() == 0) {
            if(!TextUtils.isEmpty(m.getErrorMsg())){
                myHolder.status.setText(m.getErrorMsg());
                myHolder.status.setVisibility(View.VISIBLE);
            }
        } else {
            myHolder.status.setText(m.getStatus() == 1 ? "已盘点" : "已出库");
            myHolder.status.setVisibility(View.VISIBLE);
        }

        myHolder.time.setText(m.getCreateTime());
        // The adapter position is stored on the row so onClick knows which stock to remove; it is
        // only refreshed when the row is rebound.
        myHolder.itemView.setTag(position);
        myHolder.itemView.setOnClickListener(this);

        Company company = getCompanyById(m.getExpressId());
        // When no icon is found the pending load is cancelled and the ImageView is emptied, so a
        // recycled row does not keep the previous row's icon.
        if (company != null && !TextUtils.isEmpty(company.getExpressIcon())) {
            Glide.with(myHolder.img).load(company.getExpressIcon()).into(myHolder.img);
        } else {
            Glide.with(myHolder.img).clear(myHolder.img);
            myHolder.img.setImageDrawable(null);
        }
    }

    public Company getCompanyById(String id){
        return FzApplication.getInstance().getCompanyById(id);
    }

    public void changeData(List<Stock> list) {
        this.stocks = list;
        notifyDataSetChanged();
    }

    /**
     * Drops the pooled views that have not been used; later rows are inflated in
     * onCreateViewHolder.
     */
    public void destory(){
        if(views != null) {
            views.clear();
        }
    }

    @Override
    public int getItemCount() {
        return stocks != null ? stocks.size() : 0;
    }

    @Override
    public void onClick(View v) {
        // The position comes from the tag set at bind time and is captured before the dialog
        // opens, so the removal uses the row as it was when it was tapped.
        int position = (int) v.getTag();
        DeleteDialog.showDialog((FragmentActivity) v.getContext()).setDeleteListener(new DeleteDialog.DeleteListener() {
            @Override
            public void onConfirm() {
                stocks.remove(position);
                notifyItemRemoved(position);
                // Rebinds every row after the removed one so its tag moves to its new position.
                // Example: with 5 stocks, removing position 1 leaves 4 and refreshes positions 1
                // to 3 (4 − 1 = 3 rows).
                notifyItemRangeChanged(position, stocks.size() - position);
            }
        });
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        TextView bill, status, phone, qujianma, time;
        ImageView img;

        public MyHolder(@NonNull View itemView) {
            super(itemView);
            bill = itemView.findViewById(R.id.bill);
            status = itemView.findViewById(R.id.status);
            phone = itemView.findViewById(R.id.phone);
            qujianma = itemView.findViewById(R.id.qujianma);
            img = itemView.findViewById(R.id.img);
            time = itemView.findViewById(R.id.time);
        }
    }

    //添加
    public void add(Stock bean) {
        stocks.add(bean);
        notifyDataSetChanged();
    }

    //清空
    public void clear(){
        stocks.clear();
        notifyDataSetChanged();
    }

    public boolean contains(Stock stock) {
        if(stocks == null) return false;
        return stocks.contains(stock);
    }

    /**
     * Finds the stock through equals. It moves a status-0 stock to 1 and refreshes that row, and
     * returns true whenever the stock is present, even if it was already past 0.
     */
    public boolean check(Stock stock) {
        if(stocks == null) return false;
        boolean result = false;
        int index = stocks.indexOf(stock);
        if(index != -1){
            if(stocks.get(index).getStatus() == 0){
                stocks.get(index).setStatus(1);
                notifyItemChanged(index);
            }
            result = true;
        }
        return result;
    }

    /**
     * Counts the stocks still at status 0, the same state that check and changeStatus move to 1; a
     * null list gives 0.
     */
    public int getUnpdCount(){
        if(stocks == null) return 0;
        int count = 0;
        for(Stock stock : stocks){
            if(stock.getStatus() == 0) count++;
        }
        return count;
    }

    /**
     * Unlike check, returns true only when a status-0 stock was actually moved to 1; it returns
     * false for an absent stock or one already past 0.
     */
    public boolean changeStatus(Stock stock) {
        if(stocks == null) return false;
        boolean result = false;

        int index = stocks.indexOf(stock);
        if(index != -1 && stocks.get(index).getStatus() == 0){
            stocks.get(index).setStatus(1);
            notifyItemChanged(index);
            result = true;
        }
        return result;
    }
}
