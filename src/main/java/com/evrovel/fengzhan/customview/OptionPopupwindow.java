/*
 * A PopupWindow that can dim its host activity by setting the window alpha to 0.4, and sets it
 * back to 1.0 on dismiss. An init must be called before showing; the dimming applies when init
 * runs, not when the popup appears.
 */
package com.evrovel.fengzhan.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

public class OptionPopupwindow extends PopupWindow {

    Context context;

    boolean dismissed = false;

    public OptionPopupwindow(View root, int width, int height, boolean focusable, Context context) {
        super(root,width,height,focusable);
        this.context = context;
    }

    /**
     * Dims and restores only when needChangeBg is true; the no-argument init always does both and
     * uses a transparent background.
     */
    public void init(boolean needChangeBg){
        setBackgroundDrawable(new BitmapDrawable());
//        设置可外部点击消失
        setOutsideTouchable(true);
        // With clipping off the popup may extend past the screen edges.
        setClippingEnabled(false);
//        设置可触摸
        setTouchable(true);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (needChangeBg)
                    changeBg(1.0f);
            }
        });
        setAnimationStyle(android.R.style.Animation_Dialog);
        if (needChangeBg)
            changeBg(0.4f);
    }

    public void init(){
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setClippingEnabled(false);
        setTouchable(true);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                changeBg(1.0f);
            }
        });
        setAnimationStyle(android.R.style.Animation_Dialog);
        changeBg(0.4f);
    }

    //改变背景
    public void changeBg(float alpha) {
        // Acts only for a FragmentActivity at least in CREATED state; any other context leaves the
        // window alpha as it is.
        if (context != null && context instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) context;
            if (activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
                WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                params.alpha = alpha;
                activity.getWindow().setAttributes(params);
            }
        }
    }

}
