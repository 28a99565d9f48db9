package com.evrovel.fengzhan.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * The resend countdown of an SMS-code button: the button is disabled and shows the seconds left,
 * then gets its text back and is enabled again.
 */
public class TimeUtils {
    private static final long TOTAL = 60 * 1000L;
    private final TextView button;
    private CharSequence text;
    private CountDownTimer timer;

    public TimeUtils(TextView button) {
        this.button = button;
    }

    public void RunTimer() {
        text = button.getText();
        button.setEnabled(false);
        timer = new CountDownTimer(TOTAL, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                button.setText(text + "(" + Math.round(millisUntilFinished / 1000.0) + ")");
            }

            @Override
            public void onFinish() {
                button.setText(text);
                button.setEnabled(true);
            }
        };
        timer.start();
    }

    public void cancle() {
        if (timer != null) {
            timer.cancel();
        }
    }
}
