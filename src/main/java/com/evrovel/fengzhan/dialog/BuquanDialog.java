/*
 * Lets the user complete a masked phone number, or type a full one when no masked number is given,
 * and passes the result to a listener once it passes a mobile or landline check. onCreate loads
 * the landline pattern before onCreateDialog builds the view. The save handler can therefore
 * always match against it. showDialog puts the masked number into the arguments bundle that
 * onCreateDialog reads, and callers set the BuquanInterface on the returned instance.
 */
package com.evrovel.fengzhan.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.bean.SysSetting;
import com.evrovel.fengzhan.utils.KeyBoardUtils;
import com.evrovel.fengzhan.utils.PhoneNumberUtil;
import com.evrovel.fengzhan.utils.SPUtils;
import com.evrovel.fengzhan.utils.ToastUtil;
import com.google.gson.Gson;

public class BuquanDialog extends DialogFragment {

    TextView back;
    TextView front;
    EditText editText;
    EditText editText2;
    TextView tips;
    String oldPhone;
    BuquanInterface buquanInterface;
    String filterStr;
    String filterStr2;
    String guhua_regex;//固话验证正则表达式


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initRegex();
    }

    /**
     * Reads the current user's code, then the settings JSON stored under that code plus
     * "syssetting", and takes its GU_HUA pattern. If nothing is stored or the pattern is empty, a
     * built-in pattern is used: a leading 0, then either 2 and 8 digits or 3 and 7–8 digits, each
     * optionally followed by up to four more digits.
     */
    public void initRegex(){
        String sysSetTingCode = (String) SPUtils.get(getContext(), "currentUser", "");
        String sysSetTing = (String) SPUtils.get(getContext(), sysSetTingCode + "syssetting", "");
        SysSetting sysSetting;
        if (!TextUtils.isEmpty(sysSetTing)) {
            sysSetting = new Gson().fromJson(sysSetTing, SysSetting.class);
        } else {
            sysSetting = new SysSetting();
        }
        //获取固话正则表达式
      String  guhua=  sysSetting.getGU_HUA();
      if (TextUtils.isEmpty(guhua)){
          guhua="^(0\\d{2}\\d{8}(\\d{1,4})?)|(0\\d{3}\\d{7,8}(\\d{1,4})?)$";
      }
      guhua_regex=guhua;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (buquanInterface != null) {
            buquanInterface.onDismiss();
        }
    }

    public void setBuquanInterface(BuquanInterface buquanInterface) {
        this.buquanInterface = buquanInterface;
    }

    public interface BuquanInterface {
        void onBuquan(String newPhone);

        void onDismiss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.Translucent_NoTitle);
        View v = getActivity().getLayoutInflater().inflate(R.layout.buquan, null);
        tips = v.findViewById(R.id.tips);
        oldPhone = getArguments().getString("phone");
        tips.setText("脱敏号码：" + oldPhone + "\n由第三方平台提供短信通知服务");
        front = v.findViewById(R.id.front);
        back = v.findViewById(R.id.back);
        editText = v.findViewById(R.id.edit);
        editText2 = v.findViewById(R.id.edit2);
        // An empty or missing "phone" argument hides the prefix, suffix and middle field, and
        // switches to free entry in editText2.
        if (TextUtils.isEmpty(oldPhone)) {
            front.setVisibility(View.GONE);
            back.setVisibility(View.GONE);
            editText.setVisibility(View.GONE);
            editText2.setVisibility(View.VISIBLE);
            KeyBoardUtils.openKeybord(editText2, getContext());
        } else {
            // Splits the number around its asterisks. "138****5678" gives s1 = 3 and s2 = 7, so
            // the prefix is "138" and the suffix is "5678". With no asterisk, s1 = -1 and s2 = 0,
            // so both parts are empty.
            int s1 = oldPhone.indexOf("*");
            int s2 = oldPhone.lastIndexOf("*") + 1;
            if (s1 > 0) {
                filterStr = oldPhone.substring(0, s1);
            } else {
                filterStr = "";
            }
            if (s2 > 0) {
                filterStr2 = oldPhone.substring(s2);
            } else {
                filterStr2 = "";
            }
            front.setText(filterStr);
            back.setText(filterStr2);
            // Focus and the keyboard are requested 200 ms later, not while the view is still being
            // built.
            editText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    editText.requestFocus();
                    KeyBoardUtils.openKeybord(editText, getContext());
                }
            }, 200);
        }
        v.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String s = "";
                // Free entry checks the typed text as is. Masked mode rejects an empty middle,
                // then joins the prefix, the middle and the suffix.
                if (TextUtils.isEmpty(oldPhone)) {
                    s = editText2.getText().toString();
                } else {
                    if(TextUtils.isEmpty(editText.getText().toString().trim())){
                        ToastUtil.getInstance().showCenter("请输入号码");
                        return;
                    }
                    s = front.getText().toString() + editText.getText().toString() + back.getText().toString();
                }
                boolean isPhone = PhoneNumberUtil.isPhoneWithoutToast(s);
                // The landline pattern is tried only after the mobile check fails, and
                // String.matches must match the whole string.
                boolean isGuHua = !isPhone && s.matches(guhua_regex);//判断固话号码是否有效
                if (isPhone||isGuHua) {
                    if (buquanInterface != null) {
                        buquanInterface.onBuquan(s);
                    }
                    KeyBoardUtils.closeKeybord(view);
                    dismissAllowingStateLoss();
                } else {
                    ToastUtil.getInstance().showCenter("请输入正确的手机号码或者固话号码");
                }
            }
        });
        dialog.setContentView(v);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Width is the screen width less 60dp, e.g. 1080 - 180 = 900px at density 3.
        params.width = (int) (getResources().getDisplayMetrics().widthPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources()
                .getDisplayMetrics()));
        dialog.getWindow().setAttributes(params);

        return dialog;
    }

    /**
     * Removes any dialog already under the "buquan" tag, then adds a new one. State-loss commits
     * don't throw after the activity state is saved.
     */
    public static BuquanDialog showDialog(FragmentActivity activity, String phone) {
        BuquanDialog prev = (BuquanDialog) activity.getSupportFragmentManager().findFragmentByTag("buquan");
        if (prev != null && prev.isAdded()) {
            activity.getSupportFragmentManager().beginTransaction().remove(prev).commitAllowingStateLoss();
        }

        BuquanDialog dialogFragment = new BuquanDialog();
        Bundle bundle = new Bundle();
        bundle.putString("phone", phone);
        dialogFragment.setArguments(bundle);
        activity.getSupportFragmentManager().beginTransaction().add(dialogFragment, "buquan").commitAllowingStateLoss();
        return dialogFragment;
    }

}
