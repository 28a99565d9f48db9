/*
 * Shows a top-anchored list of the user's express companies for choosing which one to use. The
 * current selection is marked and each row summarises how that company is paid. init builds the
 * list from the application's company list and sizes the window to fit it. Tapping a row warns
 * about a low prepaid balance and moves the selection. It then reports the chosen company to the
 * hosting context, when that context implements SelectCompanyListener, and closes. The adapter
 * reads company_id from the enclosing dialog when binding, and every row shares the dialog as its
 * click listener.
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

public class JsrkDialog implements View.OnClickListener {

    AlertDialog dialog;
    Context context;
    MyAdapter adapter;
    List<Company> companies;
    /**
     * Express id of the selected company; the row whose id equals it shows img2 as selected.
     */
    String company_id;

    public JsrkDialog(Context context) {
        this.context = context;
    }

    public AlertDialog init(String company_id) {
        this.company_id = company_id;
        View view = LayoutInflater.from(context).inflate(R.layout.jsrk_dialog, null);
        RecyclerView list = view.findViewById(R.id.list);
        // The list must be non-null here because its size is read below, even though the adapter
        // itself tolerates null.
        companies = FzApplication.getInstance().getMyCompanies();
        int itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 51, context.getResources().getDisplayMetrics());
        int paddingHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
        // Height fits all rows plus padding, capped at two thirds of the screen. For example, at
        // density 2 with 3 companies this is 3 × 102 + 16 = 322px, well under 1280px on a
        // 1920px-tall screen.
        int height = Math.min(companies.size() * itemHeight + paddingHeight, context.getResources().getDisplayMetrics().heightPixels * 2 / 3);
        list.setLayoutManager(new MyLinearLayoutManager(context));
        list.setHasFixedSize(true);
        list.addItemDecoration(new ColorItemDecoration());
        list.setAdapter(adapter = new MyAdapter(companies));

        dialog = new AlertDialog.Builder(context)
                .setView(view)
                .create();

        dialog.show();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();//获取对话框当前的参数值
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = height;
        // Anchored to the top edge and pushed down by one row's height.
        lp.gravity = Gravity.TOP;
        lp.y = itemHeight;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);

        return dialog;
    }

    @Override
    public void onClick(View v) {
        Company company = (Company) v.getTag();
        // Prepaid (payType 2) balances are compared with two thresholds parsed as floats, and a
        // non-numeric value throws NumberFormatException. With alert 100 and close 0: 150 shows
        // nothing, 50 warns that the balance is below the alert level, and -5 says to top up
        // first. The selection still proceeds in every case.
        if (company.getPayType() == 2) {
            float alert = Float.valueOf(company.getAlertBalance());
            float balance = Float.valueOf(company.getAccountBalance());
            float close = Float.valueOf(company.getCloseBalance());
            if (balance > alert) {
                // 余额高于警戒金额，无需提示
            } else if (balance > close) {
                //低于警戒金额，请及时充值
                ToastUtil.getInstance().showCenter("低于警戒金额，请及时充值");
            } else {
                //余额不足，请先充值
                ToastUtil.getInstance().showCenter("余额不足，请先充值");
            }
        }

        // Updates the selection and rebinds the rows so the check mark moves, before the dialog
        // closes.
        company_id = company.getExpressId();
        adapter.notifyDataSetChanged();
        // The callback goes to the hosting context only. If it does not implement the interface,
        // the choice is kept just inside this dialog.
        if(context!=null && context instanceof SelectCompanyListener){
            SelectCompanyListener listener=(SelectCompanyListener)context;
            listener.onCompanySelected(company);
        }
        dialog.dismiss();

    }

    public class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        List<Company> companies;

        public MyAdapter(List<Company> companies) {
            this.companies = companies;
            // Stable ids come from getItemId, so each express id must parse as a long and be
            // unique in the list. A non-numeric id throws NumberFormatException.
            setHasStableIds(true);
        }

        @Override
        public long getItemId(int position) {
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
            // Clearing the image when there is no icon keeps a recycled row from showing the
            // previous company's icon.
            if (!TextUtils.isEmpty(company.getExpressIcon())) {
                Glide.with(context).load(company.getExpressIcon()).into(myHolder.img);
            } else {
                Glide.with(context).clear(myHolder.img);
            }
            myHolder.tv.setText(company.getExpressName());

            myHolder.img2.setSelected(TextUtils.equals(company_id, company.getExpressId()));

            // payType 1 shows a pay-later note and 2 shows the balance. Any other value shows a
            // pay-on-the-spot note.
            if (company.getPayType() == 1) {
                myHolder.tv2.setText("当前快递为后付费");
            } else if (company.getPayType() == 2) {
                // While the balance is above the close threshold, the row shows how many pieces it
                // still covers. Otherwise it shows the balance followed by an overdraft warning.
                if (Float.valueOf(company.getAccountBalance()) > Float.valueOf(company.getCloseBalance())) {
                    String title = "账户余额：" + company.getAccountBalance() + "，可入库";
                    String piece = "0";
                    if (Float.valueOf(company.getAccountBalance()) > 0) {
                        // Pieces are floor(balance / unit price), and the trailing ".0" that the
                        // double's string form carries is cut off. For example, balance 25.5 and
                        // unit price 2 give floor(12.75) = 12.0, then "12". A balance of zero or
                        // less keeps "0".
                        piece = Math.floor(Float.valueOf(company.getAccountBalance()) / Float.valueOf(company.getUnitPrice())) + "";
                        if (piece.endsWith(".0")) {
                            piece = piece.split("\\.")[0];
                        }
                    }
                    title += piece + "件";
                    SpannableString ss = new SpannableString(title);
                    ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FF0014"));
                    // The title ends with the piece count plus one trailing character, so the
                    // count starts one character past its own length from the end. Only the number
                    // is colored red.
                    int start = title.length() - piece.length() - 1;
                    int end = start + piece.length();
                    ss.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    myHolder.tv2.setText(ss);
                } else {
                    String title = "账户余额：" + company.getAccountBalance() + "，";
                    SpannableString ss = new SpannableString(title + "已透支请充值！");
                    ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FF0014"));
                    int start = title.length();
                    // The appended warning is seven characters long, so the red span covers all of
                    // it.
                    int end = title.length() + 7;
                    ss.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    myHolder.tv2.setText(ss);
                }
            } else {
                myHolder.tv2.setText("当前快递为当面现结");
            }
            // The row's company travels as the view tag, which lets one shared listener on the
            // dialog know which row was tapped.
            myHolder.itemView.setTag(company);
            myHolder.itemView.setOnClickListener(JsrkDialog.this);
        }

        @Override
        public int getItemCount() {
            return companies != null ? companies.size() : 0;
        }

        public class MyHolder extends RecyclerView.ViewHolder {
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

    public interface SelectCompanyListener{
        void onCompanySelected(Company company);
    }
}
