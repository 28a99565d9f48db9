/*
 * setMes fills msg via postValue, so it may be called from any thread.
 */
package com.evrovel.fengzhan.viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.evrovel.fengzhan.base.BaseViewModel;

public class LsViewModel extends BaseViewModel {
    MutableLiveData<String> msg = new MutableLiveData<>();

    public void setMes(String m) {
        msg.postValue(m);
    }
}
