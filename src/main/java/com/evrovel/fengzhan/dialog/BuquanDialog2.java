/*
 * Lets the user choose or complete a phone number from a PhoneResponse. The masked express number
 * is split into a fixed prefix and suffix around an editable middle, and the user's own numbers
 * are listed below for direct selection. select_index ties the two modes together: -1 means the
 * typed number is used, and any other value is the position of the chosen list row. List clicks,
 * touches on the edit field and taps on ll change it and redraw the check marks. Save either
 * validates the typed number as mobile or landline, or passes the listed number on unchecked; in
 * both cases it then notifies the BuquanInterface and dismisses. showDialog supplies the
 * PhoneResponse through the arguments bundle.
 */
package com.evrovel.fengzhan.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.bean.PhoneResponse;
import com.evrovel.fengzhan.bean.SysSetting;
import com.evrovel.fengzhan.customview.ColorItemDecoration;
import com.evrovel.fengzhan.customview.MyLinearLayoutManager;
import com.evrovel.fengzhan.utils.KeyBoardUtils;
import com.evrovel.fengzhan.utils.PhoneNumberUtil;
import com.evrovel.fengzhan.utils.SPUtils;
import com.evrovel.fengzhan.utils.ToastUtil;
import com.google.gson.Gson;

import java.util.List;

public class BuquanDialog2 extends DialogFragment implements View.OnClickListener {

    TextView back;
    TextView front;
    EditText editText;
    TextView tag;
    BuquanInterface buquanInterface;
    String filterStr;
    String filterStr2;
    PhoneResponse phoneResponse;

    MyAdapter myAdapter;
    View img;
    /**
     * -1 while the typed number is active. Otherwise it is an adapter position, which save uses to
     * read back from phoneResponse.getUserPhone().
     */
    int select_index = -1;
    View view2;
    View ll;

    RecyclerView list;

    /**
     * Filled by initRegex in onCreate, before any save click can use it.
     */
    String guhua_regex;//固话验证正则表达式


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initRegex();
    }

    /**
     * Loads the GU_HUA pattern from the settings JSON stored under the current user's code plus
     * "syssetting". It falls back to the built-in pattern when nothing is stored or the pattern is
     * empty.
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
    public void onClick(View view) {
        img.setVisibility(View.GONE);
        select_index = (int) view.getTag();
        myAdapter.notifyDataSetChanged();
    }

    /**
     * Binds rows straight from the list it was given, which is the same list the save handler
     * indexes with select_index.
     */
    public class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        List<String> phones;

        public MyAdapter(List<String> phones) {
            this.phones = phones;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.phone_item2, parent, false);
            return new MyHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            String phone = phones.get(position);
            MyHolder myHolder = (MyHolder) holder;
            // Tag and listener are set on every bind because a recycled holder can come back at a
            // different position.
            myHolder.itemView.setTag(position);
            myHolder.itemView.setOnClickListener(BuquanDialog2.this);
            if (position == select_index) {
                myHolder.check_img.setVisibility(View.VISIBLE);
            } else {
                myHolder.check_img.setVisibility(View.GONE);
            }
            // check_tag marks the row whose number equals the OCR phone. This is independent of
            // which row is selected.
            if (TextUtils.equals(phone, phoneResponse.getOcrPhone())) {
                myHolder.check_tag.setVisibility(View.VISIBLE);
            } else {
                myHolder.check_tag.setVisibility(View.GONE);
            }
            // Formatting is for display only; save returns the raw string from the list.
            myHolder.tv.setText(PhoneNumberUtil.formatNumber2(phone));
        }

        @Override
        public int getItemCount() {
            // A null list counts as no rows.
            return phones != null ? phones.size() : 0;
        }

        public class MyHolder extends RecyclerView.ViewHolder {
            TextView tv;
            View check_img;
            View check_tag;

            public MyHolder(@NonNull View itemView) {
                super(itemView);
                tv = itemView.findViewById(R.id.tv);
                check_img = itemView.findViewById(R.id.check_img);
                check_tag = itemView.findViewById(R.id.check_tag);
            }
        }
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
        View v = getActivity().getLayoutInflater().inflate(R.layout.buquan2, null);
        tag = v.findViewById(R.id.tag);
        ll = v.findViewById(R.id.ll);
        view2 = v.findViewById(R.id.view2);
        phoneResponse = getArguments().getParcelable("data");
        // The tag label shows "OCR" or "ON\nLINE" depending on isFromOCR.
        if (phoneResponse.isFromOCR()) {
            tag.setText("OCR");
        } else {
            tag.setText("ON\nLINE");
        }
        img = v.findViewById(R.id.img);
        front = v.findViewById(R.id.front);
        back = v.findViewById(R.id.back);
        editText = v.findViewById(R.id.edit);
        // Touching the field clears any list selection and shows img again. Returning false lets
        // the EditText still handle the touch itself, for focus and the cursor.
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                select_index = -1;
                if (myAdapter != null) {
                    myAdapter.notifyDataSetChanged();
                }
                img.setVisibility(View.VISIBLE);
                return false;
            }
        });
        // Tapping ll switches back to typed-number mode in the same way as touching the field.
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select_index = -1;
                if (myAdapter != null) {
                    myAdapter.notifyDataSetChanged();
                }
                img.setVisibility(View.VISIBLE);
            }
        });
        String oldPhone = phoneResponse.getExpressPhone();
        list = v.findViewById(R.id.list);

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) list.getLayoutParams();
        // With no user phones, the list collapses to zero height and view2 is hidden. Otherwise it
        // is sized for at most four 40dp rows: six numbers at density 3 give 4 × 120 = 480px.
        if (phoneResponse.getUserPhone() == null || phoneResponse.getUserPhone().size() == 0) {
            layoutParams.height = 0;
            view2.setVisibility(View.GONE);
        } else {
            layoutParams.height = Math.min(4, phoneResponse.getUserPhone().size()) * ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources()
                    .getDisplayMetrics()));
        }
        list.setLayoutParams(layoutParams);


        // Uses the same split as BuquanDialog. "138****5678" gives s1 = 3 and s2 = 7, so the
        // prefix is "138" and the suffix is "5678". With no asterisk, both parts are empty.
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

        if (phoneResponse.getUserPhone() != null && phoneResponse.getUserPhone().size() > 0) {
            list.setLayoutManager(new MyLinearLayoutManager(getContext()));
            ColorItemDecoration colorItemDecoration = new ColorItemDecoration("#EBEBEB");
            list.addItemDecoration(colorItemDecoration);
            // The first listed number starts out selected when it begins with the prefix and ends
            // with the suffix. When both parts are empty, this always holds.
            String first_phone = phoneResponse.getUserPhone().get(0);
            if (first_phone.startsWith(filterStr) && first_phone.endsWith(filterStr2)) {
                select_index = 0;
                img.setVisibility(View.GONE);
            }
            myAdapter = new MyAdapter(phoneResponse.getUserPhone());
            list.setAdapter(myAdapter);
        }
        // Focus and the keyboard are requested 200 ms after the view is built.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
                KeyBoardUtils.openKeybord(editText, getContext());
            }
        }, 200);
        // Cancel closes the keyboard and dismisses without calling onBuquan; onDismiss still
        // fires.
        v.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyBoardUtils.closeKeybord(view);
                dismissAllowingStateLoss();
            }
        });
        v.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Typed mode rejects an empty middle and joins the prefix, middle and suffix. The
                // result is accepted as a mobile number or, failing that, as a landline matching
                // guhua_regex. An invalid number keeps the dialog open.
                if(select_index==-1){
                    // 这是编辑的手机号码
                    if(TextUtils.isEmpty(editText.getText().toString().trim())){
                        ToastUtil.getInstance().showCenter("请输入号码");
                        return;
                    }
                    String newPhone = front.getText().toString() + editText.getText().toString() + back.getText().toString();
                    boolean isPhone = PhoneNumberUtil.isPhoneWithoutToast(newPhone);
                    boolean  isGuHua=!isPhone && newPhone.matches(guhua_regex);
                    if (isPhone||isGuHua) {
                        if (buquanInterface != null) {
                            buquanInterface.onBuquan(newPhone);
                        }
                        KeyBoardUtils.closeKeybord(view);
                        dismissAllowingStateLoss();
                    } else {
                        ToastUtil.getInstance().showCenter("请输入正确的手机号码或者固话号码");
                    }
                }else{
                    // List mode passes the selected number on without the mobile or landline
                    // checks.
                    String newPhone = phoneResponse.getUserPhone().get(select_index);
                    if (buquanInterface != null) {
                        buquanInterface.onBuquan(newPhone);
                    }
                    KeyBoardUtils.closeKeybord(view);
                    dismissAllowingStateLoss();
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
     * Removes any dialog already under the "buquan2" tag before adding a new one, so only one is
     * shown. Set the listener on the returned instance to receive results.
     */
    public static BuquanDialog2 showDialog(FragmentActivity activity, PhoneResponse phoneResponse) {
        BuquanDialog2 prev = (BuquanDialog2) activity.getSupportFragmentManager().findFragmentByTag("buquan2");
        if (prev != null && prev.isAdded()) {
            activity.getSupportFragmentManager().beginTransaction().remove(prev).commitAllowingStateLoss();
        }

        BuquanDialog2 dialogFragment = new BuquanDialog2();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", phoneResponse);
        dialogFragment.setArguments(bundle);
        activity.getSupportFragmentManager().beginTransaction().add(dialogFragment, "buquan2").commitAllowingStateLoss();
        return dialogFragment;
    }

}
