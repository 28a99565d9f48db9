/*
 * Downloads changed customers in rounds and stores them in the local database, using a per-account
 * update timestamp in preferences as a cursor. Each round asks for customers changed since the
 * cursor, saves them and moves the cursor to the last one's update time; an empty answer ends the
 * sync. The outcome goes out as a local broadcast com.evrovel.updatecustom with result 1 or 0. A
 * com.evrovel.stopcustomer broadcast can end the loop early, and then no result is sent.
 */
package com.evrovel.fengzhan.service;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.bean.Customer;
import com.evrovel.fengzhan.db.MySqliteDao;
import com.evrovel.fengzhan.retrofit.HttpResponse;
import com.evrovel.fengzhan.retrofit.RetrofitClient;
import com.evrovel.fengzhan.utils.SPUtils;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class UpdateCustomService extends IntentService {

    public UpdateCustomService() {
        super("updatecustom");
    }

    public UpdateCustomService(String name) {
        super(name);
    }

    /**
     * Failed rounds in the current run, counted whether or not they are consecutive.
     */
    int failcount;
    boolean success = false;
    /**
     * Written by the receiver on the main thread and read by the loop on the worker thread, hence
     * volatile.
     */
    volatile boolean stopped = false;
    @Override
    protected void onHandleIntent(Intent intent) {
        // Reset for every intent, because IntentService handles queued intents with the same
        // instance.
        success = false;
        stopped = false;
        failcount = 0;
        String account = (String) SPUtils.get(FzApplication.getInstance(), "currentUser", "");
        // With no signed-in account nothing is fetched and nothing is broadcast.
        if (TextUtils.isEmpty(account))
            return;
        // set once the failure result has been broadcast
        boolean failed = false;
        while (!success){
            boolean isUpdateCustom = false;
            // On the first sync the cursor falls back to a fixed early timestamp, so the first
            // round asks for everything changed since then.
            String customertime = (String) SPUtils.get(this,account+"customertime","2020-01-01 00:00:00");
            Call<HttpResponse<List<Customer>>> call =  RetrofitClient.getClient().updateCustomers(customertime);
            try {
                Response<HttpResponse<List<Customer>>> response = call.execute();
                if (response.isSuccessful()&&response.body()!=null&&response.body().getCode()==200){
                    isUpdateCustom = true;
                    List<Customer> list = response.body().getData();
                    if (list!=null&&list.size()!=0){
                        // The next round starts from the update time of the last element in this
                        // page.
                        Customer customer = list.get(list.size()-1);
                        SPUtils.put(this,account+"customertime",customer.getUpdateTime());
                        MySqliteDao.getInstance().addCustomers(list);
                    }else{
                        success = true;
                    }
                }else{
                    isUpdateCustom = false;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A round counts as failed on a non-200 answer or an I/O error. failcount is never
            // reset, so the eleventh failure anywhere in the run ends it with result 0.
            if (!isUpdateCustom){
                failcount++;
            }
            if(failcount>10){
                success = true;
                Intent update = new Intent("com.evrovel.updatecustom");
                update.putExtra("result",0);
                LocalBroadcastManager.getInstance(this).sendBroadcast(update);
                failed = true;
                break;
            }
            try {
                // Half a second passes between rounds, both after a page of data and after a
                // failure.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Sends result 1 only when the loop ended on an empty page; a stop request also sets
        // success, but stopped excludes it here.
        if (success&&!failed&&!stopped){
            Intent update = new Intent("com.evrovel.updatecustom");
            update.putExtra("result",1);
            LocalBroadcastManager.getInstance(this).sendBroadcast(update);
        }
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopped = true;
            success = true;
            // Sets both flags so the running loop leaves at its next check and sends no result.
            stopSelf();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter("com.evrovel.stopcustomer");
        // Registered in onCreate and removed in onDestroy, so the stop receiver lives exactly as
        // long as the service.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }
}
