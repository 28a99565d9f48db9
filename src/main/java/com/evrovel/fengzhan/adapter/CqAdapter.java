/*
 * Lists Stock entries in a RecyclerView with no footer; each row shows the waybill, an optional
 * phone and the pick code, plus a delete control. The adapter is its own click listener: a delete
 * tap opens DeleteDialog, and confirming it removes the row at the position stored in the button's
 * tag. add, clear and remove change the shared stockList and notify the view.
 */
package com.evrovel.fengzhan.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.bean.Stock;
import com.evrovel.fengzhan.dialog.DeleteDialog;

import java.util.List;

public class CqAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    public List<Stock> stockList;

    public CqAdapter(List<Stock> stockList) {
        this.stockList = stockList;
    }
    /**
     * Returns false when the list is null. Otherwise it relies on Stock equality.
     */
    public boolean contains(Stock stock){
        return stockList!=null && stockList.contains(stock);
    }

    public void add(Stock stock){
        stockList.add(stock);
        notifyDataSetChanged();
    }

    public void clear(){
        stockList.clear();
        notifyDataSetChanged();
    }
    /**
     * The index is looked up before removing so that both the removal and the shift of later rows
     * can be notified. For example, removing index 1 of 4 leaves 3 rows and rebinds positions 1
     * and 2.
     */
    public synchronized void remove(Stock stock){
        int i= stockList.indexOf(stock);
        stockList.remove(stock);
        notifyItemRemoved(i);
        notifyItemRangeChanged(i, stockList.size() - i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.jsrk_item, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MyHolder holder2 = (MyHolder) holder;


        Stock stock = stockList.get(position);
        holder2.bill.setText(stock.getWaybillCode());

        // The phone line is hidden when empty and made visible again otherwise, because recycled
        // rows may carry the previous row's visibility.
        if(TextUtils.isEmpty(stock.getUserPhone())){
            holder2.phone.setVisibility(View.GONE);
        }else {
            holder2.phone.setVisibility(View.VISIBLE);
            holder2.phone.setText("电话："+stock.getUserPhone());
        }
        holder2.qujianma.setText("取件码："+stock.getPickCode());
        // The tag carries the bound position to onClick. It is refreshed whenever rows are rebound
        // after a removal.
        holder2.del.setTag(position);
        holder2.del.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return stockList!=null?stockList.size():0;
    }


    public  class MyHolder extends RecyclerView.ViewHolder{


        TextView bill;

        TextView phone;
        TextView qujianma;
        View del;

        public MyHolder(@NonNull View itemView) {
            super(itemView);
            bill = (TextView) itemView.findViewById(R.id.bill);
            phone = (TextView) itemView.findViewById(R.id.phone);
            qujianma = (TextView) itemView.findViewById(R.id.qujianma);
            del = itemView.findViewById(R.id.del);
        }
    }


    @Override
    public void onClick(View v) {
        // position is read at tap time and used later, when the dialog is confirmed.
        final int position = (int) v.getTag();
        DeleteDialog.showDialog((FragmentActivity) v.getContext()).setDeleteListener(new DeleteDialog.DeleteListener() {
            @Override
            public void onConfirm() {
                stockList.remove(position);
                notifyItemRemoved(position);
                // Rebinding the rows after the removed one gives their delete buttons their new
                // position tags.
                notifyItemRangeChanged(position, stockList.size() - position);
            }
        });

    }

    public List<Stock> getStockList() {
        return stockList;
    }
}
