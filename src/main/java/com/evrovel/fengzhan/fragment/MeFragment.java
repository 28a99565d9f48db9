/*
 * Profile and settings page. initData reads the cached user JSON from SPUtils to show the phone
 * number, shows the app version, and routes clicks on the settings icon and rows to activities. It
 * then gets MeFragmentViewModel scoped to the host activity and observes its account, store and
 * error LiveData. Store info that arrives is shown and also saved under "storeName" in SPUtils.
 * showFragment adds or reuses the instance under tag "user".
 */
package com.evrovel.fengzhan.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.base.BaseFragment;
import com.evrovel.fengzhan.bean.AccountInfoBean;
import com.evrovel.fengzhan.bean.StoreInfoBean;
import com.evrovel.fengzhan.bean.UserInfo;
import com.evrovel.fengzhan.ui.CustomerManagerActivity;
import com.evrovel.fengzhan.ui.ExpressCompanyManagerActivity;
import com.evrovel.fengzhan.ui.SettingActivity;
import com.evrovel.fengzhan.ui.TestActivity;
import com.evrovel.fengzhan.ui.VersionActivity;
import com.evrovel.fengzhan.ui.VoiceNoticeActivity;
import com.evrovel.fengzhan.utils.AppUtils;
import com.evrovel.fengzhan.utils.SPUtils;
import com.evrovel.fengzhan.utils.ToastUtil;
import com.evrovel.fengzhan.viewmodel.MeFragmentViewModel;
import com.google.gson.Gson;

public class MeFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "MeFragment";

    boolean first=true;

    private boolean isFinish = false;

    /**
     * Stores the given type in the arguments; showFragment creates its instance without arguments.
     */
    public static MeFragment newInstance(String type) {
        MeFragment fragment = new MeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getFragmentID() {
        return R.layout.fragment_me;
    }

    /**
     * Same find-or-add-then-show/hide pattern as the other screens, under tag "user"; showing
     * raises the max lifecycle to RESUMED.
     */
    public static void showFragment(final FragmentActivity activity, boolean show) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("user");
        final FragmentTransaction fragmentTransaction = activity
                .getSupportFragmentManager().beginTransaction();
        if (fragment == null) {
            fragment = new MeFragment();
            fragmentTransaction.add(R.id.content, fragment, "user");
        }
        if (show) {
            fragmentTransaction.show(fragment)
                    .setMaxLifecycle(fragment, Lifecycle.State.RESUMED).commitAllowingStateLoss();
        } else {
            fragmentTransaction.hide(fragment).commitAllowingStateLoss();
        }
    }

    private ImageView img_setting;

    private TextView phone;
    private TextView tv_version_name;
    private LinearLayout ll_print;

    private LinearLayout ll_voice_notice;
    private LinearLayout ll_express_company;
    private LinearLayout ll_version;
    private LinearLayout ll_customer_manager;

    private TextView yue_sms;
    private TextView tv_store_name;
    private TextView employee_name;
    private TextView store_address;

    private MeFragmentViewModel viewModel;

    @Override
    public void initData(View view) {
        img_setting = view.findViewById(R.id.img_setting);
        phone = view.findViewById(R.id.phone);
        // Missing data reads as an empty string, and JSON is parsed only when it is non-empty, so
        // the phone text keeps its layout value until user info is saved.
        String userjson = (String) SPUtils.get(getContext(), "userinfo", "");
        if (!TextUtils.isEmpty(userjson)) {
            Gson gson = new Gson();
            UserInfo userInfo = gson.fromJson(userjson, UserInfo.class);
            phone.setText(userInfo.getEmpPhone());
        }
        tv_version_name = view.findViewById(R.id.tv_version_name);
        tv_version_name.setText(AppUtils.getVersionName(getActivity()));
        ll_print = view.findViewById(R.id.ll_print);
        ll_voice_notice = view.findViewById(R.id.ll_voice_notice);
        ll_express_company = view.findViewById(R.id.ll_express_company);
        ll_version = view.findViewById(R.id.ll_version);
        ll_customer_manager = view.findViewById(R.id.ll_customer_manager);

        yue_sms = view.findViewById(R.id.yue_sms);
        tv_store_name = view.findViewById(R.id.tv_store_name);
        employee_name = view.findViewById(R.id.employee_name);
        store_address = view.findViewById(R.id.store_address);

        img_setting.setOnClickListener(this);
        ll_voice_notice.setOnClickListener(this);
        ll_express_company.setOnClickListener(this);
        ll_version.setOnClickListener(this);
        ll_customer_manager.setOnClickListener(this);

        // Scoping to the activity keeps the ViewModel and its LiveData alive across recreation of
        // this fragment's view, so the same instances are observed again by initLiveData.
        viewModel = ViewModelProviders.of(getActivity()).get(MeFragmentViewModel.class);
        ll_print.setOnClickListener(this);
        if(TextUtils.equals("evrovel_release", "evrovel_test")){
            ll_print.setVisibility(View.VISIBLE);
        }
        initLiveData();
    }

    public void initLiveData() {
        // Observers are tied to this fragment's lifecycle; those added for an earlier view are
        // removed first so each new view keeps only one of each.
        viewModel.accountBean.removeObservers(this);
        viewModel.storeBean.removeObservers(this);
        viewModel.error.removeObservers(this);
        // A LiveData delivers its latest value when an observer becomes active, so account and
        // store info already loaded show up at once on a new view.
        viewModel.accountBean.observe(this, new Observer<AccountInfoBean>() {
            @Override
            public void onChanged(AccountInfoBean accountInfoBean) {
                yue_sms.setText(accountInfoBean.getShortMsgResidue());
            }
        });
        viewModel.storeBean.observe(this, new Observer<StoreInfoBean>() {
            @Override
            public void onChanged(StoreInfoBean storeInfoBean) {
                employee_name.setText(storeInfoBean.getEmpName());
                tv_store_name.setText(storeInfoBean.getStoreName());
                store_address.setText(storeInfoBean.getStoreAddress());
                // Each store update is also saved under the key "storeName" in SPUtils.
                SPUtils.put(getActivity(), "storeName", storeInfoBean.getStoreName());
            }
        });

        viewModel.error.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                // Every error value the ViewModel posts is shown as a centered toast while the
                // fragment is active.
                ToastUtil.getInstance().showCenter(s);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Matches the clicked view by identity against the stored fields, and each one opens a
        // single activity; the print row opens TestActivity.
        if (v == img_setting) {
            startActivity(SettingActivity.class,false);
        } else if (v == ll_voice_notice) {
            startActivity(VoiceNoticeActivity.class,false);
        } else if (v == ll_express_company) {
            startActivity(ExpressCompanyManagerActivity.class,false);
        } else if (v == ll_version) {
            startActivity(VersionActivity.class,false);
        } else if (v == ll_customer_manager) {
            startActivity(CustomerManagerActivity.class,false);
        } else if (v == ll_print) {
            startActivity(TestActivity.class,false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
