/*
 * Lists phone numbers as tappable text rows and reports the chosen number to a PhoneListener. Each
 * row shows the number after formatting by PhoneNumberUtil.formatNumber2, while the unformatted
 * string is kept in the view's tag. onClick reads that tag and hands it back to the listener.
 */
package com.evrovel.fengzhan.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.utils.PhoneNumberUtil;

import java.util.List;

public class PhoneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    List<String> stockList;
    PhoneListener phoneListener;

    public PhoneAdapter(List<String> list, PhoneListener listener) {
        this.stockList = list;
        this.phoneListener = listener;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.phone_item, parent, false);
        MyHolder myHolder = new MyHolder(rootView);
        return myHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MyHolder myHolder = (MyHolder) holder;
        String m = stockList.get(position);

        myHolder.phone.setText(PhoneNumberUtil.formatNumber2(m));
        // Keeps the unformatted number on the view so the listener gets the original string rather
        // than the displayed text.
        myHolder.phone.setTag(m);
        myHolder.phone.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return stockList != null ? stockList.size() : 0;
    }

    @Override
    public void onClick(View v) {
        // A null listener makes taps do nothing.
        if(phoneListener != null) {
            phoneListener.onPhoneSelect((String) v.getTag());
        }
    }

    /**
     * Callback that receives the unformatted number of the tapped row.
     */
    public interface PhoneListener {
        void onPhoneSelect(String selectPhone);
    }

    public class MyHolder extends RecyclerView.ViewHolder {

        TextView phone;

        public MyHolder(@NonNull View itemView) {
            super(itemView);
            // The inflated phone_item root is used directly as the TextView, so that layout's root
            // must be a TextView.
            phone = (TextView) itemView;
        }
    }
}
