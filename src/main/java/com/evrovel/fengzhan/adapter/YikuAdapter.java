/*
 * Lists Stock records with waybill code, phone, pick code and error reason, each row having a
 * delete button. The caller's list is used directly: add, remove and dialog-confirmed deletes all
 * change it, and getStockList returns that same list. A tap on the delete button reads the row
 * position from its tag and opens DeleteDialog. The record is removed only in the dialog's confirm
 * callback, followed by notifications that rebind the rows after it.
 */
package com.evrovel.fengzhan.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.bean.Stock;
import com.evrovel.fengzhan.dialog.DeleteDialog;

import java.util.List;

public class YikuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{
    List<Stock> stockList;

    public YikuAdapter(List<Stock> stockList) {
        this.stockList = stockList;
    }

    /**
     * Uses List.contains, so matching follows Stock.equals; a null list gives false.
     */
    public boolean contains(Stock stock) {
        return stockList != null && stockList.contains(stock);
    }

    /**
     * Appends to the caller's list and redraws every row.
     */
    public void add(Stock stock) {
        stockList.add(stock);
        notifyDataSetChanged();
    }
    /**
     * The index is taken before removing because the notifications need it. Rebinding the rows
     * after it refreshes the position tags on their delete buttons. Example: removing index 1 of 5
     * notifies a removal at 1 and then a change of 3 rows starting at 1.
     */
    public synchronized void remove(Stock stock) {
        int start = stockList.indexOf(stock);
        stockList.remove(stock);
        notifyItemRemoved(start);
        notifyItemRangeChanged(start, stockList.size() - start);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.yiku_item, parent, false);
        MyHolder holder = new MyHolder(inflate);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        MyHolder myholder = (MyHolder) holder;
        Stock model = stockList.get(position);
        myholder.bill.setText(model.getWaybillCode());

        // An empty or null phone hides the phone line instead of showing only the prefix.
        if (TextUtils.isEmpty(model.getUserPhone())) {
            myholder.phone.setVisibility(View.GONE);
        } else {
            myholder.phone.setVisibility(View.VISIBLE);
            myholder.phone.setText("电话：" + model.getUserPhone());
        }
        myholder.qujianma.setText("取件码：" + model.getPickCode());
        // The delete button's tag is the bound position, which onClick reads back.
        myholder.del.setTag(position);
        myholder.del.setOnClickListener(this);
        // The error line is shown only for a non-empty error message and hidden otherwise, so
        // recycled rows do not keep an old reason.
        if (!TextUtils.isEmpty(model.getErrorMsg())) {
            myholder.error.setText("失败原因：" + model.getErrorMsg());
            myholder.error.setVisibility(View.VISIBLE);
        } else {
            myholder.error.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return stockList != null ? stockList.size() : 0;
    }


    @Override
    public void onClick(final View v) {
        // The position is captured when the dialog opens and is used when the user confirms.
        final int position = (int) v.getTag();
        DeleteDialog.showDialog((FragmentActivity) v.getContext())
                .setDeleteListener(new DeleteDialog.DeleteListener() {
                    @Override
                    public void onConfirm() {
                        // position is an int, so List.remove(int) removes by index rather than by
                        // object. The range notification that follows rebinds later rows so their
                        // tags shift down by one.
                        stockList.remove(position);
                        //刷新被删除的地方
                        notifyItemRemoved(position);
                        //刷新被删除数据，以及其后面的数据
                        notifyItemRangeChanged(position, stockList.size() - position);
                    }
                });
    }

    /**
     * Returns the live list, not a copy, so changes made through it affect what the adapter shows.
     */
    public List<Stock> getStockList() {
        return stockList;
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        TextView bill, phone, qujianma, error;
        View del;
        public MyHolder(View inflate) {
            super(inflate);
            bill = inflate.findViewById(R.id.bill);
            phone = inflate.findViewById(R.id.phone);
            qujianma = inflate.findViewById(R.id.qujianma);
            error = inflate.findViewById(R.id.error);
            del = inflate.findViewById(R.id.del);
            // The delete button is always made visible here, whatever the layout sets.
            del.setVisibility(View.VISIBLE);
        }
    }
}
