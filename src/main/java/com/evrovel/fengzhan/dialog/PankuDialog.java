/*
 * Shows a confirm dialog with two modes chosen by the "isYiku" argument. One mode asks whether to
 * move a waybill to the shelf it belongs on; the other reports how many items on a shelf are still
 * unchecked and asks whether to check out. The wording comes from the arguments bundle built in
 * showDialog. Save calls the YikuListener or ChukuListener that matches the mode, when set, then
 * closes.
 */
package com.evrovel.fengzhan.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.evrovel.fengzhan.R;

public class PankuDialog extends DialogFragment {

    TextView cancel;
    TextView save;

    /**
     * Listeners live only in fields, not in the arguments, so set them on the instance returned by
     * showDialog. A missing listener makes save just close.
     */
    public void setChukuListener(ChukuListener chukuListener) {
        this.chukuListener = chukuListener;
    }

    public void setYikuListener(YikuListener yikuListener) {
        this.yikuListener = yikuListener;
    }

    ChukuListener chukuListener;
    YikuListener yikuListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(),R.style.Translucent_NoTitle);

        View view = getActivity().getLayoutInflater().inflate(R.layout.delete,null);

        TextView textView24 = view.findViewById(R.id.textView24);
        // Arguments must be present; showDialog sets them, and a fragment built any other way
        // fails here.
        boolean isYiku = getArguments().getBoolean("isYiku");

        cancel = view.findViewById(R.id.cancel);
        save = view.findViewById(R.id.save);

        // True shows relocation wording with "不用"/"移库" buttons. False shows check-out wording with
        // the remaining count and "继续盘点"/"出库".
        if(isYiku)
        {
            textView24.setText("当前运单应在货架：" + getArguments().getString("huojia") + "，是否移库？");
            cancel.setText("不用");
            save.setText("移库");
        }else{
            textView24.setText("货架" + getArguments().getString("huojia") + "剩余未盘点" + getArguments().getInt("num") + "件，确认出库？");
            cancel.setText("继续盘点");
            save.setText("出库");
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the isYiku read above, so the action always matches the text the user saw.
                if(isYiku)
                {
                    if(yikuListener!=null) yikuListener.onYiku();
                }else{
                    if(chukuListener!=null) chukuListener.onChuku();
                }
                dismissAllowingStateLoss();
            }
        });

        dialog.setContentView(view);

        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.height= WindowManager.LayoutParams.WRAP_CONTENT;
        // Width is screen width minus 80dp. For example, 1080px at density 3 gives 1080 − 240 =
        // 840px.
        attributes.width=(int)(getResources().getDisplayMetrics().widthPixels-TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,80,getResources().getDisplayMetrics()));

        dialog.getWindow().setAttributes(attributes);

        return dialog;
    }

    /**
     * Replaces any added "panku" fragment with a new one whose shelf, count and mode travel in the
     * arguments bundle.
     */
    public static PankuDialog showDialog(FragmentActivity activity, String huojia, int num,boolean isYiku){
        PankuDialog fragment = (PankuDialog) activity.getSupportFragmentManager().findFragmentByTag("panku");
        if(fragment!=null&&fragment.isAdded())
            activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        PankuDialog fragment1 = new PankuDialog();
        Bundle bundle = new Bundle();
        bundle.putString("huojia",huojia);
        bundle.putInt("num",num);
        bundle.putBoolean("isYiku",isYiku);
        fragment1.setArguments(bundle);
        activity.getSupportFragmentManager().beginTransaction().add(fragment1,"panku").commitAllowingStateLoss();
        return fragment1;
    }

    /**
     * Called on save in check-out mode.
     */
    public interface ChukuListener{
        void onChuku();
    }

    /**
     * Called on save in relocation mode.
     */
    public interface YikuListener{
        void onYiku();
    }
}
