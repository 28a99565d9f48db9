/*
 * Main screen: hosts four tab fragments behind a RadioGroup and routes scans and stock updates to
 * the visible tab. It wires up the background services (update check, customer sync, rule refresh,
 * company fetch) and the broadcasts they send back. Startup runs in initData: it throttles the
 * update check, registers local receivers for rule, stock and customer results, schedules a daily
 * customer refresh, queries OCR support and listens for Bluetooth changes. The update check binds
 * CheckUpdateService, and the shared binder field links the connection, the download callback and
 * the confirm dialog. onDestroy undoes the bindings and registrations.
 */
package com.evrovel.fengzhan.ui;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evrovel.fengzhan.ICallback;
import com.evrovel.fengzhan.IMyAidlInterface;
import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.base.BaseActivity;
import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.bean.BarcodeDetailBean;
import com.evrovel.fengzhan.bean.VersionInfo;
import com.evrovel.fengzhan.dialog.UpdateProgressDialog;
import com.evrovel.fengzhan.dialog.UpdateTipsDialog;
import com.evrovel.fengzhan.dialog.YinsiDialog;
import com.evrovel.fengzhan.fragment.HomePageFragment;
import com.evrovel.fengzhan.fragment.KcFragment;
import com.evrovel.fengzhan.fragment.MeFragment;
import com.evrovel.fengzhan.fragment.NoticeFragment;
import com.evrovel.fengzhan.retrofit.HttpResponse;
import com.evrovel.fengzhan.retrofit.RetrofitClient;
import com.evrovel.fengzhan.service.CheckUpdateService;
import com.evrovel.fengzhan.service.GetCompanyService;
import com.evrovel.fengzhan.service.RuleService;
import com.evrovel.fengzhan.service.UpdateCustomService;
import com.evrovel.fengzhan.utils.DeviceUtil;
import com.evrovel.fengzhan.utils.SPUtils;
import com.evrovel.fengzhan.utils.ToastUtil;
import com.evrovel.fengzhan.viewmodel.MeFragmentViewModel;
import com.google.zxing.integration.android.IntentIntegrator;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Every goto* method is a click target whose View argument is ignored. On devices where
 * DeviceUtil.isX9() is true, most of them open the target screen directly. Elsewhere they launch a
 * ZXing scan with that screen as the capture activity, so the camera scanner runs inside it.
 */
public class MainActivity extends BaseActivity {
    /**
     * Set in onAttachFragment, never cleared, and null until that fragment is first attached;
     * every use checks for null first.
     */
    private KcFragment kcFragment;
    private NoticeFragment noticeFragment;
    private RadioGroup radio;
    /**
     * Fragment tags that hideAll is allowed to hide; a fragment whose tag is not in this list is
     * never hidden on a tab switch.
     */
    private ArrayList<String> titles;
    private MeFragmentViewModel viewModel;
    private RuleUpdateReceiver ruleUpdateReceiver;
    private StockUpdateReceiver stockUpdateReceiver;
    private CustomerUpdateReceiver customerUpdateReceiver;
    private OcrReceiver ocrReceiver;
    private OcrStateReceiver ocrStateReceiver;
    /**
     * Remote update-service interface; non-null only between onServiceConnected and unbindService
     * or onServiceDisconnected, and read by the confirm handler to start the download.
     */
    private IMyAidlInterface binder;

    /**
     * Kept from the last successful check so the confirm handler can read the download path after
     * the dialog is dismissed.
     */
    private VersionInfo versionInfo;
    private UpdateTipsDialog updateTipsDialog;
    /**
     * Created only when the user confirms an update; until then the download callback ignores
     * progress reports.
     */
    private UpdateProgressDialog updateProgressDialog;

    @Override
    public void initData() {
        // overrideAnimation is a BaseActivity field; it is cleared here, before anything else
        // runs.
        overrideAnimation = false;
        titles = new ArrayList<>();
        titles.add("home");
        titles.add("kc");
        titles.add("notice");
        titles.add("user");
        // The home tab is checked here, before the listener is attached, so this first check does
        // not trigger changeFragment; the home fragment is shown explicitly on the next line.
        radio = (RadioGroup) findViewById(R.id.radio);
        radio.check(R.id.home);
        HomePageFragment.showFragment(MainActivity.this, true);

        // Each tab change hides every tagged fragment, then shows the chosen one.
        radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                changeFragment(checkedId);
            }
        });
        // May bind CheckUpdateService, which is where the remote update check starts.
        checkUpdateTime();


        // These three receivers use LocalBroadcastManager, so they only get intents sent within
        // this app process through the same manager.
        ruleUpdateReceiver = new RuleUpdateReceiver();
        IntentFilter rule = new IntentFilter("com.evrovel.ruleupdate");
        LocalBroadcastManager.getInstance(this).registerReceiver(ruleUpdateReceiver, rule);

        stockUpdateReceiver = new StockUpdateReceiver();
        IntentFilter stock = new IntentFilter("com.evrovel.stockupdate");
        LocalBroadcastManager.getInstance(this).registerReceiver(stockUpdateReceiver, stock);

        customerUpdateReceiver = new CustomerUpdateReceiver();
        IntentFilter update = new IntentFilter("com.evrovel.updatecustom");
        LocalBroadcastManager.getInstance(this).registerReceiver(customerUpdateReceiver, update);

        // Starts one customer refresh now; addAlarmTask then repeats it daily.
        Intent updateIntent = new Intent(this, UpdateCustomService.class);
        startServiceWithCatch(updateIntent);

        addAlarmTask();

        // The OCR receivers are registered with the Context, not the local manager, because the
        // query and its answers travel as ordinary sendBroadcast intents. The query is sent after
        // OcrReceiver is registered, so an early answer is not lost.
        ocrReceiver = new OcrReceiver();
        IntentFilter ocr = new IntentFilter("com.evrovel.action.GET_OCRSUPPORT");
        registerReceiver(ocrReceiver, ocr);
        Intent intent = new Intent();
        intent.setAction("com.evrovel.action.SCAN_OCRSUPPORT");
        intent.putExtra("extra", "OCR");
        sendBroadcast(intent);

        ocrStateReceiver = new OcrStateReceiver();
        IntentFilter ocrState = new IntentFilter("com.evrovel.action.SCAN_OCRSTATE_RESULT");
        registerReceiver(ocrStateReceiver, ocrState);

        // The ViewModel is scoped to this activity, so fragments that ask the same provider for it
        // get the same instance. getData, which runs in every onResume, relies on it being set
        // here.
        viewModel = ViewModelProviders.of(MainActivity.this).get(MeFragmentViewModel.class);


        // Registered unconditionally. onDestroy unregisters it without a null check because the
        // field is set at construction.
        IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        registerReceiver(mStatusReceiver, intentFilter);
        // A stored value of 0 under this key, which is also the default when it is absent, means
        // the dialog has not been completed, so it is shown.
        if ((int) SPUtils.get(getContext(), "yinsi", 0) == 0) {
            YinsiDialog.showDialog(MainActivity.this);
        }

    }

    /**
     * Schedules UpdateCustomService to start once a day at 8:00 local time through a service
     * PendingIntent. With the same intent and request code, getService returns the existing
     * PendingIntent, so calling this on every launch replaces the alarm rather than adding
     * another.
     */
    public void addAlarmTask() {
        Intent intent = new Intent();
        intent.setClass(this, UpdateCustomService.class);
        //获取系统的AlarmManager对象
        AlarmManager alarmManager = (AlarmManager) this.getSystemService(ALARM_SERVICE);
        //周期性定时唤醒系统，调用PendingIntent
        //将包含你要执行的服务的intent给PendingIntent
        //此方法的最后一个参数设为0
        PendingIntent pendingIntent =
                PendingIntent.getService(this, 4123, intent, 0);
        //需要执行第一次定时任务的时间：每天8:00
        Calendar calendar = Calendar.getInstance();
        // The Calendar starts at the current instant and only the time of day is set, so the first
        // trigger is today at 8:00. If that time has already passed, AlarmManager fires right away
        // and then repeats every 24 hours.
        calendar.set(Calendar.HOUR_OF_DAY, 8);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // RTC_WAKEUP uses wall-clock time and wakes the device for the alarm.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);

    }


    /**
     * The fragment manager calls this as each fragment attaches. Caching the two instances here
     * lets scan and stock events reach them without a lookup by tag.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof KcFragment) {
            kcFragment = (KcFragment) fragment;
        } else if (fragment instanceof NoticeFragment) {
            noticeFragment = (NoticeFragment) fragment;
        }
    }

    @Override
    public int getResID() {
        return R.layout.activity_main;
    }

    /**
     * Runs the remote update check at most once per 15 minutes (900000 ms). Example: a stamp from
     * 10 minutes ago gives 600000, which is not greater, so nothing happens. The default of 0
     * means the very first run always passes.
     */
    public void checkUpdateTime() {
        long updateTime = (long) SPUtils.get(this, "updatetime", 0L);
        if (System.currentTimeMillis() - updateTime > 15 * 60 * 1000) {
            // The stamp is written before the service starts, so a failed start still counts
            // toward the 15-minute window.
            SPUtils.put(this, "updatetime", System.currentTimeMillis());
            Intent intent = new Intent(this, CheckUpdateService.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startServiceWithCatch(intent);
            // Binding is the only route to checkUpdate: the check runs from onServiceConnected
            // once the binder is available.
            bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Connection to CheckUpdateService, shared by bindService, unbindService and the update
     * dialog.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = IMyAidlInterface.Stub.asInterface(service);
            try {
                // The callback must be registered before any download starts, or progress reports
                // would not reach this activity. A failure here is logged, and the check still
                // runs.
                binder.registerCallback(callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
            checkUpdate();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Runs when the service dies unexpectedly; clearing binder makes the confirm handler
            // skip the download call instead of using a dead interface.
            binder = null;
        }
    };

    /**
     * Asks the server for version info. A dialog appears only when the response code is 200, data
     * is present and isUpdate() is true; any other response, or an error, does nothing.
     */
    public void checkUpdate() {
        RetrofitClient.getClient().checkUpdate(new Observer<HttpResponse<VersionInfo>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(HttpResponse<VersionInfo> httpResponse) {
                // The response can arrive after the activity is destroyed. This guard stops a
                // dialog from being built on a dead activity.
                if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
                    return;
                }
                if (httpResponse.getCode() == 200) {
                    if (null != httpResponse.getData()) {
                        if (httpResponse.getData().isUpdate()) {
                            versionInfo = httpResponse.getData();
                            updateTipsDialog = new UpdateTipsDialog(MainActivity.this, versionInfo);
                            updateTipsDialog.setOnConfirmListener(new UpdateTipsDialog.OnConfirmListener() {
                                @Override
                                public void confirm() {
                                    // The progress dialog is shown even when binder is null. In
                                    // that case no download is requested and the dialog has no
                                    // callback to update or dismiss it.
                                    updateProgressDialog = UpdateProgressDialog.showDialog(MainActivity.this);
                                    if (binder != null) {
                                        try {
                                            binder.download(versionInfo.getFilePath());
                                        } catch (RemoteException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                @Override
                                public void cancel() {
                                    // Declining the update releases the service binding, since
                                    // nothing else needs it.
                                    unbindService();
                                }
                            });
                            // Calling init() on the dialog is what shows it; constructing it alone
                            // does not.
                            updateTipsDialog.init();

                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Safe to call when the binding never happened, because checkUpdateTime skipped it;
        // unbindService below catches the resulting exception.
        unbindService();
        if (ruleUpdateReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(ruleUpdateReceiver);
        if (stockUpdateReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(stockUpdateReceiver);
        if (customerUpdateReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(customerUpdateReceiver);

        if (ocrReceiver != null)
            unregisterReceiver(ocrReceiver);
        if (ocrStateReceiver != null)
            unregisterReceiver(ocrStateReceiver);

        // The other receivers are null-checked, but this one is a field initialized at
        // construction.
        unregisterReceiver(mStatusReceiver);
    }

    /**
     * Unregisters the download callback, drops the binder, then unbinds. The outer catch absorbs
     * the IllegalArgumentException Android throws when the connection is not bound, such as a
     * second call after cancel, or when the 15-minute throttle skipped binding.
     */
    public void unbindService() {
        try {
            if (binder != null) {
                try {
                    // binder is cleared only if unregistering succeeds. After a RemoteException it
                    // stays set, but the unbind below still runs.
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

    /**
     * Receives download progress from the service. A progress of -1 or 100 closes the progress
     * dialog; any other value updates it.
     */
    private ICallback callback = new ICallback.Stub() {

        @Override
        public void onResult(String filePath, int progress, int received) throws RemoteException {
            // Progress that arrives before the user confirmed, or when no dialog exists, is
            // dropped.
            if (updateProgressDialog == null) {
                return;
            }
            if (progress == -1 || progress == 100) {
                updateProgressDialog.dismissAllowingStateLoss();
            } else {
                updateProgressDialog.changeProgress(progress);
            }
        }
    };

    /**
     * Tab ids without a case here only hide everything and show nothing.
     */
    public void changeFragment(int id) {
        // hideAll commits its own transaction before the target fragment's showFragment runs.
        hideAll();
        switch (id) {
            case R.id.home:
                HomePageFragment.showFragment(MainActivity.this, true);
                break;
            case R.id.mine:
                MeFragment.showFragment(MainActivity.this, true);
                break;
            case R.id.inventory:
                KcFragment.showFragment(MainActivity.this, true);
                break;
            case R.id.notice:
                NoticeFragment.showFragment(MainActivity.this, true);
                break;
        }
    }

    /**
     * True until the first onResume, so GetCompanyService is skipped on launch and started on
     * every later resume.
     */
    boolean first = true;

    @Override
    protected void onResume() {
        super.onResume();
        if (first) {
            first = false;
        } else {
            Intent getCompanyIntent = new Intent(this, GetCompanyService.class);
            startServiceWithCatch(getCompanyIntent);
        }
        // The store and account info are fetched on every resume, including the first, using the
        // saved token; an empty string is passed when none is stored.
        getData();
    }

    public void getData() {
        String token = (String) SPUtils.get(this, "token", "");
        viewModel.getStoreInfo(token);
        viewModel.getAccountInfo(token);
    }

    public void gotoKc(View view) {
        Intent intent = new Intent(this, KcActivity.class);
        intent.putExtra("type", 0);
        startActivity(intent);
    }

    /**
     * The base class handles the scan first, then the barcode goes to the fragment of the checked
     * tab. Scans on the home or user tabs go nowhere further.
     */
    @Override
    public void handleScanData(String barcode) {
        super.handleScanData(barcode);
        if (radio.getCheckedRadioButtonId() == R.id.inventory) {
            if (kcFragment != null) {
                kcFragment.handleScanData(barcode);
            }
        } else if (radio.getCheckedRadioButtonId() == R.id.notice) {
            if (noticeFragment != null) {
                noticeFragment.handleScanData(barcode);
            }
        }
    }

    public void gotoKc2(View view) {
        Intent intent = new Intent(this, KcActivity.class);
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    /**
     * Shows a progress dialog that RuleUpdateReceiver later updates or dismisses when RuleService
     * reports back.
     */
    public void updateConfig() {
        showProgress("正在更新配置信息", false);
        Intent intent = new Intent(this, RuleService.class);
        startServiceWithCatch(intent);
    }

    /**
     * Hides every fragment whose tag is in titles, in a single transaction.
     * commitAllowingStateLoss lets this run even after state is saved, at the cost of the change
     * being lost if the activity is restored.
     */
    public void hideAll() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                // Fragments without a tag, or with a tag outside titles, are left as they are.
                if (fragment.getTag() != null && titles.contains(fragment.getTag())) {
                    transaction.hide(fragment);
                }
            }
        }
        transaction.commitAllowingStateLoss();

    }


    public void gotoPanku(View view) {
        if (DeviceUtil.isX9()) {
            startActivity(new Intent(this, PankuActivity.class));
        } else {
            IntentIntegrator integrator = new IntentIntegrator(this);
            integrator.setCaptureActivity(PankuActivity.class);
            integrator.initiateScan();
        }
    }


    public void gotoCq(View view) {
        if (DeviceUtil.isX9()) {
            startActivity(new Intent(this, CqActivity.class));
        } else {
            IntentIntegrator integrator = new IntentIntegrator(this);
            integrator.setCaptureActivity(CqActivity.class);
            integrator.initiateScan();
        }
    }

    public void gotoChaoshi(View view) {
        startActivity(new Intent(this, CsjActivity.class));
    }

    public void gotoOcrRuku(View view) {
        // Intake screens require at least one partner courier company; with none, a toast is shown
        // and no screen opens. A null list and an empty list are handled the same way.
        if (FzApplication.getInstance().getMyCompanies() == null || FzApplication.getInstance().getMyCompanies().size() == 0) {
            ToastUtil.getInstance().showCenter("请添加合作快递公司");
            return;
        }
        startActivity(new Intent(this, PhoneOcrActivity.class));
    }

    public void gotoRuku(View view) {
        if (FzApplication.getInstance().getMyCompanies() == null || FzApplication.getInstance().getMyCompanies().size() == 0) {
            ToastUtil.getInstance().showCenter("请添加合作快递公司");
            return;
        }
        // Both branches pass the remaining SMS count as "smscount", but only when the account data
        // has loaded. Otherwise the extra is left out and the target screen uses its own default.
        if (DeviceUtil.isX9()) {
            Intent intent = new Intent(this, JsrkActivity.class);
            if (viewModel.accountBean != null && viewModel.accountBean.getValue() != null) {
                intent.putExtra("smscount", Integer.valueOf(viewModel.accountBean.getValue().getShortMsgResidue()));
            }
            startActivity(intent);
        } else {
            IntentIntegrator integrator = new IntentIntegrator(this);
            integrator.setCaptureActivity(JsrkActivity2.class);
            if (viewModel.accountBean != null && viewModel.accountBean.getValue() != null) {
                integrator.addExtra("smscount", Integer.valueOf(viewModel.accountBean.getValue().getShortMsgResidue()));
            }
            integrator.initiateScan();
        }
    }

    public void gotoRuku2(View view) {
        if (FzApplication.getInstance().getMyCompanies() == null || FzApplication.getInstance().getMyCompanies().size() == 0) {
            ToastUtil.getInstance().showCenter("请添加合作快递公司");
            return;
        }
        if (DeviceUtil.isX9()) {

            // The application holds a single shared View. A View can have only one parent, so its
            // current parent is emptied before the batch screen may attach it. removeAllViews
            // removes every child of that parent, not only the shared view. Any failure is logged
            // and the screen still opens.
            try {
                if (FzApplication.getInstance().getView() != null) {
                    if (FzApplication.getInstance().getView().getParent() != null) {
                        ((ViewGroup) FzApplication.getInstance().getView().getParent()).removeAllViews();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Unlike gotoRuku, this passes the extra before setting the capture activity; the
            // order makes no difference to the integrator.
            Intent intent = new Intent(this, PlrkActivity.class);
            if (viewModel.accountBean != null && viewModel.accountBean.getValue() != null) {
                intent.putExtra("smscount", Integer.valueOf(viewModel.accountBean.getValue().getShortMsgResidue()));
            }
            startActivity(intent);
        } else {
            IntentIntegrator integrator = new IntentIntegrator(this);
            if (viewModel.accountBean != null && viewModel.accountBean.getValue() != null) {
                integrator.addExtra("smscount", Integer.valueOf(viewModel.accountBean.getValue().getShortMsgResidue()));
            }
            integrator.setCaptureActivity(PlrkActivity2.class);
            integrator.initiateScan();
        }
    }

    public void gotoChuku(View view) {
        if (DeviceUtil.isX9()) {
            startActivity(new Intent(this, JsckActivity.class));
        } else {
            IntentIntegrator integrator = new IntentIntegrator(this);
            integrator.setCaptureActivity(JsckActivity.class);
            integrator.initiateScan();
        }

    }

    public void gotoBack(View view) {
        if (DeviceUtil.isX9()) {
            startActivity(new Intent(this, ThckActivity.class));
        } else {
            IntentIntegrator integrator = new IntentIntegrator(this);
            integrator.setCaptureActivity(ThckActivity.class);
            integrator.initiateScan();
        }
    }

    public void gotoDrk(View view) {
        if (DeviceUtil.isX9()) {
            startActivity(new Intent(this, DrkActivity.class));
        } else {
            IntentIntegrator integrator = new IntentIntegrator(this);
            integrator.setCaptureActivity(DrkActivity.class);
            integrator.initiateScan();
        }

    }


    public void gotoSync(View view) {
        startActivity(new Intent(this, SyncDataActivity2.class));
    }

    public void gotoYiku(View view) {
        if (DeviceUtil.isX9()) {
            startActivity(new Intent(this, YikuActivity.class));
        } else {
            IntentIntegrator integrator = new IntentIntegrator(this);
            integrator.setCaptureActivity(YikuActivity.class);
            integrator.initiateScan();
        }
    }

    public void gotoNotifySearch(View view) {
        startActivity(new Intent(this, NotifySearchActivity.class));
    }

    public void gotoNotifyTongji(View view) {
        startActivity(new Intent(this, ErrorSmsActivity.class));
    }

    public void gotoPushFail(View view) {
        startActivity(new Intent(this, ErrorPushActivity.class));
    }

    public void gotoNotifyList(View view) {
        startActivity(new Intent(this, NotifyListActivity.class));
    }

    public void gotoNotifySetting(View view) {
        startActivity(new Intent(this, NotifySettingActivity.class));
    }

    public void gotoRkSetting(View view) {
        startActivity(new Intent(this, RkSettingActivity.class));
    }


    /**
     * Forces a customer re-sync. It first broadcasts "com.evrovel.stopcustomer" locally, then
     * waits one second before restarting the service.
     */
    public void updateCustomers(View view) {
        showProgress("正在更新客户数据", true);
        Intent intent = new Intent("com.evrovel.stopcustomer");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        // radio is used only as a handler for the delay; the one-second pause gives the stop
        // broadcast time to take effect before the restart.
        radio.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The callback can fire after the activity is destroyed, so it returns early in
                // that case.
                if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
                    return;
                }
                String currentUser = (String) SPUtils.get(MainActivity.this, "currentUser", "");
                // The key is the current user name followed by "customertime", e.g. "abc" gives
                // "abccustomertime", or just "customertime" when no user is stored. It is reset to
                // a fixed early date before UpdateCustomService starts.
                SPUtils.put(MainActivity.this, currentUser + "customertime", "2020-01-01 00:00:00");
                Intent updateIntent = new Intent(MainActivity.this, UpdateCustomService.class);
                startServiceWithCatch(updateIntent);
            }
        }, 1000);
    }

    public void gotoRecharge(View view) {
        startActivity(new Intent(this, RechargeMessageActivity.class));
    }

    public void gotoPackageSearch(View view) {
        startActivity(new Intent(this, PackageSearchActivity.class));
    }


    /**
     * Handles the end of a customer update: it always dismisses progress and offers a retry on
     * failure. Unlike the other local receivers, it does not check the lifecycle first.
     */
    public class CustomerUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            dismissProgress();
            // A missing "result" extra reads as 0 and is treated as failure; any non-zero value
            // means success and shows nothing.
            int result = intent.getIntExtra("result", 0);
            if (result == 0) {
                new AlertDialog.Builder(MainActivity.this).setMessage("更新客户列表失败，是否重试")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(MainActivity.this, UpdateCustomService.class);
                                startServiceWithCatch(intent);
                            }
                        }).create().show();
            }
        }
    }

    /**
     * Passes a changed stock record and its express id to the inventory fragment, if one has been
     * attached. Intents without a "data" parcel are ignored.
     */
    public class StockUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
                return;
            }
            if (intent.getParcelableExtra("data") == null) {
                return;
            }
            BarcodeDetailBean.ListDTO barcodeDetailBean = intent.getParcelableExtra("data");
            String expressId = intent.getStringExtra("expressId");
            if (kcFragment != null) {
                kcFragment.updateStock(barcodeDetailBean, expressId);
            }
        }
    }


    /**
     * RuleService sends two kinds of intent: interim ones carrying "tips", which only replace the
     * progress message, and a final one carrying four result flags.
     */
    public class RuleUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
                return;
            }
            String tips = intent.getStringExtra("tips");
            if (tips != null) {
                if (progressDialog != null) {
                    progressDialog.setMessage(tips);
                }
            } else {
                // Final report: progress closes, and only the first failed step, checked in order
                // 1 to 4, is reported in the dialog. A missing flag counts as a failure. Example:
                // result1 true, result2 false, result3 false shows only the second message.
                dismissProgress();
                boolean result1 = intent.getBooleanExtra("result1", false);
                boolean result2 = intent.getBooleanExtra("result2", false);
                boolean result3 = intent.getBooleanExtra("result3", false);
                boolean result4 = intent.getBooleanExtra("result4", false);

                String show = null;
                if (!result1) {
                    show = "基础配置信息更新失败";
                } else if (!result2) {
                    show = "白名单列表更新失败";
                } else if (!result3) {
                    show = "快递公司列表更新失败";
                } else if (!result4) {
                    show = "合作公司列表更新失败";
                }

                if (show != null) {
                    new AlertDialog.Builder(MainActivity.this).setMessage(show + "，是否重试")
                            .setNegativeButton("取消", null)
                            .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // A retry repeats updateConfig's steps: the same progress
                                    // text, then a new RuleService start.
                                    showProgress("正在更新配置信息", false);
                                    Intent intent = new Intent(MainActivity.this, RuleService.class);
                                    startServiceWithCatch(intent);
                                }
                            }).create().show();
                }
            }
        }
    }

    /**
     * Saves the answer to the OCR support query sent in initData into the application singleton; a
     * missing extra means unsupported.
     */
    public class OcrReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean support = intent.getBooleanExtra("extra", false);
            FzApplication.getInstance().setOcrSupport(support);
        }
    }

    /**
     * Polls OCR readiness. Under application OCR state 3, a true reply moves it to 1. Under state
     * 2, a true reply moves it to 0. A false reply in either state schedules another query in 200
     * ms, and other states are ignored. The loop continues until the reply is true or the state
     * changes.
     */
    public class OcrStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean state = intent.getBooleanExtra("extra", false);
            if (FzApplication.getInstance().getOcrState() == 3) {
                //状态未到位时延迟后重新查询OCR状态
                if (!state) {
                    handler.sendEmptyMessageDelayed(1001, 200);
                } else {
                    FzApplication.getInstance().setOcrState(1);
                }
            } else if (FzApplication.getInstance().getOcrState() == 2) {
                if (state) {
                    FzApplication.getInstance().setOcrState(0);
                } else {
                    handler.sendEmptyMessageDelayed(1001, 200);
                }
            }
        }
    }

    /**
     * Handler created on the thread that builds the activity, so delayed queries are sent from
     * there. Message 1001 re-sends the OCR state query, whose answer returns to OcrStateReceiver.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1001) {
                Intent intent = new Intent();
                intent.setAction("com.evrovel.action.SCAN_OCRSTATE");
                sendBroadcast(intent);
            }
        }
    };

    /**
     * 蓝牙刷新接收
     */
    private BroadcastReceiver mStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent intent) {
            // On an adapter state change, turning off or off releases the printer and on
            // reconnects it; intermediate states are ignored.
            if (TextUtils.equals(intent.getAction(), BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (blueState) {
                    case BluetoothAdapter.STATE_TURNING_OFF:
                    case BluetoothAdapter.STATE_OFF:
                        disconnectPrint();
                        break;
                    case BluetoothAdapter.STATE_ON:
                        connectPrint();
                        break;
                    default:
                        break;
                }
            } else if (TextUtils.equals(intent.getAction(), BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                // For a link drop, the saved printer is forgotten only when the device's name
                // equals the stored name; drops from other devices only get logged.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String deviceName = (String) SPUtils.get(mContext, "bluetooth", "");
                if (TextUtils.equals(deviceName, device.getName())) {
                    // Clearing both stored values means later connection attempts have no saved
                    // printer to use.
                    SPUtils.put(mContext, "bluetooth", "");
                    SPUtils.put(mContext, "bluetoothaddress", "");
                    disconnectPrint();
                }
                Log.e("sad2233", device.getName() + " ACTION_ACL_DISCONNECTED");
            }
        }
    };

}
