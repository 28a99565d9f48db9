/*
 * Runs a parcel check-in screen. The operator sets a shelf code, scans or types a waybill number,
 * gets the recipient's phone, and uploads the parcel with a pick code made from the shelf and a
 * suffix of up to four characters. Scans arrive through handleScanData or, on three device models,
 * through a broadcast receiver that may also carry an OCR-read phone number. check validates the
 * input, then getPhoneByBill works on MyThreadPool and can resolve the brand and the phone over
 * Retrofit; it posts to MediatorLiveData fields whose observers update the form on the main
 * thread. ruku(View) collects the form and applies the block rule for the number, ruku(Stock)
 * uploads, and rukuSuccess resets the form for the next parcel, all steered by per-user switches
 * that initSetting reloads on every onResume.
 */
package com.evrovel.fengzhan.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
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

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The activity watches both phone halves as a TextWatcher, so typing a four-digit tail can start a
 * customer lookup. It receives a number chosen in the popup as PhoneListener and handles the
 * phone-mode toggle as a click listener.
 */
public class JsrkActivity extends BaseActivity implements PhoneAdapter.PhoneListener, TextWatcher, View.OnClickListener {

    private ImageView company_img;
    private TextView company_name;
    /**
     * While this completion dialog is attached, both handleScanData overloads ignore new scans.
     */
    private BuquanDialog2 buquanDialog;
    private AtomicInteger count;
    Company company;
    SelectCompanyDialog2 selectCompanyDialog2;
    private JsrkAdapter adapter;
    private RecyclerView list;
    EditText huojia_edit;
    EditText phone_edit_front;
    EditText danhao_edit;
    EditText phone_edit_back;
    private EditText zj_edit;
    /**
     * Popup of candidate numbers from the last-four-digit lookup; each scan and each new lookup
     * dismisses it.
     */
    private OptionPopupwindow phoneWindow;
    /**
     * Picks the pick-code suffix in getQujianma: 0 takes the waybill's last four characters, and
     * any other value takes the phone's last four.
     */
    private int qujianma_mode;
    private String currentUser;
    private List<Company> companyList;
    /**
     * Block rules read from the local database by getCompanys on a worker thread. The field stays
     * null until that task finishes, and getRule accepts a null list.
     */
    private List<BlockRule> blockRules;
    /**
     * Per-user switch: 1 turns on the server phone lookup in getPhoneByBill, and any other value
     * skips it and goes straight to manual or OCR entry.
     */
    private int phone_open;
    /**
     * Per-user switch: 1 looks up the brand by waybill before the phone. It also moves the prepaid
     * balance check from the scan handlers into getPhoneByBill and silences the billRule mismatch
     * warning.
     */
    private int company_open;
    private int confirm_open;
    /**
     * While this dialog is showing, both handleScanData overloads drop the scan.
     */
    AlertDialog dialog;
    /**
     * Pick codes already in stock on the shelf last left in the shelf field, loaded by
     * getHuojiaInfo and searched by checkQujianma to refuse duplicates.
     */
    private List<Stock> qujianmas;
    private View phone_edit_tv;


    @Override
    public void initData() {
        // initRegex has to run before the listeners below, because they match input against
        // shelfCode_regex, danhao_regex and guhua_regex.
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
        // currentUser prefixes every per-user preference key used here, such as companyId,
        // warn_num and the settings in initSetting, so each login keeps its own choices.
        currentUser = (String) SPUtils.get(this, "currentUser", "");
        list = findViewById(R.id.list);
        list.setLayoutManager(new MyLinearLayoutManager(getContext()));
        adapter = new JsrkAdapter(new ArrayList<>(), false, this);

        list.setAdapter(adapter);

        huojia_edit = findViewById(R.id.huojia_edit);
        phone_edit_front = findViewById(R.id.phone_edit_front);
        phone_edit_back = findViewById(R.id.phone_edit_back);
        // Both phone halves report to the activity's own afterTextChanged, which starts the tail
        // lookup.
        phone_edit_back.addTextChangedListener(this);
        phone_edit_front.addTextChangedListener(this);

        // Leaving the shelf field loads that shelf's stock, so the later duplicate pick-code check
        // in ruku(View) compares against the right shelf.
        huojia_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    getHuojiaInfo(huojia_edit.getText().toString());
                }
            }
        });
        // Shelf codes accept letters, digits and hyphens. The waybill field below accepts no
        // hyphen, and the landline field further down accepts the same set as the shelf.
        huojia_edit.setKeyListener(DigitsKeyListener.getInstance(
                "0123456789" +
                        "qwertyuiopasdfghjklzxcvbnm" +
                        "QWERTYUIOPASDFGHJKLZXCVBNM-"
        ));
        danhao_edit = findViewById(R.id.danhao_edit);
        danhao_edit.setKeyListener(DigitsKeyListener.getInstance(
                "0123456789" +
                        "qwertyuiopasdfghjklzxcvbnm" +
                        "QWERTYUIOPASDFGHJKLZXCVBNM"
        ));
        // This separate watcher reformats the waybill as it is typed; see textWatcher.
        danhao_edit.addTextChangedListener(textWatcher);
        count = new AtomicInteger();
        // These LiveData fields must exist before the observe calls below. Workers post to them,
        // and the observers run on the main thread while the activity is started.
        stockMediatorLiveData = new MediatorLiveData<>();
        errorMsg = new MediatorLiveData<>();
        // Next on the shelf field moves focus to the waybill only once the shelf is non-empty and
        // matches shelfCode_regex. Returning true in every case consumes the action, so the
        // keyboard never moves focus by itself.
        huojia_edit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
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

        // Done on the waybill field. The prepaid balance is checked here only with brand lookup
        // off; with company_open == 1 the brand can still change, so getPhoneByBill checks the
        // resolved company instead.
        danhao_edit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (company.getPayType() == 2 && company_open == 0) {

                    // Balances are strings parsed as floats. With accountBalance "5" and
                    // closeBalance "10" the parcel is refused, and equal values are refused as
                    // well.
                    if (Float.valueOf(company.getAccountBalance()) <= Float.valueOf(company.getCloseBalance())) {
                        ToastUtil.getInstance().showCenter(company.getExpressName() + "  已透支请充值！");
                        scanError();

                        return true;
                    }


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

                // Spaces are stripped so that a waybill shown with spacing still matches
                // danhao_regex and the duplicate check.
                check(danhao_edit.getText().toString().replaceAll(" ", ""));
            }
            return true;


        });


        // Touching the phone tail while the waybill still has focus and no phone is filled starts
        // the lookup, just as Done would. query_time limits this to one call per 500 ms. Returning
        // false lets the touch focus the field as usual.
        phone_edit_back.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (danhao_edit.getText().length() > 0
                        && huojia_edit.getText().length() > 0
                        && phone_edit_front.getText().length() == 0
                        && phone_edit_back.getText().length() == 0
                ) {
                    String danhao = danhao_edit.getText().toString().replaceAll(" ", "");

                    if (!TextUtils.isEmpty(danhao)&&System.currentTimeMillis() - query_time > 500 && danhao_edit.hasFocus()) {
                        query_time = System.currentTimeMillis();
                        check(danhao);
                    }


                }
                return false;
            }
        });

        zj_edit.setKeyListener(DigitsKeyListener.getInstance(
                "0123456789" +
                        "qwertyuiopasdfghjklzxcvbnm" +
                        "QWERTYUIOPASDFGHJKLZXCVBNM-"
        ));
        // Done on the landline field accepts a mobile number or one matching guhua_regex. An
        // invalid number only shows a toast, without scanError, and a valid one is passed to
        // onGetPhone.
        zj_edit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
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
                String inputPhone = zj_edit.getText().toString();
                if (!PhoneNumberUtil.isPhoneWithoutToast(inputPhone)) {
                    if (!inputPhone.matches(guhua_regex)) {
                        ToastUtil.getInstance().showCenter("号码格式不正确");
                        return true;
                    }
                }
                onGetPhone(inputPhone);
            }
            return true;


        });

        // Handles every phone result, whether from getPhoneByBill or getPhoneFail, and chooses
        // between auto-fill, a completion dialog and manual entry.
        stockMediatorLiveData.observe(this, new Observer<PhoneResponse>() {
            @Override
            public void onChanged(PhoneResponse phoneResponse) {

                dismissProgress();
                boolean isQsrhm;
                // For secret waybills, a virtual number replaces the express phone when one is
                // present, so the branches below work with it.
                if (phoneResponse.isSecretWayBill() && !TextUtils.isEmpty(phoneResponse.getVirtualNumber())) {
                    phoneResponse.setExpressPhone(phoneResponse.getVirtualNumber());
                }
                if (phoneResponse.getExpressPhone() != null) {
                    showPhoneEdit(null);
                    isQsrhm = false;
                    String realPhone = phoneResponse.getExpressPhone();
                    // An unmasked number is treated as a full mobile. It is announced through
                    // checkIsNew and split 7 + 4, so 13800001234 fills 1380000 and 1234.
                    if (!phoneResponse.getExpressPhone().contains("*")) {
                        if (!phoneResponse.isSecretWayBill()) {
                            checkIsNew(realPhone);

                            phone_edit_front.setText(realPhone.substring(0, 7));
                            phone_edit_back.setText(realPhone.substring(7));
                        } else {
                            // On a secret waybill nothing is filled in. Confirming the dialog
                            // saves the parcel to the waiting list with type 5 and resets the form
                            // through rukuSuccess(null); cancelling keeps the form.
                            cnysd();
                            RkErrorDialog.showDialog(JsrkActivity.this, "菜鸟隐私单")
                                    .setConfirmListener(new RkErrorDialog.ConfirmListener() {
                                        @Override
                                        public void onConfirm() {
                                            String shelf = huojia_edit.getText().toString();
                                            String waybillCode = danhao_edit.getText().toString().replaceAll(" ", "");
                                            String qujianma = getQujianma(waybillCode, shelf, realPhone);
                                            Stock stock = new Stock();
                                            stock.setPickCode(qujianma);
                                            stock.setUserPhone(realPhone);
                                            stock.setShelfCode(shelf);
                                            stock.setWaybillCode(waybillCode);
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
                    } else {
                        // A masked number such as 138****1234 opens BuquanDialog2. Its onBuquan
                        // returns the completed number, which is announced and split into the two
                        // halves.
                        qsrhm();
                        buquanDialog = BuquanDialog2.showDialog(JsrkActivity.this, phoneResponse);


                        buquanDialog.setBuquanInterface(new BuquanDialog2.BuquanInterface() {
                            @Override
                            public void onBuquan(String phone) {
                                checkIsNew(phone);

                                phone_edit_front.setText(phone.substring(0, 7));
                                phone_edit_back.setText(phone.substring(7));
                            }

                            @Override
                            public void onDismiss() {

                            }
                        });


                    }


                } else {
                    // When the response carries no express phone at all, the code falls through to
                    // manual entry.
                    isQsrhm = true;

                }
                // Manual entry clears all phone fields and opens the keyboard on the tail field.
                // Typing four digits there starts the customer lookup in afterTextChanged.
                if (isQsrhm) {
                    qsrhm();
                    showPhoneEdit(null);

                    phone_edit_back.requestFocus();
                    phone_edit_back.getText().clear();
                    phone_edit_front.getText().clear();
                    zj_edit.getText().clear();
                    KeyBoardUtils.openKeybord(phone_edit_back, getContext());
                }


            }
        });
        // Carries errors from uploads and from the phone step; each one closes the progress dialog
        // and shows a toast.
        errorMsg.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String msg) {
                dismissProgress();
                showToast(msg);
            }
        });
        // Carries brand-lookup messages. The progress dialog is closed only for the four messages
        // checked below, and every message is shown as a toast.
        errorMsg2 = new MediatorLiveData<>();
        errorMsg2.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String msg) {
                if (TextUtils.equals(msg, "单号可能有误")) {
                    dismissProgress();
                    dhyw();
                } else if (TextUtils.equals(msg, "品牌有误")) {
                    dismissProgress();
                    ppyw();
                } else if (TextUtils.equals(msg, "未知品牌")) {
                    dismissProgress();

                    wzpp();
                } else if (msg != null && msg.contains("已透支")) {
                    dismissProgress();
                }
                ToastUtil.getInstance().showCenter(msg);
            }
        });
        companyMediatorLiveData = new MediatorLiveData<>();
        // Applies a brand switch chosen by getPhoneByBill. It updates the header, saves the choice
        // under the user's companyId key so the next launch starts with it, and announces the
        // switch.
        companyMediatorLiveData.observe(this, new Observer<Company>() {
            @Override
            public void onChanged(Company c) {
                dismissProgress();

                company = c;
                company_name.setText(c.getExpressName());

                if (!TextUtils.isEmpty(c.getExpressIcon())) {
                    Glide.with(JsrkActivity.this).load(c.getExpressIcon()).into(company_img);
                }
                SPUtils.put(getContext(), currentUser + "companyId", c.getExpressId());
                speak("已切换至" + c.getExpressName());
            }
        });
        // Choosing the brand at startup: the one saved under the user's companyId key (default
        // "0"), otherwise the first company. With an empty or null list, company stays null.
        companyList = FzApplication.getInstance().getMyCompanies();
        String lastExpressId = (String) SPUtils.get(getContext(),  currentUser + "companyId", "0");
        if (companyList != null && companyList.size() > 0) {
            for (Company c : companyList) {
                if (TextUtils.equals(lastExpressId, c.getExpressId())) {
                    company = c;
                    break;
                }
            }

            if (company == null) {
                company = companyList.get(0);
            }
            company_name.setText(company.getExpressName());
            if (!TextUtils.isEmpty(company.getExpressIcon())) {
                Glide.with(this).load(company.getExpressIcon()).into(company_img);
            }

        }

        // OCR is switched on only for three specific device models. onResume and onPause register
        // and unregister the scan receiver for the same models.
        if (Build.MODEL.toUpperCase().equals("EVROVEL_X11") || Build.MODEL.toUpperCase().equals("EVROVEL_X10") || Build.MODEL.toUpperCase().equals("I6320")) {
            initOCR();
        }


        startServiceWithCatch(new Intent(this, UpdateCustomService.class));

        // Warns about a low SMS balance passed in as the smscount extra. With the default
        // threshold of 1000, a balance of 300 opens a dialog that cannot be cancelled, while a
        // missing extra (-1) opens nothing.
        if (getIntent() != null) {
            int smscount = (int) SPUtils.get(getContext(),currentUser + "warn_num", 1000);
            int balance = getIntent().getIntExtra("smscount", -1);
            if (balance != -1 && balance < smscount) {
                SmsTipsDialog.showDialog(this, balance).setCancelable(false);

            }
        }
    }


    /**
     * Accepts an OCR number only when it agrees with the unmasked parts of the express phone, then
     * fills the two phone halves and returns true. It returns false when OCR is empty, masked or
     * disagrees.
     */
    public boolean checkOCR(PhoneResponse phoneResponse) {
        String expressPhone = phoneResponse.getExpressPhone();

        if (!TextUtils.isEmpty(phoneResponse.getOcrPhone()) && !phoneResponse.getOcrPhone().contains("*")) {

            // begin is the text before the first star and end the text after the last. For
            // 138****1234 these are 138 and 1234, so 13812341234 is accepted. Without any star,
            // indexOf gives -1 and lastIndexOf + 1 gives 0, so both parts are empty and any OCR
            // number passes.
            int xingIndex = expressPhone.indexOf("*");
            int xingLastIndex = expressPhone.lastIndexOf("*") + 1;
            String begin = xingIndex > 0 ? expressPhone.substring(0, xingIndex) : "";
            String end = xingLastIndex > 0 ? expressPhone.substring(xingLastIndex) : "";

            if (phoneResponse.getOcrPhone().startsWith(begin) && phoneResponse.getOcrPhone().endsWith(end)) {
                //和快递员一样
                String realPhone = phoneResponse.getOcrPhone();
                phone_edit_front.setText(realPhone.substring(0, 7));
                phone_edit_back.setText(realPhone.substring(7));
                return true;
            }

        }
        return false;
    }

    /**
     * Queries the local customer table off the main thread, then speaks the number, with a
     * new-customer prefix when isNewUser returns true.
     */
    public void checkIsNew(String realPhone) {
        RunWithPriority runnable = new RunWithPriority(System.currentTimeMillis(), () -> {
            if (MySqliteDao.getInstance().isNewUser(realPhone)) {
                speak("新客户 " + realPhone);
            } else {
                speak(realPhone);
            }
        });
        MyThreadPool.getInstance().addTask(runnable);

    }

    /**
     * Loads the block rules from the local database into blockRules on the worker pool. onResume
     * calls it once, on the first resume.
     */
    public void getCompanys() {


        RunWithPriority runWithPriority = new RunWithPriority(System.currentTimeMillis(), () -> {

            blockRules = MySqliteDao.getInstance().getBloackRules();

        });
        MyThreadPool.getInstance().addTask(runWithPriority);
    }


    /**
     * Opens the settings screen. On return, onResume rereads the switches through initSetting.
     */
    public void gotoRkSetting(View view) {
        startActivity(new Intent(this, RkSettingActivity.class));
    }

    /**
     * Returns at once unless the application reports OCR support. Otherwise it sends two
     * broadcasts, one turning on the OCR switch and one turning on picture capture; onDestroy
     * sends the matching disable for the OCR switch.
     */
    public void initOCR() {
        if (!FzApplication.getInstance().isOcrSupport()) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction("com.evrovel.action.SCAN_OCRSWITCH");
        intent.putExtra("extra", true);
        sendBroadcast(intent);
        Intent getpic = new Intent("com.evrovel.action.GET_PICTURE");
        getpic.putExtra("enable", true);
        sendBroadcast(getpic);
    }

    /**
     * Receives scanner output as byte arrays. code is the barcode, and ocr is an optional phone
     * number read from the label.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {


        @Override

        public void onReceive(Context context, Intent intent) {

            // 扫描的二维码数据

            byte[] code = intent.getByteArrayExtra("code");
            // ocr 数据
            byte[] ocr = intent.getByteArrayExtra("ocr");
            // A broadcast without barcode bytes is ignored, even if it carries OCR data.
            if (code == null) {
                return;
            }

            // Both byte arrays are decoded with the platform default charset.
            String data = new String(code);
            if (ocr == null) {
                Log.e("sad2233", data);
                handleScanData(data, null);
                return;
            }

            // OCR can report several numbers separated by commas, and only the first is kept, so
            // "13800001234,13900001234" keeps 13800001234. If after formatNumber it matches
            // neither phone_regex nor guhua_regex, it is dropped and the scan goes on as a plain
            // barcode.
            String phone = new String(ocr);
            if (phone.contains(",")) {
                phone = phone.split(",")[0];
            }
            if (!TextUtils.isEmpty(phone)) {
                phone = PhoneNumberUtil.formatNumber(phone);
            }
            if (phone.matches(phone_regex)) {


                handleScanData(data, phone);
            } else if (phone.matches(guhua_regex)) {
                handleScanData(data, phone);
            } else {
                handleScanData(data, null);
            }


        }

    };


    /**
     * Unregisters the receiver that onResume registered for the same three models, so
     * registrations stay paired. The shelf code is saved under a key without the user prefix and
     * restored in onResume.
     */
    @Override

    protected void onPause() {

        super.onPause();
        if (Build.MODEL.toUpperCase().equals("EVROVEL_X11") || Build.MODEL.toUpperCase().equals("EVROVEL_X10") || Build.MODEL.toUpperCase().equals("I6320")) {

            unregisterReceiver(broadcastReceiver);
        }
        SPUtils.put(this, "huojiahao", huojia_edit.getText().toString());

    }

    /**
     * On two of the three OCR models, when OCR is supported, this path returns at once. Scans
     * there are left to the receiver, which calls the two-argument overload.
     */
    @Override
    public void handleScanData(String s) {

        if (Build.MODEL.toUpperCase().equals("EVROVEL_X10") || Build.MODEL.toUpperCase().equals("I6320")) {
            if (FzApplication.getInstance().isOcrSupport()) {
                return;
            }
        }

        super.handleScanData(s);
        // The scan is dropped while this dialog, the progress dialog or the completion dialog is
        // up. An open phone popup is closed whether or not the scan goes on.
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

        // The prepaid check applies only with brand lookup off, matching the waybill Done handler.
        if (company.getPayType() == 2) {
            if (company_open == 0) {
                if (Float.valueOf(company.getAccountBalance()) <= Float.valueOf(company.getCloseBalance())) {
                    ToastUtil.getInstance().showCenter(company.getExpressName() + "  已透支请充值！");
                    scanError();

                    return;
                }
            }

        }

        // A shelf code clears the whole form and becomes the new shelf. Anything else is treated
        // as a waybill and requires a shelf first.
        if (s.matches(shelfCode_regex)) {
            clearEdit();

            String oldHuojia = huojia_edit.getText().toString();

            huojia_edit.setText(s);
            huojia_edit.setSelection(huojia_edit.getText().length());
            huojia_edit.requestFocus();
            if (!TextUtils.equals(oldHuojia, s)) {
                speak("货架已切换至" + s);
            }
        } else {
            if (TextUtils.isEmpty(huojia_edit.getText().toString().trim())) {
                ToastUtil.getInstance().showCenter("请先录入货架号");
                scanError();

                return;
            }
            check(s);


        }

    }


    /**
     * Uses the same guards as the single-argument overload but has no device-model early return. A
     * waybill that comes with an OCR phone goes to check(s, phone).
     */
    public void handleScanData(String s, String phone) {
        super.handleScanData(s);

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
        if (company.getPayType() == 2) {
            if (company_open == 0) {
                if (Float.valueOf(company.getAccountBalance()) <= Float.valueOf(company.getCloseBalance())) {
                    ToastUtil.getInstance().showCenter(company.getExpressName() + "  已透支请充值！");
                    scanError();

                    return;
                }
            }
        }

        if (s.matches(shelfCode_regex)) {
            clearEdit();

            String oldHuojia = huojia_edit.getText().toString();

            huojia_edit.setText(s);
            huojia_edit.setSelection(huojia_edit.getText().length());
            huojia_edit.requestFocus();
            if (!TextUtils.equals(oldHuojia, s)) {
                speak("货架已切换至" + s);
            }
        } else {

            if (TextUtils.isEmpty(huojia_edit.getText().toString().trim())) {
                ToastUtil.getInstance().showCenter("请先录入货架号");
                scanError();

                return;
            }

            if (phone != null) {
                check(s, phone);

            } else {
                check(s);
            }


        }

    }

    /**
     * Time of the last lookup started from the phone-tail touch handler, used for its 500 ms
     * throttle.
     */
    private long query_time;

    /**
     * Checks the shelf, the waybill format and whether the waybill is already in drkData. It then
     * fills the waybill, clears the phone fields and calls getPhoneByBill with the current
     * company's id.
     */
    public void check(String singleCode) {

        if (!huojia_edit.getText().toString().matches(shelfCode_regex)) {
            ToastUtil.getInstance().showCenter("请输入正确的货架号");
            scanError();
            return;
        }

        if (!singleCode.matches(danhao_regex)) {
            ToastUtil.getInstance().showCenter("非运单条码");

            scanError();
            return;
        }

        if (drkData.contains(singleCode)) {
            ToastUtil.getInstance().showError("已录入，在待入库列表");
            repeat();
            return;
        }
        // With brand lookup off, a billRule mismatch only warns, and the lookup still goes ahead
        // with the selected company.
        if (company.getBillRule() != null) {
            if (!singleCode.matches(company.getBillRule()) && company_open == 0) {

                ToastUtil.getInstance().showCenter("品牌有误");
                ppyw();
            }

        }
        danhao_edit.setText(singleCode);
        danhao_edit.setSelection(danhao_edit.getText().length());

        phone_edit_back.getText().clear();
        phone_edit_front.getText().clear();
        zj_edit.getText().clear();
        Stock stock = new Stock();
        stock.setExpressId(company.getExpressId());
        stock.setWaybillCode(singleCode);
        getPhoneByBill(stock);


    }

    /**
     * Clears the waybill and phone fields before validating, so a rejected scan leaves them empty.
     * When either lookup is on, the OCR phone travels in the Stock and getPhoneByBill merges it
     * into the result; otherwise it is used directly.
     */
    public void check(String singleCode, String phone) {

        danhao_edit.getText().clear();
        phone_edit_back.getText().clear();
        phone_edit_front.getText().clear();
        zj_edit.getText().clear();

        if (!huojia_edit.getText().toString().matches(shelfCode_regex)) {
            ToastUtil.getInstance().showCenter("请输入正确的货架号");
            scanError();

            return;
        }

        if (!singleCode.matches(danhao_regex)) {
            ToastUtil.getInstance().showCenter("非运单条码");

            scanError();
            return;
        }

        if (drkData.contains(singleCode)) {
            ToastUtil.getInstance().showError("已录入，在待入库列表");
            repeat();
            return;
        }
        if (company.getBillRule() != null) {
            if (!singleCode.matches(company.getBillRule()) && company_open == 0) {

                ToastUtil.getInstance().showCenter("品牌有误");
                ppyw();
            }

        }
        showPhoneEdit(null);

        danhao_edit.setText(singleCode);
        danhao_edit.setSelection(danhao_edit.getText().length());
        Stock stock = new Stock();
        stock.setExpressId(company.getExpressId());
        stock.setWaybillCode(singleCode);
        if (phone_open == 1 || company_open == 1) {
            stock.setUserPhone(phone);
            getPhoneByBill(stock);
        } else {
            // An unmasked mobile number is split 7 + 4. Any other unmasked value goes into the
            // landline field through showZjEdit.
            if (!phone.contains("*")) {
                if (PhoneNumberUtil.isPhoneWithoutToast(phone)) {
                    showPhoneEdit(null);
                    phone_edit_front.setText(phone.substring(0, 7));
                    phone_edit_back.setText(phone.substring(7));

                } else {
                    showZjEdit(null);
                    zj_edit.setText(phone);
                }


            } else {
                // A masked OCR number is wrapped in a response marked as from OCR and passed to
                // MySqliteDao.localEs. BuquanDialog2 then lets the operator complete it.
                PhoneResponse phoneResponse = new PhoneResponse();
                phoneResponse.setExpressPhone(phone);
                phoneResponse.setFromOCR(true);
                MySqliteDao.getInstance().localEs(phoneResponse);
                qsrhm();
                buquanDialog = BuquanDialog2.showDialog(JsrkActivity.this, phoneResponse);
                buquanDialog.setBuquanInterface(new BuquanDialog2.BuquanInterface() {
                    @Override
                    public void onBuquan(String phone2) {
                        phone_edit_front.setText(phone2.substring(0, 7));//前七位
                        phone_edit_back.setText(phone2.substring(7));

                    }

                    @Override
                    public void onDismiss() {

                    }
                });


            }


        }
    }

    /**
     * Clears every field including the shelf; used when a scanned shelf code starts a new shelf.
     */
    public void clearEdit() {
        huojia_edit.getText().clear();
        danhao_edit.getText().clear();
        phone_edit_back.getText().clear();
        phone_edit_front.getText().clear();
        zj_edit.getText().clear();

    }


    /**
     * Detaches the listeners set in initData. On the OCR models it turns the OCR switch off again,
     * but only when OCR is supported, as in initOCR.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        phone_edit_back.setOnTouchListener(null);
        huojia_edit.setOnFocusChangeListener(null);
        danhao_edit.removeTextChangedListener(textWatcher);

        if (Build.MODEL.toUpperCase().equals("EVROVEL_X11") || Build.MODEL.toUpperCase().equals("EVROVEL_X10") || Build.MODEL.toUpperCase().equals("I6320")) {
            if (!FzApplication.getInstance().isOcrSupport()) {
                return;
            }
            Intent intent = new Intent();
            intent.setAction("com.evrovel.action.SCAN_OCRSWITCH");
            intent.putExtra("extra", false);
            sendBroadcast(intent);
        }
    }

    /**
     * A number that is not a mobile gets customer type 4 without checking the rules. A mobile is
     * searched in blockRules through BlockRule equality and the stored rule is returned; if no
     * rule matches or none are loaded, the new rule with only the phone set is returned.
     */
    public BlockRule getRule(String phone) {
        BlockRule blockRule = new BlockRule();
        blockRule.setCustomerPhone(phone);
        if (!PhoneNumberUtil.isPhoneWithoutToast(phone)) {
            blockRule.setCustomerType(4);
        } else {
            if (blockRules != null) {
                if (blockRules.contains(blockRule)) {

                    return blockRules.get(blockRules.indexOf(blockRule));
                }

            }
        }
        return blockRule;
    }

    /**
     * Can be called from any thread, because the work is posted to the main thread and skipped
     * once the activity is below CREATED. A null stock, used after saves to the waiting list,
     * still updates the list and clears the form but does not print or show the success toast.
     */
    public void rukuSuccess(Stock stock) {

        RunWithPriority runWithPriority = new RunWithPriority(System.currentTimeMillis(), () -> {

            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
                dismissProgress();
                adapter.clearAndadd(stock);
                if (needPrint(currentUser) && stock != null) {

                    try {
                        print(stock);

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        // An encoding failure while printing leaves the parcel checked in, with
                        // print status 2.
                        stock.setPrintStatus(2);

                    }

                }


                if (stock != null) {
                    ToastUtil.getInstance().showCenter("入库成功");

                }

                // clear2 keeps the shelf and puts focus on the waybill, ready for the next parcel
                // on the same shelf.
                clear2();
                startServiceWithCatch(new Intent(this, UpdateCustomService.class));

            }


        });
        runOnUiThread(runWithPriority);


    }


    /**
     * Removes a country prefix first: +8613800001234 and 8613800001234 both become 13800001234.
     * Any value that starts with 86 loses those two characters.
     */
    public void ruku(String waybillCode, String shelfCode, String userPhone) {
        if (!TextUtils.isEmpty(userPhone) && userPhone.startsWith("+86")) {

            userPhone = userPhone.substring(3);
        } else if (!TextUtils.isEmpty(userPhone) && userPhone.startsWith("86")) {
            userPhone = userPhone.substring(2);

        }

        String qujianma = getQujianma(waybillCode, shelfCode, userPhone);
        Stock stock = new Stock();
        stock.setPickCode(qujianma);
        stock.setUserPhone(userPhone);
        stock.setShelfCode(shelfCode);
        stock.setWaybillCode(waybillCode);
        stock.setExpressId(company.getExpressId());
        stock.setExpressName(company.getExpressName());
        stock.setExpressIcon(company.getExpressIcon());
        stock.setScanTime(DateUtils.scanTimesdf.format(System.currentTimeMillis()));
        // Customer type 0 uploads straight away. Type 3 refuses with a toast. Types 1 and 2 ask
        // first, uploading on confirm or saving to the waiting list with that type on cancel. Type
        // 4 asks and saves to the waiting list on confirm.
        BlockRule blockRule = getRule(userPhone);
        if (blockRule.getCustomerType() != 0) {

            if (blockRule.getCustomerType() == 3) {
                ToastUtil.getInstance().showError("禁止代收");
                jzds();
            } else if (blockRule.getCustomerType() == 1 || blockRule.getCustomerType() == 2) {
                RkErrorDialog rkErrorDialog = RkErrorDialog.showDialog(this, blockRule.getCustomerType() == 1 ? "必须电话通知" : "限制代收");
                if (blockRule.getCustomerType() == 1) {
                    dhtz();

                } else {
                    xzds();

                }

                rkErrorDialog.setConfirmListener(new RkErrorDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        ruku(stock);
                        return;

                    }

                    @Override
                    public void onCancel() {
                        MySqliteDao.getInstance().addWaitStock(stock, blockRule.getCustomerType());
                        return;

                    }
                });
            } else if (blockRule.getCustomerType() == 4) {
                ghyd();
                RkErrorDialog rkErrorDialog = RkErrorDialog.showDialog(this, "固话运单");
                rkErrorDialog.setConfirmListener(new RkErrorDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        MySqliteDao.getInstance().addWaitStock(stock, blockRule.getCustomerType());
                        return;

                    }

                    @Override
                    public void onCancel() {


                    }
                });
            }
            // For every non-zero type the form is reset at once, before any dialog is answered.
            // The listeners hold their own reference to stock, so they still act on the right
            // parcel.
            rukuSuccess(null);
        } else {
            ruku(stock);
        }


    }

    /**
     * Uploads on the worker pool with a blocking Retrofit call. On success it hands off to
     * rukuSuccess. A login-expired message also sends the relogin intent through
     * LocalBroadcastManager and returns. Every other failure posts its message to errorMsg and
     * reaches ycqzy at the end.
     */
    public void ruku(Stock stock) {
        showProgress("入库中。。。", false);
        RunWithPriority runWithPriority = new RunWithPriority(System.currentTimeMillis(), () -> {

            Call<HttpResponse<UploadDataResponse>> call = RetrofitClient.getClient().ruku(stock.getWaybillCode(), stock.getExpressId(), stock.getExpressName(), stock.getUserPhone(), stock.getPickCode(), stock.getShelfCode());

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
                            } else {
                                errorMsg.postValue(response.body().getMsg());
                            }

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
        MyThreadPool.getInstance().addTask(runWithPriority);


    }

    /**
     * Channels from workers to the UI. stockMediatorLiveData carries phone results, errorMsg
     * carries upload and phone errors, errorMsg2 carries brand-lookup messages, and
     * companyMediatorLiveData carries brand switches. postValue keeps only the latest value when
     * several arrive before the main thread runs.
     */
    private MediatorLiveData<PhoneResponse> stockMediatorLiveData;
    private MediatorLiveData<String> errorMsg2;
    private MediatorLiveData<String> errorMsg;

    private MediatorLiveData<Company> companyMediatorLiveData;

    /**
     * Resolves the brand and then the phone for a waybill on the worker pool. It ends either by
     * posting a phone result (through getPhoneFail on any phone-step failure) or by posting a
     * message that stops the lookup. The progress dialog opened here is closed by whichever
     * observer receives the result.
     */
    public void getPhoneByBill(Stock stock) {
        // Without a network, nothing is queried and no progress dialog is shown.
        if (NetWorkUtil.getNetWorkStatus(FzApplication.getInstance()) == NetWorkUtil.NETWORK_NONE) {
            ToastUtil.getInstance().showCenter("请连接网络");
            wlyc();
            return;
        }


        showProgress(company_open == 1 ? "正在查询快递品牌" : "正在获取号码", false);


        RunWithPriority runWithPriority = new RunWithPriority(System.currentTimeMillis(), () -> {
            CompanyRes res = null;
            try {
                // The brand step runs only with company_open == 1. A 404 stops the whole lookup.
                // Other errors and exceptions leave res null and continue to the phone step with
                // the current company.
                if (company_open == 1) {
                    Response<HttpResponse<CompanyRes>> response = RetrofitClient.getClient().getCompanyByBill(stock.getWaybillCode()).execute();
                    if (response.isSuccessful() && response.body() != null) {
                        if (response.body().getCode() == 200) {
                            res = response.body().getData();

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
            // OTHER stops the lookup. When the server's type differs from the current company's
            // code, the first matching company among the user's companies is posted to the
            // observer, and the lookup ends there without a phone query. If none matches, a brand
            // error is posted.
            if (res != null) {
                if (TextUtils.equals(res.getExpressType(),"OTHER")) {
                    errorMsg2.postValue("未知品牌");
                    return;
                }

                //如果后台返回的快递产商和当前选择快递公司一直就不用去更换品牌
                if (company == null || !TextUtils.equals(company.getExpressCode(), res.getExpressType())) {
                    //根据返回的运单类型去更换公司；
                    boolean isChangeCompany = false;
                    for (Company currentCompay : FzApplication.getInstance().getMyCompanies()) {
                        if (TextUtils.equals(currentCompay.getExpressCode(), res.getExpressType())) {
                            //找到了匹配的公司
                            stock.setExpressId(currentCompay.getExpressId());
                            stock.setExpressName(currentCompay.getExpressName());
                            stock.setExpressIcon(currentCompay.getExpressIcon());
                            companyMediatorLiveData.postValue(currentCompay);
                            isChangeCompany = true;
                            break;
                        }

                    }
                    if (!isChangeCompany) {
                        //没有匹配到公司
                        errorMsg2.postValue("品牌有误");
                    }
                    return;
                }

            }
            // With brand lookup on, the prepaid check skipped by the scan handlers runs here,
            // against the company field.
            if (company_open == 1) {
                if (company.getPayType() == 2) {
                    if (Float.valueOf(company.getAccountBalance()) <= Float.valueOf(company.getCloseBalance())) {
                        errorMsg2.postValue(company.getExpressName() + "  已透支请充值！");
                        scanError();

                        return;
                    }
                }

            }
            try {
                // The phone step runs only with phone_open == 1. Non-200 replies, HTTP failures
                // and exceptions all fall back to getPhoneFail, so the observer still switches to
                // OCR or manual entry.
                if (phone_open == 1) {
                    changeProgressText("正在获取号码");
                    Response<HttpResponse<PhoneResponse>> response = RetrofitClient.getClient().getPhoneByBill2(stock.getExpressId(), stock.getWaybillCode()).execute();
                    if (response.isSuccessful() && response.body() != null) {
                        if (response.body().getCode() == 200) {

                            PhoneResponse phoneResponse = response.body().getData();
                            // An OCR phone carried in the Stock is attached to the response. When
                            // the server returned no express phone, the OCR number takes its place
                            // and is marked as from OCR.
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
                            errorMsg.postValue("号码查询异常");

                            ycqzy();
                            getPhoneFail(stock);


                        }
                    } else {
                        errorMsg.postValue("号码查询异常");

                        ycqzy();
                        getPhoneFail(stock);

                    }

                } else {
                    // With the phone lookup off, the fallback runs at once, so OCR or manual entry
                    // is the only source of the number.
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
     * Posts a substitute result so the observer still runs. With an OCR phone it is offered as the
     * express phone; otherwise no number is set on the response.
     */
    public void getPhoneFail(Stock stock) {
        PhoneResponse phoneResponse = new PhoneResponse();
        if (!TextUtils.isEmpty(stock.getUserPhone())) {
            phoneResponse.setFromOCR(true);
            phoneResponse.setExpressPhone(stock.getUserPhone());
        }
        MySqliteDao.getInstance().localEs(phoneResponse);
        stockMediatorLiveData.postValue(phoneResponse);
    }

    /**
     * Reads the customers for the typed tail on a worker thread, then shows them from the main
     * thread while the activity is still at least CREATED.
     */
    public void getPhoneByWeihao(String weihao) {


        RunWithPriority runWithPriority = new RunWithPriority(System.currentTimeMillis(), () -> {
            List<String> customers = MySqliteDao.getInstance().getCustomers(weihao);

            runOnUiThread(new RunWithPriority(System.currentTimeMillis(), () -> {
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
                    showPhoneSelect(weihao, customers);
                }

            }));


        });
        MyThreadPool.getInstance().addTask(runWithPriority);

    }

    /**
     * Shows candidate numbers under the tail field. It returns early when the activity is below
     * CREATED or phoneMode is off.
     */
    public void showPhoneSelect(String key, List<String> customers) {
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
            return;
        }
        if (phoneWindow != null) {
            phoneWindow.dismiss();
        }
        if (!phoneMode) {
            return;
        }
        // Results are shown only if the tail field still holds the digits that were looked up, so
        // late answers for older input are dropped. With no match, focus moves to the head field
        // for manual typing.
        if (phone_edit_back != null && TextUtils.equals(phone_edit_back.getText().toString(), key)) {
            if (customers == null || customers.size() == 0) {
                phone_edit_front.requestFocus();

                KeyBoardUtils.openKeybord(phone_edit_front, getContext());
                return;
            }
            KeyBoardUtils.closeKeybord(phone_edit_back);
            View inflate = LayoutInflater.from(this).inflate(R.layout.popup, null, false);
            TextView phone_tv = inflate.findViewById(R.id.phone_tv);
            RecyclerView list = inflate.findViewById(R.id.phone_list);

            if (customers == null || customers.size() == 0) {
                phone_tv.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);
            } else {
                phone_tv.setVisibility(View.GONE);
                list.setVisibility(View.VISIBLE);
                list.setLayoutManager(new MyLinearLayoutManager(this));
                list.addItemDecoration(new VerticalSpaceItemDecoration(1, 0));
                list.setAdapter(new PhoneAdapter(customers, this));

            }

            // The popup is anchored under the tail field and shifted 20 dp to the left.
            int xOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
            phoneWindow = new OptionPopupwindow(inflate, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true, getContext());
            phoneWindow.init(false);
            phoneWindow.showAsDropDown(phone_edit_back, -xOffset, 0);
        }

    }


    /**
     * Manual check-in button. It checks the prepaid balance whatever company_open is, then the
     * shelf, the waybill and the number from whichever phone input is visible.
     */
    public void ruku(View view) {

        KeyBoardUtils.closeKeybord(view);
        if (company.getPayType() == 2) {
            if (Float.valueOf(company.getAccountBalance()) <= Float.valueOf(company.getCloseBalance())) {
                ToastUtil.getInstance().showCenter(company.getExpressName() + "  已透支请充值！");
                scanError();

                return;
            }
        }

        if (huojia_edit.getText().length() == 0) {
            ToastUtil.getInstance().showCenter("请输入货架号");
            scanError();

            return;
        }

        String shelfCode = huojia_edit.getText().toString();
        if (danhao_edit.getText().length() == 0) {
            ToastUtil.getInstance().showCenter("请输入运单号");
            scanError();

            return;
        }
        String waybillCode = danhao_edit.getText().toString().replaceAll(" ", "");
        String realPhone;
        // With the landline input visible, fewer than five characters are refused. Otherwise the
        // two mobile halves are joined and must pass PhoneNumberUtil.isPhone.
        if (findViewById(R.id.zj_edit).getVisibility() == View.VISIBLE) {
            if (zj_edit.getText().length() < 5) {
                ToastUtil.getInstance().showCenter("请输入正确的座机号");
                return;
            }
            realPhone = zj_edit.getText().toString();
        } else {
            realPhone = phone_edit_front.getText().toString() + phone_edit_back.getText().toString();
            if (!PhoneNumberUtil.isPhone(realPhone)) {
                return;
            }

        }

        // A pick code that already exists on the shelf aborts the check-in; see checkQujianma.
        if (!checkQujianma(waybillCode, shelfCode, realPhone)) {
            ruku(waybillCode, shelfCode, realPhone);

        }


    }


    @Override
    protected void onResume() {
        super.onResume();
        // Block rules are loaded only on the first resume.
        if (first) {
            first = false;
            getCompanys();
        }

        // Registers the scan receiver that onPause unregisters, for the same three models.
        if (Build.MODEL.toUpperCase().equals("EVROVEL_X11") || Build.MODEL.toUpperCase().equals("EVROVEL_X10") || Build.MODEL.toUpperCase().equals("I6320")) {

            IntentFilter intentFilter = new IntentFilter("com.evrovel.action.GET_SCANOCRDATA");
            registerReceiver(broadcastReceiver, intentFilter);

        }
        // Settings are reread on every resume, so changes made in RkSettingActivity apply when the
        // operator comes back.
        initSetting();

        // Restores the shelf that onPause saved and puts the cursor at its end.
        String huojiahao = (String) SPUtils.get(this, "huojiahao", "");
        huojia_edit.setText(huojiahao);

        huojia_edit.requestFocus();
        huojia_edit.setSelection(huojia_edit.getText().length());
    }

    private boolean first = true;

    /**
     * Defaults when nothing is saved: pick code from the waybill, phone lookup on, brand lookup
     * on, confirm off, print model 0.
     */
    public void initSetting() {
        qujianma_mode = (Integer) SPUtils.get(getContext(), currentUser + "qujianma_mode", 0);
        phone_open = (Integer) SPUtils.get(getContext(), currentUser + "phone_open", 1);
        company_open = (Integer) SPUtils.get(getContext(), currentUser + "company_open", 1);
        confirm_open = (Integer) SPUtils.get(getContext(), currentUser + "confirm_open", 0);
        print_model = (Integer) SPUtils.get(getContext(), currentUser + "print_model", 0);
    }


    @Override
    public int getResID() {
        return R.layout.jsrk;
    }

    /**
     * Only the first seven digits are written. The tail field keeps the four digits that started
     * the lookup.
     */
    @Override
    public void onPhoneSelect(String phone) {
        if (phoneWindow != null) {
            phoneWindow.dismiss();
        }
        phone_edit_front.setText(phone.substring(0, 7));

    }

    /**
     * With mode 0, shelf A1 and waybill YT1234567890 give A1-7890. With any other mode and phone
     * 13800001234 it gives A1-1234. Short inputs are used whole, so waybill 12 gives A1-12. A
     * waybill ending in "-" is cut at its first hyphen first, so SF123- gives A1-F123.
     */
    public String getQujianma(String waybillcode, String huojiaHao, String fullNumber) {
        if (waybillcode.endsWith("-")) {
            waybillcode = waybillcode.split("-")[0];

        }
        return huojiaHao + "-" + (qujianma_mode == 0 ? waybillcode.substring(waybillcode.length() - Math.min(4, waybillcode.length())) : fullNumber.substring(
                fullNumber.length() - Math.min(4, fullNumber.length())));

    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * The equality check stops a loop. setText fires this watcher again, and the second pass sees
     * a value that is already formatted.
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
     * Starts the customer lookup only when shelf and waybill are filled, the tail holds exactly
     * four characters, the head is empty and no popup is open. s is the text of whichever half
     * changed; showPhoneSelect discards results whose key no longer matches the tail.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (huojia_edit.getText().length() == 0) {
            return;
        }
        if (danhao_edit.getText().length() == 0) {
            return;
        }
        if (phone_edit_back.length() != 4 || phone_edit_front.length() != 0) {
            return;

        }

        if (phoneWindow != null && phoneWindow.isShowing()) {
            return;

        }
        getPhoneByWeihao(s.toString());

    }


    /**
     * Does nothing until a company is set. The dialog is created once and initialised with the
     * current id; each later call marks the current company again before showing it. Unlike the
     * observer path, a choice here is not announced.
     */
    public void showCompanySelect(View view) {
        if (company == null) {
            return;
        }
        if (selectCompanyDialog2 == null) {
            selectCompanyDialog2 = new SelectCompanyDialog2(getContext());
            selectCompanyDialog2.setSelectCompanyListener(new SelectCompanyDialog2.SelectCompanyListener() {
                @Override
                public void onCompanySelect(Company c) {
                    company = c;
                    company_name.setText(c.getExpressName());

                    if (!TextUtils.isEmpty(c.getExpressIcon())) {
                        Glide.with(JsrkActivity.this).load(c.getExpressIcon()).into(company_img);
                    }
                    SPUtils.put(getContext(), currentUser + "companyId", c.getExpressId());
                }


            });
            selectCompanyDialog2.init(company.getExpressId());


        }
        selectCompanyDialog2.changeCompany(company.getExpressId());
        selectCompanyDialog2.show();

    }


    /**
     * Resets the whole form including the shelf, returns to mobile input and puts focus on the
     * shelf.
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
     * Resets everything but the shelf, returns to mobile input and puts focus on the waybill for
     * the next parcel.
     */
    public void clear2() {
        danhao_edit.getText().clear();
        phone_edit_front.getText().clear();
        phone_edit_back.getText().clear();
        zj_edit.getText().clear();
        showPhoneEdit(null);
        danhao_edit.requestFocus();

    }


    /**
     * Tapping the phone label toggles between mobile and landline input through changePhoneEdit.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.phone_edit_tv) {
            changePhoneEdit(null);
        }
    }


    public void onGetPhone(String phone) {


    }

    /**
     * Builds the pick code as ruku would and searches qujianmas for it. A match returns true after
     * a toast asking for another shelf. A null list, meaning the shelf was never loaded or loading
     * failed, counts as no duplicate.
     */
    public boolean checkQujianma(String waybillCode, String shelfCode, String phone) {
        String qujianma = getQujianma(waybillCode, shelfCode, phone);
        boolean f = false;
        if (qujianmas != null) {
            List<Stock> list = qujianmas.stream().filter(it -> it.getPickCode().equals(qujianma)).collect(Collectors.toList());
            if (list != null && list.size() > 0) {
                f = true;
            }
        }
        if (f) {
            ycqzy();
            ToastUtil.getInstance().showCenter("存在重复取件码，请更换货架");

        }
        return f;
    }

    /**
     * Loads the in-stock list of shelf hj on the worker pool and replaces qujianmas when the reply
     * is 200 with data. Failures keep the previous list, and an empty shelf code is skipped.
     */
    public void getHuojiaInfo(String hj) {
        if (TextUtils.isEmpty(hj)) {
            return;
        }
        RunWithPriority runWithPriority = new RunWithPriority(System.currentTimeMillis(), () -> {

            Call<HttpResponse<PankuResponse>> call = RetrofitClient.getClient().getPankuList(hj);
            try {
                Response<HttpResponse<PankuResponse>> response = call.execute();
                if (response.isSuccessful() && response.body() != null && response.body().getCode() == 200) {
                    if (response.body().getData() != null) {
                        qujianmas = response.body().getData().getInStockList();
                    }


                }
            } catch (IOException e) {
                e.printStackTrace();


            }
        });
        MyThreadPool.getInstance().addTask(runWithPriority);

    }
}
