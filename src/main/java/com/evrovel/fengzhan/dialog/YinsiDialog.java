/*
 * Shows a dialog whose body text links to the privacy policy page in RichTextActivity. Tapping tv5
 * stores 1 under "yinsi" through SPUtils, runs the application's initYoumeng and closes the
 * dialog. Tapping tv4 only closes it. showDialog removes any added "yinsi" instance and adds a new
 * one under that tag.
 */
package com.evrovel.fengzhan.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.ui.RichTextActivity;
import com.evrovel.fengzhan.utils.SPUtils;

public class YinsiDialog extends DialogFragment {


    public YinsiDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.Translucent_NoTitle);
        View view = getActivity().getLayoutInflater().inflate(R.layout.yinsi, null);
        TextView tv5 = view.findViewById(R.id.tv5);
        TextView tv = view.findViewById(R.id.content);
        // The span covers characters 5 up to, but not including, 11, which is six characters. The
        // layout text must be at least 11 characters long, or setSpan throws.
        SpannableString ss = new SpannableString(tv.getText().toString());
        ss.setSpan(new MySpan(), 5, 11, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tv.setText(ss);
        // LinkMovementMethod is what lets the ClickableSpan respond to taps. Without it the span
        // only draws and does nothing.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        TextView tv4 = view.findViewById(R.id.tv4);
        tv5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is stored first, then initYoumeng runs, then the dialog closes.
                // Dismissing via tv4 leaves the stored value untouched.
                SPUtils.put(getContext(), "yinsi", 1);
                FzApplication.getInstance().initYoumeng();
                dismissAllowingStateLoss();
            }
        });
        tv4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        dialog.setContentView(view);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Width is the screen minus 40dp, 20dp on each side. For example, 1080px at density 3.0
        // leaves 960px.
        layoutParams.width = (int) (getResources().getDisplayMetrics().widthPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                40f, getResources().getDisplayMetrics()));
        dialog.getWindow().setAttributes(layoutParams);
        return dialog;
    }

    public static YinsiDialog showDialog(FragmentActivity activity) {
        YinsiDialog dialog2 = (YinsiDialog) activity.getSupportFragmentManager().findFragmentByTag("yinsi");
        if (dialog2 != null && dialog2.isAdded()) {
            activity.getSupportFragmentManager().beginTransaction().remove(dialog2).commitAllowingStateLoss();
        }
        dialog2 = new YinsiDialog();
        activity.getSupportFragmentManager().beginTransaction().add(dialog2, "yinsi").commitAllowingStateLoss();
        return dialog2;
    }

    /**
     * Declared as an inner class so it can call the fragment's getActivity and startActivity. The
     * "id" and "title" extras choose the page that RichTextActivity shows.
     */
    public class MySpan extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(getActivity(), RichTextActivity.class);
            intent.putExtra("id", "privacyPolicy");
            intent.putExtra("title", "隐私政策");
            startActivity(intent);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            // The super call sets the link color and an underline; only the underline is removed
            // here.
            ds.setUnderlineText(false);
        }
    }
}
