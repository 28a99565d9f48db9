/*
 * Searches notification records by waybill number, phone number or pickup code, filtered by a
 * notification status and a time window, and lists the matches. A search starts from the
 * keyboard's done action or from a scanned code, and runs a blocking Retrofit call inside a
 * thread-pool task. The task reads the search type, query text, status and times straight from the
 * activity's fields. It hands results back through two LiveData objects: the data observer refills
 * the adapter and the error observer shows a toast. Both observers dismiss the progress dialog
 * that search opened.
 */
package com.evrovel.fengzhan.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.adapter.NotifySearchAdapter;
import com.evrovel.fengzhan.base.BaseActivity;
import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.bean.Notify;
import com.evrovel.fengzhan.bean.NotifySearchResponse;
import com.evrovel.fengzhan.customview.MyLinearLayoutManager;
import com.evrovel.fengzhan.customview.OptionPopupwindow;
import com.evrovel.fengzhan.customview.VerticalSpaceItemDecoration;
import com.evrovel.fengzhan.dialog.NotifySearchDialog;
import com.evrovel.fengzhan.retrofit.HttpResponse;
import com.evrovel.fengzhan.retrofit.RetrofitClient;
import com.evrovel.fengzhan.utils.KeyBoardUtils;
import com.evrovel.fengzhan.utils.MyThreadPool;
import com.evrovel.fengzhan.utils.RunWithPriority;
import com.evrovel.fengzhan.utils.ToastUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class NotifySearchActivity extends BaseActivity implements View.OnClickListener {
  TextView select;
  OptionPopupwindow window;
  EditText content;
  /**
   * Set to 1, 2 or 3 by the three popup items through changeType and sent as the first argument of
   * notifySearch.
   */
  int search_type = 1;
  RecyclerView list;
  NotifySearchAdapter adapter;
  //通知消息异常
  MediatorLiveData<String> errorMsg;
  //快递信息
  MediatorLiveData<List<Notify>> data;
  LinearLayout ll4;
  /**
   * Formats to minute precision only; search appends ":00" to add the seconds the request carries.
   */
  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
  /**
   * Start and end of the search window; a null value is sent as null instead of getting the
   * seconds suffix.
   */
  String searh_time,searh_time2;//格式 :yyyy-MM-dd HH:mm


  @Override
  public void initData() {
    overrideAnimation=false;
    select = findViewById(R.id.select);
    list = findViewById(R.id.list);
    content = findViewById(R.id.content);
    select.setOnClickListener(this);
    findViewById(R.id.tvTitle).setOnClickListener(this);
    ll4 = findViewById(R.id.ll4);

    content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the done action searches, but every action returns true, so the editor consumes all
        // of them. The length check counts spaces, so a query of only spaces passes and is sent
        // untrimmed, while the adapter gets the trimmed text.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          KeyBoardUtils.closeKeybord(content);
          if (content.getText().length() == 0) {
            ToastUtil.getInstance().showCenter("请输入搜索内容");
            return true;
          }
          search();
        }
        return true;
      }
    });

    list.setLayoutManager(new MyLinearLayoutManager(getContext()));
    // 80 dp converted to pixels for the screen density, for example 240 px at density 3.0.
    int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
      getResources().getDisplayMetrics());
    list.addItemDecoration(new VerticalSpaceItemDecoration(4, px));
    adapter = new NotifySearchAdapter(new ArrayList<>());
    list.setAdapter(adapter);

    errorMsg = new MediatorLiveData<>();
    errorMsg.observe(this, new Observer<String>() {
      @Override
      public void onChanged(String s) {
        dismissProgress();
        ToastUtil.getInstance().showCenter(s);
      }
    });

    data = new MediatorLiveData<>();
    data.observe(this, new Observer<List<Notify>>() {
      @Override
      public void onChanged(List<Notify> notifies) {
        dismissProgress();
        adapter.changeData(notifies,content.getText().toString().trim());
      }
    });

    // The default window is the last 30 days up to now. 30L*24*3600*1000 is 2,592,000,000 ms,
    // which is larger than the int maximum of 2,147,483,647, so the L suffix keeps the product
    // from overflowing.
    searh_time=sdf.format(System.currentTimeMillis()-30L*24*3600*1000);
    searh_time2=sdf.format(System.currentTimeMillis());
  }

  @Override
  public void handleScanData(String code) {
    super.handleScanData(code);
    // While the progress dialog is showing, a search is in flight, so a new scan is ignored and
    // does not start a second request.
    if(progressDialog!=null&&progressDialog.isShowing()){
      return;
    }
    // A scanned code replaces the query and searches at once, without the empty-text check the
    // keyboard path has.
    content.setText(code);
    content.setSelection(content.getText().length());
    search();
  }

  @Override
  public int getResID() {
    return R.layout.notify_search;
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.select) {
      // The popup is inflated again on every click; each child gets this listener so its id
      // reaches the changeType branches below.
      LinearLayout contentView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.notify_search_pop, null, false);
      for (int i = 0; i < contentView.getChildCount(); i++) {
        contentView.getChildAt(i).setOnClickListener(this);
      }
      window = new OptionPopupwindow(contentView,
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
        true, getContext());
      window.init();
      window.showAsDropDown(v, 0, 0);
    } else if (v.getId() == R.id.danhao) {
      changeType(1);
    } else if (v.getId() == R.id.phone) {
      changeType(2);
    } else if (v.getId() == R.id.qujianma) {
      changeType(3);
    }else if(v.getId()==R.id.tvTitle){
     NotifySearchDialog.showDialog(this);
    }
  }

  public void changeType(int type) {
    search_type = type;
    // Any type other than 1 or 2 gets the pickup-code label.
    select.setText(search_type==1?"运单号":search_type==2?"手机号":"取件码");
    if (window != null) window.dismiss();
  }

  //0：未通知 1：通知成功 -1：通知失败 -2全部
  int search_status = -2;

  /**
   * The status label is matched against four fixed texts; an unknown label keeps the previous
   * search_status, but the times are still stored and the label is still shown. ll4 is cleared and
   * refilled with two chips: the status and the "start - end" range.
   */
  public void changeStatus(String status, String start, String end) {
    if(TextUtils.equals(status,"全部")){
      search_status=-2;
    }else if(TextUtils.equals(status,"通知失败")){
      search_status=-1;
    }else if(TextUtils.equals(status,"通知成功")){
      search_status=1;
    }else if(TextUtils.equals(status,"未通知")){
      search_status=0;
    }
    this.searh_time = start;
    this.searh_time2 = end;

    ll4.removeAllViews();

    TextView tv0 = (TextView) LayoutInflater.from(this).inflate(R.layout.notify_search_item2, ll4, false);
    tv0.setText(status);
    TextView tv1 = (TextView) LayoutInflater.from(this).inflate(R.layout.notify_search_item2, ll4, false);
    tv1.setText(start + " - " +end);
    ll4.addView(tv0);
    ll4.addView(tv1);
  }

  public void search(){
    KeyBoardUtils.closeKeybord(content);
    // Opened before the task is queued; only a post to data or errorMsg dismisses it.
    showProgress("正在搜索运单信息", true);
    RunWithPriority runnable=new RunWithPriority(System.currentTimeMillis(),()->{
      Call<HttpResponse<NotifySearchResponse>> call= RetrofitClient.getClient().notifySearch(
        search_type,
        content.getText().toString(),
        search_status,
        searh_time!=null?searh_time+":00":null,
        searh_time2!=null?searh_time2+":00":null
      );
      try {
        // execute blocks until the response arrives, so this runs inside the pool task rather than
        // on the main thread. postValue hands values to the main thread, and if two posts land
        // before it runs, only the last one is delivered.
        Response<HttpResponse<NotifySearchResponse>> response=call.execute();
        if(response.isSuccessful()) {
          if (response.body() != null) {
            if (response.body().getCode() == 200) {
              // A null or empty list is reported as an error, so the adapter keeps showing the
              // previous results.
              if(response.body().getData()!=null&&response.body().getData().getList()!=null&&response.body().getData().getList().size()>0) {
                data.postValue(response.body().getData().getList());
              }else{
                errorMsg.postValue("运单信息不存在");
              }
            } else {
              // This session-expired text sends a local broadcast instead of a toast; nothing is
              // posted to either LiveData in this branch.
              if(TextUtils.equals(response.body().getMsg(),"登录失效")){
                Intent intent = new Intent("com.evrovel.relogin");
                LocalBroadcastManager.getInstance(FzApplication.getInstance()).sendBroadcast(intent);
              }else {
                errorMsg.postValue(response.body().getMsg());
              }
            }
          } else {
            errorMsg.postValue(response.message());
          }
        }else{
          // An HTTP failure posts the status message, which also dismisses the progress dialog.
          errorMsg.postValue(response.message());
        }

      } catch (IOException e) {
        e.printStackTrace();
        // A connection or read failure posts a fixed network-error message.
        errorMsg.postValue("网络异常");
      }
    });
    MyThreadPool.getInstance().addTask(runnable);
  }
}
