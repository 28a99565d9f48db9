/*
 * Shows the details of one stored parcel (a Stock passed in the launching Intent) and lets the
 * operator act on it: check it out, send a pickup reminder, delete it, correct its courier,
 * waybill or pickup code, or phone number, dial the recipient, copy the waybill code or print.
 * Each network action shows a progress dialog and queues a RunWithPriority task on MyThreadPool
 * that runs a blocking Retrofit call. Each result is posted as a string to the errorMsg LiveData.
 * The observer on the main thread dismisses the progress dialog, shows the string as a toast and
 * closes the screen for the success strings it recognises. The tabs and the ViewPager of log pages
 * keep each other's selection in step.
 */
package com.evrovel.fengzhan.ui;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.MediatorLiveData;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.adapter.NoteAdapter;
import com.evrovel.fengzhan.base.BaseActivity;
import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.bean.Company;
import com.evrovel.fengzhan.bean.Stock;
import com.evrovel.fengzhan.bean.UploadDataResponse;
import com.evrovel.fengzhan.customview.OptionPopupwindow;
import com.evrovel.fengzhan.dialog.ErrorPushDialog;
import com.evrovel.fengzhan.dialog.ErrorPushDialog2;
import com.evrovel.fengzhan.dialog.ErrorPushDialog3;
import com.evrovel.fengzhan.dialog.ErrorPushDialog4;
import com.evrovel.fengzhan.retrofit.HttpResponse;
import com.evrovel.fengzhan.retrofit.RetrofitClient;
import com.evrovel.fengzhan.utils.MyThreadPool;
import com.evrovel.fengzhan.utils.RunWithPriority;
import com.evrovel.fengzhan.utils.SPUtils;
import com.evrovel.fengzhan.utils.ToastUtil;
import com.google.android.material.tabs.TabLayout;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Registered as its own tab listener in initTabLayout, so tab taps drive the ViewPager while the
 * page-change listener in initData drives the tabs back.
 */
public class NotifyInfoActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {
    private TextView company_name, status, phone, danhao, qujianma;
    private ImageView img;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * The parcel shown and edited here; the edit dialogs change this same object before sending
     * it, so later requests carry the edited values.
     */
    private Stock stock;
    /**
     * Single result channel for every background task; any string posted here ends the progress
     * dialog, and only the exact strings checked in the observer close the activity.
     */
    private MediatorLiveData<String> errorMsg;
    private String currentUser;
    /**
     * Tab index i is also ViewPager page i, so the order here must match the page order of
     * NoteAdapter.
     */
    private String[] titles = {"  操作日志  ", "  通知日志  ", "  推送日志  "};

    @Override
    public void initData() {
        initSound2();
        overrideAnimation = false;
        company_name = findViewById(R.id.company_name);
        status = findViewById(R.id.status);
        phone = findViewById(R.id.phone);
        danhao = findViewById(R.id.danhao);
        qujianma = findViewById(R.id.qujianma);
        img = findViewById(R.id.img);
        // Without a parcel nothing can be shown, so the screen closes and returns before any view
        // setup or observer registration.
        stock = getIntent().getParcelableExtra("data");
        if (stock == null) {
            finish();
            return;
        }
        // Defaults to an empty string; it is used as the prefix of the per-user print setting key
        // read in initSetting.
        currentUser = (String) SPUtils.get(this, "currentUser", "");
        phone.setText(stock.getUserPhone());
        danhao.setText(stock.getWaybillCode());
        qujianma.setText(stock.getPickCode());
        // An unknown expressId returns null here, which leaves the logo and courier name empty
        // rather than failing.
        Company company = FzApplication.getInstance().getCompanyById(stock.getExpressId());
        if (company != null) {
            Glide.with(this).load(company.getExpressIcon()).into(img);
            company_name.setText(company.getExpressName());
        }
        View ll2 = findViewById(R.id.ll2);
        // Only status 1 (awaiting pickup) reveals ll2; statuses 2, -1 and -2 set their text, and
        // any other value leaves the status view as laid out.
        if (stock.getWaybillStatus() == 1) {
            status.setText("待自提出库");
            ll2.setVisibility(View.VISIBLE);
        } else if (stock.getWaybillStatus() == 2) {
            status.setText("已签收出库");
        } else if (stock.getWaybillStatus() == -1) {
            status.setText("已退回快递公司");
        } else if (stock.getWaybillStatus() == -2) {
            status.setText("错件删除");
        }

        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabLayout);

        // Tabs are added before the adapter is set; onTabSelected ignores selections while the
        // pager has no adapter.
        initTabLayout();

        // With three pages a limit of 3 keeps every log page alive, so switching tabs does not
        // rebuild them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Selecting only when the positions differ stops the tab and pager listeners from
                // re-triggering each other in a loop.
                if (tabLayout.getSelectedTabPosition() != position) {
                    tabLayout.getTabAt(position).select();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed, while the
        // offscreen limit keeps the others created.
        viewPager.setAdapter(new NoteAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, stock));
        errorMsg = new MediatorLiveData<>();
        // Bound to this activity's lifecycle, so posts made while it is stopped are delivered on
        // return; as with any LiveData, several posts before delivery collapse into the last one.
        errorMsg.observe(this, msg -> {
            dismissProgress();
            ToastUtil.getInstance().showCenter(msg);
            if (TextUtils.equals(msg, "出库成功")) {
                // Check-out success waits 500 ms so its toast is seen before the screen closes;
                // the delete and execute successes close at once.
                viewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 500);
            } else if (TextUtils.equals(msg, "删除成功")) {
                finish();
            } else if (TextUtils.equals(msg, "执行成功")) {
                finish();
            }
        });
        findViewById(R.id.copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The waybill code goes on the clipboard as plain text with no label.
                ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(getContext().CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText(null, stock.getWaybillCode()));
                ToastUtil.getInstance().showCenter("复制成功");
            }
        });
    }

    OptionPopupwindow window;

    public void selectOperation(View view) {
        View v = LayoutInflater.from(this).inflate(R.layout.packageinfo_pop, null, false);
        // The popup is shifted so its left edge sits 121 dp left of the anchor's right edge and 10
        // dp above its bottom; e.g. at density 2 on a 300 px wide anchor, dx = 242, xoff = 58, and
        // the y offset is -20 px.
        int dx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 121, getResources().getDisplayMetrics());
        int xoff = view.getWidth() - dx;
        int dy = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        // The popup is created anew on each tap and kept in window so the dialog openers can
        // dismiss it.
        window = new OptionPopupwindow(v, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true, getContext());
        window.init(false);
        window.showAsDropDown(view, xoff, -dy);
    }

    AlertDialog selectReasonDialog, selectCompanyDialog, danhaoEditDialog, phoneEditDialog;

    public void showReasonSelect(View view) {
        if (window != null) {
            window.dismiss();
        }
        // The reason dialog is built once and reused; later taps only show it again.
        if (selectReasonDialog == null) {
            ErrorPushDialog2 builder = new ErrorPushDialog2(getContext());
            builder.setOnConfirmListener(new ErrorPushDialog2.OnConfirmListener() {
                @Override
                public void onConfirm(String builder, boolean notifyUser) {
                    // The confirmed reason and notify flag go straight to delete.
                    delete(builder, notifyUser);
                }
            });
            selectReasonDialog = builder.init();
        }
        selectReasonDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void delete(String reason, boolean notify) {
        if (selectReasonDialog != null) {
            selectReasonDialog.dismiss();
        }
        showProgress("正在执行中", false);
        // The task is stamped with the current time and queued; its blocking execute() runs there,
        // and results come back through postValue to reach the main-thread observer.
        RunWithPriority runnable = new RunWithPriority(System.currentTimeMillis(), () -> {
            List<Stock> s = new ArrayList<>();
            Stock ss = new Stock();
            // The delete request needs only the stock id, so a bare Stock carrying just that id is
            // sent in a one-item list.
            ss.setStockId(stock.getStockId());
            s.add(ss);
            Call<HttpResponse<Object>> call = RetrofitClient.getClient().cjsc(notify, reason, s);
            try {
                Response<HttpResponse<Object>> data = call.execute();
                if (data.isSuccessful()) {
                    // Only code 200 in the body counts as success; any other code shows the
                    // server's own message.
                    if (data.body().getCode() == 200) {
                        errorMsg.postValue("删除成功");
                    } else {
                        errorMsg.postValue(data.body().getMsg());
                    }
                } else {
                    errorMsg.postValue("网络异常");
                }
            } catch (IOException e) {
                e.printStackTrace();
                errorMsg.postValue("网络异常");
            }
        });
        MyThreadPool.getInstance().addTask(runnable);
    }

    /**
     * @param stock    运单
     * @param reason   删除原因
     */
    public void ruku(Stock stock, boolean notify, boolean callback, String reason) {
        // Re-registers the parcel with corrected data in two steps: first it deletes the current
        // record through cjsc with the given reason, then it sends the corrected fields to
        // rukuWithNotice; any open edit dialog is closed first.
        if (danhaoEditDialog != null) {
            danhaoEditDialog.dismiss();
        }
        if (phoneEditDialog != null) {
            phoneEditDialog.dismiss();
        }
        if (selectCompanyDialog != null) {
            selectCompanyDialog.dismiss();
        }
        showProgress("正在执行中", false);
        RunWithPriority task = new RunWithPriority(System.currentTimeMillis(), () -> {
            List<Stock> s = new ArrayList<>();
            Stock ss = new Stock();
            ss.setStockId(stock.getStockId());
            s.add(ss);
            Call<HttpResponse<Object>> call = RetrofitClient.getClient().cjsc(notify, reason, s);
            try {
                Response<HttpResponse<Object>> data = call.execute();
                if (data.isSuccessful()) {
                    // An empty success branch lets control fall through to the second request;
                    // every failure returns early so nothing is re-registered after a failed
                    // delete.
                    if (data.body().getCode() == 200) {
                    } else {
                        errorMsg.postValue(data.body().getMsg());
                        return;
                    }
                } else {
                    errorMsg.postValue("网络异常");
                    return;
                }
            } catch (IOException e) {
                e.printStackTrace();
                errorMsg.postValue("网络异常");
                return;
            }
            // The flag is inverted on the wire: callback true sends 0 and false sends 1; the shelf
            // code sent is the one derived in showDanhaoEdit or the existing one.
            Call<HttpResponse<UploadDataResponse>> ruku = RetrofitClient.getClient().rukuWithNotice(stock.getWaybillCode(), stock.getExpressId(), stock.getExpressName(), stock.getUserPhone(), stock.getPickCode(), stock.getShelfCode(), callback ? 0 : 1);
            try {
                Response<HttpResponse<UploadDataResponse>> response = ruku.execute();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().getCode() == 200) {
                            errorMsg.postValue("执行成功");
                            return;
                        } else {
                            errorMsg.postValue(response.body().getMsg());
                            return;
                        }
                    }
                } else {
                    errorMsg.postValue(response.message());
                    return;
                }
            } catch (IOException e) {
                e.printStackTrace();
                errorMsg.postValue("网络异常");
                return;
            }
        });
        MyThreadPool.getInstance().addTask(task);
    }

    /**
     * Unlike ruku, a phone change is a single request that sends the whole edited stock with both
     * flags.
     */
    public void changePhone(Stock stock, boolean notify, boolean callback) {
        if (danhaoEditDialog != null) {
            danhaoEditDialog.dismiss();
        }
        if (phoneEditDialog != null) {
            phoneEditDialog.dismiss();
        }
        if (selectCompanyDialog != null) {
            selectCompanyDialog.dismiss();
        }
        showProgress("正在执行中", false);
        RunWithPriority runnable = new RunWithPriority(System.currentTimeMillis(), () -> {
            Call<HttpResponse<Object>> call = RetrofitClient.getClient().changePhone(stock, notify, callback);
            try {
                Response<HttpResponse<Object>> r = call.execute();
                if (r.isSuccessful()) {
                    if (r.body().getCode() == 200) {
                        errorMsg.postValue("执行成功");
                    } else {
                        errorMsg.postValue(r.body().getMsg());
                    }
                } else {
                    errorMsg.postValue("网络异常");
                }
            } catch (IOException e) {
                e.printStackTrace();
                errorMsg.postValue("网络异常");
            }
        });
        MyThreadPool.getInstance().addTask(runnable);
    }

    public void showCompanySelect(View view) {
        if (window != null) {
            window.dismiss();
        }
        if (selectCompanyDialog == null) {
            ErrorPushDialog builder = new ErrorPushDialog(getContext());
            builder.setSelectCompanyListener(new ErrorPushDialog.SelectCompanyListener() {
                @Override
                public void onCompanySelect(boolean notify, boolean callback, Company company) {
                    // Picking the courier the parcel already has does nothing; otherwise the stock
                    // is updated in place and re-registered with the brand-error reason.
                    if (TextUtils.equals(company.getExpressId(), stock.getExpressId())) {
                        return;
                    }
                    stock.setExpressId(company.getExpressId());
                    stock.setExpressName(company.getExpressName());
                    ruku(stock, notify, callback, "快递品牌错误");
                }
            });
            selectCompanyDialog = builder.init();
        }
        selectCompanyDialog.show();
    }

    public void showDanhaoEdit(View view) {
        if (window != null) {
            window.dismiss();
        }
        if (danhaoEditDialog == null) {
            ErrorPushDialog3 builder = new ErrorPushDialog3(getContext());
            builder.setOnConfirmListener(new ErrorPushDialog3.OnConfirmListener() {
                @Override
                public void onConfirm(boolean notify, boolean callback, String danhao, String qujianhao) {
                    // Each field is compared with the current value; if neither changed nothing is
                    // sent.
                    boolean danhaoEq = TextUtils.equals(danhao, stock.getWaybillCode());
                    boolean qujianhaoEq = TextUtils.equals(qujianhao, stock.getPickCode());
                    if (danhaoEq && qujianhaoEq) {
                        return;
                    }
                    stock.setWaybillCode(danhao);
                    stock.setPickCode(qujianhao);
                    try {
                        // The shelf code is the pickup code up to its last hyphen; e.g. "A1-3-25"
                        // gives "A1-3", while a code with no hyphen or one starting with it (index
                        // 0) is used whole.
                        int i = qujianhao.lastIndexOf("-");
                        if (i > 0) {
                            stock.setShelfCode(qujianhao.substring(0, i));
                        } else {
                            stock.setShelfCode(qujianhao);
                        }
                        Log.e("sad3344", stock.getShelfCode());
                    } catch (Exception e) {
                        e.printStackTrace();
                        stock.setShelfCode(qujianhao);
                    }
                    // The reason names the one field that changed; when both changed, the reason
                    // stays empty.
                    String reason = "";
                    if (danhaoEq) reason = "取件码错误";
                    else if (qujianhaoEq) reason = "快递单号错误";
                    ruku(stock, notify, callback, reason);
                }
            });
            // The dialog is initialised with the stock only on first use, so it is filled from the
            // parcel as it was then.
            danhaoEditDialog = builder.init(stock);
        }
        danhaoEditDialog.show();
    }

    /**
     * Overrides the inherited handler; the dialog is built once and a phone equal to the current
     * one is ignored.
     */
    @Override
    public void showPhoneEdit(View view) {
        if (window != null) {
            window.dismiss();
        }
        if (phoneEditDialog == null) {
            ErrorPushDialog4 builder = new ErrorPushDialog4(getContext());
            builder.setOnConfirmListener(new ErrorPushDialog4.OnConfirmListener() {
                @Override
                public void onConfirm(String phone, boolean notify, boolean callback) {
                    if (TextUtils.equals(phone, stock.getUserPhone())) {
                        return;
                    }
                    // The stock's phone is changed before the request, so a failed request still
                    // leaves the new number on this object.
                    stock.setUserPhone(phone);
                    changePhone(stock, notify, callback);
                }
            });
            phoneEditDialog = builder.init(stock);
        }
        phoneEditDialog.show();
    }

    public void call(View view) {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            // ACTION_DIAL only opens the dialer with the number filled in; no call is placed, and
            // a failure to start it is caught and logged.
            Uri data = Uri.parse("tel:" + stock.getUserPhone());
            intent.setData(data);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    boolean canPrint = false;

    public void doprint(View view) {
        // Printing needs both a printer object and the application's canPrint flag; either missing
        // shows the not-connected toast.
        if (FzApplication.getInstance().getZkPrinter() == null || !FzApplication.getInstance().canPrint) {
            ToastUtil.getInstance().showCenter("尚未连接打印机");
            return;
        }
        // The inherited printing flag blocks a second print while one runs; encoding errors from
        // print are only logged.
        if (!printing) {
            try {
                print(stock);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            ToastUtil.getInstance().showCenter("正在打印中，请稍后");
        }
    }

    @Override
    protected void onResume() {
        // The print setting is reloaded on every resume so changes made on another screen take
        // effect here.
        super.onResume();
        initSetting();

    }

    public void initSetting() {
        // The key is the user name followed by "print_model"; e.g. user "u1" reads
        // "u1print_model", falling back to 0.
        print_model = (Integer) SPUtils.get(getContext(), currentUser + "print_model", 0);
    }

    public void chuku(View view) {
        showProgress("正在出库", false);
        RunWithPriority task = new RunWithPriority(System.currentTimeMillis(), () -> {
            // Check-out identifies the parcel by waybill code and courier id only.
            Call<HttpResponse<UploadDataResponse>> chuku = RetrofitClient.getClient().chuku(stock.getWaybillCode(), stock.getExpressId());
            try {
                Response<HttpResponse<UploadDataResponse>> data = chuku.execute();
                if (data.isSuccessful()) {
                    if (data.body().getCode() == 200) {
                        // ckcg runs on the task thread before the success string is posted, which
                        // then closes the screen after the delay.
                        ckcg();
                        errorMsg.postValue("出库成功");
                    } else {
                        // Message code S18 and messages containing "已出库" get the repeat sound, the
                        // latter with a fixed "包裹已出库" message; other failures show the server's
                        // message.
                        if (TextUtils.equals(data.body().getMsgCode(), "S18")) {
                            ycqzy();
                            errorMsg.postValue(data.body().getMsg());
                        } else if (data.body().getMsg() != null && data.body().getMsg().contains("已出库")) {
                            ycqzy();
                            errorMsg.postValue("包裹已出库");
                        } else {
                            errorMsg.postValue(data.body().getMsg());
                        }
                    }
                } else {
                    // An HTTP-level failure shows the transport's status message rather than the
                    // fixed network-error text.
                    errorMsg.postValue(data.message());
                }
            } catch (IOException e) {
                e.printStackTrace();
                errorMsg.postValue("网络异常");
            }
        });
        MyThreadPool.getInstance().addTask(task);
    }

    public void cq(View view) {
        showProgress("正在操作中。。。", false);
        RunWithPriority cuiqu = new RunWithPriority(System.currentTimeMillis(), () -> {
            final List<Stock> sList = new ArrayList<>();
            // The reminder request takes a list, so this parcel is wrapped in a one-item list.
            sList.add(stock);
            Call<HttpResponse<Object>> cq = RetrofitClient.getClient().cq(sList);
            try {
                Response<HttpResponse<Object>> response = cq.execute();
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().getCode() == 200) {
                        // The reminder success string is not one the observer closes on, so the
                        // screen stays open after it.
                        errorMsg.postValue("催取成功");
                    } else {
                        errorMsg.postValue(response.body().getMsg());
                    }
                } else {
                    errorMsg.postValue(response.message());
                }
            } catch (IOException e) {
                e.printStackTrace();
                errorMsg.postValue("网络异常");
            }
            // The list is cleared after the request, whatever the outcome.
            sList.clear();
        });
        MyThreadPool.getInstance().addTask(cuiqu);
    }

    @Override
    public int getResID() {
        // The base activity inflates this layout; its ids are looked up in initData.
        return R.layout.notify_info;
    }


    public void initTabLayout() {
        for (int i = 0; i < titles.length; i++) {
            String title = titles[i];
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }
        // The listener is attached after the tabs are added, so adding them does not call
        // onTabSelected.
        tabLayout.addOnTabSelectedListener(this);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tab selections made before the pager has an adapter are ignored instead of moving an
        // empty pager.
        if (viewPager.getAdapter() == null)
            return;
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
