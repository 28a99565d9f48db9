/*
 * Lists SMS templates in a RecyclerView. It uses the custom linear layout manager and a vertical
 * spacing decoration, and the adapter is created with no arguments.
 */
package com.evrovel.fengzhan.ui;

import android.util.TypedValue;

import androidx.recyclerview.widget.RecyclerView;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.adapter.SmsModelAdapter;
import com.evrovel.fengzhan.base.BaseActivity;
import com.evrovel.fengzhan.customview.MyLinearLayoutManager;
import com.evrovel.fengzhan.customview.VerticalSpaceItemDecoration;

public class SmsModelActivity extends BaseActivity {
    private RecyclerView list;

    private SmsModelAdapter adapter;
    @Override
    public void initData() {
        list = findViewById(R.id.list);
        list.setLayoutManager(new MyLinearLayoutManager(this));
        // Converts 80 dp to pixels for the current screen density before passing it to the
        // decoration.
        int space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());

        VerticalSpaceItemDecoration item = new VerticalSpaceItemDecoration(9, space);
        list.addItemDecoration(item);

        adapter = new SmsModelAdapter();
        list.setAdapter(adapter);

    }

    @Override
    public int getResID() {
        return R.layout.sms_model;
    }
}
