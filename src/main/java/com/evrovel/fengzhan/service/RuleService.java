/*
 * Runs a four-step sync in fixed order on IntentService's worker thread. Settings go into per-user
 * preferences, then whitelist rules, the express company list and the partner company list are
 * each stored in the local database. Before each step a local broadcast with action
 * com.evrovel.ruleupdate carries a tips text numbered 1/4 to 4/4. A final broadcast on the same
 * action carries result1 to result4, each true only when its step stored data. A failed step does
 * not stop later ones, and listeners can tell progress from final broadcasts by which extras are
 * present.
 */
package com.evrovel.fengzhan.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.bean.BlockRuleResponse;
import com.evrovel.fengzhan.bean.Company;
import com.evrovel.fengzhan.bean.SettingResponse;
import com.evrovel.fengzhan.bean.UserInfo;
import com.evrovel.fengzhan.db.MySqliteDao;
import com.evrovel.fengzhan.retrofit.HttpResponse;
import com.evrovel.fengzhan.retrofit.RetrofitClient;
import com.evrovel.fengzhan.utils.SPUtils;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class RuleService extends IntentService {
    public RuleService(String name) {
        super(name);
    }
    public RuleService(){
        this("rule");
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        // Called in this order so the tips arrive numbered 1/4 to 4/4, although the methods are
        // declared in a different order.
        boolean result1 = getSettingList();
        boolean result2 = getBlockRule();
        boolean result3 = getCompanyList();
        boolean result4 = getMyCompanyList();


        Intent update = new Intent("com.evrovel.ruleupdate");
        update.putExtra("result1",result1);
        update.putExtra("result2",result2);
        update.putExtra("result3",result3);
        update.putExtra("result4",result4);
        LocalBroadcastManager.getInstance(this).sendBroadcast(update);
    }

    public boolean getBlockRule(){
        Intent info = new Intent("com.evrovel.ruleupdate");
        info.putExtra("tips","(2/4)正在同步白名单列表");
        LocalBroadcastManager.getInstance(this).sendBroadcast(info);
        Call<HttpResponse<BlockRuleResponse>> blockRule = RetrofitClient.getClient().getBlockRule();
        try {
            Response<HttpResponse<BlockRuleResponse>> response = blockRule.execute();
            // Needs a successful HTTP status, body code 200, and non-null data and list; otherwise
            // it returns false and keeps the existing rules.
            if (response.isSuccessful()&&response.body()!=null&&response.body().getCode()==200&&response.body().getData()!=null&&response.body().getData().getList()!=null){
                // Old rules are cleared only after new ones have arrived, and are replaced as a
                // whole.
                MySqliteDao.getInstance().clearBlockRule();
                MySqliteDao.getInstance().addBlockRules(response.body().getData().getList());
                return true;
            }else{
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean getSettingList(){
        Intent info1 = new Intent("com.evrovel.ruleupdate");
        info1.putExtra("tips","(1/4)正在同步基础配置信息");
        LocalBroadcastManager.getInstance(this).sendBroadcast(info1);
        try{
            // Every preference key below is prefixed with this account name, so settings are kept
            // per user.
            String currentUser = (String) SPUtils.get(this, "currentUser","");
            String userJson = (String) SPUtils.get(this, "userinfo", "");
            UserInfo userInfo = null;
            // The stored user JSON is needed only for the store-specific template; without it that
            // entry is skipped.
            if (!TextUtils.isEmpty(userJson)){
                userInfo = new Gson().fromJson(userJson,UserInfo.class);
            }
            Response<HttpResponse<List<SettingResponse>>> execute = RetrofitClient.getClient().getSettingList().execute();
            Gson gson = new Gson();
            if (execute.isSuccessful()&&execute.body()!=null&&execute.body().getCode()==200&&execute.body().getData()!=null){
                // The first three config types exclude one another; the template,
                // notification-rule and customer-tag checks are independent, so a later entry of
                // the same type overwrites an earlier one. An empty list still returns true
                // without writing anything.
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
                    // Matches the notice template whose type ends in this user's store id, so
                    // store id 12 matches NOTICE_TEMPLATE_12; the whole entry is saved as JSON,
                    // not only its value.
                    if (userInfo!=null&&TextUtils.equals(sr.getConfigType(),"NOTICE_TEMPLATE_"+userInfo.getStoreId())){
                        SPUtils.put(this,currentUser+"notifymodel",gson.toJson(sr));
                    }
                    if (TextUtils.equals(sr.getConfigType(),"NotificationRules")){
                        SPUtils.put(this,currentUser+"notifyrules",sr.getConfigValue());
                    }
                    if (TextUtils.equals(sr.getConfigType(),"CUSTOMER_TAG")){
                        SPUtils.put(this,currentUser+"customTag",sr.getConfigValue());
                    }
                }
                return true;
            }else{
                return false;
            }
        }catch (IOException e){
            e.printStackTrace();
        }
        return false;
    }

    public boolean getCompanyList(){
        Intent info1 = new Intent("com.evrovel.ruleupdate");
        info1.putExtra("tips","(3/4)正在同步快递公司列表");
        LocalBroadcastManager.getInstance(this).sendBroadcast(info1);
        Call<HttpResponse<List<Company>>> companyList = RetrofitClient.getClient().getCompanyList();
        try {
            Response<HttpResponse<List<Company>>> response = companyList.execute();
            if (response.isSuccessful()&&response.body()!=null&&response.body().getCode()==200&&response.body().getData()!=null){
                MySqliteDao.getInstance().clearCompany();
                MySqliteDao.getInstance().addCompanys(response.body().getData());
                // Reloads the application's in-memory copy after the table has been replaced.
                FzApplication.getInstance().regetCompanies();
                return true;
            }else{
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same request and storage as GetCompanyService, with a progress tip before it and a result
     * flag after it.
     */
    public boolean getMyCompanyList(){
        Intent info1 = new Intent("com.evrovel.ruleupdate");
        info1.putExtra("tips","(4/4)正在同步合作公司列表");
        LocalBroadcastManager.getInstance(this).sendBroadcast(info1);
        Call<HttpResponse<List<Company>>> myCompanyList = RetrofitClient.getClient().getMyCompanyList();
        try {
            Response<HttpResponse<List<Company>>> response = myCompanyList.execute();
            if (response.isSuccessful()&&response.body()!=null&&response.body().getCode() == 200&&response.body().getData()!=null){
                MySqliteDao.getInstance().clearMyCompany();
                MySqliteDao.getInstance().addMyCompanys(response.body().getData());
                FzApplication.getInstance().regetMyCompanies();
                return true;
            }else{
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
}
