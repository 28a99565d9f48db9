/*
 * Builds a bottom-anchored AlertDialog with a per-user message template, two switches and a list
 * of the application's companies, from which the user picks one. The caller constructs it with a
 * Context, optionally sets a SelectCompanyListener, and calls init(), which inflates the view,
 * shows the dialog and returns it. The outer class handles clicks on cancel, confirm and every
 * list row. A row click stores that row's Company in currentCompany and its id in company_id, and
 * MyAdapter reads company_id to check the matching row. Confirm reports both switch states and
 * currentCompany to the listener.
 */
package com.evrovel.fengzhan.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.bean.Company;
import com.evrovel.fengzhan.customview.ColorItemDecoration;
import com.evrovel.fengzhan.customview.MyLinearLayoutManager;
import com.evrovel.fengzhan.utils.SPUtils;
import com.evrovel.fengzhan.utils.ToastUtil;

import java.util.List;

public class ErrorPushDialog implements View.OnClickListener {
    /**
     * The company passed to the listener on confirm; it stays null when the list is null or empty.
     */
    Company currentCompany;
    Switch switchView;
    Switch switchView2;
    AlertDialog dialog;
    Context context;
    MyAdapter adapter;
    SelectCompanyListener selectCompanyListener;
    /**
     * Express id of the selected row; onBindViewHolder compares it with each company's id to set
     * the check mark.
     */
    String company_id;

    public ErrorPushDialog(Context context) {
        this.context = context;
    }

    public AlertDialog init() {
        View view = LayoutInflater.from(context).inflate(R.layout.error_push_dialog, null);
        // The template is stored under the current user name plus "errormodel"; when none is
        // stored, the built-in default text is shown.
        String s = (String) SPUtils.get(context, (String) SPUtils.get(FzApplication.getInstance(), "currentUser", "") + "errormodel", "短信内容：因员工操作失误，您{快递公司}的{取件码}包裹是错误(不存在)的，无需来取件，给您带来打扰，请谅解！祝您生活愉快！详询{客服电话}");
        TextView tv = view.findViewById(R.id.error_sms);
        tv.setText(s);
        RecyclerView easyRecyclerView = view.findViewById(R.id.list);
        List<Company> companies = FzApplication.getInstance().getMyCompanies();
        // The first company starts selected, so confirming without a row click still reports it.
        if (companies != null && companies.size() > 0) {
            company_id = companies.get(0).getExpressId();
            currentCompany = companies.get(0);
        }
        // The height grows by 51dp per company above a 299dp base, capped at 5/6 of the screen
        // height. For example, three companies at density 2 give 598 + 306 = 904px.
        // A null list counts as zero companies.
        int baseHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 299, context.getResources().getDisplayMetrics());
        int itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 51, context.getResources().getDisplayMetrics());
        // heightPixels * 5 / 6 multiplies before dividing, so 2340 * 5 / 6 = 1950 without early
        // truncation.
        int dialogHeight = Math.min(baseHeight + (companies != null ? companies.size() : 0) * itemHeight, context.getResources().getDisplayMetrics().heightPixels * 5 / 6);

        easyRecyclerView.setLayoutManager(new MyLinearLayoutManager(context));
        easyRecyclerView.setHasFixedSize(true);
        easyRecyclerView.addItemDecoration(new ColorItemDecoration());
        easyRecyclerView.setAdapter(adapter = new MyAdapter(companies));

        switchView = (Switch) view.findViewById(R.id.switch1);
        switchView2 = (Switch) view.findViewById(R.id.switch2);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        view.findViewById(R.id.confirm).setOnClickListener(this);
        dialog = new AlertDialog.Builder(context)
                .setView(view)
                .create();
        dialog.show();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Fixes the window at dialogHeight instead of letting it wrap the list.
        lp.height = dialogHeight;
        lp.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    public class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<Company> companies;

        public MyAdapter(List<Company> companies) {
            this.companies = companies;
            // Stable ids must be turned on before the adapter gets observers, which holds because
            // this runs in the constructor.
            setHasStableIds(true);
        }

        @Override
        public long getItemId(int position) {
            // Parses the express id as a long, so ids must be numeric strings and distinct across
            // companies for stable ids to hold.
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
            // An empty icon URL clears the view, so a recycled row does not keep the previous
            // company's image.
            if (!TextUtils.isEmpty(company.getExpressIcon())) {
                Glide.with(context).load(company.getExpressIcon()).into(myHolder.icon);
            } else {
                Glide.with(context).clear(myHolder.icon);
            }
            myHolder.name.setText(company.getExpressName());
            myHolder.checkIcon.setSelected(TextUtils.equals(company_id, company.getExpressId()));
            // Pay type 1, and any type other than 1 or 2, each show a fixed note; only type 2
            // shows the balance.
            if (company.getPayType() == 1) {
                myHolder.payInfo.setText("当前快递为后付费");
            } else if (company.getPayType() == 2) {
                // A balance above the close threshold shows the balance plus a red count of the
                // items it covers; a balance at or below the threshold shows an overdrawn notice.
                if (Float.valueOf(company.getAccountBalance()) > Float.valueOf(company.getCloseBalance())) {
                    String stringBuffer = "账户余额：" +
                            company.getAccountBalance() +
                            "，可入库";
                    String residueStr;
                    if (Float.valueOf(company.getAccountBalance()) > 0) {
                         // The count is floor(balance / unitPrice) as a double string with a
                         // trailing ".0" removed; for example, balance 10.5 and price 2 give
                         // floor(5.25) = 5.0, shown as "5".
                         residueStr = "" + Math.floor(Float.valueOf(company.getAccountBalance()) / Float.valueOf(company.getUnitPrice()));
                        if (residueStr.endsWith(".0")) {
                            residueStr = residueStr.split("\\.")[0];
                        }
                    } else {
                         // This is reached only when the close threshold is negative and the
                         // balance lies between it and zero; the count is then 0.
                         residueStr = "0";
                    }

                    SpannableString spannableString = new SpannableString(stringBuffer + residueStr + "件");
                    int strLenFirst = stringBuffer.length();
                    // The red span covers exactly the count digits, from the end of the prefix to
                    // the end of residueStr.
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0014")), strLenFirst, strLenFirst + residueStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    myHolder.payInfo.setText(spannableString);
                } else {
                    String stringBuffer = "账户余额：" +
                            company.getAccountBalance() +
                            "，";
                    SpannableString spannableString = new SpannableString(stringBuffer + "已透支请充值！");
                    int strLenFirst = stringBuffer.length();
                    // Seven is the length of the appended notice, so the red span runs to the end
                    // of the string.
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0014")), strLenFirst, strLenFirst + 7, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    myHolder.payInfo.setText(spannableString);
                }
            } else {
                myHolder.payInfo.setText("当前快递为当面现结");
            }
            // The row's Company is stored as its tag; onClick reads it back to learn which company
            // was picked.
            myHolder.itemView.setTag(company);
            myHolder.itemView.setOnClickListener(ErrorPushDialog.this);
        }

        @Override
        public int getItemCount() {
            return companies != null ? companies.size() : 0;
        }

        public class MyHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView name;
            ImageView checkIcon;
            TextView payInfo;

            public MyHolder(View itemView) {
                super(itemView);
                icon = (ImageView) itemView.findViewById(R.id.img);
                name = (TextView) itemView.findViewById(R.id.tv);
                checkIcon = (ImageView) itemView.findViewById(R.id.img2);
                payInfo = (TextView) itemView.findViewById(R.id.tv2);
            }
        }
    }

    public void setSelectCompanyListener(SelectCompanyListener selectCompanyListener) {
        this.selectCompanyListener = selectCompanyListener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel) {
            dialog.dismiss();
        } else if (v.getId() == R.id.confirm) {
            if (selectCompanyListener != null) {
                // currentCompany may be null here when there were no companies.
                selectCompanyListener.onCompanySelect(switchView.isChecked(), switchView2.isChecked(), currentCompany);
            }
            dialog.dismiss();
        } else {
            // Any view other than the two buttons is a row, and its tag holds its Company.
            currentCompany = (Company) v.getTag();
            // For pay type 2, a balance at or below the alert level shows a warning, and a
            // stronger message at or below the close level; the row is selected in every case.
            if (currentCompany.getPayType() == 2) {
                float floor = Float.valueOf(currentCompany.getAlertBalance());
                float floor1 = Float.valueOf(currentCompany.getAccountBalance());
                float floor2 = Float.valueOf(currentCompany.getCloseBalance());
                if (floor1 > floor) {
                } else {
                    if (floor1 > floor2) {
                        ToastUtil.getInstance().showCenter("低于警戒金额，请及时充值");
                    } else {
                        ToastUtil.getInstance().showCenter("余额不足，请先充值");
                    }
                }
            }
            company_id = currentCompany.getExpressId();
            if (adapter != null) {
                // Rebinding every row moves the check mark, because each row compares its id with
                // company_id.
                adapter.notifyDataSetChanged();

            }


        }
    }

    public interface SelectCompanyListener {
        /**
         * msg and msg2 carry the states of the first and second switch.
         */
        void onCompanySelect(boolean msg, boolean msg2, Company currentCompany);
    }
}
