/*
 * Backs the login screen through data binding and LiveData. The view writes the phone or account
 * and the code or password through the mode-dependent bindable accessors, then calls login(): mode
 * 0 sends phone and verification code, and mode 1 sends account and password. Each request is a
 * blocking Retrofit call queued on MyThreadPool. Results come back through three LiveData fields:
 * a UserInfo in userInfoLiveData, which is null on failure; server or network text in errorMsg;
 * and the outcome of getCode() in codeSuccess. Input checks report problems by toast and return
 * false rather than throwing.
 */
package com.evrovel.fengzhan.viewmodel;

import android.text.TextUtils;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;
import androidx.lifecycle.MediatorLiveData;

import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.bean.LoginResponse;
import com.evrovel.fengzhan.bean.UserInfo;
import com.evrovel.fengzhan.retrofit.HttpResponse;
import com.evrovel.fengzhan.retrofit.RetrofitClient;
import com.evrovel.fengzhan.utils.MyThreadPool;
import com.evrovel.fengzhan.utils.NetWorkUtil;
import com.evrovel.fengzhan.utils.PhoneNumberUtil;
import com.evrovel.fengzhan.utils.RunWithPriority;
import com.evrovel.fengzhan.utils.SPUtils;
import com.evrovel.fengzhan.utils.ToastUtil;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import retrofit2.Response;

public class LoginViewModel extends BaseObservable {
    private String account;

    private String password, sign;
    private String phone, password_confirm;
    /**
     * Selects which credential pair the combined accessors use: 0 and 2 map to phone/sign, and any
     * other value maps to account/password. login() sends requests only for 0 and 1.
     */
    private int mode;
    private int time;
    private boolean showLoading = false;
    private Gson gson = new Gson();
    private boolean showPass = false;
    /**
     * Every failed login sets or posts null here, so observers must read null as a failure.
     */
    private MediatorLiveData<UserInfo> userInfoLiveData = new MediatorLiveData<>();
    private MediatorLiveData<String> errorMsg = new MediatorLiveData<>();
    /**
     * Receives one value for each getCode() request that passes the phone check; the value is true
     * only when the server answered with code 200.
     */
    private MediatorLiveData<Boolean> codeSuccess = new MediatorLiveData<>();

    @Bindable
    public int getMode() {
        return mode;
    }

    /**
     * Switching modes also hides the password again through setShowPass(false), which fires its
     * own notification before the three below.
     */
    public void setMode(int mode) {
        this.mode = mode;
        setShowPass(false);
        // data-binding property ids
        notifyPropertyChanged(4);
        notifyPropertyChanged(7);
        notifyPropertyChanged(13);
    }

    public MediatorLiveData<Boolean> getCodeSuccess() {
        return codeSuccess;
    }

    public MediatorLiveData<UserInfo> getUserInfoLiveData() {
        return userInfoLiveData;
    }

    public MediatorLiveData<String> getErrorMsg() {
        return errorMsg;
    }

    @Bindable
    public boolean isShowPass() {
        return showPass;
    }

    public void setShowPass(boolean showPass) {
        this.showPass = showPass;
        notifyPropertyChanged(11);
    }

    public int getTime() {
        return time;
    }

    @Bindable
    public boolean isShowLoading() {
        return showLoading;
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
        notifyPropertyChanged(10);
    }

    public void setTime(int time) {
        this.time = time;
    }


    /**
     * Fails on null or on fewer than two characters: "a" shows the toast and returns false, while
     * "ab" passes.
     */
    public boolean checkAccount() {
        if (account == null || account.length() < 2) {
            ToastUtil.getInstance().showCenter("请输入正确的账号");
            return false;
        }
        return true;
    }

    /**
     * Needs at least six characters: "12345" fails and "123456" passes. Nothing else about the
     * content is checked.
     */
    public boolean checkPassword() {
        if (password == null || password.length() < 6) {
            ToastUtil.getInstance().showCenter("密码格式不正确");
            return false;
        }
        return true;
    }

    /**
     * TextUtils.equals treats two nulls as equal, so an untouched password and confirmation pass
     * here; checkPassword is what rejects the null.
     */
    public boolean confirmPassword() {
        if (!TextUtils.equals(password, password_confirm)) {
            ToastUtil.getInstance().showCenter("密码不一致");
            return false;
        }
        return true;


    }

    @Bindable
    public String getPhoneOrAccount() {
        // With mode 1 this returns account, and with mode 0 or 2 it returns phone. getSignOrPass
        // and both combined setters use the same split.
        return mode != 0 && mode != 2 ? account : phone;
    }

    @Bindable
    public String getSignOrPass() {
        return mode != 0 && mode != 2 ? password : sign;
    }

    /**
     * Sends no property notification; it only stores the text into the field picked by mode.
     */
    public void setPhoneOrAccount(String phoneOrAccount) {
        if (mode != 0 && mode != 2) {
            this.account = phoneOrAccount;
        } else {
            this.phone = phoneOrAccount;
        }
    }

    public void setSignOrPass(String signOrPass) {
        if (mode != 0 && mode != 2) {
            this.password = signOrPass;
        } else {
            this.sign = signOrPass;
        }
    }

    public String getPassword_confirm() {
        return password_confirm;
    }

    public void setPassword_confirm(String password_confirm) {
        this.password_confirm = password_confirm;
    }

    @Bindable
    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
        notifyPropertyChanged(6);
    }

    @Bindable
    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
        notifyPropertyChanged(12);
    }

    @Bindable
    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
        notifyPropertyChanged(1);
    }

    @Bindable
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
        notifyPropertyChanged(5);
    }

    public void login() {

        // The offline check runs on the caller's thread and uses setValue, so login() has to be
        // called on the main thread, as LiveData.setValue requires.
        int status = NetWorkUtil.getNetWorkStatus(FzApplication.getInstance());
        if (status == NetWorkUtil.NETWORK_NONE) {
            ToastUtil.getInstance().showCenter("当前无网络连接");
            userInfoLiveData.setValue(null);
            return;
        }
        if (mode == 0) {
            // Invalid input ends here with a null user, no request and no loading flag.
            if (!PhoneNumberUtil.isPhone(phone) || !PhoneNumberUtil.isCode(sign)) {
                userInfoLiveData.setValue(null);
                return;
            }
            setShowLoading(true);
            // execute() blocks until the server answers, so the work is wrapped in a
            // RunWithPriority given the current time and queued on MyThreadPool. Inside the
            // lambda, results go out only through postValue.
            RunWithPriority task = new RunWithPriority(System.currentTimeMillis(),
                    () -> {
                        try {
                            Response<HttpResponse<LoginResponse>> response = RetrofitClient.getClient().loginByCode(phone, sign).execute();
                            if (response.isSuccessful()) {
                                // A successful HTTP exchange can still carry a business error: any
                                // code other than 200 yields a null user, and the server message
                                // is forwarded only when present.
                                if (response.body().getCode() != 200) {
                                    userInfoLiveData.postValue(null);
                                    if (response.body().getMsg() != null) {
                                        errorMsg.postValue(response.body().getMsg());
                                    }
                                } else if (response.body() != null) {
                                    LoginResponse loginResponse = response.body().getData();
                                    // The token is saved under the key "token" before the user is
                                    // posted.
                                    SPUtils.put(FzApplication.getInstance(), "token", loginResponse.getEmpToken());
                                    UserInfo userInfo = loginResponse.getEmpInfo();
                                    // City, county and province arrive beside the user object and
                                    // are copied onto it. A missing user is still posted, as null.
                                    if(userInfo!=null){
                                        userInfo.setCity(loginResponse.getCity());
                                        userInfo.setCounty(loginResponse.getCounty());
                                        userInfo.setProvince(loginResponse.getProvince());
                                    }
                                    userInfoLiveData.postValue(userInfo);
                                }
                            } else {
                                // At HTTP level the call failed, so Retrofit's status message goes
                                // to errorMsg.
                                userInfoLiveData.postValue(null);
                                errorMsg.postValue(response.message());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            userInfoLiveData.postValue(null);
                            errorMsg.postValue("网络异常");
                        }
                    });
            MyThreadPool.getInstance().addTask(task);

        } else if (mode == 1) {
            // Because || short-circuits, a failing account check skips the password check, so only
            // one toast appears.
            if (!checkAccount() || !checkPassword()) {
                userInfoLiveData.setValue(null);
                return;
            }
            setShowLoading(true);
            RunWithPriority task = new RunWithPriority(System.currentTimeMillis(),
                    () -> {
                        try {
                            // Response handling matches the code login above; only the endpoint
                            // and the credentials differ.
                            Response<HttpResponse<LoginResponse>> response = RetrofitClient.getClient().loginByPass(account, password).execute();
                            if (response.isSuccessful()) {
                                if (response.body().getCode() != 200) {
                                    userInfoLiveData.postValue(null);
                                    if (response.body().getMsg() != null) {
                                        errorMsg.postValue(response.body().getMsg());
                                    }
                                } else if (response.body() != null) {
                                    LoginResponse loginResponse = response.body().getData();
                                    SPUtils.put(FzApplication.getInstance(), "token", loginResponse.getEmpToken());
                                    UserInfo userInfo = loginResponse.getEmpInfo();
                                    if(userInfo!=null){
                                        userInfo.setCity(loginResponse.getCity());
                                        userInfo.setCounty(loginResponse.getCounty());
                                        userInfo.setProvince(loginResponse.getProvince());
                                    }
                                    userInfoLiveData.postValue(userInfo);
                                }
                            } else {
                                userInfoLiveData.postValue(null);
                                errorMsg.postValue(response.message());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            userInfoLiveData.postValue(null);
                            errorMsg.postValue("网络异常");
                        }
                    });
            MyThreadPool.getInstance().addTask(task);
        }
    }

    /**
     * An invalid phone returns without posting anything, so codeSuccess observers get no value in
     * that case.
     */
    public void getCode() {
        if (!PhoneNumberUtil.isPhone(phone)) return;
        RunWithPriority task = new RunWithPriority(System.currentTimeMillis(),
                () -> {
                    // res stays false unless the server returns code 200. It is posted after the
                    // try block, so every queued request ends with exactly one codeSuccess value.
                    boolean res = false;
                    try {
                        Response<HttpResponse<Object>> response = RetrofitClient.getClient().getCode(phone).execute();
                        if (response.isSuccessful()) {
                            if (response.body().getCode() == 200) {
                                res = true;
                            } else {
                                errorMsg.postValue(response.body().getMsg());
                            }
                        } else {
                            errorMsg.postValue(response.message());
                        }
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    } catch (IOException el) {
                        el.printStackTrace();
                        errorMsg.postValue("连接超时");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    codeSuccess.postValue(res);
                });
        MyThreadPool.getInstance().addTask(task);
    }

}
