/*
 * Abstract base for the app's screens. onCreate locks portrait, hides the action bar, sets the
 * subclass layout from getResID, reads the saved token and calls initData. It then starts either
 * the hardware scanner (when DeviceUtil.isX9() is true) or a camera barcode view; both send
 * decoded text to handleScanData. Subclasses opt in to speech, sound sets, regex settings, drkData
 * and printer connection through the init and connect methods, most of which fill shared fields
 * from MyThreadPool tasks. Printing uses the application's shared printer object, gated by its
 * canPrint flag, and a local broadcast receiver handles printer results and forced re-login.
 */
package com.evrovel.fengzhan.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Parcelable;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.bean.Stock;
import com.evrovel.fengzhan.bean.SysSetting;
import com.evrovel.fengzhan.db.MySqliteDao;
import com.evrovel.fengzhan.ui.LoginActivity;
import com.evrovel.fengzhan.utils.ActivityManger;
import com.evrovel.fengzhan.utils.DeviceUtil;
import com.evrovel.fengzhan.utils.KeyBoardUtils;
import com.evrovel.fengzhan.utils.MyThreadPool;
import com.evrovel.fengzhan.utils.RunWithPriority;
import com.evrovel.fengzhan.utils.SPUtils;
import com.evrovel.fengzhan.utils.StatusBarUtils;
import com.evrovel.fengzhan.utils.ToastUtil;
import com.evrovel.hardware.HardwareManager;
import com.evrovel.hardware.scanner.EvrovelScanner;
import com.evrovel.hardware.scanner.Scanner2Wei;
import com.google.gson.Gson;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.brivitro.printer.ZTOPrinter;
import com.brivitro.printer.listener.PrintListener;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Implements the hardware scanner's listener; only getScanData does work here, and the other
 * callbacks are empty hooks for subclasses to override.
 */
public abstract class BaseActivity extends AppCompatActivity implements Scanner2Wei.Scanner2weiListener {
    /**
     * Rows from MySqliteDao.getDrkData; stays null until the task queued by initDrk has run on the
     * pool thread.
     */
    public List<String> drkData;
    /**
     * Holds only the newest dialog from showProgress, so a second showProgress replaces the
     * reference and dismissProgress and changeProgressText reach just that one.
     */
    public ProgressDialog progressDialog;
    public boolean overrideAnimation = true;
    /**
     * True while the phone input group is visible and false while the zj_edit group is visible;
     * set by showPhoneEdit and showZjEdit.
     */
    public boolean phoneMode = true;
    public boolean scanPaused = false;
    /**
     * Set true when a print job is queued and back to false when the pool task ends or when a
     * print method returns early for lack of a printer.
     */
    public boolean printing = false;
    /**
     * Filled by initRegex from the per-user settings; all but danhao_regex get a built-in default
     * when the setting is empty.
     */
    public String shelfCode_regex;
    public String danhao_regex;
    public String guhua_regex;
    public String phone_regex;
    /**
     * Last printer address read from preferences by connectPrint or reConnectPrint.
     */
    public String print_address;
    /**
     * 0：480x320 页面，其它：320x240 页面
     */
    public int print_model;
    /**
     * Cached result of the last needPrint lookup, where 1 means printing is switched on for that
     * shipment number.
     */
    public int print_open;
    /**
     * Built in onCreate, registered in onResume and unregistered in onPause, so only the resumed
     * screen reacts to the broadcasts.
     */
    private ReloginReceiver reloginReceiver;
    private IntentFilter reloginFilter;
    private AlertDialog reloginDialog;
    /**
     * Kept so that repeated print-failure broadcasts do not stack a second dialog while one is
     * open; reloginDialog plays the same role for re-login.
     */
    private AlertDialog printDialog;
    private EvrovelScanner scanner;
    /**
     * Null until initTTS is called; stopped and shut down in onDestroy.
     */
    TextToSpeech mSpeech;
    public String token;
    /**
     * Camera barcode view from the layout, set only when DeviceUtil.isX9() is false, and left null
     * when the layout has no R.id.dbv.
     */
    public DecoratedBarcodeView dbv;
    public CaptureManager captureManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        // A zero id skips setContentView. When a layout is set, it must exist before initData and
        // initCamera run, because both look up views.
        int resID = getResID();
        if (resID != 0) {
            setContentView(resID);
        }
        // Read before initData so subclass setup can use the saved session token; it is an empty
        // string when none is stored.
        token = (String) SPUtils.get(this, "token", "");
        initData();
        // Registers with ActivityManger so the re-login flow can close every open screen through
        // finishAll.
        ActivityManger.addActivity(this);
        // The hardware scanner only delivers results after onResume attaches this activity as its
        // listener; otherwise the camera view from the layout is used.
        if (DeviceUtil.isX9()) {
            initScan();
        } else {
            initCamera(savedInstanceState);
        }
        // The receiver is only built here; it is registered later in onResume.
        reloginReceiver = new ReloginReceiver();
        // One filter covers three local actions: re-login, print failure and print success.
        // ReloginReceiver tells them apart.
        reloginFilter = new IntentFilter("com.evrovel.relogin");
        reloginFilter.addAction("com.evrovel.printfail");
        reloginFilter.addAction("com.evrovel.printsuccess");
    }

    /**
     * Wraps startService so that any exception from starting the service is printed and swallowed
     * instead of reaching the caller.
     */
    public void startServiceWithCatch(Intent service) {
        try {
            startService(service);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initTTS() {
        // Uses the application context. Setup finishes in onInit, so the language and rate are
        // applied only after the engine reports success.
        mSpeech = new TextToSpeech(FzApplication.getInstance(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    // Locale.CHINA and a 1.8 speech rate are set on success. A missing-data or
                    // unsupported result shows a centered toast but keeps the engine.
                    int result = mSpeech.setLanguage(Locale.CHINA);
                    mSpeech.setSpeechRate((float) 1.8);
                    if (result == TextToSpeech.LANG_MISSING_DATA
                            || result == TextToSpeech.LANG_NOT_SUPPORTED || result == TextToSpeech.LANG_MISSING_DATA) {
                        ToastUtil.getInstance().showCenter("数据丢失或语言不支持");
                    }
                }
            }
        });
    }

    /**
     * Appends a space after each digit so the engine reads numbers digit by digit, and replaces
     * every hyphen with 杠. For example, "12-34" becomes "1 2 -3 4 " and then "1 2 杠3 4 ".
     * QUEUE_FLUSH drops any utterance still playing, and the current time is the utterance id.
     */
    public void speak(String str) {
        try {
            // Each character is matched on its own, so this only tests whether that one character
            // is an ASCII digit.
            Pattern pattern = Pattern.compile("[0-9]*");
            char[] charArray = str.toCharArray();
            StringBuilder builder = new StringBuilder();
            for (char c : charArray) {
                builder.append(c);
                boolean matches = pattern.matcher(String.valueOf(c)).matches();
                if (matches) {
                    builder.append(" ");
                }
            }
            String result = builder.toString();
            result = result.replaceAll("-", "杠");
            mSpeech.speak(result, TextToSpeech.QUEUE_FLUSH, null, String.valueOf(System.currentTimeMillis()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Disconnects only when the shared printer exists and the application reports canPrint;
     * otherwise it does nothing.
     */
    public void disconnectPrint() {
        ZTOPrinter myZTOPrinter = FzApplication.getInstance().getZkPrinter();
        if (myZTOPrinter != null && FzApplication.getInstance().canPrint) {
            myZTOPrinter.disConnect(0);
            Log.e("sad2233", "断开打印机！！");
        }
    }

    public void connectPrint() {
        // Runs on a pool thread rather than the caller's. With no adapter, no saved
        // bluetoothaddress or Bluetooth switched off, it disconnects instead of connecting.
        RunWithPriority runnable = new RunWithPriority(System.currentTimeMillis(), () -> {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            String device = (String) SPUtils.get(FzApplication.getInstance(), "bluetoothaddress", "");
            // Recorded before the checks, so print_address is updated even when no connection is
            // attempted.
            print_address = device;
            if (bluetoothAdapter == null || TextUtils.isEmpty(device) || !bluetoothAdapter.isEnabled()) {
                disconnectPrint();
                return;
            }
            BluetoothDevice device1 = bluetoothAdapter.getRemoteDevice(device);
            ZTOPrinter myZTOPrinter = FzApplication.getInstance().getZkPrinter();
            myZTOPrinter.connect(device1, 8000);
        });
        MyThreadPool.getInstance().addTask(runnable);
    }

    /**
     * Same steps as connectPrint, but first drops any current connection when canPrint is set, so
     * a newly saved address is used.
     */
    public void reConnectPrint() {
        RunWithPriority runnable = new RunWithPriority(System.currentTimeMillis(), () -> {
            if (FzApplication.getInstance().canPrint) {
                disconnectPrint();
            }
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            String device = (String) SPUtils.get(FzApplication.getInstance(), "bluetoothaddress", "");
            print_address = device;
            if (bluetoothAdapter == null || TextUtils.isEmpty(device) || !bluetoothAdapter.isEnabled()) {
                disconnectPrint();
                return;
            }
            BluetoothDevice device1 = bluetoothAdapter.getRemoteDevice(device);
            ZTOPrinter myZTOPrinter = FzApplication.getInstance().getZkPrinter();
            myZTOPrinter.connect(device1, 8000);
        });
        MyThreadPool.getInstance().addTask(runnable);
    }

    /**
     * True whenever an address is saved in preferences; it does not ask the adapter or the printer
     * whether a link is actually up.
     */
    public boolean hasConnectedBluetoothDevice() {
        String address = (String) SPUtils.get(this, "bluetoothaddress", "");
        return !TextUtils.isEmpty(address);
    }

    /**
     * Reads the int key shipmentNo + "print_open" (default 0), caches it in print_open and returns
     * true only for 1. For shipment "S1" the key is "S1print_open".
     */
    public boolean needPrint(String shipmentNo) {
        print_open = (int) SPUtils.get(FzApplication.getInstance(), shipmentNo + "print_open", 0);
        return print_open == 1;
    }

    /**
     * Returns quietly when the layout has no R.id.dbv, leaving dbv and captureManager null; the
     * lifecycle methods check both before use. decodeSingle delivers one result to callback, which
     * re-arms scanning itself.
     */
    public void initCamera(Bundle savedInstanceState) {
        dbv = findViewById(R.id.dbv);
        if (dbv == null) return;
        captureManager = new CaptureManager(this, dbv);
        // savedInstanceState lets CaptureManager restore what onSaveInstanceState stored for it.
        captureManager.initializeFromIntent(getIntent(), savedInstanceState);
        dbv.getCameraSettings().setAutoFocusEnabled(true);
        dbv.decodeSingle(callback);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves CaptureManager state alongside the activity's, so initCamera can restore it after
        // recreation.
        if (captureManager != null) captureManager.onSaveInstanceState(outState);
    }

    /**
     * Assigned by initSound or initSound2, whichever ran last, and released in onDestroy.
     */
    public SoundPool soundPool;
    /**
     * Sound ids returned by soundPool.load. An id stays 0 when its switch is off or the chosen
     * init method does not load it, and every play method skips 0.
     */
    int error;
    int ghyd;
    int ppyw;
    int jzds;
    int dhtz;
    int xzds;
    int repeat;
    int qsrhm;
    int ycqzy;
    int cnysd;
    int scwc;
    int didi;
    int dhyw;
    int wlyc;
    int wzpp;
    int cbdyd;
    int ckcg;

    /**
     * Builds a one-stream pool on a pool thread, so at most one sound plays at a time. Eight
     * sounds depend on per-user switches stored as currentUser + "soundN" with default true; for
     * user "u1" the error sound reads "u1sound1".
     */
    public void initSound() {
        RunWithPriority runnable = new RunWithPriority(System.currentTimeMillis(), () -> {
            try {
                SoundPool.Builder poolBuilder = new SoundPool.Builder();
                poolBuilder.setMaxStreams(1);// 传入音频数量
                AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
                attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
                poolBuilder.setAudioAttributes(attrBuilder.build());
                soundPool = poolBuilder.build();
                String currentUser = (String) SPUtils.get(FzApplication.getInstance(), "currentUser", "");
                boolean isErrorOpen = (boolean) SPUtils.get(FzApplication.getInstance(), currentUser + "sound1", true);
                boolean isGhydOpen = (boolean) SPUtils.get(FzApplication.getInstance(), currentUser + "sound2", true);
                boolean isJzdsOpen = (boolean) SPUtils.get(FzApplication.getInstance(), currentUser + "sound3", true);
                boolean isDhtzOpen = (boolean) SPUtils.get(FzApplication.getInstance(), currentUser + "sound4", true);
                boolean isDsxzOpen = (boolean) SPUtils.get(FzApplication.getInstance(), currentUser + "sound5", true);
                boolean isChongfutipshi = (boolean) SPUtils.get(FzApplication.getInstance(), currentUser + "sound7", true);
                boolean isHmySetting = (boolean) SPUtils.get(FzApplication.getInstance(), currentUser + "sound12", true);
                boolean isYcqzy = (boolean) SPUtils.get(FzApplication.getInstance(), currentUser + "sound10", true);
                if (isErrorOpen)
                    error = soundPool.load(FzApplication.getInstance(), R.raw.error, 1);
                if (isGhydOpen)
                    ghyd = soundPool.load(FzApplication.getInstance(), R.raw.ghyd, 1);
                if (isJzdsOpen)
                    jzds = soundPool.load(FzApplication.getInstance(), R.raw.jzds, 1);
                if (isDhtzOpen)
                    dhtz = soundPool.load(FzApplication.getInstance(), R.raw.dhtz, 1);

                if (isDsxzOpen)
                    xzds = soundPool.load(FzApplication.getInstance(), R.raw.dsxz, 1);

                if (isChongfutipshi)
                    repeat = soundPool.load(FzApplication.getInstance(), R.raw.repeat, 1);
                if (isHmySetting)
                    qsrhm = soundPool.load(FzApplication.getInstance(), R.raw.qsrhm, 1);
                if (isYcqzy)
                    ycqzy = soundPool.load(FzApplication.getInstance(), R.raw.ycqzy, 1);
                // These seven sounds load with no per-user switch.
                didi = soundPool.load(FzApplication.getInstance(), R.raw.didi, 1);
                dhyw = soundPool.load(FzApplication.getInstance(), R.raw.dhyw, 1);
                ppyw = soundPool.load(FzApplication.getInstance(), R.raw.ppyw, 1);
                wlyc = soundPool.load(FzApplication.getInstance(), R.raw.wlyc, 1);
                wzpp = soundPool.load(FzApplication.getInstance(), R.raw.wzpp, 1);
                cnysd = soundPool.load(FzApplication.getInstance(), R.raw.cnysd, 1);
                scwc = soundPool.load(FzApplication.getInstance(), R.raw.scwc, 1);
                // onDestroy can run before this task assigns soundPool or finishes loading, so the
                // pool is released here when the activity is already gone.
                if (isDestroyed()) {
                    soundPool.release();
                    soundPool = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        MyThreadPool.getInstance().addTask(runnable);
    }


    /**
     * Alternative sound set with two streams, so two sounds can overlap. Switches sound1, sound8,
     * sound10 and sound11 gate error, cbdyd, ycqzy and ckcg, and didi loads unconditionally. Here
     * sound8 gates cbdyd, whatever the local variable name says.
     */
    public void initSound2() {
        RunWithPriority runnable = new RunWithPriority(System.currentTimeMillis(), () -> {
            try {
                SoundPool.Builder poolBuilder = new SoundPool.Builder();
                poolBuilder.setMaxStreams(2);// 传入音频数量
                AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
                attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
                poolBuilder.setAudioAttributes(attrBuilder.build());
                soundPool = poolBuilder.build();
                String currentUser = (String) SPUtils.get(FzApplication.getInstance(), "currentUser", "");
                boolean isErrorOpen = (boolean) SPUtils.get(FzApplication.getInstance(), currentUser + "sound1", true);
                boolean isGhydOpen = (boolean) SPUtils.get(FzApplication.getInstance(), currentUser + "sound8", true);
                boolean isYcqzy = (boolean) SPUtils.get(FzApplication.getInstance(), currentUser + "sound10", true);
                boolean isCkcgy = (boolean) SPUtils.get(FzApplication.getInstance(), currentUser + "sound11", true);

                if (isErrorOpen)
                    error = soundPool.load(FzApplication.getInstance(), R.raw.error, 1);
                if (isGhydOpen)
                    cbdyd = soundPool.load(FzApplication.getInstance(), R.raw.cbdyd, 1);
                if (isYcqzy)
                    ycqzy = soundPool.load(FzApplication.getInstance(), R.raw.ycqzy, 1);
                if (isCkcgy)
                    ckcg = soundPool.load(FzApplication.getInstance(), R.raw.ckcg, 1);
                didi = soundPool.load(FzApplication.getInstance(), R.raw.didi, 1);
                if (isDestroyed()) {
                    soundPool.release();
                    soundPool = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        MyThreadPool.getInstance().addTask(runnable);
    }

    /**
     * Loads on a pool thread, so drkData stays null until the query has finished and readers must
     * allow for that.
     */
    public void initDrk() {
        RunWithPriority runnable = new RunWithPriority(System.currentTimeMillis(), () -> {
            drkData = MySqliteDao.getInstance().getDrkData();
        });
        MyThreadPool.getInstance().addTask(runnable);
    }

    /**
     * Parses the per-user JSON stored at currentUser + "syssetting" into SysSetting, or uses a new
     * SysSetting when nothing is stored, and then fills the four regex fields. Only the shelf,
     * landline and phone patterns fall back to defaults when empty.
     */
    public void initRegex() {
        String currentUser = (String) SPUtils.get(this, "currentUser", "");
        String settingJson = (String) SPUtils.get(this, currentUser + "syssetting", "");
        SysSetting sysSetting;
        if (!TextUtils.isEmpty(settingJson)) {
            Gson gson = new Gson();
            sysSetting = gson.fromJson(settingJson, SysSetting.class);
        } else {
            sysSetting = new SysSetting();
        }
        shelfCode_regex = sysSetting.getBAR_CODE();
        danhao_regex = sysSetting.getDK_BAR_CODE();
        guhua_regex = sysSetting.getGU_HUA();
        phone_regex = sysSetting.getPHONE();
        if (TextUtils.isEmpty(shelfCode_regex)) {
            // Default shelf pattern: two digits, a hyphen and four digits at the start, such as
            // 12-3456.
            shelfCode_regex = "^\\d{2}-\\d{4}";
        }
        if (TextUtils.isEmpty(guhua_regex)) {
            // Default landline pattern: a 0 followed by either two more digits and eight digits,
            // or three more digits and seven or eight digits, each with an optional tail of one to
            // four digits. For example, 01012345678 fits the first form.
            guhua_regex = "^(0\\d{2}\\d{8}(\\d{1,4})?)|(0\\d{3}\\d{7,8}(\\d{1,4})?)$";
        }
        if (TextUtils.isEmpty(phone_regex)) {
            // Default mobile pattern with three alternatives, all starting with 1 and a digit from
            // 3 to 9. The first allows a middle masked with *, the second allows runs of ^ or _,
            // and the third is a plain eleven-digit number such as 13812345678.
            phone_regex = "((^1[3-9][0-9\\*]{6,7}\\d{2}$)|(^1[3-9]\\d?[\\^\\_]{3,4}\\d{4}$)|(^1[3-9]\\d{9}$))";
        }
    }

    /**
     * Opens the scanner when HardwareManager provides one; results arrive only after onResume sets
     * this activity as its listener.
     */
    public void initScan() {
        scanner = HardwareManager.getInstance().getScanner();
        if (scanner != null) {
            scanner.open();
        }
    }

    /**
     * Needs R.id.tvTitle in the current layout. Because it takes a String, calls with a String
     * argument resolve here rather than to the platform's CharSequence title method.
     */
    public void setTitle(String title) {
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(title);
    }

    protected void setStatusBar() {
        StatusBarUtils.setTransparent(this);
    }

    /**
     * Each launcher builds an explicit Intent, starts it, and then finishes this screen when
     * finish is true, removing it from the back stack.
     */
    public void startActivity(Context context, Class clz, boolean finish) {
        Intent intent = new Intent(context, clz);
        startActivity(intent);
        if (finish) finish();
    }

    protected void startActivity(Class clz, boolean finish, String key, String value) {
        Intent intent = new Intent(this, clz);
        intent.putExtra(key, value);
        startActivity(intent);
        if (finish) finish();
    }

    protected void startActivity(Class clz, boolean finish, Bundle bundle) {
        Intent intent = new Intent(this, clz);
        intent.putExtras(bundle);
        startActivity(intent);
        if (finish) finish();
    }

    protected void startActivity(Class clz, boolean finish, String key, Serializable obj) {
        Intent intent = new Intent(this, clz);
        intent.putExtra(key, obj);
        startActivity(intent);
        if (finish) finish();
    }

    protected void startActivity(Class clz, boolean finish, String key, Parcelable obj) {
        Intent intent = new Intent(this, clz);
        intent.putExtra(key, obj);
        startActivity(intent);
        if (finish) finish();
    }

    protected void startActivityForResult(Class clz, boolean finish, String key, Parcelable obj, int requestCode) {
        Intent intent = new Intent(this, clz);
        intent.putExtra(key, obj);
        startActivityForResult(intent, requestCode);
        if (finish) finish();
    }

    protected void startActivity(Class clz, boolean finish) {
        Intent intent = new Intent(this, clz);
        startActivity(intent);
        if (finish) finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManger.removeActivity(this);
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        if (dbv != null) {
            dbv.removeCallbacks(runnable);
        }
        if (captureManager != null) captureManager.onDestroy();
        if (mSpeech != null) {
            mSpeech.stop();
            mSpeech.shutdown();
        }
    }

    /**
     * Layout resource for setContentView in onCreate; return 0 to skip it.
     */
    public abstract int getResID();

    /**
     * Called once from onCreate after the layout and token are set and before the scanner or
     * camera starts.
     */
    public abstract void initData();

    /**
     * Every play helper follows one rule: do nothing until the pool exists and the id is non-zero,
     * then play once at full volume on both channels with priority 0, no loop and normal rate.
     */
    public void qsrhm() {
        if (soundPool != null) {
            if (qsrhm != 0) {
                soundPool.play(qsrhm, 1, 1, 0, 0, 1);
            }
        }
    }

    /**
     * Loaded only by initSound, and only when the user's sound7 switch is on.
     */
    public void repeat() {
        if (soundPool != null) {
            if (repeat != 0) {
                soundPool.play(repeat, 1, 1, 0, 0, 1);
            }
        }
    }

    /**
     * didi loads in both init methods without a switch, so it plays whenever a pool exists and
     * loading has finished.
     */
    public void didi() {
        if (soundPool != null) {
            if (didi != 0) {
                soundPool.play(didi, 1, 1, 0, 0, 1);
            }
        }
    }

    public void cnysd() {
        if (soundPool != null) {
            if (cnysd != 0) {
                soundPool.play(cnysd, 1, 1, 0, 0, 1);
            }
        }
    }

    public void scwc() {
        if (soundPool != null) {
            if (scwc != 0) {
                soundPool.play(scwc, 1, 1, 0, 0, 1);
            }
        }
    }

    public void dhyw() {
        if (soundPool != null) {
            if (dhyw != 0) {
                soundPool.play(dhyw, 1, 1, 0, 0, 1);
            }
        }
    }

    public void ppyw() {
        if (soundPool != null) {
            if (ppyw != 0) {
                soundPool.play(ppyw, 1, 1, 0, 0, 1);
            }
        }
    }

    public void wlyc() {
        if (soundPool != null) {
            if (wlyc != 0) {
                soundPool.play(wlyc, 1, 1, 0, 0, 1);
            }
        }
    }

    public void wzpp() {
        if (soundPool != null) {
            if (wzpp != 0) {
                soundPool.play(wzpp, 1, 1, 0, 0, 1);
            }
        }
    }

    /**
     * Plays the error id, which both init methods load under the sound1 switch.
     */
    public void scanError() {
        if (soundPool != null) {
            if (error != 0) {
                soundPool.play(error, 1, 1, 0, 0, 1);
            }
        }
    }

    /**
     * Only initSound loads ghyd, under sound2, so this is silent after initSound2.
     */
    public void ghyd() {
        if (soundPool != null) {
            if (ghyd != 0) {
                soundPool.play(ghyd, 1, 1, 0, 0, 1);
            }
        }
    }

    public void jzds() {
        if (soundPool != null) {
            if (jzds != 0) {
                soundPool.play(jzds, 1, 1, 0, 0, 1);
            }
        }
    }

    public void dhtz() {
        if (soundPool != null) {
            if (dhtz != 0) {
                soundPool.play(dhtz, 1, 1, 0, 0, 1);
            }
        }
    }

    public void xzds() {
        if (soundPool != null) {
            if (xzds != 0) {
                soundPool.play(xzds, 1, 1, 0, 0, 1);
            }
        }
    }

    /**
     * Only initSound2 loads cbdyd, gated by sound8.
     */
    public void cbdyd() {
        if (soundPool != null) {
            if (cbdyd != 0) {
                soundPool.play(cbdyd, 1, 1, 0, 0, 1);
            }
        }
    }

    /**
     * Both init methods load ycqzy under the sound10 switch.
     */
    public void ycqzy() {
        if (soundPool != null) {
            if (ycqzy != 0) {
                soundPool.play(ycqzy, 1, 1, 0, 0, 1);
            }
        }
    }

    /**
     * Only initSound2 loads ckcg, gated by sound11.
     */
    public void ckcg() {
        if (soundPool != null) {
            if (ckcg != 0) {
                soundPool.play(ckcg, 1, 1, 0, 0, 1);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * back and back(View) both route to onBackPressed; the View form has the signature a layout
     * onClick attribute needs.
     */
    public void back() {
        this.onBackPressed();
    }

    public void back(View view) {
        this.onBackPressed();
    }

    @Override
    public void getScanData(String data) {
        if (data != null) {
            data = data.trim();
        }
        handleScanData(data);
    }

    /**
     * The base behaviour only hides the soft keyboard; subclasses override this to act on the code
     * and keep that behaviour by calling super.
     */
    public void handleScanData(String data) {
        KeyBoardUtils.closeKeybord(findViewById(android.R.id.content));
    }

    @Override
    public void getData(String data, Bitmap bitmap) {

    }

    @Override
    public void getData(String scanCode, String key) {

    }

    @Override
    public void getPicture(final Bitmap bitmap) {

    }

    @Override
    public void getWeight(String weight) {

    }

    @Override
    public void savePicture(byte[] b) {

    }

    @Override
    public void getVol(String l, String w, String h) {

    }

    /**
     * Receives one camera decode. It skips all work once the lifecycle is below CREATED, which
     * after onCreate means destroyed. Otherwise it passes the text on and re-arms scanning after
     * 1000 ms through runnable; without that post, the camera stops after the first code.
     */
    BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
                return;
            }
            String code = result.toString();
            handleScanData(code);
            dbv.postDelayed(runnable, 1000);
        }
    };
    /**
     * Re-arms a single decode. It is removed from dbv in onDestroy so a pending run cannot fire
     * after teardown.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            dbv.decodeSingle(callback);
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        if (DeviceUtil.isX9()) {
            if (scanner != null) scanner.removeScannerListener();
        } else {
            if (captureManager != null) captureManager.onPause();
        }
        KeyBoardUtils.closeKeybord(this.getWindow().getDecorView());
        if (reloginReceiver != null) {
            LocalBroadcastManager.getInstance(this.getContext()).unregisterReceiver(reloginReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (DeviceUtil.isX9()) {
            if (scanner != null) scanner.setScannerListener(this);
        } else {
            if (captureManager != null) captureManager.onResume();
        }
        // Checks the saved printer each time the screen resumes. If Bluetooth is missing or off,
        // or nothing is saved, it disconnects; if the saved address is no longer among the bonded
        // devices, it clears both bluetooth preferences and disconnects.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        String device = (String) SPUtils.get(getContext(), "bluetoothaddress", "");
        //蓝牙适配器不可用 或者 没绑定设备
        if (bluetoothAdapter == null || TextUtils.isEmpty(device) || !bluetoothAdapter.isEnabled()) {
            disconnectPrint();
        } else {
            if (!TextUtils.isEmpty(device) && bluetoothAdapter.getBondedDevices() != null) {
                boolean equal = false;
                Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
                for (BluetoothDevice dv : devices) {
                    if (TextUtils.equals(dv.getAddress(), device)) {
                        equal = true;
                        break;
                    }
                }
                // Clearing both keys makes hasConnectedBluetoothDevice return false and stops
                // connectPrint from trying the unpaired address.
                if (!equal) {
                    SPUtils.put(getContext(), "bluetooth", "");
                    SPUtils.put(getContext(), "bluetoothaddress", "");
                    disconnectPrint();
                }
            }
        }
        // Registered here and unregistered in onPause, so broadcasts are handled only while this
        // screen is resumed.
        if (reloginReceiver != null) {
            LocalBroadcastManager.getInstance(this.getContext()).registerReceiver(reloginReceiver, reloginFilter);
        }
    }

    public void showToast(String msg) {
        ToastUtil.getInstance().showCenter(msg);
    }

    /**
     * ProgressDialog.show runs on the caller's thread, so this belongs on the UI thread; canCancel
     * decides whether the back key can dismiss the dialog.
     */
    public void showProgress(String msg, boolean canCancel) {
        progressDialog = ProgressDialog.show(this, null, msg);
        progressDialog.setCancelable(canCancel);
    }

    /**
     * Can be called from a worker thread: the update is posted to the UI thread and applied only
     * while the activity is at least CREATED and the dialog is showing.
     */
    public void changeProgressText(String msg) {
        this.runOnUiThread(new RunWithPriority(System.currentTimeMillis(), () -> {
            if (this.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.setMessage(msg);
                }
            }
        }));
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Switches to the phone input group and keeps focus on whichever of the front or back phone
     * field already has it. Otherwise it focuses the front field, or the back field when the
     * layout has no front one. Callers in code pass null for the View.
     */
    public void showPhoneEdit(View view) {
        phoneMode = true;
        findViewById(R.id.zj_edit).setVisibility(View.GONE);
        findViewById(R.id.phone_edit).setVisibility(View.VISIBLE);
        View edit1 = findViewById(R.id.phone_edit_front);
        View edit2 = findViewById(R.id.phone_edit_back);
        if (edit1 != null && edit1.hasFocus()) {
        } else if (edit2 != null && edit2.hasFocus()) {
        } else {
            if (findViewById(R.id.phone_edit_front) != null) {
                findViewById(R.id.phone_edit_front).requestFocus();
            } else {
                findViewById(R.id.phone_edit_back).requestFocus();
            }
        }
    }

    /**
     * Switches to the zj_edit group and focuses zuoji_edit, so the layout must contain zj_edit,
     * phone_edit and zuoji_edit.
     */
    public void showZjEdit(View view) {
        phoneMode = false;
        findViewById(R.id.zj_edit).setVisibility(View.VISIBLE);
        findViewById(R.id.phone_edit).setVisibility(View.GONE);
        findViewById(R.id.zuoji_edit).requestFocus();
    }

    /**
     * Toggles on the current visibility of phone_edit rather than on phoneMode.
     */
    public void changePhoneEdit(View view) {
        if (findViewById(R.id.phone_edit).getVisibility() == View.VISIBLE) {
            showZjEdit(null);
        } else {
            showPhoneEdit(null);
        }
    }

    public void changePhoneEditTv(String text) {
        TextView tv = findViewById(R.id.phone_edit_tv);
        if (tv != null) {
            tv.setText(text);
        }
    }

    /**
     * Handles the three actions in reloginFilter. Print success shows a toast only while resumed,
     * print failure offers a retry that calls connectPrint, and any other action is treated as
     * re-login.
     */
    public class ReloginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            if (TextUtils.equals(intent.getAction(), "com.evrovel.printsuccess")) {
                if (BaseActivity.this.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    ToastUtil.getInstance().showCenter("连接打印机成功");
                }
            } else if (TextUtils.equals(intent.getAction(), "com.evrovel.printfail")) {
                // Returns while a failure dialog is still open, so repeated failures do not stack
                // dialogs.
                if (printDialog != null && printDialog.isShowing()) {
                    return;
                }
                printDialog = new AlertDialog.Builder(BaseActivity.this)
                        .setMessage("连接打印机失败，是否重试")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                connectPrint();
                            }
                        })
                        .create();
                printDialog.show();
            } else {
                if (reloginDialog != null && reloginDialog.isShowing()) {
                    return;
                }
                // Skips the prompt once the activity has been destroyed, and closes any progress
                // dialog before the prompt appears.
                if (!BaseActivity.this.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
                    return;
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                reloginDialog = new AlertDialog.Builder(BaseActivity.this)
                        .setMessage("登录失效，请重新登录")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming clears the saved token and current user, closes every
                                // screen tracked by ActivityManger and opens LoginActivity; cancel
                                // leaves the session unchanged.
                                SPUtils.put(FzApplication.getInstance(), "token", "");
                                SPUtils.put(FzApplication.getInstance(), "currentUser", "");
                                ActivityManger.finishAll();
                                Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
                                BaseActivity.this.startActivity(intent);
                            }
                        })
                        .create();
                reloginDialog.show();
            }
        }
    }

    /**
     * Queues one shelf label for a Stock on a pool thread. With no printer or canPrint false, it
     * sets print status 2 and returns at once. Otherwise the listener sets 1 on success or 2 on
     * error, and an exception while drawing sets 2 and disconnects.
     */
    public void print(Stock entity) throws UnsupportedEncodingException {
        if (FzApplication.getInstance().getZkPrinter() == null || !FzApplication.getInstance().canPrint) {
            entity.setPrintStatus(2);
            printing = false;
            return;
        }
        printing = true;
        RunWithPriority runnable = new RunWithPriority(System.currentTimeMillis(), () -> {
            try {
                ZTOPrinter myZTOPrinter = FzApplication.getInstance().getZkPrinter();
                // Layout for the 480x320 page. Positions are multiples of DOTS, so the shelf code
                // sits at (160, 184) and the pick code at (24, 8) with a size argument of 56
                // instead of 16.
                if (print_model == 0) {
                    int page_width = 480;
                    int page_height = 320;
                    myZTOPrinter.setPageSize(page_width, page_height);
                    DOTS = 8;
                    pageWidth = page_width;
                    myZTOPrinter.drawText(DOTS * 20, DOTS * 23, entity.getShelfCode(), 16, 0, 6, false, false);
                    myZTOPrinter.drawText(DOTS * 5, DOTS * 30, "示例快递诚邀加盟: 4000000000", 16, 0, 4, false, false);
                    // Only the part after the last hyphen is printed: pick code "A-12-3456" prints
                    // "3456", and a code without a hyphen prints in full.
                    String code = entity.getPickCode();
                    String[] strs = code.split("-");
                    code = strs[strs.length - 1];
                    myZTOPrinter.drawText(DOTS * 3, DOTS, code, 56, 0, 12, false, false);
                } else {
                    // Layout for the 320x240 page: the shelf code goes at (96, 144), the fixed
                    // text at (16, 192) and the pick code at x -8, y 8.
                    int page_width = 320;
                    int page_height = 240;
                    myZTOPrinter.setPageSize(page_width, page_height);
                    DOTS = 8;
                    pageWidth = page_width;
                    myZTOPrinter.drawText(DOTS * 12, DOTS * 18, entity.getShelfCode(), 16, 0, 6, false, false);
                    myZTOPrinter.drawText(DOTS * 2, DOTS * 24, "示例快递诚邀加盟: 4000000000", 16, 0, 2, false, false);
                    String code = entity.getPickCode();
                    String[]strs=code.split("-");
                    code=strs[strs.length-1];
                    myZTOPrinter.drawText(-DOTS, DOTS, code, 20, 0, 11, false, false);
                }
                myZTOPrinter.print(new PrintListener() {
                    @Override
                    public void onError(int errorcode, String msg) {
                        entity.setPrintStatus(2);
                    }

                    @Override
                    public void onSuccess() {
                        entity.setPrintStatus(1);
                    }
                }, 0);
            } catch (Exception exception) {
                exception.printStackTrace();
                entity.setPrintStatus(2);
                disconnectPrint();
            }
            // Reset whether the job succeeded or threw, because the catch does not rethrow.
            printing = false;
        });
        MyThreadPool.getInstance().addTask(runnable);
    }

    /**
     * Prints text one character at a time on a 320x240 page at y 124, spacing characters 48 units
     * apart and centring within 272 units. For "AB", leftDis = 272 - 96 = 176 and start = 88, so
     * the characters go at x 88 and 136. With six characters start is -8. Listener results are
     * ignored.
     */
    public void print(String text) throws UnsupportedEncodingException {
        if (FzApplication.getInstance().getZkPrinter() == null || !FzApplication.getInstance().canPrint) {
            printing = false;
            return;
        }
        printing = true;
        RunWithPriority runnable = new RunWithPriority(System.currentTimeMillis(), () -> {
            try {
                ZTOPrinter myZTOPrinter = FzApplication.getInstance().getZkPrinter();
                myZTOPrinter.cleanCache();
                int page_width = 320;
                int page_height = 240;
                myZTOPrinter.setPageSize(page_width, page_height);
                int length = text.length();
                int leftDis = 272 - 8 * 6 * length;
                int start = leftDis / 2;
                char[] strs = text.toCharArray();
                for (int i = 0; i < strs.length; i++) {
                    String str = String.valueOf(strs[i]);
                    myZTOPrinter.drawText(i * 16 * 3 + start, 124, str, 16, 1, 6, false, false);
                }
                myZTOPrinter.print(new PrintListener() {
                    @Override
                    public void onError(int i, String s) {
                    }

                    @Override
                    public void onSuccess() {
                    }
                }, 0);
            } catch (Exception exception) {
                exception.printStackTrace();
                disconnectPrint();
            }
            printing = false;
        });
        MyThreadPool.getInstance().addTask(runnable);

    }

    /**
     * Prints the text as one string on a 320x240 page at y 72, centred across the full 320 width
     * at 48 units per character. "OK" gives 320 - 96 = 224, so start is 112. Listener results are
     * ignored.
     */
    public void print2(String text) throws UnsupportedEncodingException {
        if (FzApplication.getInstance().getZkPrinter() == null || !FzApplication.getInstance().canPrint) {
            printing = false;
            return;
        }
        printing = true;
        RunWithPriority runnable = new RunWithPriority(System.currentTimeMillis(), () -> {
            try {
                ZTOPrinter myZTOPrinter = FzApplication.getInstance().getZkPrinter();
                myZTOPrinter.cleanCache();
                int page_width = 320;
                int page_height = 240;
                myZTOPrinter.setPageSize(page_width, page_height);
                int length = text.length();
                int leftDis = page_width - 8 * 6 * length;
                int start = leftDis / 2;
                myZTOPrinter.drawText(start, 9 * 8, text, 16, 0, 6, false, false);
                myZTOPrinter.print(new PrintListener() {
                    @Override
                    public void onError(int i, String s) {
                    }

                    @Override
                    public void onSuccess() {
                    }
                }, 0);
            } catch (Exception exception) {
                exception.printStackTrace();
                disconnectPrint();
            }
            printing = false;
        });
        MyThreadPool.getInstance().addTask(runnable);

    }

    SimpleDateFormat printformat = new SimpleDateFormat("MM/dd HH:mm:ss");
    /**
     * Dot multiplier set to 8 by each label layout before positions are computed; pageWidth
     * records the page width last used.
     */
    private int DOTS;
    private int pageWidth;

    /**
     * Prints a fixed sample label with the same 320x240 layout as print(Stock). It runs
     * synchronously on the calling thread and does not touch printing or any print status.
     */
    public void Content1() throws UnsupportedEncodingException {
        if (FzApplication.getInstance().getZkPrinter() == null || !FzApplication.getInstance().canPrint) {
            return;
        }
        ZTOPrinter myZTOPrinter = FzApplication.getInstance().getZkPrinter();
        int page_width = 320;
        int page_height = 240;
        myZTOPrinter.setPageSize(page_width, page_height);
        DOTS = 8;
        pageWidth = page_width;
        myZTOPrinter.drawText(DOTS * 12, DOTS * 18, "8-8", 16, 0, 6, false, false);
        myZTOPrinter.drawText(DOTS * 2, DOTS * 24, "示例快递诚邀加盟: 4000000000", 16, 0, 2, false, false);
        String code = "1234";
        myZTOPrinter.drawText(-DOTS, DOTS, code, 20, 0, 11, false, false);
        myZTOPrinter.print(new PrintListener() {
            @Override
            public void onError(int i, String s) {
            }

            @Override
            public void onSuccess() {
            }
        }, 0);
    }

    /**
     * Fixed sample label using the 480x320 layout of print(Stock); it also runs on the calling
     * thread.
     */
    public void Content2() throws UnsupportedEncodingException {
        if (FzApplication.getInstance().getZkPrinter() == null || !FzApplication.getInstance().canPrint) {
            return;
        }
        ZTOPrinter myZTOPrinter = FzApplication.getInstance().getZkPrinter();
        int page_width = 480;
        int page_height = 320;
        myZTOPrinter.setPageSize(page_width, page_height);
        DOTS = 8;
        pageWidth = page_width;
        myZTOPrinter.drawText(DOTS * 20, DOTS * 23, "8-8", 16, 0, 6, false, false);
        myZTOPrinter.drawText(DOTS * 5, DOTS * 30, "示例快递诚邀加盟: 4000000000", 16, 0, 4, false, false);
        String code = "1234";
        myZTOPrinter.drawText(DOTS * 3, DOTS, code, 56, 0, 12, false, false);
        myZTOPrinter.print(new PrintListener() {
            @Override
            public void onError(int errorcode, String msg) {
            }

            @Override
            public void onSuccess() {
            }
        }, 0);
    }

    /**
     * Returns this activity, used as the Context for preferences and LocalBroadcastManager in the
     * lifecycle methods.
     */
    public Context getContext() {
        return this;
    }
}
