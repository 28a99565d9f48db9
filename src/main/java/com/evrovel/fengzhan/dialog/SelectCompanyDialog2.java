/*
 * Shows a dialog that lists the user's companies, read from the application object, so that one
 * can be picked. init builds the list, shows the dialog and then sizes its window. MyAdapter binds
 * each row and routes row clicks to the outer onClick. A click may show a balance toast, passes
 * the company to the listener, stores its express id and closes the dialog. The adapter reads
 * company_id to decide which row's check image is selected, and changeCompany updates that id and
 * redraws the rows.
 */
package com.evrovel.fengzhan.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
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
import com.evrovel.fengzhan.utils.ToastUtil;

import java.util.List;

public class SelectCompanyDialog2 implements View.OnClickListener {
    Context context;
    AlertDialog dialog;
    MyAdapter adapter;
    /**
     * Express id of the chosen company, compared by text with each row's getExpressId in
     * onBindViewHolder; it is set by init, changeCompany and a row click.
     */
    String company_id;
    public SelectCompanyDialog2(Context context) {
        this.context = context;
    }

    /**
     * Creates both dialog and adapter, so show and changeCompany do nothing until this has run;
     * the returned dialog is already showing.
     */
    public AlertDialog init(String company_id) {
        this.company_id = company_id;
        View view = LayoutInflater.from(context).inflate(R.layout.company_select, null);
        RecyclerView recyclerView = view.findViewById(R.id.list);
        List<Company> companies = FzApplication.getInstance().getMyCompanies();
        // The height is 51dp for each row plus 68dp of fixed space, capped at five sixths of the
        // screen height. For example, at density 2 with 3 companies that is 306 + 136 = 442px,
        // under the 1600px cap of a 1920px screen. An empty list gives just the 68dp.
        int padding1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 68, context.getResources().getDisplayMetrics());
        int height1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 51, context.getResources().getDisplayMetrics()) * companies.size() + padding1;
        int height = Math.min(height1, context.getResources().getDisplayMetrics().heightPixels * 5 / 6);

        recyclerView.setLayoutManager(new MyLinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new ColorItemDecoration());
        adapter = new MyAdapter(companies);
        recyclerView.setAdapter(adapter);
        dialog = new AlertDialog.Builder(context).setView(view).create();
        // The window size is set only after show(), so the computed width and height replace the
        // ones the window got when it was first displayed.
        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
        // Screen width less 16dp; at density 3 on a 1080px screen that is 1080 - 48 = 1032px.
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels - padding);
        params.width = width;
        params.height = height;
        dialog.getWindow().setAttributes(params);
        // The transparent background and zero decor padding let the inflated layout's own
        // background reach the window edges.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT)); //背景透明
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
    /**
     * Shows again the dialog built by init, for example after it was dismissed.
     */
    public void show() {
        if (dialog != null) dialog.show();
    }

    /**
     * Before init there is no adapter, so only the id is stored and is used at the next bind.
     */
    public void changeCompany(String company_id) {
        this.company_id = company_id;
        if (adapter != null) adapter.notifyDataSetChanged();
    }



    SelectCompanyListener selectCompanyListener;
    Company currentCompany;
    /**
     * Called from onClick with the tapped company, before the dialog is dismissed.
     */
    public interface SelectCompanyListener {
        void onCompanySelect(Company company);
    }


    public void setSelectCompanyListener(SelectCompanyListener selectCompanyListener) {
        this.selectCompanyListener = selectCompanyListener;
    }

    @Override
    public void onClick(View v) {

            if(adapter!=null)adapter.notifyDataSetChanged();

            // The tag is the Company that onBindViewHolder put on the row.
            Company company = (Company) v.getTag();

            // Pay type 2 accounts are checked against two limits. With alert 100 and close 0, a
            // balance of 50 gives the low-balance warning and 0 gives the recharge notice, while
            // anything above 100 shows nothing. The strings are parsed with Float.valueOf, so a
            // non-numeric value throws NumberFormatException. The toast does not stop the
            // selection.
            if(company.getPayType() == 2){
                float alertBalance=Float.valueOf(company.getAlertBalance());
                float accountBalance=Float.valueOf(company.getAccountBalance());
                float closeBalance = Float.valueOf(company.getCloseBalance());
                if(accountBalance > alertBalance) {
                }else{
                    if(accountBalance > closeBalance){
                        ToastUtil.getInstance().showCenter("低于警戒金额，请及时充值");
                    }else{
                        ToastUtil.getInstance().showCenter("余额不足，请先充值");
                    }
                }
            }

            // The listener gets the company before company_id changes and before the dialog
            // closes.
            if (selectCompanyListener != null)
                selectCompanyListener.onCompanySelect(company);
            company_id = company.getExpressId();
            dialog.dismiss();


    }

    /**
     * Rows come from the list given to the constructor, and stable ids are taken from each
     * company's express id.
     */
    public class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        List<Company> companies;

        public MyAdapter(List<Company> companies) {
            this.companies = companies;
            setHasStableIds(true);
        }

        @Override
        public long getItemId(int position) {
            // The express id must parse as a long, and two companies with the same id would share
            // one stable id.
            return Long.valueOf(companies.get(position).getExpressId());
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.company_item, parent, false);
            return new MyHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            MyHolder myHolder = (MyHolder) holder;
            Company company = companies.get(position);
            // With an empty icon the row's image is cleared, because the holder is recycled and
            // would otherwise keep whatever image it last showed.
            if (!TextUtils.isEmpty(company.getExpressIcon()))
                Glide.with(context).load(company.getExpressIcon()).into(myHolder.img);
            else {
                Glide.with(context).clear(myHolder.img);
                myHolder.img.setImageDrawable(null);
            }
            myHolder.tv.setText(company.getExpressName());
            // Only the row whose express id matches company_id shows its check image as selected.
            myHolder.img2.setSelected(TextUtils.equals(company_id, company.getExpressId()));

            // The second line depends on the pay type: 1 and 2 each have their own text, and every
            // other value falls to the final branch.
            if (company.getPayType() == 1) {
                myHolder.tv2.setText("当前快递为后付费");
            }
            else if (company.getPayType() == 2) {
                // The count of items is shown only while the balance is above the close balance;
                // otherwise the row shows the overdrawn message.
                if(Float.valueOf(company.getAccountBalance()) > Float.valueOf(company.getCloseBalance())){
                    String text = "账户余额：";
                    String tiao;
                    if(Float.valueOf(company.getAccountBalance())>0){
                        // Items = floor(balance / unit price). Math.floor returns a double, so the
                        // string ends in ".0" and that part is removed; for example, 25.5 / 2 =
                        // 12.75 becomes "12.0" and then "12". A balance of zero or less shows "0".
                        tiao = Math.floor(Float.valueOf(company.getAccountBalance())/Float.valueOf(company.getUnitPrice()))+"";
                        if(tiao.endsWith(".0"))  tiao = tiao.split("\\.")[0];
                    }else {
                        tiao = "0";
                    }
                    String text2 = "，可入库";
                    String prefix = text + company.getAccountBalance() + text2;

                    SpannableString spannableString = new SpannableString(prefix+tiao+"件");
                    ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FF0014"));
                    // Only the count is coloured. With balance "25.5" the prefix is 5 + 4 + 4 = 13
                    // characters, so the span covers 13 to 15, which is "12".
                    spannableString.setSpan(span, prefix.length() , prefix.length()+tiao.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    myHolder.tv2.setText(spannableString);
                }else{
                    String text = "账户余额：" + company.getAccountBalance() + "，";
                    String text2 = "已透支请充值！";
                    SpannableString spannableString = new SpannableString(text + text2);
                    ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FF0014"));
                    // The 7 is the length of text2, so the colour covers exactly that tail.
                    spannableString.setSpan(span, text.length(), text.length() + 7, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    myHolder.tv2.setText(spannableString);
                }
            }
            else {
                myHolder.tv2.setText("当前快递为当面现结");
            }
            // Every row shares the outer onClick, which reads the Company back from this tag.
            myHolder.itemView.setTag(company);
            myHolder.itemView.setOnClickListener(SelectCompanyDialog2.this);
        }

        @Override
        public int getItemCount() {
            // A null list shows no rows.
            return companies != null ? companies.size() : 0;
        }

        /**
         * Looks up the four row views once per holder, so binding does not search the layout
         * again.
         */
        public class MyHolder extends RecyclerView.ViewHolder{
            ImageView img;
            TextView tv;
            ImageView img2;
            TextView tv2;
            public MyHolder(@NonNull View itemView) {
                super(itemView);
                img = itemView.findViewById(R.id.img);
                tv = itemView.findViewById(R.id.tv);
                img2 = itemView.findViewById(R.id.img2);
                tv2 = itemView.findViewById(R.id.tv2);
            }
        }
    }
}
