/*
 * Lets the user pick an SMS template for one notice kind, chosen by the intent's "type" extra (1
 * or otherwise). A per-user saved setting holds a NotifyModel as JSON in configValue, and the
 * current template text is drawn from it; with no saved setting the screen closes. getData runs on
 * MyThreadPool, fetches store info and the template list, keeps only templates of this type, and
 * posts them so the adapter is rebuilt. confirm writes the chosen content back into the setting
 * and save uploads it, posting the outcome through errorMsg.
 */
package com.evrovel.fengzhan.ui;

import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.adapter.ModelAdapter;
import com.evrovel.fengzhan.base.BaseActivity;
import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.bean.Model;
import com.evrovel.fengzhan.bean.ModelResponse;
import com.evrovel.fengzhan.bean.NotifyModel;
import com.evrovel.fengzhan.bean.SettingResponse;
import com.evrovel.fengzhan.bean.SotreInfoDetailBean;
import com.evrovel.fengzhan.customview.MyLinearLayoutManager;
import com.evrovel.fengzhan.customview.VerticalSpaceItemDecoration;
import com.evrovel.fengzhan.dialog.PreviewDialog;
import com.evrovel.fengzhan.retrofit.HttpResponse;
import com.evrovel.fengzhan.retrofit.RetrofitClient;
import com.evrovel.fengzhan.utils.MyThreadPool;
import com.evrovel.fengzhan.utils.RunWithPriority;
import com.evrovel.fengzhan.utils.SPUtils;
import com.evrovel.fengzhan.utils.ToastUtil;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import retrofit2.Response;

public class ModelActivity extends BaseActivity implements ModelAdapter.MyListener {
    TextView tvTitle;
    /**
     * This is filled only by a successful getData call, and yulan refuses to preview while it is
     * null.
     */
    SotreInfoDetailBean mdInfo;//门店信息
    Gson gson;
    /**
     * This object's configValue is rewritten by confirm and then sent by save, so both share this
     * single instance.
     */
    SettingResponse modelSettingResponse; //模版信息
    NotifyModel notifyModel;
    ModelAdapter adapter;
    RecyclerView list;
    /**
     * Both MediatorLiveData fields are used as plain mutable LiveData. Worker threads write to
     * them with postValue, and the observers run on the main thread.
     */
    MediatorLiveData<List<Model>> modelResponse;
    MediatorLiveData<String> errorMsg;
    TextView model_content;

    String currentUser;
    int type;

    @Override
    public void initData() {
        // Any caller that omits the extra gets type 1 (warehousing template).
        type = getIntent().getIntExtra("type", 1);
        gson = new Gson();
        model_content = findViewById(R.id.model_content);

        tvTitle = findViewById(R.id.tvTitle);
        list = findViewById(R.id.list);
        list.setLayoutManager(new MyLinearLayoutManager(this));
        // Converts 15dp to pixels, used for both spacing values of the item decoration.
        int s = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
        VerticalSpaceItemDecoration verticalSpaceItemDecoration = new VerticalSpaceItemDecoration(s, s);

        list.addItemDecoration(verticalSpaceItemDecoration);
        currentUser = (String) SPUtils.get(FzApplication.getInstance(), "currentUser", "");
        // The setting is cached per user by prefixing the key with the id stored at login.
        String s1 = (String) SPUtils.get(getContext(), currentUser + "notifymodel", "");
        if (!TextUtils.isEmpty(s1)) {
            modelSettingResponse = gson.fromJson(s1, SettingResponse.class);
            // configValue is itself a JSON string, so it is parsed a second time into NotifyModel.
            notifyModel = gson.fromJson(modelSettingResponse.getConfigValue(), NotifyModel.class);

        }

        // Without a cached setting there is nothing to update, so the activity closes before any
        // observer or request is set up.
        if (modelSettingResponse == null) {
            finish();
            return;
        }
        if (notifyModel != null) {
            if (type == 1) {
                NotifySettingActivity.initTag2(model_content, notifyModel.getWAREHOUSING());
            } else {
                NotifySettingActivity.initTag2(model_content, notifyModel.getAGAIN_PICK_UP());

            }

        }
        if (type == 1) {
            tvTitle.setText("入库短信模板");
        } else {
            tvTitle.setText("催取短信模板");
        }
        modelResponse = new MediatorLiveData<>();
        errorMsg = new MediatorLiveData<>();
        // errorMsg carries both failures and success. Either way the progress dialog is dismissed
        // and the text is toasted.
        errorMsg.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                dismissProgress();
                ToastUtil.getInstance().showCenter(s);
                // The exact text posted by save on success triggers a redraw of the current
                // template from the updated notifyModel.
                if (TextUtils.equals(s, "操作成功")) {
                    if (type == 1) {
                        NotifySettingActivity.initTag2(model_content, notifyModel.getWAREHOUSING());
                    } else {
                        NotifySettingActivity.initTag2(model_content, notifyModel.getAGAIN_PICK_UP());

                    }

                }
            }
        });
        modelResponse.observe(this, new Observer<List<Model>>() {
            @Override
            public void onChanged(List<Model> modelList) {
                dismissProgress();
                // A new adapter is built for every result. modelList is null when the server
                // returned no data.
                adapter = new ModelAdapter(modelList, getContext());
                adapter.setMyListener(ModelActivity.this);
                list.setAdapter(adapter);
            }
        });

        getData();

    }

    public void getData() {
        showProgress("正在获取模板。。。", false);
        RunWithPriority runWithPriority = new RunWithPriority(System.currentTimeMillis(), () -> {
            String token = (String) SPUtils.get(getContext(), "token", "");

            try {
                // Store info is needed only for preview. Its failure is ignored, and the template
                // request still runs.
                Response<HttpResponse<SotreInfoDetailBean>> mdInfoResponse = RetrofitClient.getClient().getMdInfo(token).execute();
                if (mdInfoResponse.isSuccessful() && mdInfoResponse.body() != null && mdInfoResponse.body().getCode() == 200) {
                    mdInfo = mdInfoResponse.body().getData();
                }


                Response<HttpResponse<ModelResponse>> home = RetrofitClient.getClient().getModelList().execute();
                if (home.isSuccessful() && home.body() != null) {
                    if (home.body().getCode() == 200) {
                        if (home.body().getData() != null) {
                            List<Model> list = home.body().getData().getList();
                            if (list != null) {
                                Iterator<Model> iterator = list.iterator();
                                while (iterator.hasNext()) {
                                    Model model = iterator.next();
                                    // Templates of other types are removed from the list in place,
                                    // so only ones matching this screen are shown.
                                    if (model.getTemplateType() != type) {
                                        iterator.remove();
                                    }
                                }
                            }
                            modelResponse.postValue(list);
                        } else {

                            modelResponse.postValue(null);

                        }


                    } else {
                        errorMsg.postValue(home.body().getMsg());
                    }

                    // Once an HTTP response with a body arrives, this return skips the generic
                    // network error, because a non-200 code has already posted the server's own
                    // message.
                    return;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // This is reached when the request threw an IOException or the HTTP response was
            // unsuccessful or had no body.
            errorMsg.postValue("网络异常");
        });
        MyThreadPool.getInstance().addTask(runWithPriority);
    }

    @Override
    public int getResID() {
        return R.layout.model;
    }

    @Override
    public void yulan(Model model) {
        // Both the store info and the template are needed to render a preview.
        if (mdInfo == null || model == null) {
            ToastUtil.getInstance().showCenter("数据异常，请退出应用重试");
            return;
        }
        PreviewDialog.showDialog(this, mdInfo, model);

    }

    @Override
    public void confirm(Model model) {

        if (notifyModel == null) {
            // When no NotifyModel was cached, parsing "{}" yields an empty instance to fill in.
            notifyModel = gson.fromJson("{}", NotifyModel.class);
        }
        if (type == 1) {
            notifyModel.setWAREHOUSING(model.getTemplateContent());
        } else {
            notifyModel.setAGAIN_PICK_UP(model.getTemplateContent());
        }
        String s = gson.toJson(notifyModel);
        // The in-memory setting is changed before the upload; the local cache below is written
        // only if the server accepts it.
        modelSettingResponse.setConfigValue(s);


        save();

    }

    public void save() {

        RunWithPriority runWithPriority = new RunWithPriority(System.currentTimeMillis(), () -> {
            try {
                // The user id is read again inside the task to build the cache key, the same key
                // that initData reads.
                String currentUser = (String) SPUtils.get(FzApplication.getInstance(), "currentUser", "");

                Response<HttpResponse<Object>> execute = RetrofitClient.getClient().saveModelSetting(

                        modelSettingResponse
                ).execute();
                if (execute.isSuccessful() && execute.body() != null) {

                    if (execute.body().getCode() == 200) {
                        // After a 200 response the full setting, including the new configValue,
                        // replaces the cached copy so that the next open shows the chosen
                        // template.
                        SPUtils.put(getContext(), currentUser + "notifymodel", gson.toJson(modelSettingResponse));

                        errorMsg.postValue("操作成功");


                    } else {

                        errorMsg.postValue(execute.body().getMsg());

                    }
                } else {

                    // An unsuccessful HTTP status or an empty body is reported the same way as an
                    // IOException.
                    errorMsg.postValue("网络异常");
                }
            } catch (IOException ioException) {
                ioException.printStackTrace();
                errorMsg.postValue("网络异常");

            }
        });
        MyThreadPool.getInstance().addTask(runWithPriority);

    }
}
