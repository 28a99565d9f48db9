package com.evrovel.fengzhan.base;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitro.printer.DeviceInfo;
import com.brivitro.printer.ZTOPrinter;
import com.brivitro.printer.listener.ConnectListener;
import com.evrovel.fengzhan.bean.Company;
import com.evrovel.fengzhan.db.MySqliteDao;

import java.util.ArrayList;
import java.util.List;

import ixlavik.cpcl.zkBluetoothPrinter;

/**
 * The application: the shared Bluetooth printer, the cached courier company lists and the OCR
 * state that the screens read.
 */
public class FzApplication extends Application {
    private static FzApplication instance;
    /**
     * True while the shared printer is connected.
     */
    public boolean canPrint = false;
    private zkBluetoothPrinter zkPrinter;
    private List<Company> companies = new ArrayList<>();
    private List<Company> myCompanies = new ArrayList<>();
    private boolean ocrSupport = false;
    private int ocrState = 0;

    public static FzApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        zkPrinter = new zkBluetoothPrinter();
        zkPrinter.init(new ConnectListener() {
            @Override
            public void onSuccess(DeviceInfo info) {
                canPrint = true;
                LocalBroadcastManager.getInstance(instance).sendBroadcast(new Intent("com.evrovel.printsuccess"));
            }

            @Override
            public void onError(int code, String msg) {
                canPrint = false;
                LocalBroadcastManager.getInstance(instance).sendBroadcast(new Intent("com.evrovel.printfail"));
            }
        });
        regetCompanies();
        regetMyCompanies();
    }

    public ZTOPrinter getZkPrinter() {
        return zkPrinter;
    }

    public List<Company> getCompanies() {
        return companies;
    }

    public List<Company> getMyCompanies() {
        return myCompanies;
    }

    public void regetCompanies() {
        companies = MySqliteDao.getInstance().getCompanys();
    }

    public void regetMyCompanies() {
        myCompanies = MySqliteDao.getInstance().getMyCompanys();
    }

    /**
     * The partner company with this id, else any known company with it, else null.
     */
    public Company getCompanyById(String expressId) {
        for (Company company : myCompanies) {
            if (TextUtils.equals(company.getExpressId(), expressId)) {
                return company;
            }
        }
        for (Company company : companies) {
            if (TextUtils.equals(company.getExpressId(), expressId)) {
                return company;
            }
        }
        return null;
    }

    public boolean isOcrSupport() {
        return ocrSupport;
    }

    public void setOcrSupport(boolean ocrSupport) {
        this.ocrSupport = ocrSupport;
    }

    public int getOcrState() {
        return ocrState;
    }

    public void setOcrState(int ocrState) {
        this.ocrState = ocrState;
    }

    /**
     * A batch-inbound layout kept across screens; none is kept in this build, so the screens
     * inflate their own.
     */
    public View getView() {
        return null;
    }

    /**
     * Called once the user accepts the privacy policy. No analytics SDK is part of this build.
     */
    public void initYoumeng() {
    }
}
