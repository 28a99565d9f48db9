/*
 * Adds an employee after checking the name, phone, password and role inputs, and separately
 * prepares a three-level province, city and area picker from a bundled JSON asset. initData queues
 * MSG_LOAD_DATA on mHandler, which starts one worker thread that parses the asset into
 * options1Items, options2Items and options3Items. When parsing completes, the worker posts
 * MSG_LOAD_SUCCESS, and the main thread sets isLoaded. selectCity checks that flag before building
 * the picker from the three lists. Submitting goes through AddEmployeeViewModel, whose result and
 * error LiveData are observed in initLiveData. The screen closes when the result is the success
 * text.
 */
package com.evrovel.fengzhan.ui;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.base.BaseActivity;
import com.evrovel.fengzhan.bean.JsonBean;
import com.evrovel.fengzhan.utils.GetJsonDataUtil;
import com.evrovel.fengzhan.utils.PhoneNumberUtil;
import com.evrovel.fengzhan.utils.SPUtils;
import com.evrovel.fengzhan.utils.ToastUtil;
import com.evrovel.fengzhan.view.RightPopWindow;
import com.evrovel.fengzhan.viewmodel.AddEmployeeViewModel;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class AddEmployeeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Per instance, so each instance of this screen is marked as loaded only once its own region
     * data has been parsed.
     */
    private boolean isLoaded = false;

    private EditText text_emp_name;
    private CheckBox checkBox;
    private CheckBox checkBox2;
    private EditText text_emp_phone;
    private EditText password;
    private TextView add_emp;
    private TextView cancel;
    private AddEmployeeViewModel mViewModel;
    private RightPopWindow popWindow;
    private TextView storeName;
    int width;

    /**
     * Index i of options1Items is a province, options2Items.get(i) lists its cities, and
     * options3Items.get(i).get(c) lists the areas of city c, so all three lists must stay aligned
     * by index.
     */
    private List<JsonBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
    /**
     * Stays null until the first MSG_LOAD_DATA, so later messages of that kind cannot start a
     * second parser.
     */
    private Thread thread;
    /**
     * Message codes handled by mHandler: a request to start parsing, parsing done, and parsing
     * error.
     */
    private static final int MSG_LOAD_DATA = 0x0001;
    private static final int MSG_LOAD_SUCCESS = 0x0002;
    private static final int MSG_LOAD_FAILED = 0x0003;

    @Override
    public int getResID() {
        return R.layout.activity_add_employee;
    }

    @Override
    public void initData() {
        setTitle("添加新员工");
        mViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(AddEmployeeViewModel.class);
        checkBox = (CheckBox) findViewById(R.id.checkbox);
        password = (EditText) findViewById(R.id.password);
        checkBox2 = (CheckBox) findViewById(R.id.checkbox2);
        text_emp_name = (EditText) findViewById(R.id.text_emp_name);
        text_emp_phone = (EditText) findViewById(R.id.text_emp_phone);
        add_emp = (TextView) findViewById(R.id.add_emp);
        cancel = (TextView) findViewById(R.id.cancel);
        storeName = (TextView) findViewById(R.id.current_store_name);
        storeName.setText(SPUtils.get(this, "storeName", "").toString());
        add_emp.setOnClickListener(this);
        cancel.setOnClickListener(this);
        initLiveData();
        // Parsing is started through the handler instead of directly, so the thread check in
        // handleMessage guards against starting it twice.
        mHandler.sendEmptyMessage(MSG_LOAD_DATA);
    }

    public  void selectCity(View view){
        // The lists are filled on the worker thread, so the picker is built only after
        // MSG_LOAD_SUCCESS has set this flag on the main thread.
        if(isLoaded){
            OptionsPickerView pvOptions = new OptionsPickerBuilder(AddEmployeeActivity.this, new OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    //返回的分别是三个级别的选中位置
                    String opt1tx = options1Items.size() > 0 ?
                            options1Items.get(options1).getPickerViewText() : "";

                    String opt2tx = options2Items.size() > 0
                            && options2Items.get(options1).size() > 0 ?
                            options2Items.get(options1).get(options2) : "";

                    String opt3tx = options2Items.size() > 0
                            && options3Items.get(options1).size() > 0
                            && options3Items.get(options1).get(options2).size() > 0 ?
                            options3Items.get(options1).get(options2).get(options3) : "";
                }
            }).setTitleText("城市选择")
                    .setTextColorCenter(ContextCompat.getColor(AddEmployeeActivity.this, R.color.gray_525252))
                    .setTextColorOut(ContextCompat.getColor(AddEmployeeActivity.this, R.color.gray_A6A6A6)).setContentTextSize(16)
                    .setLineSpacingMultiplier(1.6f)
                    .setOutSideCancelable(true)
                    .isCenterLabel(true)
                    .setDividerColor(Color.WHITE)
                    .setDecorView(getWindow().getDecorView().findViewById(android.R.id.content))
                    .build();

            // The picker reads the three lists by matching index, so province i must own
            // options2Items.get(i) and options3Items.get(i).
            pvOptions.setPicker(options1Items, options2Items, options3Items);
            pvOptions.show();
        }else{
            ToastUtil.getInstance().showCenter("数据尚未加载完成，请稍后");
        }
    }

    /**
     * Created while the activity is being constructed, so this Handler is bound to the main
     * thread's Looper and handleMessage runs there.
     */
    private Handler mHandler=new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_LOAD_DATA:
                    if (thread == null) {//如果已创建就不再重新创建子线程了

                        thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // 写子线程中的操作,解析省市区数据
                                initJsonData();
                            }
                        });
                        thread.start();
                    }
                    break;

                case MSG_LOAD_SUCCESS:
                    // Set only here, on the main thread, which is what selectCity checks before
                    // touching the lists.
                    isLoaded = true;
                    break;
                // A parse error changes nothing, so isLoaded keeps its current value.
                case MSG_LOAD_FAILED:
                    break;
            }
        }
    };


    /**
     * Runs on the worker thread and replaces options1Items, then appends one city list and one
     * area list per province to the other two lists.
     */
    private void initJsonData(){//解析数据

        String JsonData = new GetJsonDataUtil().getJson(this,"province.json");//获取assets目录下的json文件数据

        ArrayList<JsonBean> jsonBean = parseData(JsonData);//用Gson 转成实体

        /**
         * 添加省份数据
         *
         * 注意：如果是添加的JavaBean实体，则实体类需要实现 IPickerViewData 接口，
         * PickerView会通过getPickerViewText方法获取字符串显示出来。
         */
        options1Items = jsonBean;

        for (int i=0;i<jsonBean.size();i++){//遍历省份
            ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三极）

            // For each city, its name goes into the province's city list and a copy of its areas
            // goes into the province's area list at the same position. For example, a province
            // with two cities adds two names and two area lists.
            for (int c=0; c<jsonBean.get(i).getCityList().size(); c++){//遍历该省份的所有城市
                String CityName = jsonBean.get(i).getCityList().get(c).getName();
                CityList.add(CityName);//添加城市
                ArrayList<String> City_AreaList = new ArrayList<>();//该城市的所有地区列表

                City_AreaList.addAll(jsonBean.get(i).getCityList().get(c).getArea());
                Province_AreaList.add(City_AreaList);//添加该省所有地区数据
            }

            /**
             * 添加城市数据
             */
            options2Items.add(CityList);

            /**
             * 添加地区数据
             */
            options3Items.add(Province_AreaList);
        }

        // Posting the success message hands control back to the main thread, where the picker is
        // unlocked.
        mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS);
    }

    /**
     * Builds one JsonBean per element of the JSON array by serialising each object back to text
     * and handing it to Gson.
     */
    public ArrayList<JsonBean> parseData(String result) {//Gson 解析
        ArrayList<JsonBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                JsonBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(MSG_LOAD_FAILED);
        }
        return detail;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending messages so that a load result queued after destroy is not handled by this
        // activity.
        if(mHandler != null){
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    public void initLiveData() {
        mViewModel.result.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                ToastUtil.getInstance().showCenter(s);
                // Only the exact success text closes the screen; any other result message is just
                // shown as a toast.
                if ("添加成功".equals(s)) {
                    back();
                }
            }
        });
        mViewModel.error.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                ToastUtil.getInstance().showCenter(s);
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == add_emp) {
            String name = text_emp_name.getText().toString().trim();
            String phone = text_emp_phone.getText().toString().trim();
            String psd = password.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                ToastUtil.getInstance().showCenter("请输入员工姓名");
                return;
            }
            // An invalid phone number stops the submit here without a toast of its own from this
            // method.
            boolean b = PhoneNumberUtil.isPhone(phone);
            if (!b) {
                return;
            }
            if (TextUtils.isEmpty(psd)) {
                ToastUtil.getInstance().showCenter("请输入密码");
                return;
            }
            // At least one role box must be ticked before the role code is computed below.
            if (!checkBox.isChecked() && !checkBox2.isChecked()) {
                ToastUtil.getInstance().showCenter("请选择员工岗位");
                return;
            }
            String token = (String) SPUtils.get(this, "token", "");
            int duty;
            // The two boxes combine into a role code: only the first box gives 1, only the second
            // gives 2, and both give 3.
            if (checkBox.isChecked() && checkBox2.isChecked()) {
                duty = 3;
            } else if (checkBox.isChecked() && !checkBox2.isChecked()) {
                duty = 1;
            } else {
                duty = 2;
            }
            // The token saved in preferences is sent along with the inputs, and the outcome comes
            // back through the observers in initLiveData.
            mViewModel.addEmployee(token, name, phone, duty, psd);
        } else if (view == cancel) {
            back();
        }
    }


    /**
     * 添加黑色半透明背景
     */
    private void backgroundAlpha(float bgAlpha) {
        // getAttributes returns the window's current params; the new alpha takes effect only after
        // setAttributes, and FLAG_DIM_BEHIND dims what lies behind the window.
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = bgAlpha;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }


}
