/*
 * Batch parcel intake screen. The operator sets a shelf code, then scans or types waybill numbers.
 * Each waybill is validated, optionally checked online for its express brand and recipient phone,
 * given a pickup code, screened against block rules and added to a pending list that the count
 * button uploads in batches. Network and database work runs on MyThreadPool and returns through
 * the MediatorLiveData fields, whose observers are registered in initData and touch the views on
 * the main thread. The settings reloaded in initSetting on every resume decide which branch each
 * scan takes. The current company supplies the overdraft checks and the express fields written
 * onto each Stock.
 */
package com.evrovel.fengzhan.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.adapter.JsrkAdapter;
import com.evrovel.fengzhan.adapter.PhoneAdapter;
import com.evrovel.fengzhan.base.BaseActivity;
import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.bean.BatchResponse;
import com.evrovel.fengzhan.bean.BlockRule;
import com.evrovel.fengzhan.bean.Company;
import com.evrovel.fengzhan.bean.CompanyRes;
import com.evrovel.fengzhan.bean.PankuResponse;
import com.evrovel.fengzhan.bean.PhoneResponse;
import com.evrovel.fengzhan.bean.Stock;
import com.evrovel.fengzhan.customview.MyLinearLayoutManager;
import com.evrovel.fengzhan.customview.OptionPopupwindow;
import com.evrovel.fengzhan.customview.VerticalSpaceItemDecoration;
import com.evrovel.fengzhan.db.MySqliteDao;
import com.evrovel.fengzhan.dialog.BuquanDialog2;
import com.evrovel.fengzhan.dialog.EditQujianmaDialog;
import com.evrovel.fengzhan.dialog.RkErrorDialog;
import com.evrovel.fengzhan.dialog.SelectCompanyDialog2;
import com.evrovel.fengzhan.dialog.SmsTipsDialog;
import com.evrovel.fengzhan.retrofit.HttpResponse;
import com.evrovel.fengzhan.retrofit.RetrofitClient;
import com.evrovel.fengzhan.service.GetCompanyService;
import com.evrovel.fengzhan.service.UpdateCustomService;
import com.evrovel.fengzhan.utils.KeyBoardUtils;
import com.evrovel.fengzhan.utils.ListUtils;
import com.evrovel.fengzhan.utils.MyThreadPool;
import com.evrovel.fengzhan.utils.NetWorkUtil;
import com.evrovel.fengzhan.utils.PhoneNumberUtil;
import com.evrovel.fengzhan.utils.RunWithPriority;
import com.evrovel.fengzhan.utils.SPUtils;
import com.evrovel.fengzhan.utils.ToastUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The activity is its own click, phone-pick, row-delete and TextWatcher callback; the TextWatcher
 * methods at the bottom serve only the two mobile-number fields, while the waybill field uses the
 * separate textWatcher field.
 */
public class PlrkActivity extends BaseActivity implements View.OnClickListener, PhoneAdapter.PhoneListener, TextWatcher, JsrkAdapter.DelInterface {
    private View back;
    private TextView tvTitle;
    private View more;
    private EditText danhao_edit;
    EditText huojia_edit;
    private View phone_edit_tv;
    AlertDialog dialog;
    private View confirm;
    private OptionPopupwindow phoneWindow;
    private RecyclerView list;

    private EditText phone_edit_front;
    private EditText phone_edit_back;
    private EditText zj_edit;   //座机
    SelectCompanyDialog2 selectCompanyDialog2;

    private int type = 0;
    private TextView clear;
    private JsrkAdapter adapter;
    private View ll2;
    private View ll;
    private TextView num;
    private RecyclerView.ItemDecoration itemDecoration;
    private BuquanDialog2 buquanDialog;
    /**
     * Time of the last lookup started by touching the phone tail field; touches within 500 ms of
     * it are ignored so one tap does not start two lookups.
     */
    private long query_time;
    /**
     * 1 turns on the online phone lookup in getPhoneByBill; any other value makes getPhoneByBill
     * fall back to getPhoneFail. Reloaded from preferences in initSetting.
     */
    private int phone_open;
    /**
     * When 1, a found or completed number is only written into the input fields through
     * confirmPhone and waits for the confirm button instead of being entered at once.
     */
    int confirm_open;   //扫描后确认手机号
    private TextView tips;
    private String currentUser;
    /**
     * Companies held by the application, read once in initData to restore the company saved under
     * the current user's companyId key.
     */
    private List<Company> companyList;

    /**
     * Current company; its id, name, icon and type are copied onto each entered Stock, and its pay
     * type and balances drive the overdraft checks. It stays null when the application has no
     * companies.
     */
    private Company company;
    private ImageView company_img;
    /**
     * 1 means brand recognition is on: getPhoneByBill first asks the server which brand a waybill
     * belongs to, and the scan-time overdraft and bill-rule checks on the current company are
     * skipped.
     */
    private int company_open;
    /**
     * 0 builds pickup codes from the waybill's last four characters; any other value uses the
     * phone's last four (see getQujianma).
     */
    private int qujianma_mode;
    /**
     * Lets onResume load block rules and saved stocks only on the first resume.
     */
    private boolean first = true;
    private View confirm_line;
    private TextView scroll_tips;
    /**
     * Filled on a pool thread by getCompanys; while still null, getRule returns an unrestricted
     * rule for every mobile number.
     */
    private List<BlockRule> blockRules;
    /**
     * Carries the phone lookup result; its observer decides between direct entry, the completion
     * dialog for masked numbers, and manual entry.
     */
    private MediatorLiveData<PhoneResponse> stockMediatorLiveData;
    /**
     * Plain error messages from background work; the observer dismisses progress and toasts them.
     */
    private MediatorLiveData<String> errorMsg;
    /**
     * Errors from the brand lookup; its observer maps a few fixed messages to specific prompts
     * before toasting.
     */
    private MediatorLiveData<String> errorMsg2;
    /**
     * Stocks read from the local database by getSavedStocks, appended to the list by their
     * observer.
     */
    private MediatorLiveData<List<Stock>> stocks;
    /**
     * Stocks already on the current shelf, fetched from the server when the shelf field loses
     * focus; checkQujianma uses them to reject a pickup code that is already taken.
     */
    private List<Stock> qujianmas;
    /**
     * Receives the company found by brand recognition so the switch happens on the main thread.
     */
    private MediatorLiveData<Company> companyMediatorLiveData;

    @Override
    public void initData() {
        overrideAnimation = false;
        // A view held by the application is reused when present; onDestroy detaches it from its
        // parent so it can be attached here again.
        if(FzApplication.getInstance().getView() == null){
            setContentView(R.layout.plrk);
        }else {
            setContentView(FzApplication.getInstance().getView());
        }
        initRegex();
        initSound();
        initDrk();
        initTTS();
        // Every per-user preference key below (companyId, warn_num and the settings) is prefixed
        // with this user name.
        currentUser = (String) SPUtils.get(this, "currentUser", "");
        type = getIntent().getIntExtra("type", 0);
        tvTitle = findViewById(R.id.tvTitle);
        tips = findViewById(R.id.tips);
        back = findViewById(R.id.back);
        confirm = findViewById(R.id.confirm);
        confirm_line = findViewById(R.id.confirm_line);
        confirm.setOnClickListener(this);
        back.setOnClickListener(this);
        more = findViewById(R.id.more);
        more.setOnClickListener(this);
        phone_edit_tv = findViewById(R.id.phone_edit_tv);
        phone_edit_tv.setOnClickListener(this);
        clear = findViewById(R.id.clear);
        clear.setOnClickListener(this);
        ll = findViewById(R.id.ll);
        ll2 = findViewById(R.id.ll2);
        num = findViewById(R.id.num);
        num.setOnClickListener(this);
        company_img = findViewById(R.id.company_img);
        zj_edit = findViewById(R.id.zuoji_edit);
        huojia_edit = findViewById(R.id.huojia_edit);
        phone_edit_front = findViewById(R.id.phone_edit_front);
        phone_edit_back = findViewById(R.id.phone_edit_back);
        phone_edit_front.addTextChangedListener(this);
        phone_edit_back.addTextChangedListener(this);
        // Shelf and landline fields accept letters, digits and '-'; the waybill field at the next
        // key listener accepts letters and digits only.
        huojia_edit.setKeyListener(DigitsKeyListener.getInstance("0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM-"));

        danhao_edit = findViewById(R.id.danhao_edit);
        danhao_edit.setKeyListener(DigitsKeyListener.getInstance("0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM"));
        danhao_edit.addTextChangedListener(textWatcher);

        zj_edit.setKeyListener(DigitsKeyListener.getInstance("0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM-"));
        stockMediatorLiveData = new MediatorLiveData<>();
        errorMsg = new MediatorLiveData<>();
        errorMsg2 = new MediatorLiveData<>();
        // For the three fixed messages the observer dismisses progress and plays the matching
        // prompt; a message containing the overdraft text only dismisses progress. Every message,
        // these included, is then shown as an error toast.
        errorMsg2.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                if (TextUtils.equals(s, "单号可能有误")){
                    dismissProgress();
                    dhyw();
                } else if (TextUtils.equals(s, "品牌有误")){
                    dismissProgress();
                    ppyw();
                } else if (TextUtils.equals(s, "未知品牌")){
                    dismissProgress();
                    wzpp();
                }else if (s != null && s.contains("已透支")){
                    dismissProgress();
                }
                ToastUtil.getInstance().showError(s);
            }
        });
        companyMediatorLiveData = new MediatorLiveData<>();
        // Runs when brand recognition finds another of the user's companies: it adopts it, shows
        // its name and icon, saves its id for the next start and announces the switch by speech.
        // The lookup that caused the switch ends there, so that waybill is not entered on this
        // path.
        companyMediatorLiveData.observe(this, new Observer<Company>() {
            @Override
            public void onChanged(Company company) {
                dismissProgress();
                PlrkActivity.this.company = company;
                tvTitle.setText(company.getExpressName());
                if (!TextUtils.isEmpty(company.getExpressIcon())) {
                    Glide.with(PlrkActivity.this).load(company.getExpressIcon()).into(company_img);
                }
                SPUtils.put(getContext(), currentUser + "companyId", company.getExpressId());
                speak("已切换至" + company.getExpressName());
            }
        });
        scroll_tips = findViewById(R.id.scroll_tips);
        tvTitle.setOnClickListener(this);
        stocks = new MediatorLiveData<>();
        list = findViewById(R.id.list);
        list.setLayoutManager(new MyLinearLayoutManager(getContext()));
        // 170 dp converted to pixels for the current screen; at a density of 2.0 this gives 340
        // px.
        int spaceInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 170, getResources().getDisplayMetrics());
        itemDecoration = new VerticalSpaceItemDecoration(4, spaceInPixels);
        list.addItemDecoration(itemDecoration);
        adapter = new JsrkAdapter(new ArrayList<>(), true, this);
        adapter.setDelInterface(this);
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The bottom hint shows only when the list cannot scroll further down and holds
                // more than 6 rows.
                if (!list.canScrollVertically(1) && adapter.getItemCount() > 6) {
                    scroll_tips.setVisibility(View.VISIBLE);
                } else {
                    scroll_tips.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Next on the shelf field closes the keyboard, rejects an empty or malformed shelf code
        // with a sound, and otherwise moves focus to the waybill field. Returning true in every
        // case keeps the IME from moving focus itself.
        huojia_edit.setOnEditorActionListener((textView, i, keyEvent) -> {
            if (i == EditorInfo.IME_ACTION_NEXT) {
                KeyBoardUtils.closeKeybord(huojia_edit);
                if (huojia_edit.getText().length() == 0) {
                    ToastUtil.getInstance().showCenter("请输入货架号");
                    scanError();
                    return true;
                }
                if (!huojia_edit.getText().toString().matches(shelfCode_regex)) {
                    ToastUtil.getInstance().showCenter("货架号不正确");
                    scanError();
                    return true;
                }
                danhao_edit.requestFocus();
            }
            return true;
        });
        // Leaving the shelf field reloads that shelf's existing stocks into qujianmas for the
        // pickup-code duplicate check.
        huojia_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    getHuojiaInfo(huojia_edit.getText().toString());
                }
            }
        });

        danhao_edit.setOnEditorActionListener((textView, i, keyEvent) -> {
            if (i == EditorInfo.IME_ACTION_DONE) {
                // Overdraft check, applied only when brand recognition is off and the pay type is
                // 2: both balances are parsed as floats and entry is refused when the account
                // balance is at or below the closing balance, e.g. 5.0 against 5.0 is refused.
                if ((company.getPayType() == 2 && company_open == 0) && Float.valueOf(company.getAccountBalance()) <= Float.valueOf(company.getCloseBalance())) {
                    ToastUtil.getInstance().showCenter(company.getExpressName() + "  已透支请充值！");
                    scanError();
                    return true;
                }
                if (huojia_edit.getText().length() == 0) {
                    ToastUtil.getInstance().showCenter("请输入货架号");
                    scanError();
                    return true;
                }
                if (danhao_edit.getText().length() == 0) {
                    ToastUtil.getInstance().showCenter("请输入运单号");
                    scanError();
                    return true;
                }
                // Spaces are stripped before validation; check then clears all fields and writes
                // the cleaned number back.
                check(danhao_edit.getText().toString().replaceAll(" ", ""));
            }
            return true;
        });
        phone_edit_back.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Touching the empty phone tail field while the shelf and waybill are filled
                // starts the lookup for the typed waybill; it needs the waybill field to still
                // hold focus and 500 ms since the previous touch lookup. Returning false lets the
                // touch still focus the field.
                if (danhao_edit.getText().length() > 0 && huojia_edit.getText().length() > 0 && phone_edit_front.getText().length() == 0 && phone_edit_back.getText().length() == 0) {
                    String danhao = danhao_edit.getText().toString().replaceAll(" ", "");
                    if (!TextUtils.isEmpty(danhao) && (System.currentTimeMillis() - query_time) > 500 && danhao_edit.hasFocus()) {
                        query_time = System.currentTimeMillis();
                        check(danhao);
                    }
                }
                return false;
            }
        });

        // Done on the landline field validates shelf and waybill, accepts either a mobile number
        // or one matching guhua_regex, and hands it to onGetPhone.
        zj_edit.setOnEditorActionListener((textView, i, keyEvent) -> {
            if (i == EditorInfo.IME_ACTION_DONE) {
                KeyBoardUtils.closeKeybord(zj_edit);
                if (huojia_edit.getText().length() == 0) {
                    ToastUtil.getInstance().showCenter("请输入货架号");
                    scanError();
                    return true;
                }
                if (danhao_edit.getText().length() == 0) {
                    ToastUtil.getInstance().showCenter("请输入运单号");
                    scanError();
                    return true;
                }
                String phone = zj_edit.getText().toString();
                if (!PhoneNumberUtil.isPhoneWithoutToast(phone) && !phone.matches(guhua_regex)) {
                    ToastUtil.getInstance().showCenter("号码格式不正确");
                    return true;
                }
                onGetPhone(phone);
            }
            return true;
        });

        stockMediatorLiveData.observe(this, response -> {
            dismissProgress();
            boolean needInput = true;
            // For a secret waybill that has a virtual number, the virtual number replaces the
            // express phone before formatting.
            if (response.isSecretWayBill() && !TextUtils.isEmpty(response.getVirtualNumber())){
                response.setExpressPhone(response.getVirtualNumber());
            }
            // Any phone, even a masked one, counts as a result; only a null phone falls through to
            // manual entry below.
            if (response.getExpressPhone() != null) {
                response.setExpressPhone(PhoneNumberUtil.formatNumber(response.getExpressPhone()));
                String phone = response.getExpressPhone();
                showPhoneEdit(null);
                String danhao = danhao_edit.getText().toString().replaceAll(" ", "");
                // A '*' marks a masked number; BuquanDialog2 lets the operator complete it, and
                // the completed number is then confirmed or entered like a normal one.
                if (response.getExpressPhone().contains("*")) {
                    qsrhm();
                    buquanDialog = BuquanDialog2.showDialog(this, response);
                    buquanDialog.setBuquanInterface(new BuquanDialog2.BuquanInterface() {
                        @Override
                        public void onBuquan(String phone) {
                            if (confirm_open == 1) {
                                confirmPhone(phone);
                            } else {
                                Stock stock = new Stock();
                                stock.setUserPhone(phone);
                                stock.setShelfCode(huojia_edit.getText().toString());
                                stock.setWaybillCode(danhao);
                                stock.setPickCode(getQujianma(stock.getWaybillCode(), huojia_edit.getText().toString(), stock.getUserPhone()));
                                if (!checkQujianma(stock, false)) {
                                    rukuSuccess(stock, false);
                                }
                            }
                        }

                        @Override
                        public void onDismiss() {

                        }
                    });
                } else {
                    // Confirm mode applies only to ordinary waybills; a secret waybill is entered
                    // directly with secret=true, which makes rukuSuccess treat it as restricted.
                    if (confirm_open == 1 && !response.isSecretWayBill()){
                        confirmPhone(phone);
                    }else {
                        Stock ks = new Stock();
                        ks.setUserPhone(phone);
                        ks.setShelfCode(huojia_edit.getText().toString());
                        ks.setWaybillCode(danhao);
                        ks.setPickCode(getQujianma(ks.getWaybillCode(), huojia_edit.getText().toString(), ks.getUserPhone()));
                        // checkQujianma returns true when the pickup code already exists on the
                        // shelf or in the list; then nothing is entered and the operator must
                        // change shelf.
                        if (!checkQujianma(ks, response.isSecretWayBill())) {
                            rukuSuccess(ks, response.isSecretWayBill());
                        }
                    }
                }
                needInput = false;
            }
            // No phone came back: the phone fields are cleared and the keyboard opens on the tail
            // field so typing four digits triggers the suffix lookup in afterTextChanged.
            if (needInput) {
                qsrhm();
                showPhoneEdit(null);
                phone_edit_back.requestFocus();
                phone_edit_back.getText().clear();
                phone_edit_front.getText().clear();
                zj_edit.getText().clear();
                KeyBoardUtils.openKeybord(phone_edit_back, getContext());
            }
        });
        errorMsg.observe(this, s -> {
            dismissProgress();
            showToast(s);
        });

        companyList = FzApplication.getInstance().getMyCompanies();
        String savedCompanyId = (String) SPUtils.get(getContext(), currentUser + "companyId", "0");
        // The company saved for this user is restored when it is still in the list; otherwise the
        // first company is used, and the selection dialog opens at start. With an empty list
        // company stays null.
        if (companyList != null && companyList.size() > 0) {
            for (Company c : companyList) {
                if (TextUtils.equals(savedCompanyId, c.getExpressId())) {
                    company = c;
                    break;
                }
            }
            if (company == null){
                company = companyList.get(0);
            }
            if (!TextUtils.isEmpty(company.getExpressIcon())) {
                Glide.with(this).load(company.getExpressIcon()).into(company_img);
            }
            tvTitle.setText(company.getExpressName());
            showCompanySelect();
        }

        // Adds the saved stocks to whatever is already in the adapter, then updates the count
        // label and shows the list.
        stocks.observe(this, new Observer<List<Stock>>() {
            @Override
            public void onChanged(List<Stock> list) {
                dismissProgress();
                adapter.stocks.addAll(list);
                adapter.notifyDataSetChanged();
                tips.setVisibility(View.GONE);
                PlrkActivity.this.list.setVisibility(View.VISIBLE);
                num.setText("全部入库（" + adapter.getItemCount() + "）");
            }
        });
        Log.e("sad2233", Build.MODEL.toUpperCase());
        Intent intent = new Intent(this, UpdateCustomService.class);
        startServiceWithCatch(intent);
        // A smscount extra of -1 means none was passed; otherwise a count below the user's
        // warn_num (default 1000) shows a non-cancelable dialog, e.g. 200 shows it and 1500 does
        // not.
        if (getIntent() != null) {
            int warn_num = (int) SPUtils.get(getContext(), currentUser + "warn_num", 1000);
            int count = getIntent().getIntExtra("smscount", -1);
            if (count != -1 && count < warn_num) {
                SmsTipsDialog smsTipsDialog = SmsTipsDialog.showDialog(this, count);
                smsTipsDialog.setCancelable(false);
            }
        }
    }

    public void confirmPhone(String phone){
        // A mobile number is split 7 + 4 across the two fields, e.g. "13800001234" becomes
        // "1380000" and "1234"; anything else goes to the landline field. Writing the fields fires
        // afterTextChanged, which does not submit while confirm_open is 1, so the confirm button
        // finishes entry.
        if (PhoneNumberUtil.isPhoneWithoutToast(phone)){
            showPhoneEdit(null);
            phone_edit_front.setText(phone.substring(0, 7));
            phone_edit_back.setText(phone.substring(7));
            phone_edit_back.requestFocus();
            phone_edit_back.setSelection(phone_edit_back.getText().length());
        }else {
            showZjEdit(null);
            zj_edit.setText(phone);
            zj_edit.requestFocus();
            zj_edit.setSelection(zj_edit.getText().length());
        }

    }
    public void initOCR(){
        // Without OCR support no broadcast is sent; otherwise two broadcasts switch the scanner's
        // OCR and picture capture on.
        if (!FzApplication.getInstance().isOcrSupport()){
            return;
        }
        Intent intent = new Intent();
        intent.setAction("com.evrovel.action.SCAN_OCRSWITCH");
        intent.putExtra("extra", true);
        sendBroadcast(intent);
        Intent intent2 = new Intent("com.evrovel.action.GET_PICTURE");
        intent2.putExtra("enable", true);
        sendBroadcast(intent2);
    }
    /**
     * Reads saved stocks on a pool thread and posts them to stocks; the observer appends them and
     * dismisses the progress dialog shown here.
     */
    public void getSavedStocks() {
        showProgress("正在加载数据", false);
        Runnable runnable = new RunWithPriority(System.currentTimeMillis(), () -> {
            stocks.postValue(MySqliteDao.getInstance().getStocks());
        });
        MyThreadPool.getInstance().addTask(runnable);
    }

    public void gotoRkSetting(View view) {
        startActivity(new Intent(this, RkSettingActivity.class));
    }

    /**
     * Loads only the block rules into blockRules on a pool thread; getRule reads that field, so
     * rules added before the load finishes are not applied.
     */
    public void getCompanys() {
        Runnable runnable = new RunWithPriority(System.currentTimeMillis(), () -> {
            blockRules = MySqliteDao.getInstance().getBloackRules();

        });
        MyThreadPool.getInstance().addTask(runnable);
    }

    @Override
    public void handleScanData(String barcode) {
        // On these two models with OCR support, plain scans are ignored here because
        // broadcastReceiver, registered for them in onResume, delivers scans to the two-argument
        // overload.
        if ((Build.MODEL.toUpperCase().equals("EVROVEL_X10") || Build.MODEL.toUpperCase().equals("I6320"))
                && FzApplication.getInstance().isOcrSupport()) {
            return;
        }else {
            super.handleScanData(barcode);
            // A scan is dropped while any dialog, the progress dialog or the completion dialog is
            // up; an open phone popup is closed first.
            if (dialog != null && dialog.isShowing()) {
                return;
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                return;
            }
            if (phoneWindow != null) {
                phoneWindow.dismiss();
            }
            if (buquanDialog != null && buquanDialog.isAdded()) {
                return;
            }
            // Same overdraft rule as on the waybill field's Done action.
            if ((company.getPayType() == 2 && company_open == 0) && Float.valueOf(company.getAccountBalance()) <= Float.valueOf(company.getCloseBalance())) {
                ToastUtil.getInstance().showCenter(company.getExpressName() + "  已透支请充值！");
                scanError();
                return;
            }
            // A barcode matching the shelf pattern switches the shelf: all fields are cleared, the
            // new code is set, and speech announces only a real change.
            if (barcode.matches(shelfCode_regex)) {
                clearEdit();
                String hj = huojia_edit.getText().toString();
                huojia_edit.setText(barcode);
                huojia_edit.setSelection(huojia_edit.getText().length());
                huojia_edit.requestFocus();
                if (!TextUtils.equals(hj, barcode)) {
                    speak("货架已切换至" + barcode);
                }
            } else {
                // A waybill scan without a shelf code is refused with a sound; otherwise it goes
                // to check.
                if (TextUtils.isEmpty(huojia_edit.getText().toString().trim())) {
                    ToastUtil.getInstance().showCenter("请先录入货架号");
                    scanError();
                } else {
                    check(barcode);
                }
            }
        }
    }

    public void handleScanData(String waybillCode, String ocrPhone) {
        super.handleScanData(waybillCode);
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        if (phoneWindow != null) {
            phoneWindow.dismiss();
        }
        if (buquanDialog != null && buquanDialog.isAdded()) {
            return;
        }
        if ((company.getPayType() == 2 && company_open == 0) && Float.valueOf(company.getAccountBalance()) <= Float.valueOf(company.getCloseBalance())) {
            ToastUtil.getInstance().showCenter(company.getExpressName() + "  已透支请充值！");
            scanError();
            return;
        }
        if (waybillCode.matches(shelfCode_regex)) {
            clearEdit();
            String oldHj = huojia_edit.getText().toString();
            huojia_edit.setText(waybillCode);
            huojia_edit.setSelection(huojia_edit.getText().length());
            huojia_edit.requestFocus();
            if (!TextUtils.equals(oldHj, waybillCode)) {
                speak("货架已切换至" + waybillCode);
            }
        } else {
            if (TextUtils.isEmpty(huojia_edit.getText().toString().trim())) {
                ToastUtil.getInstance().showCenter("请先录入货架号");
                scanError();
            } else {
                // A recognized phone from OCR takes the two-argument check, which can skip the
                // online lookup; without one the plain check runs.
                if (ocrPhone != null){
                    check(waybillCode, ocrPhone);
                }else {
                    check(waybillCode);
                }
            }
        }
    }

    /**
     * Fields are cleared first, so a rejected scan leaves the form empty apart from the shelf
     * code.
     */
    public void check(String danhao) {
        danhao_edit.getText().clear();
        phone_edit_back.getText().clear();
        phone_edit_front.getText().clear();
        zj_edit.getText().clear();
        if (!huojia_edit.getText().toString().matches(shelfCode_regex)) {
            ToastUtil.getInstance().showCenter("请输入正确的货架号");
            scanError();
            return;
        }
        // The waybill must match danhao_regex before it is written back into the waybill field.
        if (!danhao.matches(danhao_regex)) {
            ToastUtil.getInstance().showCenter("非运单条码");
            scanError();
            return;
        }
        Stock ks = new Stock();
        ks.setWaybillCode(danhao);
        ks.setExpressId(company.getExpressId());
        danhao_edit.setText(danhao);
        danhao_edit.setSelection(danhao_edit.getText().length());
        // A waybill already in the pending-storage data or already in this list is refused as a
        // repeat, before any network call.
        if (drkData.contains(danhao)) {
            ToastUtil.getInstance().showError("已录入，在待入库列表");
            repeat();
            return;
        }
        // adapter.contains receives a Stock holding only waybill code and express id, so the match
        // rests on Stock's own equality.
        if (adapter.contains(ks)) {
            ToastUtil.getInstance().showError("重复录入");
            repeat();
            return;
        }
        // With brand recognition off, a waybill that does not match the company's bill rule gets
        // the brand-mismatch toast and sound, and getPhoneByBill still runs.
        if (company.getBillRule() != null && !danhao.matches(company.getBillRule()) && company_open == 0) {
            ToastUtil.getInstance().showCenter("品牌有误");
            scanError();
        }
        getPhoneByBill(ks);
    }

    /**
     * Same checks as check(String), but a malformed waybill plays the dhyw prompt instead of
     * scanError, and the OCR phone can replace the online lookup.
     */
    public void check(String danhao, String ocrPhone) {
        danhao_edit.getText().clear();
        phone_edit_back.getText().clear();
        phone_edit_front.getText().clear();
        zj_edit.getText().clear();
        if (!huojia_edit.getText().toString().matches(shelfCode_regex)) {
            ToastUtil.getInstance().showCenter("请输入正确的货架号");
            scanError();
            return;
        }
        if (!danhao.matches(danhao_regex)) {
            ToastUtil.getInstance().showCenter("单号不符合规则");
            dhyw();
            return;
        }
        Stock ks = new Stock();
        ks.setWaybillCode(danhao);
        ks.setExpressId(company.getExpressId());
        danhao_edit.setText(danhao);
        danhao_edit.setSelection(danhao_edit.getText().length());
        if (drkData.contains(danhao)) {
            ToastUtil.getInstance().showError("已录入，在待入库列表");
            repeat();
            return;
        }
        if (adapter.contains(ks)) {
            ToastUtil.getInstance().showError("重复录入");
            repeat();
            return;
        }
        if (company.getBillRule() != null && !danhao.matches(company.getBillRule()) && company_open == 0) {
            ToastUtil.getInstance().showCenter("品牌有误");
            scanError();
        }
        showPhoneEdit(null);
        // With phone lookup or brand recognition on, the OCR phone rides on the stock through
        // getPhoneByBill, which uses it when the server has no number; otherwise the OCR phone is
        // used directly.
        if (phone_open == 1 || (company_open == 1)) {
            ks.setUserPhone(ocrPhone);
            getPhoneByBill(ks);
        } else {
            //电话入库
            if (ocrPhone.contains("*")){
                // A masked OCR number is stored locally through localEs and opened in the
                // completion dialog, just like a masked server result.
                PhoneResponse phoneResponse = new PhoneResponse();
                phoneResponse.setExpressPhone(ocrPhone);
                phoneResponse.setFromOCR(true);
                MySqliteDao.getInstance().localEs(phoneResponse);
                qsrhm();
                buquanDialog = BuquanDialog2.showDialog(this, phoneResponse);
                buquanDialog.setBuquanInterface(new BuquanDialog2.BuquanInterface() {
                    @Override
                    public void onBuquan(String phone) {
                        if (confirm_open == 1) {
                            confirmPhone(phone);
                        } else {
                            Stock stock = new Stock();
                            stock.setUserPhone(phone);
                            stock.setShelfCode(huojia_edit.getText().toString());
                            stock.setWaybillCode(danhao_edit.getText().toString().replaceAll(" ", ""));
                            stock.setPickCode(getQujianma(stock.getWaybillCode(), huojia_edit.getText().toString(), stock.getUserPhone()));
                            if (!checkQujianma(stock, false)) {
                                rukuSuccess(stock, false);
                            }
                        }
                    }

                    @Override
                    public void onDismiss() {

                    }
                });
            }else {
                // An unmasked OCR number is either put up for confirmation or entered at once
                // after the pickup-code check.
                if (confirm_open == 1) {
                    confirmPhone(ocrPhone);
                } else {
                    Stock stock = new Stock();
                    stock.setUserPhone(ocrPhone);
                    stock.setShelfCode(huojia_edit.getText().toString());
                    stock.setWaybillCode(danhao);
                    stock.setPickCode(getQujianma(stock.getWaybillCode(), huojia_edit.getText().toString(), stock.getUserPhone()));
                    if (!checkQujianma(stock, false)) {
                        rukuSuccess(stock, false);
                    }
                }
            }
        }
    }

    public void clearEdit() {
        huojia_edit.getText().clear();
        danhao_edit.getText().clear();
        phone_edit_back.getText().clear();
        phone_edit_front.getText().clear();
        zj_edit.getText().clear();
    }

    /**
     * 选择快递公司
     */
    public void showCompanySelect() {
        // Does nothing until a company exists. The dialog is created once and reused, and
        // changeCompany marks the current company each time it opens.
        if (company == null) {
            return;
        }
        if (selectCompanyDialog2 == null) {
            selectCompanyDialog2 = new SelectCompanyDialog2(getContext());
            selectCompanyDialog2.setSelectCompanyListener(new SelectCompanyDialog2.SelectCompanyListener() {
                @Override
                public void onCompanySelect(Company c) {
                    // A manual choice is saved for the next start like a recognized switch, but
                    // without the spoken announcement.
                    company = c;
                    tvTitle.setText(c.getExpressName());
                    if (!TextUtils.isEmpty(c.getExpressIcon())) {
                        Glide.with(PlrkActivity.this).load(c.getExpressIcon()).into(company_img);
                    }
                    SPUtils.put(getContext(), currentUser + "companyId", c.getExpressId());
                }
            });
            selectCompanyDialog2.init(company.getExpressId());
        }
        selectCompanyDialog2.changeCompany(company.getExpressId());
        selectCompanyDialog2.show();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tvTitle) {
            showCompanySelect();
        } else if (view.getId() == R.id.num) {
            ruku(null);
        } else if (view.getId() == R.id.clear) {
            clear(null);
        } else if (view.getId() == R.id.back) {
            back(null);
        } else if (view.getId() == R.id.confirm) {
            String phone;
            // phoneMode comes from the base class and tells which input is showing: the two mobile
            // halves are joined, otherwise the landline field must match guhua_regex.
            if (phoneMode) {
                phone = (phone_edit_front.getText().toString() + phone_edit_back.getText().toString());
                if (!PhoneNumberUtil.isPhone(phone)) {
                    return;
                }
            } else {
                phone = zj_edit.getText().toString();
                if (!phone.matches(guhua_regex)) {
                    ToastUtil.getInstance().showCenter("请输入正确的固话号码");
                    return;
                }
            }
            Stock ks = new Stock();
            ks.setWaybillCode(danhao_edit.getText().toString().replaceAll(" ", ""));
            ks.setUserPhone(phone);
            ks.setShelfCode(huojia_edit.getText().toString());
            ks.setPickCode(getQujianma(ks.getWaybillCode(), huojia_edit.getText().toString(), ks.getUserPhone()));
            if (!checkQujianma(ks, false)) {
                rukuSuccess(ks, false);
            }
        } else if (view.getId() == R.id.more) {
            gotoRkSetting(null);
        } else if (view.getId() == R.id.phone_edit_tv) {
            changePhoneEdit(null);
        }
    }

    /**
     * Builds a rule carrying only the phone; equality with stored rules is left to BlockRule
     * itself.
     */
    public BlockRule getRule(String phone) {
        BlockRule rule = new BlockRule();
        rule.setCustomerPhone(phone);
        // Any number that is not a mobile number gets customer type 4, which rukuSuccess treats as
        // a landline waybill needing a dialog.
        if (!PhoneNumberUtil.isPhoneWithoutToast(phone)) {
            rule.setCustomerType(4);
            return rule;
        }
        // A matching stored rule replaces the fresh one; no match returns the fresh rule as built.
        if (blockRules != null && blockRules.contains(rule)) {
            int index = blockRules.indexOf(rule);
            return blockRules.get(index);
        }
        return rule;
    }

    /**
     * Final entry step, shared by every path that has a phone. It stamps company data on the
     * stock, repeats the duplicate checks because lookups finish asynchronously, applies block
     * rules, then resets the phone and waybill fields and refocuses the waybill field.
     */
    public void rukuSuccess(Stock ks, boolean secret) {
        dismissProgress();
        Intent intent = new Intent(this, UpdateCustomService.class);
        startServiceWithCatch(intent);
        // The phone is normalized and the current company's fields overwrite whatever express data
        // the stock held.
        ks.setUserPhone(PhoneNumberUtil.formatNumber(ks.getUserPhone()));
        ks.setExpressId(company.getExpressId());
        ks.setExpressType(company.getExpressType() + "");
        ks.setExpressName(company.getExpressName());
        ks.setExpressIcon(company.getExpressIcon());
        boolean rk = true;
        if (drkData.contains(ks.getWaybillCode())) {
            ToastUtil.getInstance().showError("已录入，在待入库列表");
            repeat();
            rk = false;
        } else {
            if (adapter.contains(ks)) {
                ToastUtil.getInstance().showError("重复录入");
                repeat();
                rk = false;
            } else {
                //查询是否是拦截用户
                BlockRule blockRule = getRule(ks.getUserPhone());
                // A secret waybill is forced to type 4 whatever its stored rule says.
                if (secret){
                    blockRule.setCustomerType(4);
                }
                // Type 0 is the only unrestricted value; any other type sets rk to false, so the
                // stock is added only from a dialog's confirm callback.
                if (blockRule.getCustomerType() != 0) {
                    // Type 3 is refused outright with a toast and prompt; no dialog, nothing
                    // saved.
                    if (blockRule.getCustomerType() == 3) {
                        ToastUtil.getInstance().showError("禁止代收");
                        jzds();
                    } else if (blockRule.getCustomerType() == 1 || blockRule.getCustomerType() == 2) {
                        RkErrorDialog dialog = RkErrorDialog.showDialog(PlrkActivity.this, blockRule.getCustomerType() == 1 ? "必须电话通知" : "限制代收");
                        if (blockRule.getCustomerType() == 1) {
                            dhtz();
                        } else {
                            xzds();
                        }
                        dialog.setConfirmListener(new RkErrorDialog.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                adapter.add(ks);
                                num.setText("全部入库（" + adapter.getItemCount() + "）");
                                checkIsNew(ks);
                                if (needPrint(currentUser)) {
                                    try {
                                        print(ks);
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                        ks.setPrintStatus(2);
                                    }
                                }
                            }

                            @Override
                            public void onCancel() {
                                MySqliteDao.getInstance().addWaitStock(ks, blockRule.getCustomerType());
                            }
                        });
                    } else if (blockRule.getCustomerType() == 4) {
                        // Type 4 opens a dialog whose confirm only saves a waiting stock tagged 5
                        // for secret waybills or 4 otherwise; it is never added to this list.
                        if (secret){
                            cnysd();
                        }else {
                            ghyd();
                        }
                        RkErrorDialog dialog = RkErrorDialog.showDialog(PlrkActivity.this, secret?"菜鸟隐私单":"固话运单");
                        dialog.setConfirmListener(new RkErrorDialog.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                MySqliteDao.getInstance().addWaitStock(ks, secret?5:blockRule.getCustomerType());
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                    rk = false;
                }
            }
        }
        // Fields are cleared and the list shown even when the stock was refused, so the next scan
        // starts from a clean form.
        danhao_edit.getText().clear();
        phone_edit_front.getText().clear();
        phone_edit_back.getText().clear();
        zj_edit.getText().clear();
        tips.setVisibility(View.GONE);
        list.setVisibility(View.VISIBLE);
        // Direct entry: add, refresh the count, start the new-customer speech check and print if
        // the user's print setting asks for it; an encoding failure marks print status 2.
        if (rk) {
            adapter.add(ks);
            num.setText("全部入库（" + adapter.getItemCount() + "）");
            checkIsNew(ks);
            if (needPrint(currentUser)) {
                try {
                    print(ks);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    ks.setPrintStatus(2);
                }
            }
        }
        showPhoneEdit(null);
        danhao_edit.requestFocus();
    }

    /**
     * Returns true when the stock's pickup code equals one already on the shelf (qujianmas) or in
     * the pending list, and then warns; callers enter the stock only on false. With qujianmas
     * still null only the list is checked.
     */
    public boolean checkQujianma(Stock ks, boolean secret) {
        boolean repeat = false;
        if (qujianmas != null) {
            List<Stock> l = qujianmas.stream().filter(qujianma -> qujianma.getPickCode().equals(ks.getPickCode())).collect(Collectors.toList());
            if (l != null && l.size() > 0) {
                repeat = true;
            }
        }
        if (!repeat) {
            if (adapter.stocks != null) {
                List<Stock> l2 = adapter.stocks.stream().filter(qujianma -> qujianma.getPickCode().equals(ks.getPickCode())).collect(Collectors.toList());
                if (l2 != null && l2.size() > 0) {
                    repeat = true;
                }
            }
        }
        if (repeat) {
            ycqzy();
            ToastUtil.getInstance().showCenter("存在重复取件码，请更换货架");
        }
        return repeat;
    }

    /**
     * The adapter rewrites the selected stocks' pickup codes using the current mode.
     */
    public void editQujianma(String qujianma) {
        adapter.editQujianma(qujianma, qujianma_mode);
    }

    /**
     * Called from the upload thread, so the UI work is posted to the main thread and skipped once
     * the activity is destroyed. Uploaded stocks are removed from the adapter here, which also
     * leaves the failed ones with their error messages.
     */
    public void rukuFinish(int all, int success, int fail) {
        runOnUiThread(new RunWithPriority(System.currentTimeMillis(), () -> {
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
                dismissProgress();
                scwc();
                ToastUtil.getInstance().showCenter("全部运单：" + all + "   入库成功：" + success + "   入库失败" + fail);
                adapter.stocks.removeIf(Stock::isUploaded);
                adapter.notifyDataSetChanged();
                num.setText("全部入库（" + adapter.getItemCount() + "）");
                scroll_tips.setVisibility(View.INVISIBLE);
            }
        }));
    }

    /**
     * After confirmation the stocks are deleted from the database before the adapter is emptied,
     * because the adapter's list is what gets deleted. The hint is hidden after a 100 ms delay
     * rather than at once.
     */
    public void clear(View view) {
        new AlertDialog.Builder(this)
                .setMessage("清空全部已录包裹？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        MySqliteDao.getInstance().deleteStocks(adapter.stocks);
                        adapter.clear();
                        num.setText("全部入库（0）");
                        scroll_tips.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scroll_tips.setVisibility(View.INVISIBLE);
                            }
                        }, 100);
                    }
                }).create().show();
    }

    public void edit(View view) {
        // Select mode swaps the bottom bars; onBackPressed leaves it before any exit check.
        inSelectMode = true;
        ll.setVisibility(View.GONE);
        ll2.setVisibility(View.VISIBLE);
        adapter.setInSelectMode(inSelectMode);
    }

    public void clearSelect(View view) {
        adapter.unSelectAll();
    }

    private boolean inSelectMode = false;

    @Override
    public void onBackPressed() {
        if (inSelectMode) {
            inSelectMode = false;
            ll.setVisibility(View.VISIBLE);
            ll2.setVisibility(View.GONE);
            adapter.setInSelectMode(inSelectMode);
            return;
        }
        //返回键后的处理方法
        if (checkFinish()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Returns true when the list is not empty and the leave dialog was shown, so onBackPressed
     * does not finish; the dialog's confirm then finishes.
     */
    public boolean checkFinish() {
        if (adapter.getItemCount() > 0) {
            new AlertDialog.Builder(this)
                    .setMessage("数据未入库，是否离开？")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    }).create().show();
            return true;
        }
        return false;
    }

    public String getQujianma(String danhao, String huojia, String phone) {
        // A waybill ending in '-' is cut at its first hyphen before use.
        if (danhao.endsWith("-")) {
            danhao = danhao.split("-")[0];
        }
        // Takes the last four characters, or the whole value if it is shorter. Example: waybill
        // "YT1234567890", shelf "A1" gives "A1-7890" in mode 0; in phone mode the phone
        // "13800001234" gives "A1-1234", and a two-character value "12" gives "A1-12".
        danhao = qujianma_mode == 0 ? danhao.substring(danhao.length() - Math.min(4, danhao.length())) : phone.substring(phone.length() - Math.min(4, phone.length()));
        return huojia + "-" + danhao;
    }

    /**
     * Runs on a pool thread. Brand lookup comes first when brand recognition is on, then the phone
     * lookup; every result or error reaches the main thread only through the LiveData fields.
     */
    public void getPhoneByBill(Stock ks) {
        if (NetWorkUtil.getNetWorkStatus(FzApplication.getInstance()) == NetWorkUtil.NETWORK_NONE) {
            ToastUtil.getInstance().showCenter("请连接网络");
            wlyc();
            return;
        }
        // The progress dialog shown here is dismissed by whichever observer receives the outcome.
        showProgress(company_open == 1 ? "正在查询快递品牌" : "正在获取号码", false);
        Runnable runnable = new RunWithPriority(System.currentTimeMillis(), () -> {
            Call<HttpResponse<CompanyRes>> call;
            CompanyRes companyRes = null;
            try {
                if (company_open == 1) {
                    call = RetrofitClient.getClient().getCompanyByBill(ks.getWaybillCode());
                    Response<HttpResponse<CompanyRes>> response = call.execute();
                    if (response.isSuccessful() && response.body() != null) {
                        // Code 404 ends the lookup with the wrong-waybill prompt. Other failure
                        // codes post their message and then fall through to the phone lookup,
                        // since companyRes stays null.
                        if (response.body().getCode() == 200) {
                            companyRes = response.body().getData();
                        } else {
                            if (response.body().getCode() == 404) {
                                errorMsg2.postValue("单号可能有误");
                                return;
                            }
                            errorMsg2.postValue(response.body().getMsg());
                            ycqzy();
                        }
                    } else {
                        errorMsg2.postValue("查询品牌异常");
                        ycqzy();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                errorMsg2.postValue("查询品牌异常");
                ycqzy();
            }
            if (companyRes != null) {
                // A brand of "OTHER" ends the lookup with the unknown-brand prompt.
                if (TextUtils.equals(companyRes.getExpressType(), "OTHER")){
                    errorMsg2.postValue("未知品牌");
                    return;
                }
                // When the detected brand differs from the current company, the user's company
                // with that code is stamped on the stock and posted for the switch; either way
                // this lookup stops, and a brand the user lacks gives the brand-error prompt.
                if (company == null || !TextUtils.equals(company.getExpressCode(), companyRes.getExpressType())) {
                    //快递公司改变
                    boolean finded = false;
                    for (Company company : FzApplication.getInstance().getMyCompanies()) {
                        if (TextUtils.equals(company.getExpressCode(), companyRes.getExpressType())) {
                            finded = true;
                            //包含该快递公司
                            ks.setExpressId(company.getExpressId());
                            ks.setExpressName(company.getExpressName());
                            ks.setExpressIcon(company.getExpressIcon());
                            companyMediatorLiveData.postValue(company);
                            break;
                        }
                    }
                    if (!finded) {
                        errorMsg2.postValue("品牌有误");
                    }
                    return;
                }
            }
            // With brand recognition on, the overdraft rule is applied here instead of at scan
            // time, since only now is the company confirmed; the message goes through errorMsg2 so
            // its observer dismisses progress.
            if (company_open == 1) {
                if ((company.getPayType() == 2) && Float.valueOf(company.getAccountBalance()) <= Float.valueOf(company.getCloseBalance())) {
                    errorMsg2.postValue(company.getExpressName() + "  已透支请充值！");
                    scanError();
                    return;
                }
            }
            try {
                Call<HttpResponse<PhoneResponse>> call2;
                // The phone lookup uses the stock's express id, which check set from the company
                // current at scan time.
                if (phone_open == 1) {
                    changeProgressText("正在获取号码");
                    call2 = RetrofitClient.getClient().getPhoneByBill2(ks.getExpressId(), ks.getWaybillCode());
                    Response<HttpResponse<PhoneResponse>> response2 = call2.execute();
                    if (response2.isSuccessful() && response2.body() != null) {
                        if (response2.body().getCode() == 200) {
                            PhoneResponse response3 = response2.body().getData();
                            // An OCR phone is kept on the response, and it becomes the express
                            // phone only when the server returned none, marked as coming from OCR.
                            if (!TextUtils.isEmpty(ks.getUserPhone())){
                                response3.setOcrPhone(ks.getUserPhone());
                                if (TextUtils.isEmpty(response3.getExpressPhone())){
                                    response3.setFromOCR(true);
                                    response3.setExpressPhone(ks.getUserPhone());
                                }
                            }
                            // Each successful response is recorded locally with localEs before it
                            // is posted.
                            MySqliteDao.getInstance().localEs(response3);
                            stockMediatorLiveData.postValue(response3);
                        } else {
                            errorMsg.postValue("号码查询异常");
                            ycqzy();
                            getPhoneFail(ks);
                        }
                    } else {
                        errorMsg.postValue("号码查询异常");
                        ycqzy();
                        getPhoneFail(ks);
                    }
                } else {
                    // With phone lookup off, getPhoneFail decides the outcome from the OCR phone
                    // alone.
                    getPhoneFail(ks);
                }
            } catch (Exception e) {
                e.printStackTrace();
                errorMsg.postValue("号码查询异常");
                ycqzy();
                getPhoneFail(ks);
            }
        });
        MyThreadPool.getInstance().addTask(runnable);
    }

    /**
     * Builds a response holding only the OCR phone, if any, and posts it like a server result;
     * without a phone the observer opens manual entry.
     */
    public void getPhoneFail(Stock ks){
        PhoneResponse phoneRsponse = new PhoneResponse();
        if (!TextUtils.isEmpty(ks.getUserPhone())){
            phoneRsponse.setFromOCR(true);
            phoneRsponse.setExpressPhone(ks.getUserPhone());
        }
        MySqliteDao.getInstance().localEs(phoneRsponse);
        stockMediatorLiveData.postValue(phoneRsponse);
    }

    @Override
    protected void onDestroy() {
        // Starts GetCompanyService, then detaches listeners, the adapter and decorations from the
        // views before the activity goes.
        startServiceWithCatch(new Intent(getContext(), GetCompanyService.class));
        danhao_edit.removeTextChangedListener(textWatcher);
        danhao_edit.getText().clear();
        phone_edit_back.setOnTouchListener(null);
        phone_edit_back.getText().clear();
        phone_edit_front.getText().clear();
        zj_edit.getText().clear();
        huojia_edit.setOnFocusChangeListener(null);
        list.setAdapter(null);
        list.clearOnScrollListeners();
        list.setLayoutManager(null);
        list.removeItemDecoration(itemDecoration);

        tvTitle.setOnClickListener(null);
        confirm.setOnClickListener(null);
        back.setOnClickListener(null);
        more.setOnClickListener(null);
        clear.setOnClickListener(null);
        num.setOnClickListener(null);
        phone_edit_tv.setOnClickListener(null);
        phone_edit_front.removeTextChangedListener(this);
        phone_edit_back.removeTextChangedListener(this);
        huojia_edit.setKeyListener(null);
        zj_edit.setKeyListener(null);
        huojia_edit.removeTextChangedListener(this);
        huojia_edit.setOnEditorActionListener(null);
        danhao_edit.setOnEditorActionListener(null);
        zj_edit.setOnEditorActionListener(null);
        // The shared application view is swapped out and removed from its parent, because a view
        // that still has a parent cannot be passed to setContentView again in initData.
        setContentView(R.layout.empty_view);
        if (FzApplication.getInstance().getView() != null && FzApplication.getInstance().getView().getParent() != null){
            ((ViewGroup)FzApplication.getInstance().getView().getParent()).removeAllViews();
        }
        super.onDestroy();
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Reformats the waybill whenever formatDanhao changes the text; setText re-enters this
            // watcher, which writes again only if formatting still changes it. The cursor is moved
            // to the end.
            if (editable.length() > 0) {
                if (!TextUtils.equals(PhoneNumberUtil.formatDanhao(editable.toString()), editable.toString())) {
                    danhao_edit.setText(PhoneNumberUtil.formatDanhao(editable.toString()));
                    danhao_edit.setSelection(danhao_edit.getText().length());
                }
            }
        }
    };


    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                byte[] code = intent.getByteArrayExtra("code");
                byte[] ocrBytes = intent.getByteArrayExtra("ocr");
                // A broadcast without the code bytes is ignored; the bytes are decoded with the
                // platform default charset.
                if (code == null) {
                    return;
                }
                String waybillCode = new String(code);
                if (ocrBytes == null){
                    handleScanData(waybillCode, null);
                }else {
                    String ocr = new String(ocrBytes);
                    // Only the part before the first comma of the OCR text is used, e.g.
                    // "13800001234,13900001234" keeps the first number.
                    if (ocr.contains(",")){
                        ocr = ocr.split(",")[0];
                    }
                    Log.e("sad2233", waybillCode + "   " + ocr);
                    String phone;
                    if(!TextUtils.isEmpty(ocr)){
                        phone = PhoneNumberUtil.formatNumber(ocr);
                    }else {
                        phone =  ocr;
                    }
                    // The formatted OCR text is passed on only if it matches the mobile or
                    // landline pattern; otherwise the waybill is handled as a scan without a
                    // phone.
                    if(phone.matches(phone_regex)){
                        handleScanData(waybillCode, phone);
                    }else if(phone.matches(guhua_regex)){
                        handleScanData(waybillCode, phone);
                    }else {
                        handleScanData(waybillCode, null);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters the receiver for the same three models that register it in onResume, keeping
        // the two calls paired.
        if (Build.MODEL.toUpperCase().equals("EVROVEL_X11") || Build.MODEL.toUpperCase().equals("EVROVEL_X10") || Build.MODEL.toUpperCase().equals("I6320")) {
            unregisterReceiver(broadcastReceiver);
        }
        // The shelf code is saved on every pause and restored in onResume.
        SPUtils.put(this, "huojiahao", huojia_edit.getText().toString());

        // On those models with OCR support, the OCR state is set to 2 and broadcasts switch
        // scanner OCR off and report its state.
        if (Build.MODEL.toUpperCase().equals("EVROVEL_X11")|| Build.MODEL.toUpperCase().equals("EVROVEL_X10") || Build.MODEL.toUpperCase().equals("I6320")) {
            if (!FzApplication.getInstance().isOcrSupport()){
                return;
            }
            FzApplication.getInstance().setOcrState(2);
            Intent intent = new Intent();
            intent.setAction("com.evrovel.action.SCAN_OCRSWITCH");
            intent.putExtra("extra", false);
            sendBroadcast(intent);
            Intent intent1 = new Intent();
            intent1.setAction("com.evrovel.action.SCAN_OCRSTATE");
            sendBroadcast(intent1);
        }
    }

    /**
     * Uploads the whole list on a pool thread, splitting it with ListUtils.splitList and size 10,
     * one request per part; rukuFinish reports the totals at the end.
     */
    public void ruku(View view) {
        if (adapter.stocks == null || adapter.stocks.size() == 0) {
            ToastUtil.getInstance().showCenter("无数据");
            return;
        }
        showProgress("入库中。。。", false);
        Runnable runnable = new RunWithPriority(System.currentTimeMillis(), () -> {
            int all = adapter.stocks.size();
            List<List<Stock>> stockList = ListUtils.splitList(adapter.stocks, 10);
            boolean success = true;
            for (List<Stock> lt : stockList) {
                Call<HttpResponse<BatchResponse>> call = RetrofitClient.getClient().plrk(lt);
                try {
                    Response<HttpResponse<BatchResponse>> response = call.execute();
                    // Stocks in the returned errorList are marked not uploaded and take the
                    // server's error message, and the rest of the batch is marked uploaded;
                    // matching relies on Stock equality.
                    if (response.isSuccessful() && response.body() != null && response.body().getCode() == 200 && response.body().getData() != null) {
                        List<Stock> errorList = null;
                        errorList = response.body().getData().getErrorList();
                        for (Stock ks : lt) {
                            int index = adapter.stocks.indexOf(ks);
                            if (index >= 0 && index < adapter.stocks.size()) {
                                Stock ks2 = adapter.stocks.get(index);
                                if (errorList != null && errorList.contains(ks)) {
                                    ks2.setUploaded(false);
                                    int errindex = errorList.indexOf(ks);
                                    if (errindex >= 0 && errindex < errorList.size()) {
                                        ks2.setErrorMsg(errorList.get(errindex).getErrorMsg());
                                    }
                                } else {
                                    ks2.setUploaded(true);
                                }
                            }
                        }
                    } else {
                        success = false;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    success = false;
                }
            }
            stockList.clear();
            // Iterating a copy lets uploaded stocks be deleted from the database and counted
            // without touching the adapter's list on this thread; it.remove() only affects the
            // copy, and rukuFinish removes them from the adapter.
            Iterator<Stock> it = new ArrayList<>(adapter.stocks).iterator();
            int sucN = 0;
            int failN = 0;
            while (it.hasNext()) {
                Stock ks = it.next();
                if (ks.isUploaded()) {
                    MySqliteDao.getInstance().deleteStock(ks);
                    it.remove();
                    sucN++;
                } else {
                    failN++;
                    // A failed stock without a server message is labeled as a network error so
                    // every failed row shows a reason.
                    if (TextUtils.isEmpty(ks.getErrorMsg())) {
                        ks.setErrorMsg("网络异常");
                    }
                }
            }
            // One network error message is posted for the whole upload, however many batches
            // failed.
            if (!success) {
                errorMsg.postValue("网络异常");
                ycqzy();
            }
            rukuFinish(all, sucN, failN);
        });
        MyThreadPool.getInstance().addTask(runnable);
    }


    public void showEditDailog(View view) {
        // The pickup-code dialog opens only when at least one row is selected.
        if (adapter.getSelectCount() == 0) {
            ToastUtil.getInstance().showCenter("无选中运单");
            return;
        }
        EditQujianmaDialog.showDialog(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 300 removes the returned stock and 200 replaces the old stock with the
        // edited one; other codes change nothing.
        if (requestCode == 1001) {
            if (resultCode == 300) {
                Stock st = data.getParcelableExtra("data");
                adapter.remove(st);
            } else if (resultCode == 200) {
                Stock st = data.getParcelableExtra("data");
                Stock old = data.getParcelableExtra("olddata");
                adapter.set(st, old);
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Block rules and saved stocks load only on the first resume so returning from other
        // screens does not append the saved stocks again.
        if (first) {
            first = false;
            getCompanys();
            getSavedStocks();
        }
        // On the three listed models the OCR state is set to 3, OCR is enabled and the scan
        // receiver registered; onPause undoes each of these.
        if (Build.MODEL.toUpperCase().equals("EVROVEL_X11") || Build.MODEL.toUpperCase().equals("EVROVEL_X10") || Build.MODEL.toUpperCase().equals("I6320")) {
            FzApplication.getInstance().setOcrState(3);
            initOCR();
            IntentFilter filter = new IntentFilter("com.evrovel.action.GET_SCANOCRDATA");
            registerReceiver(broadcastReceiver, filter);
            Intent intent = new Intent();
            intent.setAction("com.evrovel.action.SCAN_OCRSTATE");
            sendBroadcast(intent);
        }
        // Settings are reloaded on each resume, so changes made in the settings screen apply on
        // return.
        initSetting();
        // The shelf code saved in onPause is restored and focused, with the cursor at its end.
        String shelf = (String) SPUtils.get(this, "huojiahao", "");
        huojia_edit.setText(shelf);
        huojia_edit.requestFocus();
        huojia_edit.setSelection(huojia_edit.getText().length());
    }

    public void initSetting() {
        qujianma_mode = (int) SPUtils.get(getContext(), currentUser + "qujianma_mode", 0);  //取件码 默认运单后四位
        phone_open = (int) SPUtils.get(getContext(), currentUser + "phone_open", 1);  //号码查询 默认开启
        company_open = (int) SPUtils.get(getContext(), currentUser + "company_open", 1);  //品牌识别 默认开启
        confirm_open = (int) SPUtils.get(getContext(), currentUser + "confirm_open", 0);  //确认号码 默认关闭
        print_model = (int) SPUtils.get(getContext(), currentUser + "print_model", 0);  //入库打印 默认不打印
        // The confirm button and its divider show only in confirm mode, the only mode that needs a
        // manual submit.
        confirm.setVisibility(confirm_open == 1 ? View.VISIBLE : View.GONE);
        confirm_line.setVisibility(confirm_open == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPhoneSelect(String phone) {
        if (phoneWindow != null) {
            phoneWindow.dismiss();
        }
        onGetPhone(phone);
    }

    @Override
    public int getResID() {
        return 0;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Fires for either mobile field, but only once shelf and waybill are both filled.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        if (huojia_edit.getText().length() == 0) {
            return;
        }
        if (danhao_edit.getText().length() == 0) {
            return;
        }
        // Four digits in the tail with an empty head start a local suffix lookup, e.g. "1234"
        // lists saved customers ending in 1234.
        if (phone_edit_back.length() == 4 && phone_edit_front.length() == 0) {
            getPhoneByWeihao(editable.toString());
        } else {
            // A full 7 + 4 number is submitted automatically when confirm mode is off, after
            // closing the keyboard and checking it is a valid mobile number.
            if (phone_edit_back.length() == 4 && phone_edit_front.length() == 7) {
                if (confirm_open == 0) {
                    KeyBoardUtils.closeKeybord(phone_edit_back);
                    String phone = (phone_edit_front.getText().toString() + phone_edit_back.getText().toString());
                    if (PhoneNumberUtil.isPhone(phone)) {
                        onGetPhone(phone);
                    }
                }
            }
        }
    }

    /**
     * Reads matching customers on a pool thread and hands them back to the main thread, unless the
     * activity is already destroyed.
     */
    public void getPhoneByWeihao(String weihao) {
        Runnable runnable = new RunWithPriority(System.currentTimeMillis(), () -> {
            List<String> phones = MySqliteDao.getInstance().getCustomers(weihao);
            runOnUiThread(new RunWithPriority(System.currentTimeMillis(), () -> {
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
                    showPhoneSelect(weihao, phones);
                }
            }));
        });
        MyThreadPool.getInstance().addTask(runnable);

    }

    public void showPhoneSelect(String weihao, List<String> phones) {
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
            return;
        }
        if (phoneWindow != null) {
            phoneWindow.dismiss();
        }
        // Results are discarded when the landline input is showing or the tail field no longer
        // holds the same four digits, since the lookup finished after the input changed.
        if (!phoneMode) {
            return;
        }
        if (phone_edit_back == null || !TextUtils.equals(phone_edit_back.getText().toString(), weihao)) {
            return;
        }
        // With no match the head field takes focus and the keyboard so the operator can type the
        // rest of the number.
        if (phones == null || phones.size() == 0) {
            phone_edit_front.requestFocus();
            KeyBoardUtils.openKeybord(phone_edit_front, getContext());
            return;
        }

        KeyBoardUtils.closeKeybord(phone_edit_back);
        phoneWindow = null;
        View v = LayoutInflater.from(this).inflate(R.layout.popup, null, false);
        TextView phone_tv = v.findViewById(R.id.phone_tv);
        RecyclerView phone_list = v.findViewById(R.id.phone_list);
        if (phones == null || phones.size() == 0) {
            phone_tv.setVisibility(View.VISIBLE);
            phone_list.setVisibility(View.GONE);
        } else {
            phone_tv.setVisibility(View.GONE);
            phone_list.setVisibility(View.VISIBLE);
            phone_list.setLayoutManager(new MyLinearLayoutManager(this));
            phone_list.addItemDecoration(new VerticalSpaceItemDecoration(1, 0));
            PhoneAdapter adapter = new PhoneAdapter(phones, this);
            phone_list.setAdapter(adapter);
        }
        // The popup lists the candidates and sits below the tail field, shifted 20 dp to the left;
        // choosing one calls onPhoneSelect.
        int xoff = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        phoneWindow = new OptionPopupwindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true, getContext());
        phoneWindow.init(false);
        phoneWindow.showAsDropDown(phone_edit_back, -xoff, 0);
    }

    public void onGetPhone(String phone) {
        // This overdraft check runs whatever the brand-recognition setting, unlike the scan-time
        // one.
        if ((company.getPayType() == 2) && Float.valueOf(company.getAccountBalance()) <= Float.valueOf(company.getCloseBalance())) {
            ToastUtil.getInstance().showCenter(company.getExpressName() + "  已透支请充值！");
            scanError();
            return;
        }
        // Shelf and waybill are revalidated here because the phone can arrive long after the scan.
        if (!huojia_edit.getText().toString().matches(shelfCode_regex)) {
            ToastUtil.getInstance().showCenter("请输入正确的货架号");
            scanError();
            return;
        }
        String danhao = danhao_edit.getText().toString().replaceAll(" ", "");
        if (!danhao.matches(danhao_regex)) {
            ToastUtil.getInstance().showCenter("非运单条码");
            scanError();
            return;
        }
        if (confirm_open == 1){
            confirmPhone(phone);
        }else {
            Stock ks = new Stock();
            ks.setWaybillCode(danhao);
            ks.setUserPhone(phone);
            ks.setShelfCode(huojia_edit.getText().toString());
            ks.setPickCode(getQujianma(ks.getWaybillCode(), huojia_edit.getText().toString(), ks.getUserPhone()));
            if (!checkQujianma(ks, false)) {
                rukuSuccess(ks, false);
            }
        }
    }


    /**
     * Runs on a pool thread. A new customer gets a "new customer" message on its row and is
     * announced; otherwise a stored confirm phone equal to this number is cleared and announced
     * with a request to confirm, and any other number is just read out.
     */
    public void checkIsNew(Stock ks) {
        Runnable runnable = new RunWithPriority(System.currentTimeMillis(), () -> {
            if (MySqliteDao.getInstance().isNewUser(ks.getUserPhone())) {
                ks.setErrorMsg("新客户");
                speak("新客户 " + ks.getUserPhone());
            } else {
                String confirm_phone = MySqliteDao.getInstance().getConfirmPhone();
                if (TextUtils.equals(ks.getUserPhone(), confirm_phone)) {
                    MySqliteDao.getInstance().setConfirmPhone("");
                    speak("请确认 " + ks.getUserPhone());
                } else {
                    speak(ks.getUserPhone());
                }
            }
        });

        MyThreadPool.getInstance().addTask(runnable);
    }

    @Override
    public void onDel() {
        // Keeps the count label in step after the adapter deletes a row.
        num.setText("全部入库（" + adapter.getItemCount() + "）");
    }

    public void getHuojiaInfo(String huojiahao) {
        // An empty shelf code skips the request, leaving qujianmas as it was.
        if (TextUtils.isEmpty(huojiahao)) {
            return;
        }
        Runnable runnable = new RunWithPriority(System.currentTimeMillis(), () -> {
            Call<HttpResponse<PankuResponse>> call = RetrofitClient.getClient().getPankuList(huojiahao);
            try {
                Response<HttpResponse<PankuResponse>> response = call.execute();
                // Only a successful response with data replaces qujianmas; failures keep the
                // previous shelf's list.
                if (response.isSuccessful() && response.body() != null && response.body().getCode() == 200 && response.body().getData() != null) {
                    PankuResponse res = response.body().getData();
                    qujianmas = res.getInStockList();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
        MyThreadPool.getInstance().addTask(runnable);
    }
}
