/*
 * Fetches the partner company list from the server on IntentService's worker thread. Only when the
 * HTTP call succeeds with body code 200 and data present does it replace the local table and have
 * the application reload its cached copy. Any other response, or an I/O error, leaves the stored
 * list untouched.
 */
package com.evrovel.fengzhan.service;

import android.app.IntentService;
import android.content.Intent;

import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.bean.Company;
import com.evrovel.fengzhan.db.MySqliteDao;
import com.evrovel.fengzhan.retrofit.HttpResponse;
import com.evrovel.fengzhan.retrofit.RetrofitClient;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class GetCompanyService extends IntentService {
    public GetCompanyService(String name) {
        super(name);
    }
    /**
     * No-argument constructor, which Android needs in order to create the service from an Intent.
     */
    public GetCompanyService(){
        this("companylist");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Call<HttpResponse<List<Company>>> myCompanyList = RetrofitClient.getClient().getMyCompanyList();
        try {
            Response<HttpResponse<List<Company>>> response = myCompanyList.execute();
            if (response.isSuccessful()&&response.body()!=null&&response.body().getCode() == 200&&response.body().getData()!=null){
                // Clears before inserting so that the table holds exactly the server's list.
                MySqliteDao.getInstance().clearMyCompany();
                MySqliteDao.getInstance().addMyCompanys(response.body().getData());
                FzApplication.getInstance().regetMyCompanies();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
