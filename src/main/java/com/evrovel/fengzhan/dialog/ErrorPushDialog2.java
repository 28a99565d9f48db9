/*
 * Builds a bottom-anchored AlertDialog with a per-user message template, one switch and a fixed
 * list of seven reason texts, from which the user picks one. The caller constructs it, optionally
 * sets an OnConfirmListener, and calls init(), which builds the rows, shows the dialog and returns
 * it. The outer class handles clicks on cancel, confirm and every row. A row click stores that
 * row's text in currentReason, and the adapter checks the row whose text equals it. Confirm passes
 * currentReason and the switch state to the listener.
 */
package com.evrovel.fengzhan.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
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

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.customview.ColorItemDecoration;
import com.evrovel.fengzhan.customview.MyLinearLayoutManager;
import com.evrovel.fengzhan.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

public class ErrorPushDialog2 implements View.OnClickListener {
    Switch switchView;
    AlertDialog dialog;
    Context context;
    MyAdapter adapter;
    List<Reason> reasons;
    OnConfirmListener onConfirmListener;
    /**
     * Rows appear in this order. Selection is matched by text, so the entries must stay distinct
     * for only one row to show as checked.
     */
    String[] reasonTexts = {"快递品牌错误", "快递单号错误","收件人号码错误","快递品牌和单号错误", "快递品牌和收件人号码错误", "快递单号和收件人号码错误", "快递品牌/单号/收件人号码错误"};
    /**
     * Text of the selected reason; init() sets it to the first entry, so confirming without a row
     * click reports that entry.
     */
    String currentReason;

    public ErrorPushDialog2(Context context) {
        this.context = context;
    }


    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    public AlertDialog init() {
        View view = LayoutInflater.from(context).inflate(R.layout.error_push_dialog2, null);
        // Uses the same template lookup as ErrorPushDialog: the current user name plus
        // "errormodel", with a built-in default.
        String s = (String) SPUtils.get(context, (String) SPUtils.get(FzApplication.getInstance(), "currentUser", "") + "errormodel", "短信内容：因员工操作失误，您{快递公司}的{取件码}包裹是错误(不存在)的，无需来取件，给您带来打扰，请谅解！祝您生活愉快！详询{客服电话}");
        TextView tv = view.findViewById(R.id.error_sms);
        tv.setText(s);

        RecyclerView easyRecyclerView = view.findViewById(R.id.list);

        // The list is rebuilt on every init() call, so calling init() again also resets the
        // selection to the first reason.
        reasons = new ArrayList<>();
        for (String reasonText : reasonTexts) {
            reasons.add(new Reason(reasonText));
        }

        currentReason = reasonTexts[0];


        easyRecyclerView.setLayoutManager(new MyLinearLayoutManager(context));
        easyRecyclerView.setHasFixedSize(true);
        easyRecyclerView.addItemDecoration(new ColorItemDecoration());
        easyRecyclerView.setAdapter(adapter = new MyAdapter());

        switchView = (Switch) view.findViewById(R.id.switch1);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        view.findViewById(R.id.confirm).setOnClickListener(this);
        dialog = new AlertDialog.Builder(context)
                .setView(view)
                .create();
        dialog.show();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The height wraps the content instead of using a computed cap.
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    public class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public MyAdapter() {
        }


        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.reason_item, parent, false);
            return new MyHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            MyHolder myHolder = (MyHolder) holder;
            Reason company = reasons.get(position);
            myHolder.text.setText(company.getMsg());
            // The check mark comes from comparing currentReason with this row's text.
            myHolder.checkIcon.setSelected(TextUtils.equals(currentReason, company.getMsg()));
            // The tag holds the text, which onClick copies into currentReason.
            myHolder.itemView.setTag(company.getMsg());
            myHolder.itemView.setOnClickListener(ErrorPushDialog2.this);
        }

        @Override
        public int getItemCount() {
            return reasons != null ? reasons.size() : 0;
        }

        public class MyHolder extends RecyclerView.ViewHolder {
            ImageView checkIcon;
            TextView text;

            public MyHolder(View itemView) {
                super(itemView);
                checkIcon = (ImageView) itemView.findViewById(R.id.img);
                text = (TextView) itemView.findViewById(R.id.tv);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel) {
            dialog.dismiss();
        } else if (v.getId() == R.id.confirm) {
            if (onConfirmListener != null) {
                // Sends the selected reason text and whether the switch is on.
                onConfirmListener.onConfirm(currentReason, switchView.isChecked());
            }
            dialog.dismiss();
        } else {
            currentReason = (String) v.getTag();
            if (adapter != null) {
                // Rebinding all rows moves the check mark to the new selection.
                adapter.notifyDataSetChanged();
            }

        }
    }

    public interface OnConfirmListener {

        void onConfirm(String msg, boolean isSendMsg);
    }

    /**
     * Wraps one reason text for the adapter; onBindViewHolder reads only getMsg().
     */
    public class Reason {
        String msg;
        boolean selected;

        public Reason(String msg) {
            this.msg = msg;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }
}
