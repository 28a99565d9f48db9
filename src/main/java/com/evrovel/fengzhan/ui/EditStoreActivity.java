/*
 * Lets the user edit a store's address, phone and opening hours, pre-filled from a parcelable
 * passed in the launching intent. Tapping the hours field opens an hour-and-minute picker whose
 * two radio buttons choose which end of the range the wheels set. Confirming the picker writes
 * "start~end" into the field. The finish button splits that text back into start and end, checks
 * the inputs and sends them with the saved token through the view model. Its result and error live
 * data close the progress dialog and then either return result code 201 and leave, or show the
 * error text.
 */
package com.evrovel.fengzhan.ui;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.contrarywind.view.WheelView;
import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.base.BaseActivity;
import com.evrovel.fengzhan.bean.FiledDataBean;
import com.evrovel.fengzhan.utils.DateUtils;
import com.evrovel.fengzhan.utils.KeyBoardUtils;
import com.evrovel.fengzhan.utils.PhoneNumberUtil;
import com.evrovel.fengzhan.utils.SPUtils;
import com.evrovel.fengzhan.utils.ToastUtil;
import com.evrovel.fengzhan.viewmodel.EditNewFiledViewModel;

import java.util.Calendar;
import java.util.Date;

/**
 * 功能：编辑门店
 */
public class EditStoreActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_receive_address;
    private EditText et_phone;
    private TextView et_open_time;
    private FiledDataBean.ListDTO bean;

    private EditNewFiledViewModel viewModel;

    @Override
    public int getResID() {
        return R.layout.activity_edit_filed;
    }

    @Override
    public void initData() {
        setTitle("门店编辑");
        TextView tvRight = (TextView) findViewById(R.id.tvRight);
        tvRight.setText("完成");
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setOnClickListener(this);
        et_receive_address = (EditText) findViewById(R.id.et_receive_address);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_open_time = (TextView) findViewById(R.id.et_open_time);
        et_open_time.setOnClickListener(this);

        // With no "editfileddata" extra the three fields stay blank and must be filled by hand.
        bean= getIntent().getParcelableExtra("editfileddata");
        if (bean!=null) {
            et_receive_address.setText(bean.getFieldDetail());
            et_phone.setText(bean.getFieldPhone());
            et_open_time.setText(bean.getFieldStart() + "~" + bean.getFieldEnd());
        }
        // A view model scoped to this activity; initLiveData needs it, so it is created first.
        viewModel=new ViewModelProvider(this,new ViewModelProvider.NewInstanceFactory()).get(EditNewFiledViewModel.class);
        initLiveData();
    }

    public void initLiveData() {
        viewModel.result.observe(this, new Observer<Object>() {
            @Override
            public void onChanged(Object o) {
                // Returns result code 201 to the launching activity and closes this screen after a
                // successful edit.
                dismissProgress();
                ToastUtil.getInstance().showCenter("修改成功");
                setResult(201);
                back();
            }
        });
        viewModel.error.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                dismissProgress();
                ToastUtil.getInstance().showCenter(s);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The keyboard is closed on every click, whichever view was tapped.
        KeyBoardUtils.closeKeybord(et_receive_address);
        int id = v.getId();
        if (id == R.id.tvRight) {//完成
            String address = et_receive_address.getText().toString();
            String phone = et_phone.getText().toString();
            String hour_min = et_open_time.getText().toString();
            String start;
            String end;
            // The hours text must hold a "~"; for "09:00~18:00" start is "09:00" and end "18:00".
            // An empty or unset field yields a one-element array, so split[1] throws and the catch
            // asks for opening hours.
            try {
                String[] split = hour_min.split("~");
                start = split[0];
                end = split[1];
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.getInstance().showCenter("请输入营业时间");
                return;
            }
            if (TextUtils.isEmpty(address) || TextUtils.isEmpty(phone)) {
                ToastUtil.getInstance().showCenter("请输入取件地址和电话");
                return;
            }
            // Only a number accepted by PhoneNumberUtil.isPhone starts the progress dialog and the
            // request.
            if (PhoneNumberUtil.isPhone(phone)) {
                showProgress("正在提交数据", true);
                // The token is read from shared preferences with "" as the default.
                String token= (String) SPUtils.get(this,"token","");
                viewModel.editStore(token,address,phone, start, end);

            }

        } else if (v==et_open_time){
            KeyBoardUtils.closeKeybord(v);
            createTimeTagPicker();
        }
    }


    /**
     * These persist across picker openings, so a reopened picker shows the earlier choices; they
     * hold full Date values, not just hour and minute.
     */
    private Date startDate = null;
    private Date endDate = null;
    private TimePickerView timePickerView;
    private RadioButton rbStartTime;
    private RadioButton rbEndTime;

    private void createTimeTagPicker() {
        Calendar selectedDate = Calendar.getInstance();
        // The wheels open at the last chosen start time, or at the current time when none was
        // chosen yet.
        if (startDate != null) {
            selectedDate.setTime(startDate);
        }
        // These local Calendars shadow the startDate and endDate fields, which is why the
        // listeners below reach the fields through EditStoreActivity.this. Calendar months are
        // zero-based, so the range runs from 1 January 2020 00:00 to 31 December 2099 23:59.
        Calendar startDate = Calendar.getInstance();
        startDate.set(2020, 0, 1, 0, 0);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2099, 11, 31, 23, 59);
        // The builder's own select callback is left empty; the custom confirm button in the layout
        // does the writing. The six setType flags follow the label order year to second, so only
        // the hour and minute wheels are shown.
        timePickerView = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {

            }
        })
                .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {
                        // Each wheel move goes to whichever radio button is checked, updating its
                        // label and the matching field; if neither is checked the move is dropped.
                        if (rbStartTime.isChecked()) {
                            rbStartTime.setText(DateUtils.getHour_Min(date));
                            EditStoreActivity.this.startDate = date;
                        } else if (rbEndTime.isChecked()) {
                            rbEndTime.setText(DateUtils.getHour_Min(date));
                            EditStoreActivity.this.endDate = date;
                        }
                    }
                })
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setLayoutRes(R.layout.pick_time1, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        final WheelView year = (WheelView) v.findViewById(R.id.year);
                        final WheelView month = (WheelView) v.findViewById(R.id.month);
                        final WheelView day = (WheelView) v.findViewById(R.id.day);
                        year.setTypeface(Typeface.DEFAULT);
                        month.setTypeface(Typeface.DEFAULT);
                        day.setTypeface(Typeface.DEFAULT);
                        year.setGravity(Gravity.CENTER);
                        // The radio buttons exist only once this custom layout is inflated, and
                        // the change listener above reads them.
                        rbStartTime = (RadioButton) v.findViewById(R.id.start);
                        rbEndTime = (RadioButton) v.findViewById(R.id.end);
                        if (EditStoreActivity.this.startDate != null) {
                            rbStartTime.setText(DateUtils.getHour_Min(EditStoreActivity.this.startDate));
                        }
                        if (EditStoreActivity.this.endDate != null) {
                            rbEndTime.setText(DateUtils.getHour_Min(EditStoreActivity.this.endDate));
                        }
                        TextView ivCancel = (TextView) v.findViewById(R.id.confirm);
                        ivCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Both ends must be picked and start must be strictly earlier:
                                // 18:00 to 09:00, or 09:00 to 09:00, is rejected and the picker
                                // stays open.
                                if (EditStoreActivity.this.startDate != null && EditStoreActivity.this.endDate != null) {
                                    if (EditStoreActivity.this.startDate.getTime() >= EditStoreActivity.this.endDate.getTime()) {
                                        ToastUtil.getInstance().showCenter("结束时间要大于开始时间");
                                        return;
                                    }
                                } else {
                                    ToastUtil.getInstance().showCenter("请选择时间");
                                    return;
                                }

                                // The hours field changes only after a valid confirmation.
                                timePickerView.dismiss();
                                et_open_time.setText(DateUtils.getHour_Min(EditStoreActivity.this.startDate) + "~" + DateUtils.getHour_Min(EditStoreActivity.this.endDate));


                            }
                        });
                        TextView ivCancel2 = (TextView) v.findViewById(R.id.cancel);
                        ivCancel2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancel leaves the hours field as it was, but wheel moves already
                                // stored in startDate and endDate remain for the next opening.
                                timePickerView.dismiss();
                            }
                        });
                    }
                })
                .setTextColorCenter(ContextCompat.getColor(getContext(), R.color.gray_525252))
                .setTextColorOut(ContextCompat.getColor(getContext(), R.color.gray_A6A6A6))
                .setContentTextSize(18)
                .setType(new boolean[]{false, false, false, true, true, false})
                .setLabel("年", "月", "日", "时", "分", "秒")
                .setLineSpacingMultiplier(1.6f)
                .setGravity(Gravity.CENTER)
                .setTextXOffset(0, 0, 0, 40, 0, -40)
                .isCenterLabel(true)
                .setDividerColor(0xFFEFEFEF)
                .setDecorView((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content))
                .build();
        timePickerView.show();
    }
}
