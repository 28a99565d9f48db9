/*
 * Downloads the block-rule list and replaces the locally stored rules with it. The download is a
 * blocking call, which is acceptable because onHandleIntent runs on the IntentService worker
 * thread.
 */
package com.evrovel.fengzhan.service;

import android.app.IntentService;
import android.content.Intent;

import com.evrovel.fengzhan.bean.BlockRuleResponse;
import com.evrovel.fengzhan.db.MySqliteDao;
import com.evrovel.fengzhan.retrofit.HttpResponse;
import com.evrovel.fengzhan.retrofit.RetrofitClient;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class BlockService extends IntentService {
    public BlockService(String name) {
        super(name);
    }
    /**
     * The system uses this no-argument constructor to create the service; the name only labels the
     * worker thread.
     */
    public BlockService(){
        this("block");
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        getBlockRule();
    }

    public boolean getBlockRule(){
        Call<HttpResponse<BlockRuleResponse>> blockRule = RetrofitClient.getClient().getBlockRule();
        try {
            Response<HttpResponse<BlockRuleResponse>> response = blockRule.execute();
            // Stored rules change only when the HTTP call succeeds, the body code is 200 and both
            // data and list are non-null; an empty list still clears every rule.
            if (response.isSuccessful()&&response.body()!=null&&response.body().getCode()==200&&response.body().getData()!=null&&response.body().getData().getList()!=null){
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
}
