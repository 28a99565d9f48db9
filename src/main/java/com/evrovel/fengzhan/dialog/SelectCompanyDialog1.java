/*
 * A bottom-anchored picker listing the application's companies that are not already among its own
 * companies. A row whose company later appears in that set shows a hint and stops responding to
 * taps. init builds and shows the dialog, reload refreshes the own-company set and shows it again,
 * and onClick reports a pick to the listener and closes. The adapter reads myCompanys, company_id
 * and the listener through the outer instance.
 */
package com.evrovel.fengzhan.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.bean.Company;
import com.evrovel.fengzhan.customview.ColorItemDecoration;
import com.evrovel.fengzhan.customview.MyLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class SelectCompanyDialog1 implements View.OnClickListener {
    MyAdapter adapter;
    Context context;
    AlertDialog dialog;
    String company_id;
    Company currentCompany;
    /**
     * Re-read by both init and reload; the adapter checks it on every bind, and a null value means
     * nothing is excluded or hinted.
     */
    List<Company> myCompanys;

    public interface SelectCompanyListener {
        void onCompanySelect(Company company);
    }

    public void setSelectCompanyListener(SelectCompanyListener selectCompanyListener) {
        this.selectCompanyListener = selectCompanyListener;
    }

    SelectCompanyListener selectCompanyListener;

    public SelectCompanyDialog1(Context context) {
        this.context = context;
    }

    public AlertDialog init(String company_id) {
        this.company_id = company_id;
        // The for loop below requires getCompanies() to return a list; membership in myCompanys is
        // decided by Company.equals.
        myCompanys = FzApplication.getInstance().getMyCompanies();
        View view = LayoutInflater.from(context).inflate(R.layout.company_select, null);
        RecyclerView list = view.findViewById(R.id.list);
        List<Company> all = FzApplication.getInstance().getCompanies();
        List<Company> companies = new ArrayList<>();
        for (Company company : all) {
            if (myCompanys != null && myCompanys.contains(company)) continue;
            companies.add(company);
        }
        int t = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics());
        // The height is 50dp per row plus a 68dp allowance for the rest of the layout, capped at
        // 5/6 of the screen.
        int extra = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 68, context.getResources().getDisplayMetrics());
        // At density 3 with 6 rows: 6*150 + 204 = 1104px, used unless 5/6 of the screen height is
        // smaller.
        int height = Math.min(t * companies.size() + extra, context.getResources().getDisplayMetrics().heightPixels * 5 / 6);
        list.setLayoutManager(new MyLinearLayoutManager(context));
        list.setHasFixedSize(true);
        list.addItemDecoration(new ColorItemDecoration());
        list.setAdapter(adapter = new MyAdapter(companies));
        dialog = new AlertDialog.Builder(context).setView(view).create();
        dialog.show();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics()));
        lp.height = height;
        lp.gravity = Gravity.BOTTOM;
        lp.verticalMargin = 0.02f;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        return dialog;
    }

    /**
     * Needs init to have run, because it calls show() on the dialog built there. The list itself
     * is not rebuilt, so companies that have just joined myCompanys stay listed but bind with the
     * hint and no click listener.
     */
    public void reload() {
        myCompanys = FzApplication.getInstance().getMyCompanies();
        if (adapter != null) adapter.notifyDataSetChanged();
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        // Notifying first is harmless because the rebind only reads myCompanys and company_id.
        if (adapter != null) adapter.notifyDataSetChanged();
        Company company = (Company) view.getTag();
        if (selectCompanyListener != null) selectCompanyListener.onCompanySelect((Company) view.getTag());
        // company_id is updated after the listener has run, so during the callback it still holds
        // the previous id.
        company_id = company.getExpressId();
        dialog.dismiss();
    }

    public class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        List<Company> companies;

        public MyAdapter(List<Company> companies) {
            this.companies = companies;
            setHasStableIds(true);
        }

        @Override
        public long getItemId(int position) {
            return Long.valueOf(companies.get(position).getExpressId());
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // This row layout has a hint view instead of a check mark, so no row is shown as
            // selected.
            View itemView = LayoutInflater.from(context).inflate(R.layout.company_radio_item2, parent, false);
            MyHolder holder = new MyHolder(itemView);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            MyHolder myHolder = (MyHolder) holder;
            Company company = companies.get(position);
            if (myCompanys != null && myCompanys.contains(company)) {
                myHolder.tips.setVisibility(View.VISIBLE);
                // Clearing the listener makes taps on this row do nothing; its tag is not updated
                // here, but nothing reads it without a listener.
                myHolder.itemView.setOnClickListener(null);
            } else {
                myHolder.tips.setVisibility(View.GONE);
                myHolder.itemView.setTag(company);
                myHolder.itemView.setOnClickListener(SelectCompanyDialog1.this);
            }
            if (!TextUtils.isEmpty(company.getExpressIcon())) {
                Glide.with(context).load(company.getExpressIcon()).into(myHolder.img);
                myHolder.img.setVisibility(View.VISIBLE);
            } else {
                myHolder.img.setVisibility(View.GONE);
            }
            if (company.getExpressId().equals(company_id)) {
                // currentCompany is updated here but is not shown in the row.
                currentCompany = company;
            }
            myHolder.tv.setText(company.getExpressName());
        }

        @Override
        public int getItemCount() {
            return companies != null ? companies.size() : 0;
        }

        public class MyHolder extends RecyclerView.ViewHolder {
            TextView tv;
            ImageView img;
            TextView tips;

            public MyHolder(@NonNull View itemView) {
                super(itemView);
                img = itemView.findViewById(R.id.img);
                tv = itemView.findViewById(R.id.name);
                tips = itemView.findViewById(R.id.tips);
            }
        }
    }
}
