/*
 * Shows the user's wallet: the balance and the remaining SMS count, loaded through
 * MeFragmentViewModel, plus two buttons that open the transaction list or the SMS top-up screen.
 * initData wires the views, creates the view model, registers the LiveData observers and then
 * requests the data. Results and errors reach the screen only through those observers.
 */
package com.evrovel.fengzhan.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.base.BaseActivity;
import com.evrovel.fengzhan.bean.AccountInfoBean;
import com.evrovel.fengzhan.utils.ToastUtil;
import com.evrovel.fengzhan.viewmodel.MeFragmentViewModel;

public class MyWalletActivity extends BaseActivity implements View.OnClickListener {
    private TextView more_accounts;
    private Button rechargeMessage;
    private TextView totalMoney;
    private TextView message_count;

    @Override
    public void initData() {
        setTitle("我的钱包");
        more_accounts = findViewById(R.id.more_accounts);
        rechargeMessage = findViewById(R.id.rechargeMessage);
        totalMoney = findViewById(R.id.totalMoney);
        message_count = findViewById(R.id.message_count);
        more_accounts.setOnClickListener(this);
        rechargeMessage.setOnClickListener(this);
        // NewInstanceFactory creates the view model with its no-argument constructor. The provider
        // keeps one instance per activity store, so a configuration change reuses the existing
        // instance instead of creating a new one.
        viewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(MeFragmentViewModel.class);
        initLiveData();
        getData();
    }

    private MeFragmentViewModel viewModel;

    public void getData() {
        // Passes the inherited token. The outcome arrives through accountBean or error rather than
        // as a return value.
        viewModel.getAccountInfo(token);
    }

    public void initLiveData() {
        // These observers are bound to this activity's lifecycle, so they stop receiving updates
        // once the activity is destroyed.
        viewModel.accountBean.observe(this, new Observer<AccountInfoBean>() {
            @Override
            public void onChanged(AccountInfoBean accountInfoBean) {
                totalMoney.setText(accountInfoBean.getExpressBalance());
                message_count.setText(accountInfoBean.getShortMsgResidue());

            }
        });
        viewModel.error.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                // Each error string posted by the view model is shown as a centred toast.
                ToastUtil.getInstance().showCenter(s);
            }
        });
    }

    @Override
    public int getResID() {
        return R.layout.activity_my_wallet;
    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by view reference, and clicks from any other view are ignored.
        if (v == more_accounts) {
            //更多账目
            startActivity(MoreAccountsActivity.class, false);
        } else if (v == rechargeMessage) {
            //短信充值
            startActivity(RechargeMessageActivity.class, false);
        }
    }
}
