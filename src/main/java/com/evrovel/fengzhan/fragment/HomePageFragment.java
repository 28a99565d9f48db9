/*
 * Shows the home dashboard counters and refreshes them each time the fragment resumes. initData
 * binds the text views and creates two MediatorLiveData holders with observers that write into
 * those views. onResume then calls getHomePageData and getNotifyData. Each one queues a
 * RunWithPriority task on MyThreadPool that makes a blocking Retrofit call and posts the result
 * into its holder. The pending count (drk) always comes from the local SQLite DAO, not from the
 * server. The first home result delivered also triggers MainActivity.updateConfig once.
 */
package com.evrovel.fengzhan.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.base.BaseFragment;
import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.bean.HomePageData;
import com.evrovel.fengzhan.bean.NotifyData;
import com.evrovel.fengzhan.db.MySqliteDao;
import com.evrovel.fengzhan.retrofit.HttpResponse;
import com.evrovel.fengzhan.retrofit.RetrofitClient;
import com.evrovel.fengzhan.ui.MainActivity;
import com.evrovel.fengzhan.utils.MyThreadPool;
import com.evrovel.fengzhan.utils.RunWithPriority;
import com.evrovel.fengzhan.utils.ToastUtil;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class HomePageFragment extends BaseFragment {
    /**
     * Guards the one-time updateConfig call and is cleared after the first home result is
     * delivered while the host is a MainActivity.
     */
    boolean first = true;
    private TextView ruku;
    private TextView chuku;
    private TextView drk;
    private TextView sms_left;
    private TextView sms_error;
    private TextView push_error;
    private TextView chaoshi;

    /**
     * Looks the fragment up by tag "home", so repeated calls reuse one instance; a new one is
     * added to R.id.content in the same transaction that shows or hides it. Showing also raises
     * its max lifecycle to RESUMED, so onResume, and with it a data refresh, can run;
     * commitAllowingStateLoss lets the commit go through after state is saved.
     */
    public static void showFragment(final FragmentActivity activity, boolean show) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("home");
        final FragmentTransaction fragmentTransaction = activity
                .getSupportFragmentManager().beginTransaction();
        if (fragment == null) {
            fragment = new HomePageFragment();
            fragmentTransaction.add(R.id.content, fragment, "home");
        }
        if (show) {
            fragmentTransaction.show(fragment)
                    .setMaxLifecycle(fragment, Lifecycle.State.RESUMED).commitAllowingStateLoss();
        } else {
            fragmentTransaction.hide(fragment).commitAllowingStateLoss();
        }
    }

    @Override
    public int getFragmentID() {
        return R.layout.fragment_home_page;
    }

    @Override
    public void initData(View view) {
        ruku = view.findViewById(R.id.ruku);
        chuku = view.findViewById(R.id.chuku);
        drk = view.findViewById(R.id.drk);
        sms_left = view.findViewById(R.id.sms_left);
        sms_error = view.findViewById(R.id.sms_error);
        push_error = view.findViewById(R.id.push_error);
        chaoshi = view.findViewById(R.id.chaoshi);
        // The holders are created here and captured by the tasks started from onResume; observing
        // with this fragment as owner means posted values reach the views only while it is at
        // least started.
        homePageData = new MediatorLiveData<>();
        notifyData = new MediatorLiveData<>();
        notifyData.observe(this, new Observer<NotifyData>() {
            @Override
            public void onChanged(NotifyData data) {
                sms_left.setText(String.valueOf(data.getMessageNum()));
                sms_error.setText(String.valueOf(data.getNoticeFailNum()));
                push_error.setText(String.valueOf(data.getPushFailNum()));
            }
        });
        homePageData.observe(this, new Observer<HomePageData>() {
            @Override
            public void onChanged(HomePageData data) {
                drk.setText(String.valueOf(data.getDrk()));
                // A non-empty msg marks an error result built by getHomePageData: it is toasted
                // and only drk is refreshed, so the scan and stay counts keep their last good
                // values.
                if (!TextUtils.isEmpty(data.getMsg())) {
                    ToastUtil.getInstance().showCenter(data.getMsg());
                } else {
                    chuku.setText(String.valueOf(data.getOutStockScan()));
                    ruku.setText(String.valueOf(data.getInStockScan()));
                    chaoshi.setText(String.valueOf(data.getStayStockCount()));
                }
                // Fires after the first delivered result, success or error, and only when the host
                // activity is a MainActivity.
                if (first && getActivity() != null && getActivity() instanceof MainActivity) {
                    first = false;
                    ((MainActivity) getActivity()).updateConfig();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both requests run on every resume, so showing the fragment again re-fetches all
        // counters.
        getHomePageData();
        getNotifyData();
    }

    private MediatorLiveData<HomePageData> homePageData;
    private MediatorLiveData<NotifyData> notifyData;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so the fragment stops holding the LiveData; a task still running after this
        // posts to the instance it captured when it started.
        homePageData = null;
        notifyData = null;
    }

    public void getHomePageData() {
        // Read on the calling thread so the background task posts into this holder even if the
        // field is cleared later.
        final MediatorLiveData<HomePageData> target = homePageData;
        RunWithPriority task = new RunWithPriority(System.currentTimeMillis(), () -> {
            // The local row count is taken before the network call so every posted result carries
            // it; a null list counts as 0, and 5 rows give drk 5.
            List<String> ruku = MySqliteDao.getInstance().getDrkData();
            int dakuNum = 0;
            if (ruku != null) {
                dakuNum = ruku.size();
            }
            Call<HttpResponse<HomePageData>> homePageData = RetrofitClient.getClient().getHomePageData();
            try {
                // execute() blocks, which is why the whole call runs inside the pool task rather
                // than on the main thread.
                Response<HttpResponse<HomePageData>> execute = homePageData.execute();
                if (execute.isSuccessful()) {
                    if (execute.body() != null) {
                        // Success needs both an HTTP success and a body code of 200; for example
                        // HTTP 200 with body code 200 and 5 local rows posts the server data with
                        // drk 5.
                        if (execute.body().getCode() == 200) {
                            HomePageData data = execute.body().getData();
                            data.setDrk(dakuNum);
                            target.postValue(data);
                        } else {
                            // This exact server message means the session has expired: a local
                            // "com.evrovel.relogin" broadcast is sent and nothing is posted, so the
                            // screen keeps its old numbers.
                            if (TextUtils.equals(execute.body().getMsg(), "登录失效")) {
                                // 强制重新登录
                                Intent intent = new Intent("com.evrovel.relogin");
                                LocalBroadcastManager.getInstance(FzApplication.getInstance())
                                        .sendBroadcast(intent);
                            } else {
                                HomePageData data = new HomePageData();
                                data.setMsg(execute.body().getMsg());
                                data.setDrk(dakuNum);
                                target.postValue(data);
                            }
                        }
                    }
                } else {
                    // On an HTTP failure the status message becomes msg, so the observer toasts it
                    // and only updates drk.
                    HomePageData data = new HomePageData();
                    data.setMsg(execute.message());
                    data.setDrk(dakuNum);
                    target.postValue(data);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
        // The task is stamped with the current time in milliseconds when it is queued on the
        // shared pool.
        MyThreadPool.getInstance().addTask(task);
    }

    public void getNotifyData() {
        // Follows the same capture-then-queue pattern, but only a body code of 200 posts a value;
        // any other outcome leaves the three notice counters unchanged.
        final MediatorLiveData<NotifyData> target = notifyData;
        RunWithPriority task = new RunWithPriority(System.currentTimeMillis(), () -> {
            Call<HttpResponse<NotifyData>> notifyData = RetrofitClient.getClient().getNotifyData();
            try {
                Response<HttpResponse<NotifyData>> execute = notifyData.execute();
                if (execute.isSuccessful()) {
                    if (execute.body() != null) {
                        if (execute.body().getCode() == 200) {
                            target.postValue(execute.body().getData());
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
        MyThreadPool.getInstance().addTask(task);
    }
}
