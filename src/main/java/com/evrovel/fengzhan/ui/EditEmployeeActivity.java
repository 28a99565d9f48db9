/*
 * Edits or deletes one employee, identified by the int "empid" extra. initData binds the views,
 * shows the store name from preferences, registers observers and then starts loading the employee,
 * so the form fills when userInfoBean emits. Save checks the name and phone before calling
 * editEmployee, while delete calls deleteEmployee with no extra check. Either screen closes
 * through back() only when the view model emits the exact success text; errors are shown as
 * toasts.
 */
package com.evrovel.fengzhan.ui;

import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.base.BaseActivity;
import com.evrovel.fengzhan.bean.UserInfoBean;
import com.evrovel.fengzhan.utils.PhoneNumberUtil;
import com.evrovel.fengzhan.utils.SPUtils;
import com.evrovel.fengzhan.utils.ToastUtil;
import com.evrovel.fengzhan.view.RightPopWindow;
import com.evrovel.fengzhan.viewmodel.EditEmployeeViewModel;

/**
 * 编辑员工
 */
public class EditEmployeeActivity extends BaseActivity implements View.OnClickListener {

    private TextView del_emp, save_edit;
    private EditText text_emp_name, text_emp_phone;
    private TextView storeName;
    private RightPopWindow popWindow;
    int width;
    /**
     * Taken from the loaded employee record; it is false until that record arrives.
     */
    boolean isAdmin = false;
    private EditEmployeeViewModel mViewModel;

    @Override
    public int getResID() {
        return R.layout.activity_edit_employee;
    }

    @Override
    public void initData() {
        setTitle("员工编辑");
        mViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(EditEmployeeViewModel.class);

        text_emp_name = findViewById(R.id.text_emp_name);
        text_emp_phone = findViewById(R.id.text_emp_phone);
        del_emp = findViewById(R.id.del_emp);
        save_edit = findViewById(R.id.save_edit);
        storeName = findViewById(R.id.current_store_name);
        storeName.setText(SPUtils.get(this, "storeName", "").toString());
        del_emp.setOnClickListener(this);
        save_edit.setOnClickListener(this);

        // Observers are registered before getUserInfo starts the load that feeds userInfoBean.
        initLiveData();
        getUserInfo();

    }

    /**
     * 获取用户信息
     */
    public void getUserInfo() {
        // getExtras() is dereferenced directly, so this expects the intent to carry extras; getInt
        // returns 0 when "empid" is absent.
        int empid = getIntent().getExtras().getInt("empid");
        String token = (String) SPUtils.get(this, "token", "");
        mViewModel.getUserInfo(token,empid);
    }


    public void initLiveData() {

        mViewModel.userInfoBean.observe(this, new Observer<UserInfoBean>() {
            @Override
            public void onChanged(UserInfoBean userInfoBean) {
                if (userInfoBean != null) {
                    text_emp_name.setText(userInfoBean.getEmpName());
                    // Places the cursor after the loaded name so typing appends to it.
                    text_emp_name.setSelection(userInfoBean.getEmpName().length());
                    text_emp_phone.setText(userInfoBean.getEmpPhone());
                    isAdmin = userInfoBean.isAdmin();
                }
            }
        });

        mViewModel.userEditBean.observe(this, new Observer<Object>() {
            @Override
            public void onChanged(Object o) {
                // Only the exact text "修改成功" shows a toast and goes back; any other value is
                // ignored here.
                if ("修改成功".equals(o.toString())) {
                    ToastUtil.getInstance().showCenter(o.toString());
                    back();
                }
            }
        });

        mViewModel.userDelBean.observe(this, new Observer<Object>() {
            @Override
            public void onChanged(Object o) {
                if ("删除成功".equals(o.toString())) {
                    ToastUtil.getInstance().showCenter(o.toString());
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
    public void onClick(View v) {
        if (v == save_edit) {
            String empname = text_emp_name.getText().toString().trim();
            String empphone = text_emp_phone.getText().toString().trim();
            if (TextUtils.isEmpty(empname)) {
                ToastUtil.getInstance().showCenter("请输入员工姓名");
                return;
            }
            // An invalid phone returns without a toast from this method.
            if (!PhoneNumberUtil.isPhone(empphone)) {
                return;
            }
            //编辑员工
            String token = (String) SPUtils.get(EditEmployeeActivity.this, "token", "");
            // The id is read from the intent again instead of being stored from getUserInfo.
            int empid = getIntent().getExtras().getInt("empid");
            mViewModel.editEmployee(token, empid, empname, empphone, 2);

        } else if (v == del_emp) {
            //删除
            int empid = getIntent().getExtras().getInt("empid");
            String token = (String) SPUtils.get(this, "token", "");
            mViewModel.deleteEmployee(token, empid);
        }
    }

    /**
     * Sets the whole window's alpha and adds FLAG_DIM_BEHIND; for example, 0.5f draws the window
     * half transparent.
     */
    private void backgroundAlpha(float bgAlpha) {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = bgAlpha; //0.0-1.0
        window.setAttributes(params);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
}
