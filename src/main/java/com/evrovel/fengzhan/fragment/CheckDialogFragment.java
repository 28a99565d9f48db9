/*
 * Shows a slide-to-verify dialog in which dragging the SeekBar moves the JigsawView piece and
 * fades the hint text. On release, JigsawView decides the outcome. A success posts a delayed
 * runnable that calls the CheckListener and dismisses the dialog; a failure resets both the bar
 * and the puzzle. showFragment replaces any earlier instance under the same tag, and onDestroy
 * cancels a pending runnable.
 */
package com.evrovel.fengzhan.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.customview.JigsawView;

public class CheckDialogFragment extends DialogFragment {
    /**
     * May be null, in which case a successful check only dismisses the dialog.
     */
    CheckListener checkListener;
    /**
     * Posted on jigsawView one second after a successful drag; it dismisses with state loss
     * allowed because the delay can outlast the host's saved state.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (checkListener != null) {
                checkListener.onSuccess();
            }
            dismissAllowingStateLoss();
        }
    };
    JigsawView jigsawView;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // jigsawView is only assigned in onCreateDialog, so it can still be null here.
        if (jigsawView != null) {
            jigsawView.removeCallbacks(runnable);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View view = inflater.inflate(R.layout.check, null);
        jigsawView = (JigsawView) view.findViewById(R.id.check_view);
        TextView tv = (TextView) view.findViewById(R.id.tv);
        final SeekBar seekBar = (SeekBar) view.findViewById(R.id.seek);
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                jigsawView.setProgress(progress);
                // The hint is fully faded after a quarter of the bar's range: with max 100,
                // progress 10 gives 1 - 10/25 = 0.6, and progress 25 or more gives 0 or less,
                // clamped to 0.
                float alpha = 1f - progress / ((float) seekBar.getMax() / 4f);
                tv.setAlpha(alpha < 0 ? 0 : alpha);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The bar's maximum is taken from whatever jigsawView.getProgress reports at touch
                // start, replacing the initial 100.
                seekBar.setMax((int) jigsawView.getProgress());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (jigsawView.isSuccess()) {
                    jigsawView.postDelayed(runnable, 1000);
                } else {
                    // On failure the bar returns to 0 and the puzzle resets before the maximum is
                    // re-read, so the next drag uses the reset puzzle's value.
                    seekBar.setProgress(0);
                    jigsawView.reset(true);
                    seekBar.setMax((int) jigsawView.getProgress());
                }
            }
        });

        dialog.setContentView(view);

        Window win = dialog.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        // 300 by 233 dp converted to pixels for the current screen density.
        params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300f, getResources().getDisplayMetrics());
        params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 233f, getResources().getDisplayMetrics());
        win.setAttributes(params);

        return dialog;
    }

    public void setCheckListener(CheckListener checkListener) {
        this.checkListener = checkListener;
    }

    public static void showFragment(FragmentActivity activity, CheckListener checkListener) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("check");
        // Removing an added fragment under the same tag keeps only the newest check dialog
        // attached.
        if (fragment != null && fragment.isAdded()) {
            activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        CheckDialogFragment checkDialogFragment = new CheckDialogFragment();
        checkDialogFragment.setCheckListener(checkListener);
        activity.getSupportFragmentManager().beginTransaction().add(checkDialogFragment, "check").commitAllowingStateLoss();
    }

    public interface CheckListener {
        void onSuccess();
    }
}
