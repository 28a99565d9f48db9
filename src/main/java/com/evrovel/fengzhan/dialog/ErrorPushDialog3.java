/*
 * Shows a bottom-anchored dialog for one package record, prefilled with its waybill and pick
 * codes, and passes the edited codes and two switch states to a listener. init(Stock) inflates the
 * layout and fills the message preview from the current user's saved template. It then restricts
 * which characters each field accepts, and shows and resizes the dialog. init must run before any
 * click, because onClick reads the dialog and the views it stores in fields. onClick checks that
 * both fields are filled, and only then calls the optional listener and dismisses.
 */
package com.evrovel.fengzhan.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.bean.Stock;
import com.evrovel.fengzhan.utils.KeyBoardUtils;
import com.evrovel.fengzhan.utils.SPUtils;
import com.evrovel.fengzhan.utils.ToastUtil;

public class ErrorPushDialog3 implements View.OnClickListener {

    /**
     * Set by init; each call to init replaces it with a new dialog.
     */
    AlertDialog dialog;
    Stock stock;
    EditText danhao_edit;
    EditText qujianma_edit;
    Context context;
    Switch aSwitch;
    Switch aSwitch2;

    OnConfirmListener onConfirmListener;
    public void setOnConfirmListener(OnConfirmListener onConfirmListener){
        this.onConfirmListener = onConfirmListener;
    }

    public ErrorPushDialog3(Context context) {
        this.context = context;
    }

    public AlertDialog init(Stock stock) {
        this.stock = stock;
        View view = LayoutInflater.from(context).inflate(R.layout.error_push_dialog3, null);
        TextView error_sms = view.findViewById(R.id.error_sms);
        // The template key is per user: the stored current user name is prefixed to "errormodel".
        // If no user is stored, the prefix is empty.
        String currentUser = (String) SPUtils.get(FzApplication.getInstance(), "currentUser", "");
        // The literal template is only the fallback when no template has been saved under that
        // key.
        error_sms.setText((String) SPUtils.get(context, currentUser+"errormodel", "短信内容：因员工操作失误，您{快递公司}的{取件码}包裹是错误(不存在)的，无需来取件，给您带来打扰，请谅解！祝您生活愉快！详询{客服电话}"));
        aSwitch = view.findViewById(R.id.switch1);
        aSwitch2 = view.findViewById(R.id.switch2);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        view.findViewById(R.id.confirm).setOnClickListener(this);

        danhao_edit = view.findViewById(R.id.danhao_edit);
        qujianma_edit = view.findViewById(R.id.qujianma_edit);
        danhao_edit.setText(stock.getWaybillCode());
        qujianma_edit.setText(stock.getPickCode());
        // Puts the cursor after the prefilled text, so typing appends to it.
        danhao_edit.setSelection(danhao_edit.getText().length());
        qujianma_edit.setSelection(qujianma_edit.getText().length());
        // Pick codes accept ASCII letters, digits and a hyphen, and waybill numbers only letters
        // and digits. Characters outside each set are filtered out as they are typed.
        qujianma_edit.setKeyListener(DigitsKeyListener.getInstance("0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM-"));
        danhao_edit.setKeyListener(DigitsKeyListener.getInstance("0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM"));

        dialog = new AlertDialog.Builder(context)
                .setView(view)
                .create();

        // show() comes before the window edits, so the attributes written afterwards replace the
        // ones the dialog set while showing. The result is a full-width dialog pinned to the
        // bottom edge.
        dialog.show();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();//获取对话框当前的参数值
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden for either button, before any validation.
        KeyBoardUtils.closeKeybord(v);
        if(v.getId()==R.id.cancel){
            dialog.dismiss();
        }else if(v.getId()==R.id.confirm){
            // An empty field shows a centered toast and returns early. The dialog stays open so
            // the user can fill it in.
            if (TextUtils.isEmpty(danhao_edit.getText().toString())) {
                ToastUtil.getInstance().showCenter("请输入运单号");
                return;
            }
            if (TextUtils.isEmpty(qujianma_edit.getText().toString())) {
                ToastUtil.getInstance().showCenter("请输入取件码");
                return;
            }
            // The listener is optional; without one, confirm only validates and closes.
            if(onConfirmListener!=null){
                onConfirmListener.onConfirm(aSwitch.isChecked(), aSwitch2.isChecked(), danhao_edit.getText().toString(), qujianma_edit.getText().toString());
            }
            dialog.dismiss();
        }

    }

    public interface OnConfirmListener{
        /**
         * checked1 and checked2 are switch1 and switch2 in that order. The codes are the current
         * field texts, which may differ from the Stock values.
         */
        void onConfirm(boolean checked1, boolean checked2, String waybillCode, String pickCode);
    }
}
