/*
 * Shows overdue in-stock parcels in a RecyclerView and lets the user tick rows. Selection lives on
 * each Stock's flag, so counts and the selected list are rebuilt by scanning stockList on demand.
 * A row click, select-all, unselect-all and a new list each end in selectChanged, which notifies
 * the listener. Each row shows waybill, phone, pickup code, the row's error message, entry time,
 * days in stock and a courier logo looked up through FzApplication.
 */
package com.evrovel.fengzhan.adapter;

import android.text.TextUtils;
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
import com.evrovel.fengzhan.bean.Stock;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Overdue parcels with multi-select. Selection is kept on each Stock's selected flag.
 */
public class ZhiliujianAdapter extends RecyclerView.Adapter<ZhiliujianAdapter.MyHolder> implements View.OnClickListener {

    /**
     * Held by reference, not copied; rows, counts and the selected list all read it, and a null
     * list shows as zero rows.
     */
    public List<Stock> stockList;
    /**
     * Notified after each selection change; once destory nulls it, changes still happen but nobody
     * is told.
     */
    private SelectInterface selectInterface;
    /**
     * Used to parse createTime while binding; SimpleDateFormat keeps parse state, so it should be
     * used from one thread only.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public ZhiliujianAdapter(List<Stock> stockList) {
        this.stockList = stockList;
    }

    public void setSelectInterface(SelectInterface selectInterface) {
        this.selectInterface = selectInterface;
    }

    /**
     * Swaps the list reference and redraws; the listener is also told because the selection count
     * now comes from the new list's flags.
     */
    public void changeData(List<Stock> list) {
        this.stockList = list;
        notifyDataSetChanged();
        selectChanged();
    }

    public void destory() {
        selectInterface = null;
    }

    /**
     * Scans the whole list on every call; a null list gives 0.
     */
    public int getSelectCount() {
        int count = 0;
        if (stockList != null) {
            for (Stock s : stockList) {
                if (s.isSelected()) {
                    count++;
                }
            }
        }
        return count;
    }

    // A new list each time, so the caller may clear it without touching the rows.
    public List<Stock> getSelectList() {
        List<Stock> list = new ArrayList<>();
        if (stockList != null) {
            for (Stock s : stockList) {
                if (s.isSelected()) {
                    list.add(s);
                }
            }
        }
        return list;
    }

    public void selectAll() {
        setAllSelected(true);
    }

    public void unSelectAll() {
        setAllSelected(false);
    }

    /**
     * Sets every flag and redraws all rows; an empty or null list skips the redraw, but the
     * listener is still notified.
     */
    private void setAllSelected(boolean selected) {
        if (stockList != null && stockList.size() > 0) {
            for (Stock stock : stockList) {
                stock.setSelected(selected);
            }
            notifyDataSetChanged();
        }
        selectChanged();
    }

    private void selectChanged() {
        if (selectInterface != null) {
            selectInterface.onSelectChanged();
        }
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.zhiliujian_item, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position) {
        Stock stock = stockList.get(position);
        holder.bill.setText(stock.getWaybillCode());
        // The explicit VISIBLE branch matters because a recycled holder may still be hidden from
        // an earlier row with no phone.
        if (TextUtils.isEmpty(stock.getUserPhone())) {
            holder.phone.setVisibility(View.GONE);
        } else {
            holder.phone.setVisibility(View.VISIBLE);
            holder.phone.setText(stock.getUserPhone());
        }
        holder.qujianma.setText(stock.getPickCode());

        // Shows the result of the last operation on this row, e.g. "已催取" or a stock-out error.
        holder.status.setVisibility(TextUtils.isEmpty(stock.getErrorMsg()) ? View.GONE : View.VISIBLE);
        holder.status.setText(stock.getErrorMsg());

        // The position rides in the tag so the one shared click handler can find the row; each
        // bind rewrites it for the holder's current row.
        holder.checkbox.setTag(position);
        holder.checkbox.setOnClickListener(this);
        // The checkbox image follows the view's selected state, taken here from the row's flag.
        holder.checkbox.setSelected(stock.isSelected());

        holder.lastTime.setText("入库时间：" + stock.getCreateTime());
        // Stays 0 when createTime is not in yyyy-MM-dd HH:mm:ss form or is null; parsing null
        // throws inside the try and is caught by the second catch.
        int inDays = 0;
        try {
            long ms = sdf.parse(stock.getCreateTime()).getTime();
            // Days round up: an entry 30 hours old gives 30/24 = 1.25, shown as 2 days, and an
            // entry a few seconds old already shows 1.
            inDays = (int) Math.ceil((System.currentTimeMillis() - ms) / (1.0f * 24 * 60 * 60 * 1000));
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.time.setText("已在库" + inDays + "日");

        // No matching company or no icon clears the image, so a recycled row does not keep the
        // previous courier's logo.
        Company c = FzApplication.getInstance().getCompanyById(stock.getExpressId());
        if (c != null && !TextUtils.isEmpty(c.getExpressIcon())) {
            Glide.with(holder.img).load(c.getExpressIcon()).into(holder.img);
        } else {
            Glide.with(holder.img).clear(holder.img);
        }
    }

    @Override
    public int getItemCount() {
        return stockList == null ? 0 : stockList.size();
    }

    @Override
    public void onClick(View v) {
        // Reads the position stored at bind time; an out-of-range position makes get throw, and
        // the catch below ignores the click.
        int position = (int) v.getTag();
        try {
            Stock stock = stockList.get(position);
            stock.setSelected(!stock.isSelected());
            // Only the clicked view is updated, with no notify call, so the list is not redrawn.
            v.setSelected(stock.isSelected());
            selectChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up each child view once per inflated row, so binding does no findViewById calls.
     */
    static class MyHolder extends RecyclerView.ViewHolder {
        TextView bill;
        ImageView img;
        TextView time;
        TextView status;
        ImageView checkbox;
        TextView lastTime;
        TextView phone;
        TextView qujianma;

        public MyHolder(@NonNull View itemView) {
            super(itemView);
            bill = itemView.findViewById(R.id.bill);
            time = itemView.findViewById(R.id.time);
            status = itemView.findViewById(R.id.status);
            img = itemView.findViewById(R.id.img);
            checkbox = itemView.findViewById(R.id.checkbox);
            lastTime = itemView.findViewById(R.id.lastTime);
            phone = itemView.findViewById(R.id.phone);
            qujianma = itemView.findViewById(R.id.qujianma);
        }
    }

    /**
     * Carries no data; a listener that needs the count or the items asks the adapter.
     */
    public interface SelectInterface {
        void onSelectChanged();
    }
}
