/*
 * Runs a scan-to-stock screen in which the embedded camera decoder hands each barcode to
 * handleScanData, which either fills the shelf field when the code matches the shelf pattern or
 * passes a waybill to check. check validates the waybill, and getPhoneByBill then runs on the
 * shared thread pool, optionally resolving the courier brand and the recipient's phone from the
 * server. Results come back through MediatorLiveData fields whose observers update the form on the
 * main thread. Submitting calls ruku(View), which builds a pick code, rejects duplicates, applies
 * the customer's BlockRule and uploads the Stock; rukuSuccess then lists it, may print it and
 * clears the form for the next parcel. The current company, the settings read in initSetting and
 * the cached block rules and shelf pick codes are the state these steps share.
 */
package com.evrovel.fengzhan.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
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
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.adapter.JsrkAdapter;
import com.evrovel.fengzhan.adapter.PhoneAdapter;
import com.evrovel.fengzhan.base.BaseActivity;
import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.bean.BlockRule;
import com.evrovel.fengzhan.bean.Company;
import com.evrovel.fengzhan.bean.CompanyRes;
import com.evrovel.fengzhan.bean.PankuResponse;
import com.evrovel.fengzhan.bean.PhoneResponse;
import com.evrovel.fengzhan.bean.Stock;
import com.evrovel.fengzhan.bean.UploadDataResponse;
import com.evrovel.fengzhan.customview.MyLinearLayoutManager;
import com.evrovel.fengzhan.customview.OptionPopupwindow;
import com.evrovel.fengzhan.customview.VerticalSpaceItemDecoration;
import com.evrovel.fengzhan.db.MySqliteDao;
import com.evrovel.fengzhan.dialog.BuquanDialog2;
import com.evrovel.fengzhan.dialog.RkErrorDialog;
import com.evrovel.fengzhan.dialog.SelectCompanyDialog2;
import com.evrovel.fengzhan.dialog.SmsTipsDialog;
import com.evrovel.fengzhan.retrofit.HttpResponse;
import com.evrovel.fengzhan.retrofit.RetrofitClient;
import com.evrovel.fengzhan.service.UpdateCustomService;
import com.evrovel.fengzhan.utils.DateUtils;
import com.evrovel.fengzhan.utils.KeyBoardUtils;
import com.evrovel.fengzhan.utils.MyThreadPool;
import com.evrovel.fengzhan.utils.NetWorkUtil;
import com.evrovel.fengzhan.utils.PhoneNumberUtil;
import com.evrovel.fengzhan.utils.RunWithPriority;
import com.evrovel.fengzhan.utils.SPUtils;
import com.evrovel.fengzhan.utils.ToastUtil;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 扫码入库
 */
public class JsrkActivity2 extends BaseActivity implements PhoneAdapter.PhoneListener , TextWatcher, View.OnClickListener {


    /**
     * The mobile number is split across two fields: phone_edit_front holds the first seven
     * characters and phone_edit_back the rest. Typing a four-character tail into the back field
     * while the front is empty triggers the customer look-up in afterTextChanged.
     */
    EditText huojia_edit, danhao_edit, phone_edit_front, phone_edit_back;

    private ImageView company_img;
    private TextView company_name;
    /**
     * Landline entry field; ruku(View) reads it instead of the two mobile halves when the
     * R.id.zj_edit view is visible.
     */
    private EditText zj_edit;
    /**
     * Drives the decoder view's camera lifecycle, so onPause, onResume, onDestroy and
     * onSaveInstanceState each forward to it.
     */
    CaptureManager captureManager;


    private int type = 0;
    private JsrkAdapter adapter;


    /**
     * While this completion dialog is added, handleScanData ignores every scan so a new waybill
     * cannot replace the one being completed.
     */
    private BuquanDialog2 buquanDialog;
    AlertDialog dialog;

    /**
     * Written with postValue from pool threads and observed on the main thread:
     * stockMediatorLiveData carries phone look-up results, errorMsg carries upload and phone
     * errors shown as toasts, and errorMsg2 carries brand look-up messages.
     */
    private MediatorLiveData<PhoneResponse> stockMediatorLiveData;
    private MediatorLiveData<String> errorMsg;
    private MediatorLiveData<String> errorMsg2;


    @Override
    public int getResID() {
        return R.layout.jsrk2;
    }


    private RecyclerView list;

    private OptionPopupwindow phoneWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbv = findViewById(R.id.dbv);
        // decodeSingle delivers one barcode and stops; the callback re-arms it after each result.
        captureManager = new CaptureManager(this,dbv);
        captureManager.initializeFromIntent(getIntent(),savedInstanceState);
        dbv.decodeSingle(callback);
    }

    @Override
    public void initData() {
        // The regex, sound, pending-stock and speech helpers are set up before any listener below
        // is registered, so a listener never fires before them. currentUser must be read before it
        // is used as the prefix of each per-user preference key.
        overrideAnimation = false;

        initRegex();

        initSound();

        initDrk();

        initTTS();


        company_name = findViewById(R.id.company_name);
        phone_edit_tv = findViewById(R.id.phone_edit_tv);
        phone_edit_tv.setOnClickListener(this);
        company_img = findViewById(R.id.company_img);
        zj_edit = findViewById(R.id.zuoji_edit);

        currentUser = (String) SPUtils.get(this,"currentUser","");

        list = findViewById(R.id.list);
        list.setLayoutManager(new MyLinearLayoutManager(getContext()));
        adapter = new JsrkAdapter(new ArrayList<>(),false,this);
        list.setAdapter(adapter);



        huojia_edit = findViewById(R.id.huojia_edit);
        phone_edit_front = findViewById(R.id.phone_edit_front);
        phone_edit_back = findViewById(R.id.phone_edit_back);
        // Both phone halves share this activity's afterTextChanged.
        phone_edit_back.addTextChangedListener(this);
        phone_edit_front.addTextChangedListener(this);

        // Leaving the shelf field loads the pick codes already stocked on that shelf into
        // qujianmas, which checkQujianma compares against.
        huojia_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    getHuojiaInfo(huojia_edit.getText().toString());
                }
            }
        });

        // Accepts only digits, ASCII letters and a hyphen; the waybill field below uses the same
        // set without the hyphen.
        huojia_edit.setKeyListener(DigitsKeyListener.getInstance("0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM-"));

        danhao_edit = findViewById(R.id.danhao_edit);
        danhao_edit.setKeyListener(DigitsKeyListener.getInstance("0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM"));
        // textWatcher reformats the waybill text as it is typed.
        danhao_edit.addTextChangedListener(textWatcher);

        stockMediatorLiveData = new MediatorLiveData<>();
        errorMsg = new MediatorLiveData<>();


        // On the IME "next" action the shelf is validated and focus moves to the waybill field
        // only if it passes. The listener returns true in every case, so the default action never
        // runs.
        huojia_edit.setOnEditorActionListener((v, actionId, event) -> {
            if(actionId == EditorInfo.IME_ACTION_NEXT) {
                KeyBoardUtils.closeKeybord(huojia_edit);
                if(huojia_edit.getText().length()==0){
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

        danhao_edit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Blocks entry when the company is on pay type 2 with brand detection off
                // (company_open 0) and its balance is at or below the close balance. For example,
                // a balance of "10.0" with a close balance of "10" is blocked. With detection on,
                // getPhoneByBill makes the same check after the brand is resolved.
                if (company.getPayType() == 2 && company_open == 0 && Float.valueOf(company.getAccountBalance()) <= Float.valueOf(company.getCloseBalance())) {
                    ToastUtil.getInstance().showCenter(company.getExpressName() + "  已透支请充值！");
                    scanError();
                    return true;
                }

                if (huojia_edit.getText().length()==0) {
                    ToastUtil.getInstance().showCenter("请输入货架号");
                    scanError();
                    return true;
                }

                if (danhao_edit.getText().length()==0) {
                    ToastUtil.getInstance().showCenter("请输入运单号");
                    scanError();
                    return true;

                }
                // Spaces are removed before the look-up, the same way handleScanData and
                // ruku(View) compare and read waybills.
                check(danhao_edit.getText().toString().replaceAll(" ",""));
            }
            return true;
        });


        // Touching the back phone field while shelf and waybill are filled, both phone halves are
        // empty and the waybill field still has focus re-runs the look-up. query_time lets it run
        // at most once per 500 ms. Returning false lets the touch still move focus and the cursor.
        phone_edit_back.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(danhao_edit.getText().length() > 0 && huojia_edit.getText().length() > 0){
                    if(phone_edit_front.getText().length() == 0 && phone_edit_back.getText().length() == 0){
                        String danhao = danhao_edit.getText().toString().replaceAll(" ", "");
                        if(!TextUtils.isEmpty(danhao) && System.currentTimeMillis() - query_time > 500 && danhao_edit.hasFocus() ){
                            query_time = System.currentTimeMillis();
                            check(danhao);
                        }
                    }
                }
                return false;
            }
        });




        zj_edit.setKeyListener(DigitsKeyListener.getInstance("0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM-"));
        // On "done", a number passing either the mobile check or guhua_regex is handed to
        // onGetPhone; anything else only raises a format toast.
        zj_edit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                KeyBoardUtils.closeKeybord(zj_edit);
                if (huojia_edit.getText().length()==0) {
                    ToastUtil.getInstance().showCenter("请输入货架号");
                    scanError();
                    return true;
                }
                if (danhao_edit.getText().length()==0) {
                    ToastUtil.getInstance().showCenter("请输入运单号");
                    scanError();
                    return true;
                }
                String phone = zj_edit.getText().toString();
                if (PhoneNumberUtil.isPhoneWithoutToast(phone) || phone.matches(guhua_regex)) {
                    onGetPhone(phone);
                }else{
                    ToastUtil.getInstance().showCenter("号码格式不正确");
                }
            }
            return true;
        });


        // Decides how the phone fields are filled from a look-up result: a full number is split
        // into the two halves, a masked number opens the completion dialog, and a missing number
        // clears the fields for manual entry.
        stockMediatorLiveData.observe(this, response -> {
            dismissProgress();

            boolean isNew = false;

            // For a private waybill, the virtual number replaces the express phone so the branches
            // below use it.
            if(response.isSecretWayBill() && !TextUtils.isEmpty(response.getVirtualNumber())){
                response.setExpressPhone(response.getVirtualNumber());
            }

            if(response.getExpressPhone() != null){

                showPhoneEdit(null);

                String phone = response.getExpressPhone();

                // Numbers containing "*" are masked. A full number such as "13800138000" becomes
                // front "1380013" and back "8000", and checkIsNew announces it.
                if(!response.getExpressPhone().contains("*")){
                    if(!response.isSecretWayBill()){
                        checkIsNew(phone);
                        phone_edit_front.setText(phone.substring(0, 7));
                        phone_edit_back.setText(phone.substring(7));
                    }else{
                        // A private waybill skips the upload. On confirm, the parcel is stored as
                        // a waiting stock with type 5, and rukuSuccess(null) clears the form
                        // without a listed stock.
                        cnysd();
                        RkErrorDialog.showDialog(JsrkActivity2.this, "菜鸟隐私单").setConfirmListener(new RkErrorDialog.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                String huojia = huojia_edit.getText().toString();
                                String danhao = danhao_edit.getText().toString().replaceAll(" ", "");
                                String qujianma = getQujianma(danhao, huojia, phone);

                                Stock stock = new Stock();
                                stock.setPickCode(qujianma);
                                stock.setUserPhone(phone);
                                stock.setShelfCode(huojia);
                                stock.setWaybillCode(danhao);
                                stock.setExpressId(company.getExpressId());
                                stock.setExpressName(company.getExpressName());
                                stock.setExpressIcon(company.getExpressIcon());
                                stock.setScanTime(DateUtils.scanTimesdf.format(System.currentTimeMillis()));
                                MySqliteDao.getInstance().addWaitStock(stock, 5);
                                rukuSuccess(null);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                }else{
                    // A masked number opens BuquanDialog2. The number completed there is split
                    // 7/rest just like a full number.
                    qsrhm();
                    buquanDialog = BuquanDialog2.showDialog(JsrkActivity2.this, response);
                    buquanDialog.setBuquanInterface(new BuquanDialog2.BuquanInterface() {
                        @Override
                        public void onBuquan(String buquanPhone) {
                            checkIsNew(buquanPhone);
                            phone_edit_front.setText(buquanPhone.substring(0, 7));
                            phone_edit_back.setText(buquanPhone.substring(7));
                        }

                        @Override
                        public void onDismiss() {
                        }
                    });
                }

            }else{
                isNew = true;
            }

            // With no number, the phone fields are emptied and the keyboard opens on the back
            // field so the user can type the tail.
            if (isNew) {
                qsrhm();

                showPhoneEdit(null);

                phone_edit_back.requestFocus();
                phone_edit_back.getText().clear();
                phone_edit_front.getText().clear();
                zj_edit.getText().clear();
                KeyBoardUtils.openKeybord(phone_edit_back,getContext());
            }

        });

        errorMsg.observe(this, message -> {
            dismissProgress();
            showToast(message);
        });

        errorMsg2 = new MediatorLiveData<>();

        errorMsg2.observe(JsrkActivity2.this, new Observer<String>() {
            @Override
            public void onChanged(String value) {

                // These three messages get their own sound; all others become a plain toast. The
                // progress dialog is dismissed in these three branches and for the overdraft
                // message, which also ends the look-up.
                if (TextUtils.equals(value, "单号可能有误")) {
                    dismissProgress();
                    dhyw();
                }else if (TextUtils.equals(value, "品牌有误")) {
                    dismissProgress();
                    ppyw();
                }else if (TextUtils.equals(value, "未知品牌")) {
                    dismissProgress();
                    wzpp();
                }else{
                    if (value != null && value.contains("已透支")) dismissProgress();
                    ToastUtil.getInstance().showCenter(value);
                }
            }
        });

        companyMediatorLiveData = new MediatorLiveData<>();

        // Posted from getPhoneByBill when the detected brand differs from the current company.
        // Setting companyChanged lets the same waybill be scanned again, since handleScanData
        // otherwise drops a repeat of the code already in the field. The choice is stored per user
        // and spoken.
        companyMediatorLiveData.observe(JsrkActivity2.this, new Observer<Company>() {
            @Override
            public void onChanged(Company company) {
                dismissProgress();
                companyChanged = true;
                JsrkActivity2.this.company = company;
                company_name.setText(company.getExpressName());
                if (!TextUtils.isEmpty(company.getExpressIcon())) {
                    Glide.with(JsrkActivity2.this).load(company.getExpressIcon()).into(company_img);
                }

                SPUtils.put(getContext(),currentUser + "companyId", company.getExpressId());

                speak("已切换至"+company.getExpressName());
            }
        });

        // Restores the company last used by this user via its cached id (default "0"). If no id
        // matches, the first company is used; if the list is null or empty, company stays unset.
        companyList = FzApplication.getInstance().getMyCompanies();

        String cachedCompanyId = (String) SPUtils.get(getContext(), currentUser + "companyId", "0");

        if (companyList != null && companyList.size() > 0) {
            for(Company c : companyList){
                if(TextUtils.equals(cachedCompanyId, c.getExpressId())){
                    company = c;
                    break;
                }
            }

            if(company == null){
                company = companyList.get(0);
            }

            company_name.setText(company.getExpressName());

            if (!TextUtils.isEmpty(company.getExpressIcon())) {
                Glide.with(this).load(company.getExpressIcon()).into(company_img);
            }
        }

        startServiceWithCatch(new Intent(this, UpdateCustomService.class));

        // smscount is -1 when the extra is absent. The warning threshold defaults to 1000 per
        // user, so, for example, 200 remaining messages with the default shows the non-cancelable
        // dialog.
        if(getIntent() != null){
            int warnCount = (int) SPUtils.get(getContext(),currentUser + "warn_num",1000);
            int smsCount = getIntent().getIntExtra("smscount", -1);
            if (smsCount != -1 && smsCount < warnCount) {//剩余短信数量不足
                SmsTipsDialog.showDialog(JsrkActivity2.this, smsCount).setCancelable(false);
            }
        }
    }

    /**
     * Queries the local database on the pool thread and speaks the number, prefixed when isNewUser
     * reports an unseen customer.
     */
    public void checkIsNew(String phone){
        RunWithPriority runnable = new RunWithPriority(System.currentTimeMillis(), () -> {
            if(MySqliteDao.getInstance().isNewUser(phone)){
                speak("新客户 "+phone);
            }else{
                speak(phone);
            }
        });

        MyThreadPool.getInstance().addTask(runnable);
    }

    private List<BlockRule> blockRules;

    /**
     * Loads the block rules from the local database on the pool thread into blockRules. Until that
     * task finishes, blockRules is null and getRule returns the rule it built itself.
     */
    public void getCompanys() {
        RunWithPriority runnable = new RunWithPriority(System.currentTimeMillis(), () -> {
            blockRules = MySqliteDao.getInstance().getBloackRules();
        });

        MyThreadPool.getInstance().addTask(runnable);
    }

    public void gotoRkSetting(View view) {
        startActivity(new Intent(this, RkSettingActivity.class));
    }

    /**
     * query_time throttles the touch-triggered look-up. first makes onResume load block rules only
     * once. companyChanged lets a repeated scan through after an automatic brand switch.
     */
    private long  query_time;
    private boolean first = true;
    boolean companyChanged = false;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the waybill watcher and shelf focus listener and releases the capture manager.
        danhao_edit.removeTextChangedListener(textWatcher);
        captureManager.onDestroy();
        huojia_edit.setOnFocusChangeListener(null);
    }


    @Override
    public void handleScanData(String code){
        if(scanPaused){
            return;
        }
        if(buquanDialog != null && buquanDialog.isAdded()){
            return;
        }
        if(progressDialog != null && progressDialog.isShowing()){
            return;
        }
        String danhao = danhao_edit.getText().toString().replaceAll(" ", "");

        // A repeat of the waybill already in the field is ignored unless the brand was just
        // switched. In that case it is processed once and companyChanged is reset 1 s later.
        if(TextUtils.equals(code, danhao)){
            if(!companyChanged){
                return;
            }
            dbv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    companyChanged = false;
                }
            },1000);
        }

        didi();

        KeyBoardUtils.closeKeybord(danhao_edit);
        if (phoneWindow != null) {
            phoneWindow.dismiss();
        }

        // Same overdraft rule as the waybill field's "done" action, checked before the code is
        // classified.
        if (company.getPayType() == 2 && company_open == 0 && Float.valueOf(company.getAccountBalance()) <= Float.valueOf(company.getCloseBalance())) {
            ToastUtil.getInstance().showCenter(company.getExpressName() + "  已透支请充值！");
            scanError();
            return;
        }

        // A code matching shelfCode_regex starts a new shelf: all fields are cleared and focus
        // moves to the waybill. Any other code needs a shelf already entered and goes to check.
        if (code.matches(shelfCode_regex)) {
            clearEdit();
            huojia_edit.setText(code);
            huojia_edit.setSelection(huojia_edit.getText().length());
            danhao_edit.requestFocus();
        } else {
            if (TextUtils.isEmpty(huojia_edit.getText().toString().trim())) {
                ToastUtil.getInstance().showCenter("请先录入货架号");
                scanError();
                return;
            }
            check(code);
        }
    }

    /**
     * Validates a waybill and starts the phone look-up. All waybill and phone fields are cleared
     * first, so a rejected code leaves them empty.
     */
    public void check(String waybillCode) {
        danhao_edit.getText().clear();
        phone_edit_back.getText().clear();
        phone_edit_front.getText().clear();
        zj_edit.getText().clear();



        if (!huojia_edit.getText().toString().matches(shelfCode_regex)) {
            ToastUtil.getInstance().showCenter("请输入正确的货架号");
            scanError();
            return;
        }

        if (!waybillCode.matches(danhao_regex)) {
            ToastUtil.getInstance().showCenter("非运单条码");
            scanError();
            return;
        }

        // A waybill already in drkData is rejected as a duplicate of a pending entry.
        if (drkData.contains(waybillCode)) {
            ToastUtil.getInstance().showError("已录入，在待入库列表");
            repeat();
            return;
        }

        // When the company has a bill rule and brand detection is off, a mismatch shows a toast
        // and calls scanError, but the look-up still continues below.
        if(company.getBillRule() != null){
            if (!waybillCode.matches(company.getBillRule()) && company_open == 0) {
                ToastUtil.getInstance().showCenter("品牌有误");
                scanError();
            }
        }

        danhao_edit.setText(waybillCode);
        danhao_edit.setSelection(danhao_edit.getText().length());

        // Only the company id and waybill are set here; getPhoneByBill may swap the company fields
        // if another brand is detected.
        Stock stock = new Stock();
        stock.setExpressId(company.getExpressId());
        stock.setWaybillCode(waybillCode);

        getPhoneByBill(stock);

    }


    /**
     * Clears every field, including the shelf, without moving focus. handleScanData uses it before
     * filling in a newly scanned shelf.
     */
    public void clearEdit() {
        huojia_edit.getText().clear();
        danhao_edit.getText().clear();
        phone_edit_back.getText().clear();
        phone_edit_front.getText().clear();
        zj_edit.getText().clear();
    }

    private View phone_edit_tv;
    private int confirm_open;

    /**
     * Returns the customer's block rule. A number that fails the mobile check gets type 4, which
     * ruku treats as a landline. Otherwise contains and indexOf find a cached rule by
     * BlockRule.equals against a rule holding only this phone, and when none matches the new rule
     * is returned as built.
     */
    public BlockRule getRule(String phone){
        BlockRule blockRule = new BlockRule();
        blockRule.setCustomerPhone(phone);
        if(!PhoneNumberUtil.isPhoneWithoutToast(phone)){
            blockRule.setCustomerType(4);
        }else{
            if(blockRules != null){
                if(blockRules.contains(blockRule)){
                    int index = blockRules.indexOf(blockRule);
                    blockRule = blockRules.get(index);
                }
            }
        }
        return blockRule;
    }

    /**
     * Called from pool threads and dialog callbacks, so the work is posted to the UI thread and
     * skipped once the activity is destroyed. A null stock means the parcel was not uploaded: no
     * success toast or print, but the form is still cleared for the next parcel.
     */
    public void rukuSuccess(Stock stock){
        runOnUiThread(new RunWithPriority(System.currentTimeMillis(),()->{
            if(getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)){
                dismissProgress();
                adapter.clearAndadd(stock);

                if(needPrint(currentUser) && stock != null){
                    try {
                        print(stock);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        // An encoding failure while printing marks the stock with print status 2;
                        // the entry is still kept.
                        stock.setPrintStatus(2);
                    }
                }

                if(stock != null){
                    ToastUtil.getInstance().showCenter("入库成功");
                }
                clear2();

                // Restarts the update service after each entry, as initData does at start-up.
                startServiceWithCatch(new Intent(this, UpdateCustomService.class));
            }
        }));
    }
    /**
     * Normalises the phone, builds the Stock and routes it by the customer's block type. A leading
     * "+86" or "86" is dropped, so "+8613800138000" becomes "13800138000".
     */
    public void ruku(String danhao, String huojia, String phone) {

        if(!TextUtils.isEmpty(phone) && phone.startsWith("+86")){
            phone = phone.substring(3);
        }else if(!TextUtils.isEmpty(phone) && phone.startsWith("86")){
            phone = phone.substring(2);
        }

        String qujianma = getQujianma(danhao, huojia, phone);
        Stock stock = new Stock();
        stock.setPickCode(qujianma);
        stock.setUserPhone(phone);
        stock.setShelfCode(huojia);
        stock.setWaybillCode(danhao);
        stock.setExpressId(company.getExpressId());
        stock.setExpressName(company.getExpressName());
        stock.setExpressIcon(company.getExpressIcon());
        stock.setScanTime(DateUtils.scanTimesdf.format(System.currentTimeMillis()));


        BlockRule blockRule = getRule(phone);

        // Type 3 is refused and nothing is saved. Types 1 and 2 ask first: confirm uploads, cancel
        // saves a waiting stock with that type. Type 4 saves a waiting stock only on confirm. In
        // each non-zero case rukuSuccess(null) clears the form right away, without waiting for the
        // dialog answer.
        if(blockRule.getCustomerType() != 0){
            if(blockRule.getCustomerType() == 3){
                ToastUtil.getInstance().showError("禁止代收");
                jzds();
            }else if(blockRule.getCustomerType() == 1 || blockRule.getCustomerType() == 2){
                RkErrorDialog dialog = RkErrorDialog.showDialog(this, blockRule.getCustomerType() == 1 ? "必须电话通知" : "限制代收");
                if(blockRule.getCustomerType() == 1){
                    dhtz();
                }else{
                    xzds();
                }
                dialog.setConfirmListener(new RkErrorDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        ruku(stock);
                    }

                    @Override
                    public void onCancel() {
                        MySqliteDao.getInstance().addWaitStock(stock, blockRule.getCustomerType());
                    }
                });
            }else if(blockRule.getCustomerType() == 4){
                ghyd();


                RkErrorDialog.showDialog(this, "固话运单").setConfirmListener(new RkErrorDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        MySqliteDao.getInstance().addWaitStock(stock, blockRule.getCustomerType());
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
            rukuSuccess(null);

            return;
        }else{
            ruku(stock);
        }
    }

    /**
     * Uploads one stock with a blocking Retrofit call on the pool thread. A 200 code goes to
     * rukuSuccess. A "登录失效" message broadcasts the re-login action and returns. Every other
     * failure posts its message, which also dismisses the progress dialog, and then falls through
     * to ycqzy.
     */
    public void ruku(Stock stock){
        showProgress("入库中。。。", false);

        RunWithPriority runnable = new RunWithPriority(System.currentTimeMillis(), () -> {

            Call<HttpResponse<UploadDataResponse>> call = RetrofitClient.getClient().ruku(
                    stock.getWaybillCode(),
                    stock.getExpressId(),
                    stock.getExpressName(),
                    stock.getUserPhone(),
                    stock.getPickCode(),
                    stock.getShelfCode());

            try {
                Response<HttpResponse<UploadDataResponse>> response = call.execute();

                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().getCode() == 200) {
                            rukuSuccess(stock);
                            return;
                        } else {
                            if (TextUtils.equals(response.body().getMsg(), "登录失效")) {
                                errorMsg.postValue("登录失效");
                                Intent intent = new Intent("com.evrovel.relogin");
                                LocalBroadcastManager.getInstance(FzApplication.getInstance()).sendBroadcast(intent);
                                return;
                            }
                            errorMsg.postValue(response.body().getMsg());
                        }
                    }
                } else {
                    errorMsg.postValue(response.message());
                }
            } catch (IOException e) {
                e.printStackTrace();
                errorMsg.postValue("网络异常");
            }
            ycqzy();
        });

        MyThreadPool.getInstance().addTask(runnable);
    }


    /**
     * Resolves brand and phone for a waybill. Without a network it stops at once. Otherwise a pool
     * task optionally detects the brand, checks the balance and fetches the phone, then posts the
     * result to stockMediatorLiveData.
     */
    public void getPhoneByBill(Stock stock){
        if(NetWorkUtil.getNetWorkStatus(FzApplication.getInstance()) == NetWorkUtil.NETWORK_NONE){
            ToastUtil.getInstance().showCenter("请连接网络");
            wlyc();
            return;
        }
        showProgress(company_open == 1 ? "正在查询快递品牌" : "正在获取号码", false);
        RunWithPriority runnable = new RunWithPriority(System.currentTimeMillis(), () -> {
            CompanyRes companyRes = null;
            try {
                if (company_open == 1) {
                    Response<HttpResponse<CompanyRes>> compRsp = RetrofitClient.getClient().getCompanyByBill(stock.getWaybillCode()).execute();

                    // A 404 means the waybill is probably wrong and ends the look-up. Other codes,
                    // failed responses and exceptions post a message, but continue with the
                    // current company because companyRes stays null.
                    if(compRsp.isSuccessful() && compRsp.body() != null){
                        if (compRsp.body().getCode() == 200) {
                            companyRes = compRsp.body().getData();
                        } else if(compRsp.body().getCode() == 404){
                            errorMsg2.postValue("单号可能有误");
                            return;
                        }else {
                            errorMsg2.postValue(compRsp.body().getMsg());
                            ycqzy();
                        }
                    }else{
                        errorMsg2.postValue("查询品牌异常");
                        ycqzy();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                errorMsg2.postValue("查询品牌异常");
                ycqzy();
            }

            if(companyRes != null){
                // "OTHER" ends the look-up as an unknown brand. A brand different from the current
                // company switches to the user's company with that express code and ends here
                // without fetching a phone; the user rescans, which companyChanged allows. If no
                // company matches, "品牌有误" is posted instead.
                if(TextUtils.equals(companyRes.getExpressType(),"OTHER")){
                    errorMsg2.postValue("未知品牌");
                    return;
                }
                if(company == null || !TextUtils.equals(company.getExpressCode(), companyRes.getExpressType())){
                    boolean changed = false;
                    List<Company> companies = FzApplication.getInstance().getMyCompanies();
                    for(Company c : companies){
                        if(!TextUtils.equals(c.getExpressCode(), companyRes.getExpressType())){
                            continue;
                        }
                        changed = true;
                        stock.setExpressId(c.getExpressId());
                        stock.setExpressName(c.getExpressName());
                        stock.setExpressIcon(c.getExpressIcon());
                        companyMediatorLiveData.postValue(c);
                        break;
                    }
                    if(!changed){
                        errorMsg2.postValue("品牌有误");
                    }
                    return;
                }
            }

            // With detection on, this is the overdraft check; it uses the company current when the
            // task runs.
            if(company_open == 1 && company.getPayType() == 2 && Float.valueOf(company.getAccountBalance()) <= Float.valueOf(company.getCloseBalance())){
                errorMsg2.postValue(company.getExpressName() + "  已透支请充值！");
                scanError();
                return;
            }


            try {
                if(phone_open == 1){//获取号码
                    changeProgressText("正在获取号码");
                    Response<HttpResponse<PhoneResponse>> response = RetrofitClient.getClient().getPhoneByBill2(stock.getExpressId(), stock.getWaybillCode()).execute();
                    // When the stock already carries a phone, it is recorded as the OCR phone and
                    // also fills the express phone if the server returned none. In this file check
                    // builds the stock without a phone.
                    if (response.isSuccessful() && response.body() != null && response.body().getCode() == 200) {
                        PhoneResponse phoneResponse = response.body().getData();

                        if(!TextUtils.isEmpty(stock.getUserPhone())){
                            phoneResponse.setOcrPhone(stock.getUserPhone());
                            if(TextUtils.isEmpty(phoneResponse.getExpressPhone())){
                                phoneResponse.setFromOCR(true);
                                phoneResponse.setExpressPhone(stock.getUserPhone());
                            }
                        }

                        MySqliteDao.getInstance().localEs(phoneResponse);
                        stockMediatorLiveData.postValue(phoneResponse);
                    } else {
                        errorMsg.postValue("号码查询异常");
                        ycqzy();

                        // Phone-lookup failures, and phone_open being off, still post an empty
                        // result through getPhoneFail so the observer opens manual entry.
                        getPhoneFail(stock);
                    }
                }else{
                    getPhoneFail(stock);
                }
            } catch (Exception e) {
                e.printStackTrace();
                errorMsg.postValue("号码查询异常");
                ycqzy();

                getPhoneFail(stock);
            }

        });

        MyThreadPool.getInstance().addTask(runnable);
    }

    /**
     * Builds a result with no express phone unless the stock has one, which sends the observer
     * down its manual-entry branch.
     */
    public void getPhoneFail(Stock stock){
        PhoneResponse phoneResponse = new PhoneResponse();

        if(!TextUtils.isEmpty(stock.getUserPhone())){
            phoneResponse.setFromOCR(true);
            phoneResponse.setExpressPhone(stock.getUserPhone());
        }
        MySqliteDao.getInstance().localEs(phoneResponse);
        stockMediatorLiveData.postValue(phoneResponse);
    }

    /**
     * Looks up stored customers whose number ends in the given tail on the pool thread, then shows
     * them on the UI thread if the activity is still alive.
     */
    public void getPhoneByWeihao(String weihao) {
        RunWithPriority runnable = new RunWithPriority(System.currentTimeMillis(), () -> {

            List<String> customers = MySqliteDao.getInstance().getCustomers(weihao);
            runOnUiThread(new RunWithPriority(System.currentTimeMillis(),()->{
                if(getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)){
                    showPhoneSelect(weihao, customers);
                }
            }));
        });
        MyThreadPool.getInstance().addTask(runnable);
    }

    /**
     * Shows matching customers under the back phone field. It shows nothing unless phoneMode is on
     * and the back field still equals the tail, so results for a tail the user has since changed
     * are dropped. With no matches, focus moves to the front field for manual entry.
     */
    public void showPhoneSelect(String weihao, List<String> customers) {
        if(!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)){
            return;
        }

        if (phoneWindow != null) {
            phoneWindow.dismiss();
        }

        if(!phoneMode){
            return;
        }
        if (phone_edit_back != null && TextUtils.equals(phone_edit_back.getText().toString(), weihao)) {

            if (customers == null || customers.size() == 0) {
                phone_edit_front.requestFocus();
                KeyBoardUtils.openKeybord(phone_edit_front,getContext());
                return;
            }

            KeyBoardUtils.closeKeybord(phone_edit_back);
            View layout = LayoutInflater.from(this).inflate(R.layout.popup, null, false);
            TextView tip = layout.findViewById(R.id.phone_tv);
            RecyclerView recyclerView = layout.findViewById(R.id.phone_list);
            if (customers == null || customers.size()==0) {
                tip.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                tip.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.setLayoutManager(new MyLinearLayoutManager(this));
                recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(1, 0));
                PhoneAdapter phoneAdapter = new PhoneAdapter(customers, this);
                recyclerView.setAdapter(phoneAdapter);
            }

            // The popup is shifted 20 dp to the left of the field, converted to pixels for the
            // current screen density.
            int moveLen = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());

            phoneWindow = new OptionPopupwindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true, getContext());
            phoneWindow.init(false);
            phoneWindow.showAsDropDown(phone_edit_back, -moveLen, 0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        captureManager.onPause();
        // The shelf is saved under a key without the user prefix, and onResume restores it so the
        // shelf survives leaving the screen.
        SPUtils.put(this,"huojiahao",huojia_edit.getText().toString());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        captureManager.onSaveInstanceState(outState);
    }

    /**
     * Handles the submit action. Unlike the scan path, this overdraft check applies to pay type 2
     * whatever company_open is.
     */
    public void ruku(View view) {
        KeyBoardUtils.closeKeybord(view);

        if (company.getPayType() == 2 && Float.valueOf(company.getAccountBalance()) <= Float.valueOf(company.getCloseBalance())) {
            ToastUtil.getInstance().showCenter(company.getExpressName() + "  已透支请充值！");
            scanError();
            return;
        }

        if (huojia_edit.getText().length() == 0) {
            ToastUtil.getInstance().showCenter("请输入货架号");
            scanError();
            return;
        }

        String huojia = huojia_edit.getText().toString();

        if (danhao_edit.getText().length() == 0) {
            ToastUtil.getInstance().showCenter("请输入运单号");
            scanError();
            return;

        }
        String danhao = danhao_edit.getText().toString().replaceAll(" ", "");



        String phone;
        View zj = findViewById(R.id.zj_edit);
        // The visibility of the R.id.zj_edit view decides the source: the landline field must hold
        // at least 5 characters, otherwise the two mobile halves are joined and must pass isPhone.
        if (zj.getVisibility() == View.VISIBLE) {
            if (zj_edit.getText().length() < 5) {
                ToastUtil.getInstance().showCenter("请输入正确的座机号");
                return;
            }
            phone = zj_edit.getText().toString();
        } else {
            phone = phone_edit_front.getText().toString() + phone_edit_back.getText().toString();
            if (!PhoneNumberUtil.isPhone(phone)) {
                return;
            }
        }
        // Only uploads when the pick code is not already used on this shelf.
        if (!checkQujianma(danhao, huojia, phone)) ruku(danhao, huojia, phone);
    }

    private String currentUser;
    /**
     * Reads per-user settings with these defaults: pick code from the waybill (mode 0), phone
     * look-up on, brand detection on, confirm off, print model 0. They are re-read on every
     * onResume, so changes made in RkSettingActivity apply on return.
     */
    public void initSetting(){
        qujianma_mode = (int) SPUtils.get(getContext(),currentUser + "qujianma_mode",0);
        phone_open = (int) SPUtils.get(getContext(), currentUser + "phone_open", 1);
        company_open = (int) SPUtils.get(getContext(), currentUser + "company_open",1);
        confirm_open = (int) SPUtils.get(getContext(), currentUser + "confirm_open", 0);
        print_model = (int) SPUtils.get(getContext(), currentUser + "print_model", 0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(first){
            first = false;
            getCompanys();
        }

        initSetting();

        captureManager.onResume();

        String huojiahao = (String) SPUtils.get(this,"huojiahao","");
        // Restores the shelf saved in onPause and leaves the cursor at its end, ready for the next
        // scan.
        huojia_edit.setText(huojiahao);
        huojia_edit.requestFocus();
        huojia_edit.setSelection(huojia_edit.getText().length());
    }

    @Override
    public void onPhoneSelect(String phone) {
        if (phoneWindow != null) {
            phoneWindow.dismiss();
        }
        phone_edit_front.setText(phone.substring(0, 7));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    private int qujianma_mode;

    /**
     * Builds the pick code as shelf, hyphen and the last up to four characters of the waybill
     * (mode 0) or the phone. A waybill ending in "-" is first cut to the part before its first
     * hyphen, so "12345-" gives "12345". For example, shelf "A1" with waybill "YT1234567890" in
     * mode 0 gives "A1-7890", a two-character waybill "12" gives "A1-12", and phone "13800138000"
     * in mode 1 gives "A1-8000".
     */
    public String getQujianma(String danhao, String huojia, String phone) {
        if(danhao.endsWith("-")){
            danhao = danhao.split("-")[0];
        }
        String qujianma = qujianma_mode == 0 ? danhao.substring(danhao.length() - Math.min(4, danhao.length())) : phone.substring(phone.length() - Math.min(4, phone.length()));
        return huojia + "-" + qujianma;
    }

    public void onGetPhone(String phone) {

    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Rewrites the text only when formatting changes it. setText fires this watcher again,
            // and the second pass finds the text already formatted, which stops the recursion. The
            // caret is moved back to the end.
            if (s.length() > 0 && !TextUtils.equals(PhoneNumberUtil.formatDanhao(s.toString()), s.toString())) {
                danhao_edit.setText(PhoneNumberUtil.formatDanhao(s.toString()));
                danhao_edit.setSelection(danhao_edit.getText().length());
            }
        }
    };

    @Override
    public void afterTextChanged(Editable s) {

        if (huojia_edit.getText().length() == 0) {
            return;
        }
        if (danhao_edit.getText().length() == 0) {
            return;
        }


        if (phone_edit_back.length() == 4) {
            if (phone_edit_front.length() == 0) {
                if (phoneWindow == null || !phoneWindow.isShowing()) {
                    getPhoneByWeihao(s.toString());
                }
            }
        }


    }

    DecoratedBarcodeView dbv;
    boolean scanPaused = false;
    /**
     * Each decoded code is handled, then decoding is re-armed after 1 s if the activity is not
     * destroyed, which limits the camera to one code per second.
     */
    BarcodeCallback callback = new BarcodeCallback(){

        @Override
        public void barcodeResult(BarcodeResult result) {
            handleScanData(result.toString());

            dbv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)){
                        dbv.decodeSingle(callback);
                    }
                }
            },1000);
        }
    };

    private int company_open;

    SelectCompanyDialog2 selectCompanyDialog2;

    private List<Company> companyList;
    private List<Stock> qujianmas;
    Company company;

    private MediatorLiveData<Company> companyMediatorLiveData;

    /**
     * Builds the company picker once and reuses it, marking the current company each time it
     * opens. Unlike an automatic switch, a manual pick neither speaks nor sets companyChanged, but
     * it is stored per user the same way.
     */
    public void showCompanySelect(View view) {
        if(company == null)
            return;

        if(selectCompanyDialog2 == null){
            selectCompanyDialog2 = new SelectCompanyDialog2(getContext());
            selectCompanyDialog2.setSelectCompanyListener(new SelectCompanyDialog2.SelectCompanyListener() {
                @Override
                public void onCompanySelect(Company c) {
                    company = c;

                    company_name.setText(company.getExpressName());
                    if (!TextUtils.isEmpty(company.getExpressIcon())) {
                        Glide.with(JsrkActivity2.this).load(company.getExpressIcon()).into(company_img);
                    }

                    SPUtils.put(getContext(), currentUser + "companyId", company.getExpressId());
                }
            });
            selectCompanyDialog2.init(company.getExpressId());
        }

        selectCompanyDialog2.changeCompany(company.getExpressId());
        selectCompanyDialog2.show();

    }

    /**
     * Resets the whole form, including the shelf, and returns focus to the shelf field.
     */
    public void clear(View view) {
        huojia_edit.getText().clear();
        danhao_edit.getText().clear();
        phone_edit_front.getText().clear();
        phone_edit_back.getText().clear();
        zj_edit.getText().clear();

        showPhoneEdit(null);

        huojia_edit.requestFocus();
    }

    /**
     * Clears everything except the shelf and focuses the waybill field, so consecutive parcels on
     * one shelf only need their waybills scanned.
     */
    public void clear2(){
        danhao_edit.getText().clear();
        phone_edit_front.getText().clear();
        phone_edit_back.getText().clear();
        zj_edit.getText().clear();

        showPhoneEdit(null);

        danhao_edit.requestFocus();
    }

    private int phone_open;

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.phone_edit_tv){
            changePhoneEdit(null);
        }
    }

    /**
     * Returns true, with a prompt to change shelf, when the pick code would equal one already
     * stocked on this shelf. Because the code keeps only four characters, waybills ending in the
     * same four characters on one shelf collide. With qujianmas not yet loaded, nothing is
     * rejected.
     */
    public boolean checkQujianma(String danhao, String huojia, String phone) {
        boolean result = false;
        String qujianma = getQujianma(danhao, huojia, phone);
        if(qujianmas != null){
            List<Stock> repeatStocks = qujianmas.stream().filter(item -> item.getPickCode().equals(qujianma)).collect(Collectors.toList());
            if(repeatStocks != null && repeatStocks.size()>0){
                result = true;
            }
        }

        if(result){
            ycqzy();
            ToastUtil.getInstance().showCenter("存在重复取件码，请更换货架");
        }
        return result;
    }

    /**
     * Fetches the shelf's stock list on the pool thread. An empty shelf is ignored, and qujianmas
     * is replaced only by a 200 response with data; failures keep the previous list.
     */
    public void getHuojiaInfo(String huojia) {

        if(TextUtils.isEmpty(huojia)){
            return;
        }

        RunWithPriority runnable = new RunWithPriority(System.currentTimeMillis(), () -> {

            Call<HttpResponse<PankuResponse>> call = RetrofitClient.getClient().getPankuList(huojia);

            try {
                Response<HttpResponse<PankuResponse>> response = call.execute();

                if (response.isSuccessful() && response.body() != null && response.body().getCode() == 200 && response.body().getData() != null) {
                    qujianmas = response.body().getData().getInStockList();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        });

        MyThreadPool.getInstance().addTask(runnable);
    }
}
