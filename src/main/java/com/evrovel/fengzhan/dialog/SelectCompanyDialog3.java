/*
 * Shows a bottom-anchored, full-width dialog listing the user's companies, with cancel and save
 * buttons. Tapping a row only records the choice: it may show a balance toast and updates
 * company_id and currentCompany. Save passes currentCompany to the listener and closes the dialog,
 * and cancel just closes it. currentCompany starts as the company looked up from the id given to
 * init, so saving without tapping a row returns that one. MyAdapter binds rows and sends their
 * clicks to the same onClick as the buttons.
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
import com.evrovel.fengzhan.utils.ToastUtil;

import java.util.List;

public class SelectCompanyDialog3 implements View.OnClickListener {
    Context context;
    AlertDialog dialog;
    MyAdapter adapter;
    /**
     * Express id of the highlighted row; onBindViewHolder compares it by text with each company's
     * getExpressId.
     */
    String company_id;
    public SelectCompanyDialog3(Context context) {
        this.context = context;
    }

    public AlertDialog init(String company_id) {
        this.company_id = company_id;
        View view = LayoutInflater.from(context).inflate(R.layout.company_select3, null);
        RecyclerView recyclerView = view.findViewById(R.id.list);
        // Both buttons share this class's onClick with the rows; onClick tells them apart by the
        // Company tag that only rows carry.
        view.findViewById(R.id.cancel).setOnClickListener(this);
        view.findViewById(R.id.save).setOnClickListener(this);
        List<Company> companies = FzApplication.getInstance().getMyCompanies();

        // The starting choice, which save returns unless a row is tapped first.
        currentCompany = FzApplication.getInstance().getCompanyById(company_id);

        int padding1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 68, context.getResources().getDisplayMetrics());
        // The height is 51dp for each row plus 68dp of fixed space, capped at five sixths of the
        // screen height. For example, at density 3 with 4 companies that is 612 + 204 = 816px, and
        // the cap on a 2400px screen is 2000px.
        int height1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 51, context.getResources().getDisplayMetrics()) * companies.size() + padding1;
        int height = Math.min(height1, context.getResources().getDisplayMetrics().heightPixels*5/6);

        recyclerView.setLayoutManager(new MyLinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new ColorItemDecoration());
        adapter = new MyAdapter(companies);
        recyclerView.setAdapter(adapter);
        dialog = new AlertDialog.Builder(context).setView(view).create();
        // Layout params are changed after show(), so the full width, the computed height and the
        // bottom gravity replace what the window got on display.
        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = height;
        params.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT)); //背景透明
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        // Tapping outside closes the dialog without calling the listener.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    SelectCompanyListener selectCompanyListener;
    Company currentCompany;
    /**
     * Called only from the save path, with currentCompany.
     */
    public interface SelectCompanyListener {
        void onCompanySelect(Company company);
    }


    public void setSelectCompanyListener(SelectCompanyListener selectCompanyListener) {
        this.selectCompanyListener = selectCompanyListener;
    }

    @Override
    public void onClick(View v) {
        // Rows are tagged with their Company in onBindViewHolder; any other view is handled as one
        // of the two buttons.
        if(v.getTag()!=null&& v.getTag() instanceof Company) {
            if(adapter!=null)adapter.notifyDataSetChanged();

            Company company = (Company) v.getTag();

            // For pay type 2, a balance at or below the alert balance shows one of two toasts: a
            // warning while still above the close balance, and a recharge notice otherwise. For
            // example, with alert 100 and close 0, a balance of 50 warns and -5 gives the notice.
            // Non-numeric strings throw NumberFormatException. The choice is stored either way.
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
            // A row tap changes only the pending choice; the dialog stays open until cancel or
            // save.
            company_id = company.getExpressId();
            currentCompany = company;
        }else {
            // Any view other than cancel, which in this layout is save, confirms the pending
            // choice.
            if(v.getId()==R.id.cancel){
                dialog.dismiss();
            }else{
                if (selectCompanyListener != null)
                    selectCompanyListener.onCompanySelect(currentCompany);
                dialog.dismiss();
            }
        }
    }

    public class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        /**
         * Rows come from the list given to the constructor; stable ids depend on each express id
         * parsing as a distinct long.
         */
        List<Company> companies;

        public MyAdapter(List<Company> companies) {
            this.companies = companies;
            setHasStableIds(true);
        }

        @Override
        public long getItemId(int position) {
            // Long.valueOf throws NumberFormatException if an express id is not a number.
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
            // With no icon, the image request is cleared, so a reused holder does not go on
            // loading the previous row's icon.
            if (!TextUtils.isEmpty(company.getExpressIcon()))
                Glide.with(context).load(company.getExpressIcon()).into(myHolder.img);
            else
                Glide.with(context).clear(myHolder.img);
            myHolder.tv.setText(company.getExpressName());
            // Only the row matching company_id shows its check image as selected.
            myHolder.img2.setSelected(TextUtils.equals(company_id, company.getExpressId()));

            if (company.getPayType() == 1) {
                myHolder.tv2.setText("当前快递为后付费");
            }
            else if (company.getPayType() == 2) {
                // Above the close balance the row shows how many items the balance covers; at or
                // below it, the row shows the overdrawn message.
                if(Float.valueOf(company.getAccountBalance()) > Float.valueOf(company.getCloseBalance())){
                    String text = "账户余额：";
                    String tiao;
                    if(Float.valueOf(company.getAccountBalance())>0){
                        // Items = floor(balance / unit price), shown without the ".0" that a
                        // double's string carries; for example, 9 / 2 = 4.5 gives "4.0", shown as
                        // "4". A balance of zero or less shows "0".
                        tiao = Math.floor(Float.valueOf(company.getAccountBalance())/Float.valueOf(company.getUnitPrice()))+"";
                        if(tiao.endsWith(".0"))  tiao = tiao.split("\\.")[0];
                    }else {
                        tiao = "0";
                    }
                    String text2 = "，可入库";
                    String prefix = text + company.getAccountBalance() + text2;

                    SpannableString spannableString = new SpannableString(prefix+tiao+"件");
                    ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FF0014"));
                    // Only the count is coloured; with balance "9" the prefix is 10 characters, so
                    // the span covers 10 to 11.
                    spannableString.setSpan(span, prefix.length() , prefix.length()+tiao.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    myHolder.tv2.setText(spannableString);
                }else{
                    String text = "账户余额：" + company.getAccountBalance() + "，";
                    String text2 = "已透支请充值！";
                    SpannableString spannableString = new SpannableString(text + text2);
                    ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FF0014"));
                    // 7 is the length of text2, so only that tail is coloured.
                    spannableString.setSpan(span, text.length(), text.length() + 7, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    myHolder.tv2.setText(spannableString);
                }
            }
            else {
                myHolder.tv2.setText("当前快递为当面现结");
            }
            // The tag lets onClick recover the Company, and the row listener is this dialog.
            myHolder.itemView.setTag(company);
            myHolder.itemView.setOnClickListener(SelectCompanyDialog3.this);
        }

        @Override
        public int getItemCount() {
            return companies != null ? companies.size() : 0;
        }

        /**
         * Holds the four row views, looked up once when the holder is created.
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
