package com.evrovel.fengzhan.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.evrovel.fengzhan.customview.ColorItemDecoration;
import com.evrovel.fengzhan.customview.MyLinearLayoutManager;
import com.evrovel.fengzhan.customview.OptionPopupwindow;
import com.evrovel.fengzhan.customview.VerticalSpaceItemDecoration;
import com.evrovel.fengzhan.db.MySqliteDao;
import com.evrovel.fengzhan.dialog.BuquanDialog2;
import com.evrovel.fengzhan.dialog.DeleteDialog;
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
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as the click handler for its own views, the text watcher for both phone halves, the
 * listener for the tail-number popup and the adapter's delete callback; onDel has an empty body.
 */
public class PlrkActivity2 extends BaseActivity implements View.OnClickListener, PhoneAdapter.PhoneListener, TextWatcher, JsrkAdapter.DelInterface {
    private View back;
    private ImageView company_img;
    private TextView tvTitle;
    private View confirm;
    private EditText danhao_edit;
    private EditText phone_edit_front, phone_edit_back;
    private RecyclerView list;
    private View ll, ll2;
    /**
     * The currently selected courier. Its id is stamped onto every new stock, and its pay type and
     * balances gate scanning. It is replaced by the title dialog or by an automatic brand switch.
     */
    private Company company;
    /**
     * Per-user switch read in initSetting, default 1. When it is 1, getPhoneByBill first asks the
     * server which brand the waybill belongs to. When it is 0, the local bill-rule warning and the
     * early overdraft checks apply instead.
     */
    private int company_open;
    /**
     * Per-user switch, default 1. Any other value skips the phone lookup, so the recipient must be
     * typed in.
     */
    private int phone_open;
    /**
     * Sets the pick-code form: 0 uses the waybill's last four characters and any other value uses
     * the phone's last four. It is also passed to the adapter when pick codes are edited in bulk.
     */
    private int qujianma_mode;
    /**
     * When 1, a found phone is only placed into the fields, and the operator accepts it with the
     * confirm button. Otherwise the stock is built straight away.
     */
    int confirm_open;
    private EditText zj_edit;
    /**
     * Customer rules loaded off the main thread by getCompanys. The field stays null until that
     * load finishes, and in the meantime getRule falls back to a fresh rule for every mobile
     * number.
     */
    private List<BlockRule> blockRules;
    /**
     * errorMsg carries plain toasts plus the save-finished signal. errorMsg2 carries the outcomes
     * of the brand lookup, some of which call a dedicated cue method.
     */
    private MediatorLiveData<String> errorMsg, errorMsg2;
    private MediatorLiveData<Company> companyMediatorLiveData;
    /**
     * Delivers each phone lookup result, real or empty, from the worker thread to the main-thread
     * observer that decides the next step.
     */
    private MediatorLiveData<PhoneResponse> stockMediatorLiveData;
    /**
     * Receives stocks saved locally in an earlier session; the observer appends them to the
     * adapter after the first resume.
     */
    private MediatorLiveData<List<Stock>> stocks;
    private JsrkAdapter adapter;
    private OptionPopupwindow phoneWindow;
    private String currentUser;
    /**
     * Time of the last re-query triggered by touching the empty phone field. Touches within 500 ms
     * of it are ignored.
     */
    private long query_time;
    /**
     * Makes onResume load the block rules and the saved stocks only once per activity instance.
     */
    private boolean first = true;
    AlertDialog dialog;

    @Override
    public void initData() {
        overrideAnimation = false;
        setContentView(R.layout.plrk2);
        initRegex();
        initSound();
        initDrk();
        initTTS();
        // The logged-in user prefixes every per-user preference key read and written here, such as
        // the saved company id and the switches.
        currentUser = (String) SPUtils.get(PlrkActivity2.this, "currentUser", "");


        tvTitle = (TextView) findViewById(R.id.tvTitle);
        back = findViewById(R.id.back);
        back.setOnClickListener(this);

        confirm = findViewById(R.id.confirm);
        confirm.setOnClickListener(this);


        phone_edit_tv = findViewById(R.id.phone_edit_tv);
        phone_edit_tv.setOnClickListener(this);
        ll = findViewById(R.id.ll);
        ll2 = findViewById(R.id.ll2);

        company_img = (ImageView) findViewById(R.id.company_img);



        zj_edit = (EditText) findViewById(R.id.zuoji_edit);
        huojia_edit = (EditText) findViewById(R.id.huojia_edit);
        phone_edit_front = (EditText) findViewById(R.id.phone_edit_front);
        phone_edit_back = (EditText) findViewById(R.id.phone_edit_back);
        phone_edit_front.addTextChangedListener(this);
        phone_edit_back.addTextChangedListener(this);


        // Shelf codes may contain letters, digits and hyphens; the waybill field below accepts
        // letters and digits only.
        huojia_edit.setKeyListener(DigitsKeyListener.getInstance("0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM-"));
        huojia_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the shelf field fetches the parcels already in stock on that shelf,
                // which checkQujianma uses to spot pick-code clashes.
                if (!hasFocus)
                    getHuojiaInfo(huojia_edit.getText().toString());
            }
        });

        danhao_edit = (EditText) findViewById(R.id.danhao_edit);
        danhao_edit.setKeyListener(DigitsKeyListener.getInstance("0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM"));
        // The separate textWatcher reformats waybill text; the activity itself watches only the
        // two phone halves.
        danhao_edit.addTextChangedListener(textWatcher);

        zj_edit.setKeyListener(DigitsKeyListener.getInstance("0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM-"));

        stockMediatorLiveData = new MediatorLiveData<>();

        errorMsg = new MediatorLiveData<>();
        tvTitle.setOnClickListener(this);


        // 设置适配器
        stocks = new MediatorLiveData<>();
        list = (RecyclerView) findViewById(R.id.list);
        list.setLayoutManager(new MyLinearLayoutManager(getContext()));
        itemDecoration = new ColorItemDecoration("#dddddd");
        list.addItemDecoration(itemDecoration);
        // The adapter starts empty. Saved stocks are appended by the stocks observer once the
        // database read finishes.
        adapter = new JsrkAdapter(new ArrayList<>(), true, this, true);
        adapter.setDelInterface(this);
        list.setAdapter(adapter);



        huojia_edit.setOnEditorActionListener((v, actionId, event) -> {
            // Pressing next moves focus to the waybill field only when the shelf code matches
            // shelfCode_regex. Otherwise a toast and scanError keep the focus on the shelf field.
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                KeyBoardUtils.closeKeybord(huojia_edit);
                //手动输入货架号校验
                if (huojia_edit.getText().length() == 0) {
                    ToastUtil.getInstance().showCenter("请输入货架号");
                    scanError();
                    return true;
                } else if(!huojia_edit.getText().toString().matches(shelfCode_regex)){
                    ToastUtil.getInstance().showCenter("货架号不正确");
                    scanError();
                    return true;
                } else
                    danhao_edit.requestFocus();                 //只有当货架名称已完成，系统才允许光标跳到运单输入框
            }
            // Returning true consumes every editor action, so the keyboard never applies its own
            // default action.
            return true;
        });

        danhao_edit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // A prepaid courier (pay type 2) is blocked once its balance is at or below the
                // close balance, for example 5.00 against 10.00. With brand lookup on,
                // getPhoneByBill repeats this check later against the company it settles on.
                if (company.getPayType() == 2 && company_open == 0) {
                    if (Float.valueOf(company.getAccountBalance()) <= Float.valueOf(company.getCloseBalance())) {
                        ToastUtil.getInstance().showCenter(company.getExpressName()+"  已透支请充值！");
                        scanError();
                        return true;
                    }
                }
                //手动输入货架号校验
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
                // Spaces are stripped before validation, as everywhere else the waybill text is
                // read. The field is cleared here, and check writes the cleaned number back.
                String danhao = danhao_edit.getText().toString().replaceAll(" ", "");
                danhao_edit.getText().clear();
                check(danhao);
            }
            return true;
        });

        phone_edit_back.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //号码框为空时触摸，重新查询当前运单的号码
                if (danhao_edit.getText().length() > 0 && huojia_edit.getText().length() > 0  && phone_edit_front.getText().length() == 0 && phone_edit_back.getText().length() == 0) {
                    String danhao = danhao_edit.getText().toString().replaceAll(" ", "");
                    if (!TextUtils.isEmpty(danhao) && System.currentTimeMillis() - query_time > 500 && danhao_edit.hasFocus()) {
                        query_time = System.currentTimeMillis();
                        check(danhao);
                    }
                }
                // Returning false lets the touch still place the cursor and open the keyboard as
                // usual.
                return false;
            }
        });

        zj_edit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                KeyBoardUtils.closeKeybord(zj_edit);
                //手动输入货架号校验
                if (huojia_edit.getText().length() == 0) {
                    ToastUtil.getInstance().showCenter("请输入货架号");   //提示错误
                    scanError();
                    return true;
                }

                if (danhao_edit.getText().length() == 0) {
                    ToastUtil.getInstance().showCenter("请输入运单号");            //提示错误
                    scanError();
                    return true;
                }

                String phone = zj_edit.getText().toString();
                // Accepts either a mobile number or a landline that matches guhua_regex. Unlike
                // the other rejections, this one does not call scanError.
                if (!PhoneNumberUtil.isPhoneWithoutToast(phone) && !phone.matches(guhua_regex)) {
                    ToastUtil.getInstance().showCenter("号码格式不正确");
                    return true;
                }
                // onGetPhone repeats the overdraft, shelf and waybill checks before it builds the
                // stock.
                onGetPhone(phone);
            }
            return true;
        });


        // Runs on the main thread for every phone lookup result, including the empty one from
        // getPhoneFail, and always closes the progress dialog first.
        stockMediatorLiveData.observe(this, phoneResponse -> {
            dismissProgress();
            // For a privacy waybill, a non-empty virtual number from the server replaces the
            // express phone, so the rest of the flow treats it as the contact number.
            if (phoneResponse.isSecretWayBill()) {
                if (!TextUtils.isEmpty(phoneResponse.getVirtualNumber())) {
                    phoneResponse.setExpressPhone(phoneResponse.getVirtualNumber());
                }
            }
            // Stays true only when no phone came back at all; in that case the flow falls through
            // to manual entry at the bottom.
            boolean qsrhm = true;
            if (phoneResponse.getExpressPhone() != null) {
                phoneResponse.setExpressPhone(PhoneNumberUtil.formatNumber(phoneResponse.getExpressPhone()));
                qsrhm = false;
                showPhoneEdit(null);
                String phone = phoneResponse.getExpressPhone();
                // The waybill is read from the field, where check left it. It is captured here for
                // the completion callback, which may fire later.
                String ymdh = danhao_edit.getText().toString().replaceAll(" ", "");
                // A number with no asterisk is complete and is used directly. A masked number such
                // as 138****5678 goes to the completion dialog instead.
                if (!phoneResponse.getExpressPhone().contains("*")) {
                    // Privacy waybills skip manual confirmation even when confirm_open is 1.
                    if (confirm_open == 1 && !phoneResponse.isSecretWayBill()) {
                        confirmPhone(phone);
                    } else {
                        Stock stock = new Stock();
                        stock.setUserPhone(phone);
                        stock.setShelfCode(huojia_edit.getText().toString());
                        stock.setWaybillCode(ymdh);
                        // The pick code depends on the shelf and, depending on qujianma_mode, on
                        // either the waybill or the phone, so it is computed only once both are
                        // known.
                        stock.setPickCode(getQujianma(stock.getWaybillCode(), huojia_edit.getText().toString(), stock.getUserPhone()));
                        // A duplicate pick code stops the flow here, because checkQujianma has
                        // already warned the operator.
                        if(!checkQujianma(stock,phoneResponse.isSecretWayBill()))
                            rukuSuccess(stock,phoneResponse.isSecretWayBill());
                    }
                } else {
                    qsrhm();
                    // While this dialog is added, handleScanData ignores every scan.
                    buquanDialog = BuquanDialog2.showDialog(this, phoneResponse);
                    buquanDialog.setBuquanInterface(new BuquanDialog2.BuquanInterface() {
                        @Override
                        public void onBuquan(String phone) {
                            // Completed numbers are never treated as privacy waybills, so the
                            // confirm step and the block rules apply normally.
                            if (confirm_open == 1) {
                                confirmPhone(phone);
                            } else {
                                Stock stock = new Stock();
                                stock.setUserPhone(phone);
                                stock.setShelfCode(huojia_edit.getText().toString());
                                stock.setWaybillCode(ymdh);
                                stock.setPickCode(getQujianma(stock.getWaybillCode(), huojia_edit.getText().toString(), stock.getUserPhone()));
                                if(!checkQujianma(stock,false))
                                    rukuSuccess(stock,false);
                            }
                        }

                        @Override
                        public void onDismiss() {

                        }
                    });
                }
            }
            // With no phone, the fields are cleared and the keyboard opens on the four-digit tail
            // field. Typing four digits there then starts the customer lookup in afterTextChanged.
            if (qsrhm) {
                qsrhm();
                showPhoneEdit(null);
                phone_edit_back.requestFocus();
                phone_edit_back.getText().clear();
                phone_edit_front.getText().clear();
                zj_edit.getText().clear();
                KeyBoardUtils.openKeybord(phone_edit_back, getContext());
            }
        });

        errorMsg.observe(this, erroMessage -> {
            dismissProgress();
            // save posts exactly this text to close the screen once local storage is written; any
            // other text is only shown.
            if (TextUtils.equals(erroMessage, "保存成功")) {
                finish();
            } else {
                showToast(erroMessage);
            }
        });


        // Restores the last company this user chose, by its saved id. An id that matches no
        // company, including the default "0", falls back to the first company.
        companyList = FzApplication.getInstance().getMyCompanies();
        String companyId = (String) SPUtils.get(getContext(), currentUser + "companyId", "0");
        if (companyList != null && companyList.size() > 0) {
            for (Company c : companyList) {
                if (TextUtils.equals(companyId, c.getExpressId())) {
                    company = c;
                    break;
                }
            }

            if (company == null)
                company = companyList.get(0);
            if (!TextUtils.isEmpty(company.getExpressIcon())) {
                Glide.with(this).load(company.getExpressIcon()).into(company_img);
            }
            tvTitle.setText(company.getExpressName());
            // The company dialog opens on entry so the operator confirms the courier before
            // scanning.
            showCompanySelect();
        }


        stocks.observe(this, stocks -> {
            // Appends rather than replaces, so stocks added before the database read finishes are
            // kept.
            adapter.stocks.addAll(stocks);
            adapter.notifyDataSetChanged();
            list.setVisibility(View.VISIBLE);

        });

        errorMsg2 = new MediatorLiveData<>();
        // Each known brand-lookup outcome closes the progress dialog and calls its own cue method.
        // Every message, including those without a special case, is also shown as a toast.
        errorMsg2.observe(this, erroMessage -> {
            if (TextUtils.equals(erroMessage, "单号可能有误")) {
                dismissProgress();
                dhyw();
            } else if (TextUtils.equals(erroMessage, "品牌有误")) {
                dismissProgress();
                ppyw();
            } else if (TextUtils.equals(erroMessage, "未知品牌")) {
                dismissProgress();
                wzpp();
            } else if (erroMessage != null && erroMessage.contains("已透支")) {
                dismissProgress();
            }
            ToastUtil.getInstance().showCenter(erroMessage);
        });

        companyMediatorLiveData = new MediatorLiveData<>();
        // Fires when getPhoneByBill finds that the waybill belongs to another of the user's
        // couriers. The screen switches to that courier, saves it for this user and announces it,
        // and companyChanged lets the same waybill be scanned again right away.
        companyMediatorLiveData.observe(this, company -> {
            dismissProgress();
            companyChanged = true;
            this.company = company;
            tvTitle.setText(company.getExpressName());
            if (!TextUtils.isEmpty(company.getExpressIcon()))
                Glide.with(PlrkActivity2.this).load(company.getExpressIcon()).into(company_img);
            SPUtils.put(getContext(), currentUser + "companyId", company.getExpressId());
            speak("已切换至" + company.getExpressName());
        });

        // UpdateCustomService is started on entry and again after each single stock-in.
        startServiceWithCatch(new Intent(this, UpdateCustomService.class));
        if(getIntent()!=null){
            // When the launching intent carries an SMS count below the user's warning threshold
            // (default 1000), a non-cancelable tips dialog opens. A missing extra reads as -1 and
            // shows nothing.
            int warn_num = (int) SPUtils.get(getContext(), currentUser + "warn_num", 1000);
            int smscount = getIntent().getIntExtra("smscount",-1);
            if(smscount!=-1&&smscount<warn_num){
                SmsTipsDialog smsTipsDialog = SmsTipsDialog.showDialog(this,smscount);
                smsTipsDialog.setCancelable(false);
            }
        }
    }

    /**
     * Reads the locally saved stocks on a pool thread and posts them; the stocks observer then
     * appends them on the main thread.
     */
    public void getSavedStocks() {
        RunWithPriority runWithPriority = new RunWithPriority(System.currentTimeMillis(), () -> {
            stocks.postValue(MySqliteDao.getInstance().getStocks());
        });
        MyThreadPool.getInstance().addTask(runWithPriority);
    }

    private View phone_edit_tv;
    EditText huojia_edit;

    /**
     * Fills the fields for manual confirmation. A mobile number is split after its seventh digit,
     * so 13812345678 becomes 1381234 and 5678; anything else goes to the landline field. Setting
     * the halves fires afterTextChanged, which submits on its own only when confirm_open is 0.
     */
    public void confirmPhone(String phone) {
        if (PhoneNumberUtil.isPhoneWithoutToast(phone)) {
            showPhoneEdit(null);
            phone_edit_front.setText(phone.substring(0, 7));
            phone_edit_back.setText(phone.substring(7));
            phone_edit_back.requestFocus();
            phone_edit_back.setSelection(phone_edit_back.getText().length());
        } else {
            showZjEdit(null);
            zj_edit.setText(phone);
            zj_edit.requestFocus();
            zj_edit.setSelection(zj_edit.getText().length());
        }
    }

    public void gotoRkSetting(View view) {
        startActivity(new Intent(this, RkSettingActivity.class));
    }

    /**
     * Loads only the customer block rules from SQLite on a pool thread. The field is written there
     * and later read on the main thread by getRule.
     */
    public void getCompanys() {
        RunWithPriority runWithPriority = new RunWithPriority(System.currentTimeMillis(), () -> {
            blockRules =  MySqliteDao.getInstance().getBloackRules();
        });
        MyThreadPool.getInstance().addTask(runWithPriority);
    }


    /**
     * Entry point for every decoded barcode. Scans are dropped while scanPaused is set, while the
     * progress dialog is showing and while the completion dialog is added.
     */
    @Override
    public void handleScanData(String scanData) {
        if (scanPaused) return;
        if (progressDialog != null && progressDialog.isShowing()) return;
        if (buquanDialog != null && buquanDialog.isAdded()) return;
        // A rescan of the number already in the waybill field is ignored, except right after an
        // automatic brand switch. In that case the rescan goes through and companyChanged is
        // cleared one second later.
        if (TextUtils.equals(scanData, danhao_edit.getText().toString().replaceAll(" ", ""))) {
            if (!companyChanged) return;
            dbv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    companyChanged = false;
                }
            }, 1000);
        }
        didi();
        KeyBoardUtils.closeKeybord(danhao_edit);
        if (phoneWindow != null)
            phoneWindow.dismiss();
        // This check runs before the shelf test, so an overdrawn prepaid courier also blocks shelf
        // scans.
        if (this.company.getPayType() == 2&&company_open==0) {
            if (Float.valueOf(this.company.getAccountBalance()) <= Float.valueOf(this.company.getCloseBalance())) {
                ToastUtil.getInstance().showCenter(this.company.getExpressName() + "  已透支请充值！");
                scanError();
                return;
            }
        }
        // A code that matches the shelf pattern switches the shelf: every field is cleared, the
        // new code is set, and it is announced only if it differs from the old one. Any other code
        // is treated as a waybill and needs a shelf first.
        if (scanData.matches(shelfCode_regex)) {
            clearEdit();
            String oldShelfCode = huojia_edit.getText().toString();
            huojia_edit.setText(scanData);
            huojia_edit.setSelection(huojia_edit.getText().length());
            huojia_edit.requestFocus();
            if (!TextUtils.equals(oldShelfCode, scanData))
                speak("货架已切换至" + scanData);
        } else {
            String huojia = huojia_edit.getText().toString().trim();
            if (TextUtils.isEmpty(huojia)) {
                ToastUtil.getInstance().showCenter("请先录入货架号");
                scanError();
            } else
                check(scanData);
        }
    }



    /**
     * Validates a waybill and starts the lookup. It clears all the input fields, then writes the
     * cleaned number back to the waybill field, because later steps read the waybill from that
     * field rather than from the argument.
     */
    public void check(String danhao) {
        danhao_edit.getText().clear();
        phone_edit_back.getText().clear();
        phone_edit_front.getText().clear();
        zj_edit.getText().clear();

            // The shelf is checked again because it may have been typed without pressing next.
            if (!huojia_edit.getText().toString().matches(shelfCode_regex)) {
            ToastUtil.getInstance().showCenter("请输入正确的货架号");
            scanError();
            return;
        }

        if (!danhao.matches(danhao_regex)) {
            ToastUtil.getInstance().showCenter("非运单条码");
            scanError();
            return;
        }

        Stock s = new Stock();
        s.setWaybillCode(danhao);
        s.setExpressId(company.getExpressId());
        danhao_edit.setText(danhao);
        danhao_edit.setSelection(danhao_edit.getText().length());
        // Duplicates are caught against drkData and against this session's list; adapter.contains
        // is given a stock holding only the waybill and the courier id.
        if (drkData.contains(danhao)) {
            ToastUtil.getInstance().showError("已录入，在待入库列表");
            repeat();
            return;
        }
        if (adapter.contains(s)) {
            ToastUtil.getInstance().showError("重复录入");
            repeat();
            return;
        }

        // The warning about the courier's bill pattern is given only when brand lookup is off;
        // with it on, the server lookup decides the brand.
        if (company.getBillRule() != null) {        //存在规则
            if (!danhao.matches(company.getBillRule())) {
                if(company_open==0){
                    ToastUtil.getInstance().showCenter("品牌有误");
                    scanError();
                }

            }
        }
        getPhoneByBill(s);
    }

    /**
     * Empties all five input fields; it is called when a new shelf code is scanned.
     */
    public void clearEdit(){
        huojia_edit.getText().clear();
        danhao_edit.getText().clear();
        phone_edit_back.getText().clear();
        phone_edit_front.getText().clear();
        zj_edit.getText().clear();
    }


    /**
     * Created once and then reused; later openings only move its selection to the current company.
     */
    SelectCompanyDialog2 selectCompanyDialog2;

    public void showCompanySelect() {
        if (company == null) return;
        if (selectCompanyDialog2 == null) {
            selectCompanyDialog2 = new SelectCompanyDialog2(getContext());

            selectCompanyDialog2.setSelectCompanyListener(new SelectCompanyDialog2.SelectCompanyListener() {
                @Override
                public void onCompanySelect(Company company) {
                    PlrkActivity2.this.company = company;
                    tvTitle.setText(company.getExpressName());
                    if (!TextUtils.isEmpty(company.getExpressIcon()))
                        Glide.with(PlrkActivity2.this).load(company.getExpressIcon()).into(company_img);
                    SPUtils.put(getContext(), currentUser + "companyId", company.getExpressId());
                }
            });
            selectCompanyDialog2.init(company.getExpressId());
        }
        selectCompanyDialog2.changeCompany(company.getExpressId());
        selectCompanyDialog2.show();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvTitle) {
            showCompanySelect();
        } else if (v.getId() == R.id.num) {
            ruku(null);
        } else if (v.getId() == R.id.clear) {
            clear(null);
        } else if (v.getId() == R.id.back) {
            back(null);
        } else if (v.getId() == R.id.confirm) {
            // The confirm button submits whatever is in the phone fields: the two halves joined
            // together in phone mode, or the landline field, which must match guhua_regex.
            String phone;
            if (phoneMode) {
                phone = phone_edit_front.getText().toString() + phone_edit_back.getText().toString();
                if (!PhoneNumberUtil.isPhone(phone))
                    return;
            } else {
                phone = zj_edit.getText().toString();
                if (!phone.matches(guhua_regex)) {
                    ToastUtil.getInstance().showCenter("请输入正确的固话号码");
                    return;
                }
            }
            Stock stock = new Stock();
            // The stock is built from the current field contents, so the waybill must still be in
            // its field from the earlier lookup.
            stock.setWaybillCode(danhao_edit.getText().toString().replaceAll(" ", ""));
            stock.setUserPhone(phone);
            stock.setShelfCode(huojia_edit.getText().toString());
            stock.setPickCode(getQujianma(stock.getWaybillCode(), huojia_edit.getText().toString(), stock.getUserPhone()));
            if(!checkQujianma(stock,false))
                rukuSuccess(stock,false);
        } else if (v.getId() == R.id.more) {
            gotoRkSetting(null);
        } else if (v.getId() == R.id.phone_edit_tv) {
            changePhoneEdit(null);
        }
    }

    /**
     * Returns the rule that applies to a phone. Any non-mobile number gets type 4. A mobile number
     * found in blockRules by BlockRule equality returns the stored rule. Otherwise the result is
     * the fresh rule carrying only the phone.
     */
    public BlockRule getRule(String phone) {
        BlockRule r = new BlockRule();
        r.setCustomerPhone(phone);
        if (!PhoneNumberUtil.isPhoneWithoutToast(phone)) {
            r.setCustomerType(4);
            return r;
        } else if (blockRules != null && blockRules.contains(r)) {
            int index = blockRules.indexOf(r);
            return blockRules.get(index);
        } else
            return r;
    }

    /**
     * Final step of a single stock-in. It fills in the courier details from the current company,
     * repeats the duplicate checks, then applies the customer rule. Type 0 adds the stock; 3
     * refuses it; 1 and 2 ask first, adding on confirm or parking the stock in the wait table on
     * cancel; 4 parks it on confirm. In every case the fields are cleared and focus returns to the
     * waybill field.
     */
    public void rukuSuccess(Stock stock,boolean isSecretWayBill) {
        dismissProgress();
        startServiceWithCatch(new Intent(this, UpdateCustomService.class));
        stock.setUserPhone(PhoneNumberUtil.formatNumber(stock.getUserPhone()));
        stock.setExpressId(company.getExpressId());
        stock.setExpressType(company.getExpressType()+"");
        stock.setExpressName(company.getExpressName());
        stock.setExpressIcon(company.getExpressIcon());
        boolean add = true;
        // Repeated here because the confirm button and onGetPhone reach this method without going
        // through check.
        if (drkData.contains(stock.getWaybillCode())) {
            ToastUtil.getInstance().showError("已录入，在待入库列表");
            repeat();
            add = false;
        } else if (adapter.contains(stock)) {
            ToastUtil.getInstance().showError("重复录入");
            repeat();
            add = false;
        } else {
            BlockRule blockRule = getRule(stock.getUserPhone());
            // A privacy waybill is always handled as type 4, whatever the customer's own rule
            // says.
            if(isSecretWayBill){
                blockRule.setCustomerType(4);
            }
            if (blockRule.getCustomerType() != 0) {
                add = false;
                if (blockRule.getCustomerType() == 3) {             //查询是否是禁止代收
                    ToastUtil.getInstance().showError("禁止代收");
                    jzds();
                } else if (blockRule.getCustomerType() == 1 || blockRule.getCustomerType() == 2) {//必须电话通知或限制代收
                    RkErrorDialog dialog = RkErrorDialog.showDialog(this, blockRule.getCustomerType() == 1 ? "必须电话通知" : "限制代收");
                    if (blockRule.getCustomerType() == 1)
                        dhtz();
                    else
                        xzds();
                    dialog.setConfirmListener(new RkErrorDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // Confirming adds the stock the same way the normal path below does.
                            // add is already false, so the block below does not add it a second
                            // time.
                            adapter.add(stock);
                            checkIsNew(stock);
                            if (needPrint(currentUser)) {
                                try {
                                    print(stock);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                    stock.setPrintStatus(2);
                                }
                            }
                        }

                        @Override
                        public void onCancel() {
                            // Cancelling parks the stock in the wait table under its rule type, 1
                            // or 2.
                            MySqliteDao.getInstance().addWaitStock(stock, blockRule.getCustomerType());
                        }
                    });
                } else if(blockRule.getCustomerType() == 4){
                    if(isSecretWayBill){
                        cnysd();
                    }else {
                        ghyd();
                    }
                    RkErrorDialog dialog = RkErrorDialog.showDialog(this, isSecretWayBill?"菜鸟隐私单":"固话运单");
                    dialog.setConfirmListener(new RkErrorDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // Privacy waybills are parked under type 5 and landline waybills under
                            // type 4.
                            MySqliteDao.getInstance().addWaitStock(stock, isSecretWayBill?5:blockRule.getCustomerType());
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
            }
        }
        danhao_edit.getText().clear();
        phone_edit_front.getText().clear();
        phone_edit_back.getText().clear();
        zj_edit.getText().clear();
        list.setVisibility(View.VISIBLE);
        if (add) {
            adapter.add(stock);
            checkIsNew(stock);
            // Printing depends on the per-user setting. An encoding failure sets the stock's print
            // status to 2 instead of stopping the stock-in.
            if (needPrint(currentUser)) {
                try {
                    print(stock);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    stock.setPrintStatus(2);
                }
            }
        }
        showPhoneEdit(null);
        danhao_edit.requestFocus();
    }

    /**
     * Passes the prefix from the pick-code dialog and the current pick-code mode to the adapter,
     * which rewrites the codes.
     */
    public void editQujianma(String prefix) {
        adapter.editQujianma(prefix, qujianma_mode);
    }

    /**
     * Called from the upload worker. It hops to the main thread and reports only while the
     * activity is at least CREATED; for example, 23 total with 20 uploaded shows 23, 20 and 3.
     */
    public void rukuFinish(int all, int success, int fail) {
        runOnUiThread(new RunWithPriority(System.currentTimeMillis(), () -> {
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
                dismissProgress();
                scwc();
                ToastUtil.getInstance().showCenter("全部运单：" + all + "   入库成功：" + success + "   入库失败" + fail);
                adapter.notifyDataSetChanged();
            }
        }));
    }

    /**
     * After confirmation, deletes every listed stock from the local database on the main thread
     * and then empties the list.
     */
    public void clear(View view) {
        new android.app.AlertDialog.Builder(this)
                .setMessage("清空全部已录包裹？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MySqliteDao.getInstance().deleteStocks(adapter.stocks);
                        adapter.clear();
                    }
                })
                .create()
                .show();
    }


    /**
     * Does the same as clear but uses DeleteDialog for the confirmation.
     */
    public void clearListData(View view) {

        DeleteDialog.showDialog(this, "确认清空数据？")
                .setDeleteListener(new DeleteDialog.DeleteListener() {
                    @Override
                    public void onConfirm() {
                        MySqliteDao.getInstance().deleteStocks(adapter.stocks);
                        adapter.clear();
                    }
                });
    }

    /**
     * Enters multi-select mode by swapping the two button bars; the back key leaves this mode
     * before anything else.
     */
    public void edit(View view) {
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
            adapter.setInSelectMode(false);
            return;
        } else
            if (checkFinish()) return;

        super.onBackPressed();
    }

    /**
     * Returns true when it consumes the back press. If any stocks are listed, a dialog offers to
     * save them locally and leave; cancelling keeps the screen open with nothing saved.
     */
    public boolean checkFinish() {
        if (adapter.getItemCount() > 0) {
            new android.app.AlertDialog.Builder(this)
                    .setMessage("数据未入库，是否离开？")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            save();
                        }
                    })
                    .create()
                    .show();
            return true;
        }
        return false;
    }

    /**
     * Writes the listed stocks to SQLite on a pool thread, then posts the success text, whose
     * observer finishes the activity.
     */
    public void save() {
        showProgress("正在保存中", false);
        RunWithPriority runWithPriority = new RunWithPriority(System.currentTimeMillis(), () -> {
            MySqliteDao.getInstance().addStocks(adapter.stocks);
            errorMsg.postValue("保存成功");
        });
        MyThreadPool.getInstance().addTask(runWithPriority);
    }


    /**
     * With shelf A1-02 and waybill SF1234567890, mode 0 gives A1-02-7890; mode 1 with phone
     * 13812345678 gives A1-02-5678. A waybill ending in a hyphen is first cut at its first hyphen,
     * so 7788-1- becomes 7788. Values shorter than four characters are used whole.
     */
    public String getQujianma(String danhao, String huojiahao, String phone) {
        if (danhao.endsWith("-"))
            danhao = danhao.split("-")[0];
        return huojiahao + "-" + (qujianma_mode == 0 ? danhao.substring(danhao.length() - Math.min(4, danhao.length())) : phone.substring(phone.length() - Math.min(4, phone.length())));
    }

    /**
     * Runs the network lookups for a validated waybill on a pool thread. The progress dialog shown
     * here is closed by whichever observer receives the final result.
     */
    public void getPhoneByBill(Stock stock) {
        if (NetWorkUtil.getNetWorkStatus(FzApplication.getInstance()) == NetWorkUtil.NETWORK_NONE) {
            ToastUtil.getInstance().showCenter("请连接网络");
            wlyc();
            return;
        }

        showProgress(company_open == 1 ? "正在查询快递品牌" : "正在获取号码", false);
        RunWithPriority runWithPriority = new RunWithPriority(System.currentTimeMillis(), () -> {
            CompanyRes companyRes = null;
            try {
                if (company_open == 1) {
                    Call<HttpResponse<CompanyRes>> call = RetrofitClient.getClient().getCompanyByBill(stock.getWaybillCode());
                    Response<HttpResponse<CompanyRes>> response = call.execute();
                    if (response.isSuccessful() && response.body() != null) {
                        if (response.body().getCode() == 200) {
                            companyRes = response.body().getData();
                        } else if (response.body().getCode() == 404) {
                            errorMsg2.postValue("单号可能有误");
                            return;
                        } else {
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
                if (TextUtils.equals(companyRes.getExpressType(), "OTHER")) {
                    errorMsg2.postValue("未知品牌");
                    return;
                }
                // When the brand differs from the current courier, the matching company is posted
                // for the switch and the flow stops without a phone lookup, so the parcel is
                // rescanned under the new courier. If the user has no such courier, the brand
                // error is reported instead.
                if (company == null || !TextUtils.equals(company.getExpressCode(), companyRes.getExpressType())) {
                    boolean found = false;
                    for (Company c : FzApplication.getInstance().getMyCompanies()) {
                        if (TextUtils.equals(c.getExpressCode(), companyRes.getExpressType())) {
                            found = true;
                            stock.setExpressId(c.getExpressId());
                            stock.setExpressName(c.getExpressName());
                            stock.setExpressIcon(c.getExpressIcon());
                            companyMediatorLiveData.postValue(c);
                            break;
                        }
                    }
                    if (!found) {
                        errorMsg2.postValue("品牌有误");
                    }
                    return;
                }
            }

            // With brand lookup on, the overdraft check was skipped before scanning, so it runs
            // here against the courier that was kept.
            if(company_open == 1){
                if (this.company.getPayType() == 2) {
                    if (Float.valueOf(this.company.getAccountBalance()) <= Float.valueOf(this.company.getCloseBalance())) {
                        errorMsg2.postValue(this.company.getExpressName()+"  已透支请充值！");
                        scanError();
                        return;
                    }
                }
            }

            try {
                if(phone_open==1) {
                    changeProgressText("正在获取号码");
                    Call<HttpResponse<PhoneResponse>> call = RetrofitClient.getClient().getPhoneByBill2(stock.getExpressId(), stock.getWaybillCode());
                    Response<HttpResponse<PhoneResponse>> response = call.execute();
                    if (response.isSuccessful() && response.body() != null && response.body().getCode() == 200) {
                        PhoneResponse phoneResponse = response.body().getData();
                        // A phone already set on the stock is kept as the OCR phone and also used
                        // as the express phone when the server returned none.
                        if (!TextUtils.isEmpty(stock.getUserPhone())) {
                            phoneResponse.setOcrPhone(stock.getUserPhone());
                            if (TextUtils.isEmpty(phoneResponse.getExpressPhone())) {
                                phoneResponse.setFromOCR(true);
                                phoneResponse.setExpressPhone(stock.getUserPhone());
                            }
                        }
                        MySqliteDao.getInstance().localEs(phoneResponse);
                        stockMediatorLiveData.postValue(phoneResponse);
                    } else {
                        // A failed phone lookup still posts an empty result through getPhoneFail,
                        // so the observer switches to manual entry.
                        errorMsg.postValue("号码查询异常");
                        ycqzy();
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
        MyThreadPool.getInstance().addTask(runWithPriority);
    }

    /**
     * Runs on the worker thread. It posts a result with no express phone unless the stock already
     * holds one, which sends the observer into manual entry.
     */
    public void getPhoneFail(Stock stock){
        PhoneResponse phoneResponse = new PhoneResponse();
        if (!TextUtils.isEmpty(stock.getUserPhone())) {
            phoneResponse.setFromOCR(true);
            phoneResponse.setExpressPhone(stock.getUserPhone());
        }
        MySqliteDao.getInstance().localEs(phoneResponse);
        stockMediatorLiveData.postValue(phoneResponse);
    }



    /**
     * Starts GetCompanyService, detaches the listeners, adapter and decoration, and swaps in an
     * empty layout before the base teardown. The scanner re-arm runnable and pending handler
     * messages are cancelled afterwards.
     */
    @Override
    protected void onDestroy() {
        startServiceWithCatch(new Intent(getContext(), GetCompanyService.class));
        phone_edit_back.setOnTouchListener(null);
        danhao_edit.removeTextChangedListener(textWatcher);
        confirm.setOnClickListener(null);
        danhao_edit.getText().clear();

        huojia_edit.setOnFocusChangeListener(null);
        phone_edit_tv.setOnClickListener(null);

        phone_edit_back.getText().clear();
        phone_edit_front.getText().clear();
        zj_edit.getText().clear();
        list.setAdapter(null);
        list.clearOnScrollListeners();
        list.setLayoutManager(null);
        list.removeItemDecoration(itemDecoration);
        tvTitle.setOnClickListener(null);
        back.setOnClickListener(null);
        phone_edit_tv.setOnClickListener(null);
        phone_edit_front.removeTextChangedListener(this);
        phone_edit_back.removeTextChangedListener(this);
        huojia_edit.setKeyListener(null);
        zj_edit.setKeyListener(null);
        huojia_edit.removeTextChangedListener(this);
        huojia_edit.setOnEditorActionListener(null);
        danhao_edit.setOnEditorActionListener(null);
        zj_edit.setOnEditorActionListener(null);
        setContentView(R.layout.empty_view);
        super.onDestroy();
        if (dbv != null)
            dbv.removeCallbacks(runnable);
        if (captureManager != null)
            captureManager.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Returns true and warns when the new pick code equals one already on the shelf or one in this
     * session's list; callers then skip rukuSuccess. The shelf list comes from getHuojiaInfo and
     * is null until a fetch succeeds, in which case only the session list is checked.
     */
    public boolean checkQujianma(Stock stock,boolean isSecretWayBill) {
        boolean find = false;
        List<Stock> list;
        if(qujianmas!=null){
            list = qujianmas.stream()
                    .filter(stock1 -> stock1.getPickCode().equals(stock.getPickCode()))
                    .collect(Collectors.toList());
            if(list!=null&&list.size()>0)
                find = true;
        }

        if(!find) {
            if(adapter.stocks != null) {
                list = adapter.stocks.stream()
                        .filter(stock1 -> stock1.getPickCode().equals(stock.getPickCode()))
                        .collect(Collectors.toList());
                if (list != null && list.size() > 0)
                    find = true;
            }
        }

        if (find) {
           ycqzy();
           ToastUtil.getInstance().showCenter("存在重复取件码，请更换货架");
        }
        return find;
    }



    /**
     * Looks up known customers by the typed tail on a pool thread, then shows them on the main
     * thread if the activity is still at least CREATED.
     */
    public void getPhoneByWeihao(String weihao) {
        RunWithPriority runWithPriority = new RunWithPriority(System.currentTimeMillis(), () -> {
            List<String> phones = MySqliteDao.getInstance().getCustomers(weihao);
            runOnUiThread(new RunWithPriority(System.currentTimeMillis(), () -> {
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
                    showPhoneSelect(weihao, phones);
                }
            }));
        });
        MyThreadPool.getInstance().addTask(runWithPriority);
    }

    /**
     * Keeps the waybill field in PhoneNumberUtil.formatDanhao form. It rewrites the text only when
     * the formatted version differs, which stops its own setText from retriggering endlessly, and
     * it then moves the cursor to the end.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                if (!TextUtils.equals(PhoneNumberUtil.formatDanhao(s.toString()), s.toString())) {
                    danhao_edit.setText(PhoneNumberUtil.formatDanhao(s.toString()));
                    danhao_edit.setSelection(danhao_edit.getText().length());
                }
            }
        }
    };

    /**
     * The result is dropped if the activity is below CREATED, the screen is in landline mode, or
     * the tail field has changed since the lookup began.
     */
    public void showPhoneSelect(String weihao, List<String> phones) {
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED))
            return;
        if (phoneWindow != null)
            phoneWindow.dismiss();
        if (!phoneMode)
            return;
        if (phone_edit_back == null)
            return;
        if (!TextUtils.equals(phone_edit_back.getText().toString(), weihao)) {
            return;
        }


        // With no matches the number must be typed in full, so focus moves to the seven-digit
        // front field.
        if (phones == null || phones.size() == 0) {
            phone_edit_front.requestFocus();
            KeyBoardUtils.openKeybord(phone_edit_front, getContext());
            return;
        }

        KeyBoardUtils.closeKeybord(phone_edit_back);

        phoneWindow = null;
        View view = LayoutInflater.from(this).inflate(R.layout.popup, null, false);
        TextView phone_tv = (TextView) view.findViewById(R.id.phone_tv);
        RecyclerView phone_list = (RecyclerView) view.findViewById(R.id.phone_list);
        if (phones == null || phones.size() == 0) {
            phone_tv.setVisibility(View.VISIBLE);
            phone_list.setVisibility(View.GONE);
        } else {
            phone_tv.setVisibility(View.GONE);
            phone_list.setVisibility(View.VISIBLE);
            phone_list.setLayoutManager(new MyLinearLayoutManager(this));
            phone_list.addItemDecoration(new VerticalSpaceItemDecoration(1, 0));
            PhoneAdapter phoneAdapter = new PhoneAdapter(phones, this);
            phone_list.setAdapter(phoneAdapter);
        }
        // The popup opens below the tail field, shifted left by 20 dp converted to pixels for the
        // device density.
        int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        phoneWindow = new OptionPopupwindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true, getContext());
        phoneWindow.init(false);
        phoneWindow.showAsDropDown(phone_edit_back, -w, 0);
    }


    /**
     * Uploads the listed stocks on a pool thread, one request for each chunk returned by
     * ListUtils.splitList with size 10.
     */
    public void ruku(View view) {
        if (adapter.stocks == null || adapter.stocks.size() == 0) {
            ToastUtil.getInstance().showCenter("无数据");
            return;
        }
        showProgress("入库中。。。", false);
        RunWithPriority runWithPriority = new RunWithPriority(System.currentTimeMillis(), () -> {
            boolean success = true;
            int all = adapter.stocks.size();
            int suc = 0;
            int fail = 0;
            List<List<Stock>> list = ListUtils.splitList(adapter.stocks, 10);
            for (List<Stock> data : list) {
                Call<HttpResponse<BatchResponse>> call = RetrofitClient.getClient().plrk(data);
                try {
                    Response<HttpResponse<BatchResponse>> response = call.execute();
                    // For a chunk the server accepted, each stock named in the error list is
                    // marked not uploaded and given the server's message; every other stock in the
                    // chunk is marked uploaded. A failed chunk leaves its stocks' flags as they
                    // were.
                    if (response.isSuccessful() && response.body() != null && response.body().getCode() == 200 && response.body().getData() != null) {
                        List<Stock> temp = response.body().getData().getErrorList();
                        for (Stock stock : data) {
                            int index = adapter.stocks.indexOf(stock);
                            if (index >= 0) {
                                Stock stock1 = adapter.stocks.get(index);
                                if (temp != null && temp.contains(stock)) {
                                    stock1.setUploaded(false);
                                    int i = temp.indexOf(stock);
                                    if (i >= 0 && i < temp.size()) {
                                        stock1.setErrorMsg(temp.get(i).getErrorMsg());
                                    }
                                } else
                                    stock1.setUploaded(true);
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
            list.clear();
            // Uploaded stocks are deleted from the local database on this worker thread. They are
            // removed from the adapter list on the UI thread, together with the adapter notify.
            List<Stock> uploaded = new ArrayList<>();
            // Each stock is counted exactly once, so suc plus fail always equals all. A failure
            // without a server message is labelled as a network error.
            Iterator<Stock> iterator = adapter.stocks.iterator();
            while (iterator.hasNext()) {
                Stock stock = iterator.next();
                if (stock.isUploaded()) {
                    suc++;
                    MySqliteDao.getInstance().deleteStock(stock);
                    uploaded.add(stock);
                } else {
                    fail++;
                    if (TextUtils.isEmpty(stock.getErrorMsg()))
                        stock.setErrorMsg("网络异常");
                }
            }
            runOnUiThread(() -> {
                adapter.stocks.removeAll(uploaded);
                adapter.notifyDataSetChanged();
            });
            // A single failed chunk is enough to report the network error, in addition to the
            // final summary.
            if(!success) {
                errorMsg.postValue("网络异常");
                ycqzy();
            }
            rukuFinish(all, suc, fail);
        });
        MyThreadPool.getInstance().addTask(runWithPriority);
    }

    /**
     * Opens the pick-code edit dialog only when at least one stock is selected.
     */
    public void showEditDailog(View view) {
        if (adapter.getSelectCount() == 0) {
            ToastUtil.getInstance().showCenter("无选中运单");
            return;
        }
        EditQujianmaDialog.showDialog(this);
    }


    /**
     * Request 1001 returns an edited stock: result 300 removes it from the list, and 200 replaces
     * the old version with the new one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            if (resultCode == 300) {
                Stock stock = data.getParcelableExtra("data");
                adapter.remove(stock);
            } else if (resultCode == 200) {
                Stock stock = data.getParcelableExtra("data");
                Stock oldStock = data.getParcelableExtra("olddata");
                adapter.set(stock, oldStock);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Block rules and saved stocks load only on the first resume. Settings and the saved shelf
        // code are re-read on every resume, so changes made in the settings screen take effect on
        // return.
        if (first) {
            first = false;
            getCompanys();
            getSavedStocks();
        }
        captureManager.onResume();
        initSetting();
        String huojia = (String) SPUtils.get(PlrkActivity2.this, "huojiahao", "");
        huojia_edit.setText(huojia);
        huojia_edit.requestFocus();
        huojia_edit.setSelection(huojia_edit.getText().length());


    }

    /**
     * Reads the per-user switches with their defaults; the confirm button is visible only when
     * confirm_open is 1.
     */
    public void initSetting() {
        qujianma_mode = (int) SPUtils.get(getContext(), currentUser + "qujianma_mode", 0);
        phone_open = (int) SPUtils.get(getContext(), currentUser + "phone_open", 1);
        company_open = (int) SPUtils.get(getContext(), currentUser + "company_open", 1);
        confirm_open = (int) SPUtils.get(getContext(), currentUser + "confirm_open", 0);
        print_model = (int) SPUtils.get(getContext(), currentUser + "print_model", 0);
        confirm.setVisibility(confirm_open == 1 ? View.VISIBLE : View.GONE);
    }



    @Override
    public void onPhoneSelect(String phone) {
        if (phoneWindow != null)
            phoneWindow.dismiss();
        onGetPhone(phone);
    }

    /**
     * Shared by both phone halves and does nothing without a shelf and a waybill. Four digits in
     * the tail with an empty front start a customer search by tail. Four digits in the tail and
     * seven in the front, with confirm_open 0, submit the joined number once isPhone accepts it,
     * so 1381234 and 5678 give 13812345678.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (huojia_edit.getText().length() == 0)
            return;

        if (danhao_edit.getText().length() == 0)
            return;

        if (phone_edit_back.length() == 4 && phone_edit_front.length() == 0) {
            getPhoneByWeihao(s.toString());
        } else if (phone_edit_back.length() == 4 && phone_edit_front.length() == 7 && confirm_open == 0) {
            KeyBoardUtils.closeKeybord(phone_edit_back);
            String phone = phone_edit_front.getText().toString() + phone_edit_back.getText().toString();
            if (PhoneNumberUtil.isPhone(phone)) {
                onGetPhone(phone);
            }

        }
    }

    @Override
    public int getResID() {
        return 0;
    }

    /**
     * Common submit path for a phone from the landline field, the tail popup or the auto-joined
     * halves. Here the overdraft check runs whatever company_open is set to.
     */
    public void onGetPhone(String phone) {
        if (this.company.getPayType() == 2) {
            if (Float.valueOf(this.company.getAccountBalance()) <= Float.valueOf(this.company.getCloseBalance())) {
                ToastUtil.getInstance().showCenter(this.company.getExpressName() + "  已透支请充值！");
                scanError();
                return;
            }
        }

        //手动输入货架号校验
        if (!huojia_edit.getText().toString().matches(shelfCode_regex)) {
            ToastUtil.getInstance().showCenter("请输入正确的货架号");   //提示错误
            scanError();
            return;
        }


        String danhao = danhao_edit.getText().toString().replaceAll(" ", "");
        if (!danhao.matches(danhao_regex)) {
            ToastUtil.getInstance().showCenter("非运单条码");
            scanError();
            return;
        }

        if (confirm_open == 1) {
            confirmPhone(phone);
        } else {
            Stock stock = new Stock();
            stock.setWaybillCode(danhao);
            stock.setUserPhone(phone);
            stock.setShelfCode(huojia_edit.getText().toString());
            stock.setPickCode(getQujianma(stock.getWaybillCode(), huojia_edit.getText().toString(), stock.getUserPhone()));
            if(!checkQujianma(stock,false))
                rukuSuccess(stock,false);
        }
    }

    /**
     * Runs on a pool thread. A first-time customer gets the new-customer note on the stock and an
     * announcement. The phone stored as the confirm phone is announced with a request to confirm,
     * and any other phone is simply read out.
     */
    public void checkIsNew(Stock stock) {
        RunWithPriority runWithPriority = new RunWithPriority(System.currentTimeMillis(), () -> {
            if (MySqliteDao.getInstance().isNewUser(stock.getUserPhone())) {
                stock.setErrorMsg("新客户");
                speak("新客户 " + stock.getUserPhone());
            } else {
                if (TextUtils.equals(stock.getUserPhone(), MySqliteDao.getInstance().getConfirmPhone())) {
                    speak("请确认 " + stock.getUserPhone());
                } else
                    speak(stock.getUserPhone());
            }
        });
        MyThreadPool.getInstance().addTask(runWithPriority);
    }

    /**
     * Fetches the shelf's in-stock list for the pick-code clash checks; a failed call leaves
     * qujianmas unchanged.
     */
    public void getHuojiaInfo(String huojia) {
        if (TextUtils.isEmpty(huojia))
            return;
        RunWithPriority runWithPriority = new RunWithPriority(System.currentTimeMillis(), () -> {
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
        MyThreadPool.getInstance().addTask(runWithPriority);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    CaptureManager captureManager;
    DecoratedBarcodeView dbv;
    /**
     * Decodes one barcode at a time. After each result the next single decode is armed one second
     * later through runnable, which spaces out repeated reads of the same label.
     */
    BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            if(!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED))
                return;
            handleScanData(result.toString());
            dbv.postDelayed(runnable, 1000);
        }
    };

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            dbv.decodeSingle(callback);
        }
    };


    /**
     * Binds the scanner view after the base onCreate and starts the first single decode. The
     * captureManager created here is used by onResume, onPause and onSaveInstanceState.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbv = findViewById(R.id.dbv);
        captureManager = new CaptureManager(this, dbv);
        captureManager.initializeFromIntent(getIntent(), savedInstanceState);
        dbv.getCameraSettings().setAutoFocusEnabled(true);
        dbv.decodeSingle(callback);
    }

    @Override
    protected void onPause() {
        super.onPause();
        captureManager.onPause();
        // The shelf code is saved under a key shared by all users and restored in onResume.
        SPUtils.put(PlrkActivity2.this, "huojiahao", huojia_edit.getText().toString());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        captureManager.onSaveInstanceState(outState);
    }


    /**
     * Set by the brand-switch observer and cleared by handleScanData one second after the rescan
     * it allows.
     */
    boolean companyChanged = false;
    private RecyclerView.ItemDecoration itemDecoration;
    private List<Company> companyList;
    private List<Stock> qujianmas;
    private BuquanDialog2 buquanDialog;
    /**
     * While set, handleScanData drops every scan.
     */
    boolean scanPaused = false;
    boolean scanPaused2 = false;
    /**
     * Any message delivered here clears scanPaused2; onDestroy removes any pending messages.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            scanPaused2 = false;
        }
    };

    @Override
    public void onDel() {

    }
}
