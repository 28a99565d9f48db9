/*
 * A bottom-anchored picker listing an "all" entry with id "0" followed by the application's own
 * companies, with a check mark on the row whose id matches company_id. init builds the list, shows
 * the dialog, and only then sizes its window. Row clicks go to this object's onClick, which
 * records the choice, tells the listener, refreshes the marks and closes. The adapter reads
 * company_id and the listener through the outer instance, so that state is shared between them.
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

public class SelectCompanyDialog implements View.OnClickListener {
    MyAdapter adapter;
    Context context;
    AlertDialog dialog;
    /**
     * The id whose row is marked as checked; a null or unmatched id leaves every row unchecked.
     */
    String company_id;
    /**
     * Set both by onClick and whenever a bound row's id matches company_id.
     */
    Company currentCompany;

    public interface SelectCompanyListener {
        void onCompanySelect(Company company);
    }

    public void setSelectCompanyListener(SelectCompanyListener selectCompanyListener) {
        this.selectCompanyListener = selectCompanyListener;
    }

    SelectCompanyListener selectCompanyListener;

    public SelectCompanyDialog(Context context) {
        this.context = context;
    }

    /**
     * Each call inflates a new view and builds a new dialog and adapter, replacing the references
     * held by earlier calls.
     */
    public AlertDialog init(String company_id) {
        this.company_id = company_id;
        View view = LayoutInflater.from(context).inflate(R.layout.company_select, null);
        RecyclerView list = view.findViewById(R.id.list);
        List<Company> companies = new ArrayList<>();
        Company qb = new Company();
        qb.setExpressName("全部快递");
        // Id "0" must stay numeric, because getItemId parses every id with Long.valueOf.
        qb.setExpressId("0");
        companies.add(qb);
        companies.addAll(FzApplication.getInstance().getMyCompanies());
        int t = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics());
        int bottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 68, context.getResources().getDisplayMetrics());
        // Rows are 50dp each plus 68dp for the rest of the layout, capped at 5/6 of the screen
        // height. At density 3 with 4 entries: 4*150 + 204 = 804px, under the 1800px cap of a
        // 2160px screen.
        int height = Math.min(t * companies.size() + bottom, context.getResources().getDisplayMetrics().heightPixels * 5 / 6);
        list.setLayoutManager(new MyLinearLayoutManager(context));
        list.setHasFixedSize(true);
        list.addItemDecoration(new ColorItemDecoration());
        list.setAdapter(adapter = new MyAdapter(companies));
        dialog = new AlertDialog.Builder(context).setView(view).create();
        // The window attributes are set after show() so they override the sizes the dialog applies
        // when it is first shown.
        dialog.show();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics()));
        lp.height = height;
        lp.gravity = Gravity.BOTTOM;
        // The margin is a fraction of the screen height, so the dialog sits 2% of the screen above
        // the bottom.
        lp.verticalMargin = 0.02f;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        return dialog;
    }

    @Override
    public void onClick(View view) {
        // Each row's tag is set in onBindViewHolder, so any view that reaches here carries its
        // Company.
        currentCompany = (Company) view.getTag();
        company_id = currentCompany.getExpressId();
        if (selectCompanyListener != null) selectCompanyListener.onCompanySelect((Company) view.getTag());
        // Rebinding moves the check mark to the new company_id before the dialog closes.
        adapter.notifyDataSetChanged();
        dialog.dismiss();
    }

    public class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        List<Company> companies;

        public MyAdapter(List<Company> companies) {
            this.companies = companies;
            // Stable ids require every expressId to parse as a distinct long.
            setHasStableIds(true);
        }

        @Override
        public long getItemId(int position) {
            return Long.valueOf(companies.get(position).getExpressId());
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.company_radio_item, parent, false);
            MyHolder holder = new MyHolder(itemView);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            MyHolder myHolder = (MyHolder) holder;
            Company company = companies.get(position);
            myHolder.itemView.setTag(company);
            myHolder.itemView.setOnClickListener(SelectCompanyDialog.this);
            if (!TextUtils.isEmpty(company.getExpressIcon())) {
                Glide.with(context).load(company.getExpressIcon()).into(myHolder.img);
                myHolder.img.setVisibility(View.VISIBLE);
            } else {
                myHolder.img.setVisibility(View.GONE);
            }
            // The selected state is set or cleared on every bind, so recycled rows never keep a
            // stale check mark.
            if (company.getExpressId().equals(company_id)) {
                myHolder.checkbox.setSelected(true);
                currentCompany = company;
            } else {
                myHolder.checkbox.setSelected(false);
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
            ImageView checkbox;

            public MyHolder(@NonNull View itemView) {
                super(itemView);
                img = itemView.findViewById(R.id.img);
                tv = itemView.findViewById(R.id.name);
                checkbox = itemView.findViewById(R.id.checkbox);
            }
        }
    }
}
