/*
 * Shows the app version and asks the server whether an update exists. When one does and the user
 * confirms, the download is handed to CheckUpdateService through its AIDL binder. initData both
 * starts and binds the service. onServiceConnected stores the binder and registers callback, which
 * drives updateProgressDialog from the reported percentage. onDestroy unregisters the callback and
 * unbinds.
 */
package com.evrovel.fengzhan.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.evrovel.fengzhan.ICallback;
import com.evrovel.fengzhan.IMyAidlInterface;
import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.base.BaseActivity;
import com.evrovel.fengzhan.bean.VersionInfo;
import com.evrovel.fengzhan.dialog.UpdateProgressDialog;
import com.evrovel.fengzhan.dialog.UpdateTipsDialog;
import com.evrovel.fengzhan.retrofit.HttpResponse;
import com.evrovel.fengzhan.retrofit.RetrofitClient;
import com.evrovel.fengzhan.service.CheckUpdateService;
import com.evrovel.fengzhan.utils.ToastUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class VersionActivity extends BaseActivity {

    TextView version_name;
    private UpdateProgressDialog updateProgressDialog;
    private UpdateTipsDialog updateTipsDialog;
    VersionInfo versionInfo;
    private IMyAidlInterface binder;
    /**
     * binder stays null until the service connects and again after a disconnect, so every caller
     * checks it before use.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = IMyAidlInterface.Stub.asInterface(service);
            try {
                // A failed registration is only logged.
                binder.registerCallback(callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            binder = null;
        }
    };

    private ICallback callback = new ICallback.Stub() {
        @Override
        public void onResult(String msg, int per, int totle) throws RemoteException {
            // updateProgressDialog is created only in confirm, so reports that arrive before a
            // confirmed download are ignored.
            if (updateProgressDialog == null) {
                return;
            }
            // A percentage of -1 or 100 closes the dialog, and the state-loss variant lets it
            // close even after the activity state is saved. Any other value, such as 45, moves the
            // bar to that value.
            if (per == -1 || per == 100) {
                updateProgressDialog.dismissAllowingStateLoss();
            } else {
                updateProgressDialog.changeProgress(per);
            }

        }
    };


    @Override
    public void initData() {
        TextView textView = findViewById(R.id.tvTitle);
        textView.setText("检查更新");
        version_name = findViewById(R.id.version_name);
        version_name.setText("1.1.13.2");
        Intent intent = new Intent(this, CheckUpdateService.class);
        startServiceWithCatch(intent);
        // BIND_AUTO_CREATE creates the service if it is not already running when the binding is
        // made.
        bindService(intent, connection, BIND_AUTO_CREATE);

    }

    public void checkUpdate(View v) {
        showProgress("正在检查更新", true);
        RetrofitClient.getClient().checkUpdate(new Observer<HttpResponse<VersionInfo>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(HttpResponse<VersionInfo> response) {
                // Replies that arrive after the activity is destroyed are dropped, so no dialog is
                // opened on it.
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
                    dismissProgress();
                    if (response.getCode() == 200) {
                        // A 200 reply without data, or with isUpdate false, shows the up-to-date
                        // toast.
                        if (response.getData() != null && response.getData().isUpdate()) {
                            // Kept in a field because confirm reads its file path later, when the
                            // user taps.
                            versionInfo = response.getData();
                            updateTipsDialog = new UpdateTipsDialog(VersionActivity.this, response.getData());
                            updateTipsDialog.setOnConfirmListener(new UpdateTipsDialog.OnConfirmListener() {
                                @Override
                                public void confirm() {
                                    updateProgressDialog = UpdateProgressDialog.showDialog(VersionActivity.this);
                                    if (binder != null) {
                                        try {
                                            // The service receives the file path from the reply
                                            // and reports progress back through callback.
                                            binder.download(versionInfo.getFilePath());
                                        } catch (RemoteException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                @Override
                                public void cancel() {
                                }
                            });
                            updateTipsDialog.init();
                        } else {
                            ToastUtil.getInstance().showCenter("已是最新版本");
                        }
                    } else {
                        ToastUtil.getInstance().showCenter(response.getMsg());
                    }
                }

            }

            @Override
            public void onError(Throwable e) {
                // Errors only hide the progress dialog and show no message.
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
                    dismissProgress();
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService();
    }

    public void unbindService() {
        try {
            // Unregistering first stops the service from calling callback after the activity is
            // gone. The outer try also catches the exception unbindService throws when the
            // connection is not bound.
            if (binder != null) {
                try {
                    binder.unregisterCallback(callback);
                    binder = null;
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            unbindService(connection);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getResID() {
        return R.layout.version;
    }
}
