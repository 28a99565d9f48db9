/*
 * Registers a new site for a store, prefilling the store details from a parcelable intent extra
 * and letting the user enter a receiver, a phone number and an opening time range. The time range
 * is chosen in a custom hour-and-minute picker. Two radio buttons in that picker decide whether
 * scrolling edits startDate or endDate. Confirm requires the start to be before the end, and
 * cancel restores the values captured when the picker opened. The title-bar button checks every
 * field and calls AddNewFiledViewModel.addNewFiled. Its result LiveData sets result code 101 and
 * closes the screen.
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
import com.evrovel.fengzhan.bean.SotreInfoDetailBean;
import com.evrovel.fengzhan.utils.DateUtils;
import com.evrovel.fengzhan.utils.KeyBoardUtils;
import com.evrovel.fengzhan.utils.PhoneNumberUtil;
import com.evrovel.fengzhan.utils.SPUtils;
import com.evrovel.fengzhan.utils.ToastUtil;
import com.evrovel.fengzhan.viewmodel.AddNewFiledViewModel;

import java.util.Calendar;
import java.util.Date;

public class AddFiledActivity extends BaseActivity implements View.OnClickListener {

    private TextView id_store_name;
    private TextView id_store_person;
    private TextView store_pro_city;
    private TextView store_phone;
    private TextView store_add;
    private EditText it_receive_address;
    private EditText it_phone;
    private TextView it_open_time;
    private TimePickerView timePickerView;
    private AddNewFiledViewModel viewModel;
    private RadioButton rbStartTime;
    private RadioButton rbEndTime;
    /**
     * Stay null until the picker writes them; the submit formats them with DateUtils and rejects
     * empty strings.
     */
    private Date startDate=null;
    private Date endDate=null;

    @Override
    public int getResID() {
        return R.layout.activity_add_filed;
    }

    @Override
    public void initData() {
        setTitle("新增场地");
        TextView textView = (TextView) findViewById(R.id.tvRight);
        textView.setText("完成");
        textView.setVisibility(View.VISIBLE);
        textView.setOnClickListener(this);

        id_store_name = (TextView) findViewById(R.id.id_store_name);
        id_store_person = (TextView) findViewById(R.id.id_store_person);
        store_pro_city = (TextView) findViewById(R.id.store_pro_city);
        store_phone = (TextView) findViewById(R.id.store_phone);
        store_add = (TextView) findViewById(R.id.store_add);
        it_receive_address = (EditText) findViewById(R.id.it_receive_address);
        it_phone = (EditText) findViewById(R.id.it_phone);
        it_open_time = (TextView) findViewById(R.id.it_open_time);
        it_open_time.setOnClickListener(this);

        // Without the extra, the store fields keep their layout defaults and the screen still
        // works.
        SotreInfoDetailBean data = getIntent().getParcelableExtra("fileddata");
        if (data != null) {
            id_store_name.setText(data.getStoreName());
            id_store_person.setText(data.getStoreCustomerPhone());
            store_phone.setText(data.getStoreCustomerPhone());
            store_pro_city.setText(data.getStoreProvince() +data.getStoreCity() + data.getStoreCounty());
            store_add.setText(data.getStoreAddress());
        }
        viewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(AddNewFiledViewModel.class);
        initLiveData();
    }

    public void initLiveData() {
        // Any value emitted on result is treated as success, whatever its content.
        viewModel.result.observe(this, new Observer<Object>() {
            @Override
            public void onChanged(Object o) {
                dismissProgress();
                ToastUtil.getInstance().showCenter("添加成功");
                // Result code 101 lets the caller know a site was added.
                setResult(101);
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
        // The right-hand title button, labelled with the finish text above, submits the form.
        if (v.getId() == R.id.tvRight) {
            String receiver = it_receive_address.getText().toString();
            String receTel = it_phone.getText().toString();
            String startTime = DateUtils.getHour_Min(startDate);
            String endTime = DateUtils.getHour_Min(endDate);
            // The start and end are checked through their formatted text, so the picker must have
            // been used for both before submitting.
            if (TextUtils.isEmpty(receiver) || TextUtils.isEmpty(receTel) || TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
                ToastUtil.getInstance().showCenter("请输入完整信息");
                return;
            }
            boolean phone = PhoneNumberUtil.isPhone(receTel);
            if (!phone) {
                return;
            }
            String token = (String) SPUtils.get(this, "token", "");
            viewModel.addNewFiled(token, receiver, receTel, startTime, endTime);
        } else if (v == it_open_time) {
            KeyBoardUtils.closeKeybord(v);
            Calendar selectedDate = Calendar.getInstance();
            // Captures the values from before this picker session, because the change listener
            // writes into startDate and endDate live while the wheels scroll.
            final Date savedStartDate = startDate;
            final Date savedEndDate = endDate;
            if (startDate != null) {
                selectedDate.setTime(startDate);
            }
            Calendar rangeStart = Calendar.getInstance();
            // Calendar months count from 0, so 0 here is January and 11 below is December, giving
            // a range from the start of 2020 to the last minute of 2099.
            rangeStart.set(2020, 0, 1, 0, 0);
            Calendar rangeEnd = Calendar.getInstance();
            rangeEnd.set(2099, 11, 31, 23, 59);
            // The type array turns on only the hour and minute wheels, and the X offsets shift the
            // hour wheel 40 to the right and the seconds slot 40 to the left.
            timePickerView = new TimePickerBuilder(this, new OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {

                }
            }).setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                @Override
                public void onTimeSelectChanged(Date date) {
                    // Scrolling updates whichever end is currently checked, both its label and its
                    // field; with neither radio checked the change is ignored. rbStartTime and
                    // rbEndTime are assigned in customLayout.
                    if (rbStartTime.isChecked()) {
                        rbStartTime.setText(DateUtils.getHour_Min(date));
                        startDate = date;
                    } else if (rbEndTime.isChecked()) {
                        rbEndTime.setText(DateUtils.getHour_Min(date));
                        endDate = date;
                    }

                }
            })
                    .setDate(selectedDate)
                    .setRangDate(rangeStart, rangeEnd)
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
                            // The radio buttons live in the custom picker layout, so they are
                            // looked up again each time a picker is built.
                            rbStartTime = (RadioButton) v.findViewById(R.id.start);
                            rbEndTime = (RadioButton) v.findViewById(R.id.end);
                            // Shows the values already chosen, so reopening the picker displays
                            // the current range instead of empty labels.
                            if (AddFiledActivity.this.startDate != null) {
                                rbStartTime.setText(DateUtils.getHour_Min(AddFiledActivity.this.startDate));
                            }
                            if (AddFiledActivity.this.endDate != null) {
                                rbEndTime.setText(DateUtils.getHour_Min(AddFiledActivity.this.endDate));
                            }
                            TextView tvSubmit = (TextView) v.findViewById(R.id.save);
                            tvSubmit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });
                            TextView confirm = (TextView) v.findViewById(R.id.confirm);
                            confirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (startDate != null && endDate != null) {
                                        // The full timestamps are compared, so a start equal to
                                        // the end is rejected as well as a later one; for example,
                                        // a start of 18:00 and an end of 09:00 keep the picker
                                        // open with a toast.
                                        if (startDate.getTime() >= endDate.getTime()) {
                                            ToastUtil.getInstance().showCenter("结束时间要大于开始时间");
                                            return;
                                        }
                                        timePickerView.dismiss();
                                        // The confirmed range is shown as the two formatted times
                                        // joined by "~".
                                        it_open_time.setText(DateUtils.getHour_Min(startDate) + "~" + DateUtils.getHour_Min(endDate));
                                    } else {
                                        ToastUtil.getInstance().showCenter("请选择时间");
                                    }
                                }
                            });
                            TextView ivCancel = (TextView) v.findViewById(R.id.cancel);
                            ivCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Puts back the values captured when the picker opened,
                                    // undoing the live edits made by the change listener.
                                    startDate = savedStartDate;
                                    endDate = savedEndDate;
                                    timePickerView.dismiss();
                                }
                            });
                        }
                    }).setTextColorCenter(ContextCompat.getColor(getContext(), R.color.gray_525252))
                    .setTextColorOut(ContextCompat.getColor(getContext(), R.color.gray_A6A6A6)).setContentTextSize(18)
                    .setType(new boolean[]{false, false, false, true, true, false})
                    .setLabel("年", "月", "日", "时", "分", "秒")
                    .setLineSpacingMultiplier(1.6f).setGravity(Gravity.CENTER)
                    .setTextXOffset(0, 0, 0, 40, 0, -40)
                    .isCenterLabel(true).setDividerColor(0xFFEFEFEF)
                    .setDecorView(getWindow().getDecorView().findViewById(android.R.id.content))
                    .build();

            // Displays the newly built picker inside the activity's content view, which
            // setDecorView chose as its parent.
            timePickerView.show();
        }


    }
}
