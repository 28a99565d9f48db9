/*
 * Fetches the server configuration list on IntentService's worker thread and writes selected
 * entries into preferences, under keys prefixed with the current account name. It stores the same
 * entries as RuleService.getSettingList except the customer tag and sends no broadcast. It catches
 * every exception, so a failed call ends the run silently apart from a logged stack trace.
 */
package com.evrovel.fengzhan.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.evrovel.fengzhan.bean.SettingResponse;
import com.evrovel.fengzhan.bean.UserInfo;
import com.evrovel.fengzhan.retrofit.HttpResponse;
import com.evrovel.fengzhan.retrofit.RetrofitClient;
import com.evrovel.fengzhan.utils.SPUtils;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class UpdateSysSettingService extends IntentService {

    public UpdateSysSettingService(String name) {
        super(name);
    }

    public UpdateSysSettingService() {
        super("updatesyssetting");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try{
            String currentUser = (String) SPUtils.get(this,"currentUser","");
            String userJson = (String) SPUtils.get(this,"userinfo","");
            UserInfo userInfo = null;
            // User info is parsed only to pick the notice template for the user's store; with no
            // stored JSON that entry is skipped.
            if (!TextUtils.isEmpty(userJson)){
                userInfo = new Gson().fromJson(userJson,UserInfo.class);
            }


            Call<HttpResponse<List<SettingResponse>>> settingList = RetrofitClient.getClient().getSettingList();
            Response<HttpResponse<List<SettingResponse>>> execute = settingList.execute();
            Gson gson = new Gson();
            // Nothing is written unless the HTTP call succeeds with body code 200 and data
            // present.
            if (execute.isSuccessful()&&execute.body()!=null&&execute.body().getCode()==200&&execute.body().getData()!=null){
                for (SettingResponse sr:execute.body().getData()){
                    //保存通知设置
                    if (TextUtils.equals(sr.getConfigType(),"notify")){
                        SPUtils.put(this,currentUser+"notifysetting",gson.toJson(sr));
                    }else if (TextUtils.equals(sr.getConfigType(),"SYS_CONF")){
                        //保存系统配置
                        SPUtils.put(this,currentUser+"syssetting",sr.getConfigValue());
                    }else if (TextUtils.equals(sr.getConfigType(),"ERROR_MSG_TEMPLATE_UPDATE")){
                        SPUtils.put(this,currentUser+"errormodel",sr.getConfigValue());
                    }
                    if (userInfo!=null&&TextUtils.equals(sr.getConfigType(),"NOTICE_TEMPLATE_"+userInfo.getStoreId())){
                        SPUtils.put(this,currentUser+"notifymodel",gson.toJson(sr));
                    }
                    if (TextUtils.equals(sr.getConfigType(),"NotificationRules")){
                        SPUtils.put(this,currentUser+"notifyrules",sr.getConfigValue());
                    }
                }
            }
        }catch (IOException e){
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
