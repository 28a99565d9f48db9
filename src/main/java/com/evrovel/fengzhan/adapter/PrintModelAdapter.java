/*
 * Shows a fixed two rows of the print_model_item layout and binds no data to them.
 */
package com.evrovel.fengzhan.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evrovel.fengzhan.R;

public class PrintModelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.print_model_item, parent, false);
        MyHolder myHolder = new MyHolder(rootView);
        return myHolder;
    }

    @Override
    public int getItemCount() {
        // The row count is fixed at 2 and does not depend on any data.
        return 2;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

    }

    public class MyHolder extends RecyclerView.ViewHolder {

        public MyHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
