/*
 * Shows a bottom-anchored dialog prefilled with a package's recipient phone number and returns the
 * edited number and two switch states through a listener. init(Stock) inflates the layout and
 * loads the current user's saved message template into the preview. It then fills the phone field,
 * shows the dialog and stretches it to full width. onClick relies on the dialog and field that
 * init stores, so init must be called first.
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
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.bean.Stock;
import com.evrovel.fengzhan.utils.KeyBoardUtils;
import com.evrovel.fengzhan.utils.SPUtils;
import com.evrovel.fengzhan.utils.ToastUtil;

public class ErrorPushDialog4 implements View.OnClickListener {

    AlertDialog dialog;
    Stock stock;
    EditText phone_edit;
    Context context;
    Switch aSwitch;
    Switch aSwitch2;

    OnConfirmListener onConfirmListener;
    public void setOnConfirmListener(OnConfirmListener onConfirmListener){
        this.onConfirmListener = onConfirmListener;
    }

    public ErrorPushDialog4(Context context) {
        this.context = context;
    }

    public AlertDialog init(Stock stock) {
        this.stock = stock;
        View view = LayoutInflater.from(context).inflate(R.layout.error_push_dialog4, null);
        TextView error_sms = view.findViewById(R.id.error_sms);
        // The template is read under a per-user key: the stored user name plus "errormodel", with
        // an empty prefix when no user is stored.
        String currentUser = (String) SPUtils.get(FzApplication.getInstance(), "currentUser", "");
        error_sms.setText((String)SPUtils.get(context, currentUser+"errormodel", "短信内容：因员工操作失误，您{快递公司}的{取件码}包裹是错误(不存在)的，无需来取件，给您带来打扰，请谅解！祝您生活愉快！详询{客服电话}"));
        aSwitch = view.findViewById(R.id.switch1);
        aSwitch2 = view.findViewById(R.id.switch2);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        view.findViewById(R.id.confirm).setOnClickListener(this);

        phone_edit = view.findViewById(R.id.phone_edit);
        phone_edit.setText(stock.getUserPhone());
        // Places the cursor at the end of the prefilled number.
        phone_edit.setSelection(phone_edit.getText().length());

        dialog = new AlertDialog.Builder(context)
                .setView(view)
                .create();

        // The window is resized after show(), so these attributes override the ones the dialog
        // applied while showing.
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
        // Hides the keyboard for both buttons before acting on the click.
        KeyBoardUtils.closeKeybord(v);
        if(v.getId()==R.id.cancel){
            dialog.dismiss();
        }else if(v.getId()==R.id.confirm){
            // An empty number shows a toast and leaves the dialog open. Nothing is sent to the
            // listener.
            if (TextUtils.isEmpty(phone_edit.getText().toString())) {
                ToastUtil.getInstance().showCenter("请输入收件人号码");
                return;
            }
            // Unlike the other confirmation dialog's listener, the phone comes first here, then
            // switch1 and switch2.
            if(onConfirmListener!=null){
                onConfirmListener.onConfirm(phone_edit.getText().toString(), aSwitch.isChecked(), aSwitch2.isChecked());
            }
            dialog.dismiss();
        }

    }

    public interface OnConfirmListener{
        /**
         * phone is the edited field text, not necessarily the number held in the Stock.
         */
        void onConfirm(String phone, boolean checked1, boolean checked2);
    }
}
