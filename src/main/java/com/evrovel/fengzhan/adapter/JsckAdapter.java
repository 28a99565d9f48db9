/*
 * Shows a list of stock entries, one row for each entry, with its pick code and the icon of its
 * express company. The icon is looked up by express id through the application-wide company
 * lookup. Nothing is shown until changeData supplies a list, and each later call rebinds every
 * row.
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
import com.evrovel.fengzhan.bean.Stock;

import java.util.List;

public class JsckAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Stays null until changeData is first called, and getItemCount reports zero rows until then.
     */
    List<Stock> stocks;


    public class MyHolder extends RecyclerView.ViewHolder {

        TextView tv;
        ImageView img;

        public MyHolder(@NonNull View view) {
            super(view);
            tv = view.findViewById(R.id.tv);
            img = view.findViewById(R.id.img);
        }
    }

    /**
     * Delegates to the FzApplication singleton, and onBindViewHolder handles a null result.
     */
    public Company getCompanyById(String id) {
        return FzApplication.getInstance().getCompanyById(id);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.jsck_item, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MyHolder myHolder = (MyHolder) holder;
        myHolder.tv.setText(stocks.get(position).getPickCode());
        // The company comes from the application-wide lookup; when it or its icon is null the
        // image view is cleared so a recycled holder does not keep its last image.
        Company company = getCompanyById(stocks.get(position).getExpressId());
        if (company != null && company.getExpressIcon() != null) {
            Glide.with(myHolder.img).load(company.getExpressIcon()).into(myHolder.img);
        } else {
            Glide.with(myHolder.img).clear(myHolder.img);
        }
    }

    @Override
    public int getItemCount() {
        return stocks != null ? stocks.size() : 0;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later edits to that list appear
     * only after another notify. notifyDataSetChanged rebinds every row.
     */
    public void changeData(List<Stock> stocks) {
        this.stocks = stocks;
        notifyDataSetChanged();
    }
}
