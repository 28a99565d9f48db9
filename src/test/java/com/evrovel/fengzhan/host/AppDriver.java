package com.evrovel.fengzhan.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrovel.fengzhan.customview.JigsawView;
import com.evrovel.fengzhan.service.CheckUpdateService;
import com.evrovel.fengzhan.utils.DeviceUtil;
import com.evrovel.fengzhan.utils.MyThreadPool;
import com.evrovel.fengzhan.utils.SPUtils;
import com.evrovel.hardware.HardwareManager;
import com.evrovel.stubserver.StubServer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.plugins.RxJavaPlugins;

/**
 * The host's part, for the tests and the start command: starts the stand-in server, starts the
 * activities and services the app asks for as Android would, runs the main looper while background
 * work finishes, delivers scans, and reads the screen.
 */
public class AppDriver {
    public final StubServer server;
    public final Application app = RuntimeEnvironment.getApplication();
    /** Intents for other apps (dialer, installer), in the order the app sent them. */
    public final List<Intent> outside = new ArrayList<>();
    private final List<Entry> stack = new ArrayList<>();
    // Background work settle() waits for: the IntentServices started, and RxJava tasks running.
    private final List<IntentService> intentServices = new ArrayList<>();
    private final AtomicInteger rxRunning = new AtomicInteger();
    // Above 0 while a list is walked through rows that scrolling brought up from below the screen.
    private int belowScreen;

    private static class Entry {
        ActivityController<? extends Activity> controller;
        Intent intent;
        int requestCode;
    }

    public AppDriver() throws IOException {
        // A fresh install: singletons of the app and of the libraries outlive Robolectric's
        // application of an earlier test in the same run, with its database file, receivers and
        // file roots.
        ReflectionHelpers.setStaticField(com.evrovel.fengzhan.db.MySqliteDao.class, "instance", null);
        ReflectionHelpers.setStaticField(androidx.localbroadcastmanager.content.LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(androidx.core.content.FileProvider.class, "sCache").clear();
        server = StubServer.start(0);
        SPUtils.put(app, "server_url", server.baseUrl());
        RxJavaPlugins.setScheduleHandler(task -> () -> {
            rxRunning.incrementAndGet();
            try {
                task.run();
            } finally {
                rxRunning.decrementAndGet();
            }
        });
        // Bound services: Robolectric connects a bindService call only to a binder named here.
        ComponentName update = new ComponentName(app, CheckUpdateService.class);
        CheckUpdateService service = Robolectric.buildService(CheckUpdateService.class).create().get();
        IBinder binder = service.onBind(new Intent(app, CheckUpdateService.class));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, CheckUpdateService.class), update, binder);
    }

    public void stop() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            stack.get(i).controller.pause().stop().destroy();
        }
        stack.clear();
        server.stop();
    }

    public Activity start(Class<? extends Activity> cls) {
        return start(new Intent(app, cls));
    }

    public Activity start(Intent intent) {
        launch(intent, -1);
        settle();
        return top();
    }

    /** Logs in from the start with account and password; returns the screen after login. */
    public Activity login(String account, String password) {
        start(com.evrovel.fengzhan.ui.SplashActivity.class);
        tap("密码登录");
        type("账号", account);
        type("密码", password);
        tap("登录");
        return top();
    }

    /** Closes the dialogs that MainActivity opens on start (update offer, privacy policy). */
    public void closeDialogs() {
        Dialog dialog;
        while ((dialog = openDialog()) != null) {
            dialog.dismiss();
            settle();
        }
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** Runs the main looper and the started components until nothing has happened for a while. */
    public void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 15000;
        while (System.currentTimeMillis() - quietSince < 400 && System.currentTimeMillis() < end) {
            boolean busy = !looper.isIdle();
            looper.idleFor(Duration.ofMillis(50));
            busy |= startServices();
            busy |= backgroundBusy();
            busy |= startActivities();
            busy |= finishActivities();
            frame();
            if (busy) {
                quietSince = System.currentTimeMillis();
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    // A drawn frame: views that move by a scroller (DrawerLayout's drawers, ViewPager) advance in
    // computeScroll, which Android calls while drawing and Robolectric, which does not draw, never does.
    private void frame() {
        if (top() != null) {
            computeScroll(top().getWindow().getDecorView());
        }
    }

    private static void computeScroll(View view) {
        view.computeScroll();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                computeScroll(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private boolean startActivities() {
        boolean started = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            started = true;
            int requestCode = -1;
            Activity top = top();
            if (top != null) {
                org.robolectric.shadows.ShadowActivity.IntentForResult forResult =
                        shadowOf(top).peekNextStartedActivityForResult();
                if (forResult != null && forResult.intent == intent) {
                    requestCode = forResult.requestCode;
                    shadowOf(top).getNextStartedActivityForResult();
                }
            }
            if (intent.getComponent() == null) {
                outside.add(intent);
            } else {
                launch(intent, requestCode);
            }
        }
        return started;
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent, int requestCode) {
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (Entry entry : stack) {
                if (entry.controller.get().getClass() == cls) {
                    // CLEAR_TOP: the screens above the running one close and it gets the intent.
                    for (int i = stack.size() - 1; stack.get(i) != entry; i--) {
                        stack.get(i).controller.get().finish();
                    }
                    finishActivities();
                    entry.controller.newIntent(intent);
                    return;
                }
            }
        }
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).controller.pause().stop();
        }
        Entry entry = new Entry();
        entry.intent = intent;
        entry.requestCode = requestCode;
        entry.controller = Robolectric.buildActivity(cls, intent);
        stack.add(entry);
        entry.controller.setup();
    }

    private boolean finishActivities() {
        boolean finished = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            Activity activity = entry.controller.get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                continue;
            }
            finished = true;
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            if (!activity.isDestroyed()) {
                if (wasTop) {
                    entry.controller.pause().stop().destroy();
                } else {
                    entry.controller.destroy();
                }
            }
            if (wasTop && !stack.isEmpty()) {
                Entry under = stack.get(stack.size() - 1);
                if (entry.requestCode >= 0) {
                    shadowOf(under.controller.get()).receiveResult(entry.intent,
                            shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                }
                under.controller.restart().resume();
            }
        }
        return finished;
    }

    private boolean startServices() {
        boolean started = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            started = true;
            try {
                Class<?> cls = Class.forName(intent.getComponent().getClassName());
                if (IntentService.class.isAssignableFrom(cls)) {
                    intentServices.add(Robolectric.buildIntentService(cls.asSubclass(IntentService.class), intent)
                            .create().startCommand(0, 1).get());
                } else {
                    Robolectric.buildService(cls.asSubclass(android.app.Service.class), intent).create().startCommand(0, 1);
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return started;
    }

    // The worker pool (MyThreadPool) has tasks, an IntentService's thread is handling an intent, or an RxJava task runs.
    private boolean backgroundBusy() {
        ThreadPoolExecutor pool = ReflectionHelpers.getField(MyThreadPool.getInstance(), "executor");
        if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || rxRunning.get() > 0) {
            return true;
        }
        for (IntentService service : intentServices) {
            Looper looper = ReflectionHelpers.getField(service, "mServiceLooper");
            if (looper != null && !shadowOf(looper).isIdle()) {
                return true;
            }
        }
        return false;
    }

    /** The dialog shown last that is still open, or null. */
    public Dialog openDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The open dialog's root view, or null. */
    public View dialogView() {
        Dialog dialog = openDialog();
        return dialog != null ? dialog.getWindow().getDecorView() : null;
    }

    /** The open popup window's root view (an option menu), or null. */
    public View popupView() {
        List<View> views = ((org.robolectric.shadows.ShadowWindowManagerImpl)
                org.robolectric.shadow.api.Shadow.extract(top().getWindowManager())).getViews();
        for (int i = views.size() - 1; i >= 0; i--) {
            if (views.get(i).getClass().getName().endsWith("PopupDecorView") && views.get(i).isShown()) {
                return views.get(i);
            }
        }
        return null;
    }

    private View root() {
        View popup = popupView();
        View dialog = dialogView();
        return popup != null ? popup : dialog != null ? dialog : top().getWindow().getDecorView();
    }

    /**
     * The shown view whose id name, text or hint is this, in the open dialog first, scrolled into
     * view; "name#N" is the Nth such view.
     */
    public View find(String idOrText) {
        View view = match(idOrText);
        if (view == null) {
            throw new IllegalArgumentException("no view '" + idOrText + "' on " + top().getClass().getSimpleName());
        }
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        return view;
    }

    // The views laid out first, then the rows of the scrolling lists below the screen too.
    private View match(String idOrText) {
        Matcher nth = Pattern.compile("(.+)#(\\d+)").matcher(idOrText);
        boolean numbered = nth.matches();
        String name = numbered ? nth.group(1) : idOrText;
        int wanted = numbered ? Integer.parseInt(nth.group(2)) : 1;
        for (boolean scroll : new boolean[]{false, true}) {
            View[] found = {null};
            int[] count = {0};
            walk(root(), view -> (name.equals(idName(view)) || view instanceof TextView
                    && (name.equals(((TextView) view).getText().toString().trim())
                    || name.equals(String.valueOf(((TextView) view).getHint()))))
                    && ++count[0] == wanted && (found[0] = view) != null, scroll);
            if (found[0] != null) {
                return found[0];
            }
        }
        return null;
    }

    /**
     * Walks the shown views in order until one is taken; with scroll, a scrolling list is also
     * scrolled down through its rows below the screen, as a finger would, and goes back where it
     * was unless a row of it is taken.
     */
    private boolean walk(View view, Predicate<View> take, boolean scroll) {
        if (!view.isShown() || offPage(view)) {
            return false;
        }
        if (take.test(view)) {
            return true;
        }
        if (scroll && (view instanceof RecyclerView || view instanceof AbsListView)) {
            return walkList((ViewGroup) view, take);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (walk(group.getChildAt(i), take, scroll)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean walkList(ViewGroup list, Predicate<View> take) {
        RecyclerView recycler = list instanceof RecyclerView ? (RecyclerView) list : null;
        AbsListView rows = recycler == null ? (AbsListView) list : null;
        Parcelable at = recycler != null && recycler.getLayoutManager() != null ? recycler.getLayoutManager().onSaveInstanceState() : null;
        int first = rows != null ? rows.getFirstVisiblePosition() : 0;
        int top = rows != null && rows.getChildCount() > 0 ? rows.getChildAt(0).getTop() : 0;
        Set<Integer> seen = new HashSet<>();
        boolean scrolled = false;
        while (true) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                int position = recycler != null ? recycler.getChildAdapterPosition(row) : rows.getFirstVisiblePosition() + i;
                if (seen.add(position)) {
                    belowScreen += scrolled ? 1 : 0;
                    boolean taken = walk(row, take, true);
                    belowScreen -= scrolled ? 1 : 0;
                    if (taken) {
                        return true;
                    }
                }
            }
            if (!list.canScrollVertically(1)) {
                break;
            }
            scrolled = true;
            if (recycler != null) {
                recycler.scrollBy(0, list.getHeight());
            } else {
                rows.scrollListBy(list.getHeight());
            }
        }
        if (scrolled) {
            if (at != null) {
                recycler.getLayoutManager().onRestoreInstanceState(at);
            } else if (rows != null) {
                rows.setSelectionFromTop(first, top);
            }
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        }
        return false;
    }

    public void tap(String idOrText) {
        if (match(idOrText) == null && tapLink(root(), idOrText)) {
            settle();
            return;
        }
        View view = find(idOrText);
        while (!view.isClickable() && view.getParent() instanceof View) {
            if (view.getParent() instanceof android.widget.AbsListView) {
                // A row of a ListView: the list reports the tap to its item click listener.
                android.widget.AbsListView list = (android.widget.AbsListView) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                settle();
                return;
            }
            view = (View) view.getParent();
        }
        if (!view.isEnabled()) {
            throw new IllegalStateException("'" + idOrText + "' is disabled: the tap does nothing");
        }
        view.performClick();
        settle();
    }

    /** Types into a text field; on a picker wheel, turns it to the item with this text. */
    public void type(String idOrText, String text) {
        View view = find(idOrText);
        View wheel = view instanceof NumberPicker ? view : (View) view.getParent();
        if (wheel instanceof NumberPicker) {
            NumberPicker picker = (NumberPicker) wheel;
            String[] items = picker.getDisplayedValues();
            int value = items == null ? Integer.parseInt(text) : picker.getMinValue() + Arrays.asList(items).indexOf(text);
            if (value < picker.getMinValue()) {
                throw new IllegalArgumentException("no item '" + text + "' on the wheel: " + String.join(" ", items));
            }
            // As turning it: the wheel's listener hears of the change.
            ReflectionHelpers.callInstanceMethod(NumberPicker.class, picker, "setValueInternal",
                    ClassParameter.from(int.class, value), ClassParameter.from(boolean.class, true));
        } else {
            ((EditText) view).setText(text);
        }
        settle();
    }

    /** The keyboard's action key (done, next, search: the field's imeOptions) on a text field. */
    public void enter(String idOrText) {
        TextView field = (TextView) find(idOrText);
        int action = field.getImeOptions() & android.view.inputmethod.EditorInfo.IME_MASK_ACTION;
        field.onEditorAction(action == 0 ? android.view.inputmethod.EditorInfo.IME_ACTION_DONE : action);
        settle();
    }

    // A link (ClickableSpan) in a shown text, by the text it covers.
    private boolean tapLink(View view, String text) {
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned) {
            Spanned spanned = (Spanned) ((TextView) view).getText();
            for (ClickableSpan link : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
                if (text.equals(spanned.subSequence(spanned.getSpanStart(link), spanned.getSpanEnd(link)).toString())) {
                    link.onClick(view);
                    return true;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tapLink(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Drags a slider (SeekBar) by touch from where its thumb is to this percent of its track, as a
     * finger would; the window is drawn first, as the user sees it before touching.
     */
    public void slide(String idOrText, float percent) {
        View root = root();
        root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888)));
        SeekBar bar = (SeekBar) find(idOrText);
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        float left = at[0] + bar.getPaddingLeft();
        float track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        float from = left + track * bar.getProgress() / Math.max(1, bar.getMax());
        float to = left + track * percent / 100f;
        float y = at[1] + bar.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(root, down, down, MotionEvent.ACTION_DOWN, from, y);
        for (int i = 1; i <= 10; i++) {
            touch(root, down, down + 20 * i, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y);
        }
        touch(root, down, down + 220, MotionEvent.ACTION_UP, to, y);
        settle();
    }

    private void touch(View root, long down, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        root.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A scan, as the X9's scanner or the camera's decoder hands it to the screen. */
    public void scan(String code) {
        if (DeviceUtil.isX9()) {
            HardwareManager.getInstance().getScanner().deliver(code);
        } else if (top() instanceof com.evrovel.fengzhan.ui.ScanActivity) {
            // ScanActivity decodes with the app's own camera stack (zxing.decode), which hands the
            // decoded result to handleDecode.
            ((com.evrovel.fengzhan.ui.ScanActivity) top()).handleDecode(new Result(code, null, null, BarcodeFormat.CODE_128), null);
        } else {
            DecoratedBarcodeView dbv = top().findViewById(com.evrovel.fengzhan.R.id.dbv);
            if (dbv == null) {
                throw new IllegalStateException(top().getClass().getSimpleName() + " has no camera view");
            }
            BarcodeView barcodeView = dbv.getBarcodeView();
            Handler handler = ReflectionHelpers.getField(barcodeView, "resultHandler");
            BarcodeResult result = new BarcodeResult(new Result(code, null, null, BarcodeFormat.CODE_128), null);
            Message.obtain(handler, com.google.zxing.client.android.R.id.zxing_decode_succeeded, result).sendToTarget();
        }
        settle();
    }

    public void back() {
        Dialog dialog = openDialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else {
            top().onBackPressed();
        }
        settle();
    }

    public String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The screen as text: the activity, the open dialog, and each shown text with its view id. */
    public String screen() {
        StringBuilder out = new StringBuilder("== " + top().getClass().getSimpleName() + "\n");
        describe(top().getWindow().getDecorView(), out);
        View dialog = dialogView();
        if (dialog != null) {
            out.append("-- dialog\n");
            describe(dialog, out);
        }
        View popup = popupView();
        if (popup != null) {
            out.append("-- popup\n");
            describe(popup, out);
        }
        return out.toString();
    }

    // A page of a ViewPager other than the one in view: the pager lays its pages side by side.
    private static boolean offPage(View view) {
        return view.getParent() instanceof androidx.viewpager.widget.ViewPager
                && !((androidx.viewpager.widget.ViewPager.LayoutParams) view.getLayoutParams()).isDecor
                && view.getLeft() != ((View) view.getParent()).getScrollX();
    }

    // Each shown view with a text, or clickable with an id; those off the screen are marked.
    private void describe(View root, StringBuilder out) {
        walk(root, view -> {
            if (!(view.getParent() instanceof NumberPicker)) {
                describeOne(view, out);
            }
            return false;
        }, true);
    }

    private void describeOne(View view, StringBuilder out) {
        String id = idName(view);
        String text = view instanceof TextView ? ((TextView) view).getText().toString().trim() : "";
        if (view instanceof EditText) {
            CharSequence hint = ((EditText) view).getHint();
            text = "[" + text + "]" + (hint == null ? "" : " hint: " + hint);
        }
        if (view instanceof Checkable) {
            text = (((Checkable) view).isChecked() ? "(x) " : "( ) ") + text;
        }
        if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned) {
            Spanned spanned = (Spanned) ((TextView) view).getText();
            for (ClickableSpan link : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
                text += " [link: " + spanned.subSequence(spanned.getSpanStart(link), spanned.getSpanEnd(link)) + "]";
            }
        }
        if (view instanceof SeekBar) {
            text = "slider at " + ((SeekBar) view).getProgress() * 100 / Math.max(1, ((SeekBar) view).getMax()) + "%";
        }
        if (view instanceof JigsawView) {
            text = puzzle(view);
        }
        if (view instanceof WebView) {
            text = webPage((WebView) view);
        }
        if (view instanceof NumberPicker) {
            NumberPicker wheel = (NumberPicker) view;
            text = "wheel at " + (wheel.getDisplayedValues() == null ? String.valueOf(wheel.getValue())
                    : wheel.getDisplayedValues()[wheel.getValue() - wheel.getMinValue()]);
        }
        if (!text.isEmpty() || id != null && view.isClickable()) {
            boolean offScreen = belowScreen > 0
                    || view.getWidth() > 0 && view.getHeight() > 0 && !view.getGlobalVisibleRect(new Rect());
            out.append(offScreen ? "  (off screen) " : "  ").append(id == null ? "" : "#" + id + " ").append(text).append('\n');
        }
    }

    // The page a WebView shows: its address and, for a page of the app's assets, its text.
    private String webPage(WebView view) {
        String url = shadowOf(view).getLastLoadedUrl();
        String asset = "file:///android_asset/";
        if (url == null || !url.startsWith(asset)) {
            return url == null ? "" : "web page " + url;
        }
        try (java.io.InputStream page = app.getAssets().open(url.substring(asset.length()))) {
            return "web page " + url + ": " + org.jsoup.Jsoup.parse(page, "UTF-8", url).body().text();
        } catch (IOException e) {
            return "web page " + url + " (not found)";
        }
    }

    // What a user sees of the slider puzzle: where its gap is, along the slider's track.
    private String puzzle(View view) {
        if (ReflectionHelpers.<Boolean>getField(view, "isSuccess")) {
            return "puzzle: solved";
        }
        if (ReflectionHelpers.<Float>getField(view, "maxX") - ReflectionHelpers.<Float>getField(view, "minX") <= 0) {
            view.draw(new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)));
        }
        float min = ReflectionHelpers.getField(view, "minX");
        float max = ReflectionHelpers.getField(view, "maxX");
        return max - min <= 0 ? "puzzle" : "puzzle: the gap is at " + Math.round(-min * 100 / (max - min)) + "% of the slider";
    }

    private String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return null;
        }
    }

    /** Draws the screen (and an open dialog) into a PNG; needs Robolectric's native graphics. */
    public void savePicture(File file) throws IOException {
        View view = root();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
