/*
 * Lets the current user edit notification settings: the push type, the delay time and the display
 * of two message templates. Settings are read from shared preferences under keys prefixed with the
 * current user name, then decoded with Gson into a NotifySetting. Clicks change that object in
 * memory only. save sends it with a blocking Retrofit call on a pool thread and reports back
 * through errorMsg; on success, UpdateSysSettingService is started. Templates are read again in
 * onResume, and the static initTag and initTag2 style the placeholder tags in a template's text.
 */
package com.evrovel.fengzhan.ui;

import android.content.Intent;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.base.BaseActivity;
import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.bean.NotifyModel;
import com.evrovel.fengzhan.bean.NotifySetting;
import com.evrovel.fengzhan.bean.SettingResponse;
import com.evrovel.fengzhan.dialog.DelayRuleDialog;
import com.evrovel.fengzhan.retrofit.HttpResponse;
import com.evrovel.fengzhan.retrofit.RetrofitClient;
import com.evrovel.fengzhan.service.UpdateSysSettingService;
import com.evrovel.fengzhan.utils.MySpan;
import com.evrovel.fengzhan.utils.MyThreadPool;
import com.evrovel.fengzhan.utils.RunWithPriority;
import com.evrovel.fengzhan.utils.SPUtils;
import com.evrovel.fengzhan.utils.ToastUtil;
import com.google.gson.Gson;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class NotifySettingActivity extends BaseActivity  {
  LinearLayout delay_ll, ll1, ll2;
  ImageView check1, check2;
  TextView save, delay_tv, tv1, rk_model, cq_model;
  NotifySetting setting;
  NotifyModel notifyModel;
  SettingResponse modelSettingResponse;
  Gson gson;
  private MediatorLiveData<String> errorMsg;
  String currentUser;
  String notifyrule;
  SettingResponse settingResponse;
  /**
   * Placeholder tokens searched for in template text; getDrawable maps each one to an icon.
   */
  public static String[] tags = {"{客服电话}", "{营业时间}", "{取件码}", "{取件地址}", "{门店名称}", "{快递品牌}", "{运单尾号}", "{超时时长}"};

  @Override
  public void initData() {
    overrideAnimation=false;
    gson = new Gson();
    delay_tv = findViewById(R.id.delay_tv);
    ll1 = findViewById(R.id.ll1);
    ll2 = findViewById(R.id.ll2);
    delay_ll = findViewById(R.id.delay_ll);

    check1 = findViewById(R.id.check1);
    tv1 = findViewById(R.id.tv1);
    check2 = findViewById(R.id.check2);
    save = findViewById(R.id.save);
    rk_model = findViewById(R.id.rk_model);
    cq_model = findViewById(R.id.cq_model);

    // Every preference key below is the current user name plus a suffix, so each user has separate
    // stored settings, rules and templates.
    currentUser = (String) SPUtils.get(FzApplication.getInstance(), "currentUser", "");
    String notifyStr = (String) SPUtils.get(getContext(), currentUser + "notifysetting", "");
    if (!TextUtils.isEmpty(notifyStr)) {
      // The stored response carries the setting as a JSON string in configValue, so it is decoded
      // twice. The config id must be numeric text, otherwise Integer.valueOf throws
      // NumberFormatException.
      settingResponse = gson.fromJson(notifyStr, SettingResponse.class);
      if (!TextUtils.isEmpty(settingResponse.getConfigValue())) {
        setting = gson.fromJson(settingResponse.getConfigValue(), NotifySetting.class);
        setting.setId(Integer.valueOf(settingResponse.getConfigId()));
      } else {
        setting = new NotifySetting();
      }
    } else {
      setting = new NotifySetting();
    }

    notifyrule = (String) SPUtils.get(getContext(), currentUser + "notifyrules", "");

    tv1.setText(notifyrule);
    // The values 60, 120 and 30 get named labels, 0 gets the no-delay label, and any other value
    // is shown in minutes, for example 45 becomes "延时45分钟".
    if (setting.getDelay_time() == 60) {
      delay_tv.setText("延时一小时");
    } else if (setting.getDelay_time() == 120) {
      delay_tv.setText("延时两小时");
    } else if (setting.getDelay_time() == 30) {
      delay_tv.setText("延时半小时");
    } else {
      delay_tv.setText(setting.getDelay_time() == 0 ? "不延时" : "延时" + setting.getDelay_time() + "分钟");
    }
    // Push type 0 selects the first option; every other value selects the second.
    if (setting.getPush_type() == 0) {
      check1.setSelected(true);
      check2.setSelected(false);
    } else {
      check1.setSelected(false);
      check2.setSelected(true);
    }
    ll1.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        check1.setSelected(true);
        check2.setSelected(false);
        setting.setPush_type(0);
      }
    });
    ll2.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        check1.setSelected(false);
        check2.setSelected(true);
        setting.setPush_type(1);
      }
    });
    delay_ll.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The current delay is passed so the dialog opens with it.
        DelayRuleDialog.showDialog(NotifySettingActivity.this, setting.getDelay_time());
      }
    });


    errorMsg = new MediatorLiveData<>();
    errorMsg.observe(this, new Observer<String>() {
      @Override
      public void onChanged(String o) {
        dismissProgress();
        // Success is recognised by the exact text the save task posts, because success and errors
        // share this one LiveData.
        if (TextUtils.equals(o, "操作成功")) {
          ToastUtil.getInstance().showCenter("保存成功");
          Intent intent=new Intent(NotifySettingActivity.this, UpdateSysSettingService.class);
          startServiceWithCatch(intent);
        } else {
          ToastUtil.getInstance().showCenter(o);
        }
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Read again on every resume so template edits show when the user returns. If nothing is
    // stored, notifyModel keeps its earlier value, which is null on the first resume.
    String modelStr = (String) SPUtils.get(getContext(), currentUser + "notifymodel", "");
    if (!TextUtils.isEmpty(modelStr)) {
      modelSettingResponse = gson.fromJson(modelStr, SettingResponse.class);
      notifyModel = gson.fromJson(modelSettingResponse.getConfigValue(), NotifyModel.class);
    }
    if (notifyModel != null) {
      initTag2(rk_model, notifyModel.getWAREHOUSING());
      initTag2(cq_model, notifyModel.getAGAIN_PICK_UP());
    }
  }

  @Override
  public int getResID() {
    return R.layout.notify_type;
  }

  /**
   * Sends the in-memory setting, including any unsaved clicks.
   */
  public void save(View view) {
    RunWithPriority runWithPriority = new RunWithPriority(System.currentTimeMillis(), () -> {
      String user=(String) SPUtils.get(FzApplication.getInstance(),"currentUser","");
      try {
        Call<HttpResponse<Object>> call = RetrofitClient.getClient().saveNotifySetting(setting);
        Response<HttpResponse<Object>> response = call.execute();
        // An HTTP error status and an empty body both post the same generic network message.
        if (response.isSuccessful() && response.body() != null) {
          if (response.body().getCode() == 200) {
            errorMsg.postValue("操作成功");
          } else {
            errorMsg.postValue(response.body().getMsg());
          }
        } else {
          errorMsg.postValue("网络异常");
        }
      } catch (IOException e) {
        e.printStackTrace();
        errorMsg.postValue("网络异常");
      }
    });
    MyThreadPool.getInstance().addTask(runWithPriority);
  }

  /**
   * Only 60, 30 and 120 get a delay label. Any other value, 0 included, is labelled as no delay,
   * though the setting stores the value as given.
   */
  public void setDelayTime(int type) {
    setting.setDelay_time(type);
    if (type == 60) {
      delay_tv.setText("延时1小时");
    } else if (type == 30) {
      delay_tv.setText("延时半小时");
    } else if (type == 120) {
      delay_tv.setText("延时两小时");
    } else {
      delay_tv.setText("不延时");
    }
  }


  /**
   * Returns 0 for a null or unmatched tag.
   */
  public static int getDrawable(String tag) {
    if (tag == null) return 0;
    int res = 0;
    if (tag.equals("{客服电话}")) {
      res = R.drawable.kfdh;
    } else if (tag.equals("{营业时间}")) {
      res = R.drawable.yysj;
    } else if (tag.equals("{取件码}")) {
      res = R.drawable.qjm;
    } else if (tag.equals("{取件地址}")) {
      res = R.drawable.qjdz;
    } else if (tag.equals("{门店名称}")) {
      res = R.drawable.mdmc;
    } else if (tag.equals("{快递品牌}")) {
      res = R.drawable.kdpp;
    } else if (tag.equals("{运单尾号}")) {
      res = R.drawable.ydwh;
    } else if (tag.equals("{超时时长}")) {
      res = R.drawable.cssc;
    }
    return res;
  }

  /**
   * Each occurrence of each tag is covered with an image span. The search resumes just past the
   * previous match, so repeats are found without overlap: in "{取件码}x{取件码}" the first match is at 0
   * and has length 5, so the next search starts at 5 and finds 6. EXCLUSIVE_EXCLUSIVE keeps text
   * typed at either edge outside the span.
   */
  public static void initTag(TextView editText, String text) {
    SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
    for (int i = 0; i < tags.length; i++) {
      // Every occurrence of a placeholder is styled.
      for (int start = text.indexOf(tags[i]); start >= 0; start = text.indexOf(tags[i], start + tags[i].length())) {
        int res = getDrawable(tags[i]);
        ImageSpan span = new ImageSpan(FzApplication.getInstance(), res, ImageSpan.ALIGN_BOTTOM);
        int end = start + tags[i].length();
        spannableString.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
    }
    editText.setText(spannableString);

    // The cursor is moved to the end only when the view is editable.
    if(editText instanceof EditText){
      ((EditText) editText).setSelection(editText.length());
    }
  }


  /**
   * Same scan as initTag, but each tag gets a MySpan built from the primary colour and the tag
   * text. INCLUSIVE_EXCLUSIVE extends the span over text inserted at its start.
   */
  public static void initTag2(TextView editText, String text) {
    SpannableString spannableString = new SpannableString(text);
    for (int i = 0; i < tags.length; i++) {
      for (int start = text.indexOf(tags[i]); start >= 0; start = text.indexOf(tags[i], start + tags[i].length())) {
        int end = start + tags[i].length();
        MySpan span=new MySpan(FzApplication.getInstance(),R.color.colorPrimary,tags[i]);
        spannableString.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
      }
    }
    editText.setText(spannableString);
    if(editText instanceof EditText){
      ((EditText) editText).setSelection(editText.length());
    }
  }

  /**
   * Opens ModelActivity with type 1; gotoCqMoedl opens it with type 2.
   */
  public void gotoRkMoedl(View view) {
    Intent intent = new Intent(this, ModelActivity.class);
    intent.putExtra("type", 1);
    startActivity(intent);
  }

  public void gotoCqMoedl(View view) {
    Intent intent = new Intent(this, ModelActivity.class);
    intent.putExtra("type", 2);
    startActivity(intent);
  }
}
