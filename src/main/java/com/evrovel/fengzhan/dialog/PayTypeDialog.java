/*
 * Shows a picker of three payment options. Each row carries a numeric type code as its view tag,
 * set in onCreateDialog. A tap reads that code and the row's label, reports both to the
 * SelectListener if one is set, and closes the dialog.
 */
package com.evrovel.fengzhan.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.evrovel.fengzhan.R;

public class PayTypeDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Set on the instance returned by showDialog; when null, a tap only closes the dialog.
     */
    SelectListener selectListener;
    View ll1;
    View ll2;
    View ll3;

    public void setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
    }

    @Override
    public void onClick(View v) {
        // The tag must be an Integer, which holds for the three rows set up below. The label is
        // read from the first child, so each row must be a LinearLayout whose first child is a
        // TextView.
        int tag = (Integer) v.getTag();
        String name = ((TextView)((LinearLayout)v).getChildAt(0)).getText().toString();
        if(selectListener!=null)
        {
            selectListener.onPayTypeSelected(tag,name);
        }
        dismissAllowingStateLoss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.Translucent_NoTitle);

        View view = getActivity().getLayoutInflater().inflate(R.layout.paytype_dialog,null);

        // Codes don't follow layout order: ll1 maps to 2, ll2 to 1 and ll3 to 3. Callers get these
        // codes, not row positions.
        ll1 = view.findViewById(R.id.ll1);
        ll1.setTag(2);
        ll2 = view.findViewById(R.id.ll2);
        ll2.setTag(1);
        ll3 = view.findViewById(R.id.ll3);
        ll3.setTag(3);
        ll1.setOnClickListener(this);
        ll2.setOnClickListener(this);
        ll3.setOnClickListener(this);

        dialog.setContentView(view);

        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.height= WindowManager.LayoutParams.WRAP_CONTENT;
        // Width is screen width minus 60dp. For example, 1080px at density 3 gives 1080 − 180 =
        // 900px.
        attributes.width=(int)(getResources().getDisplayMetrics().widthPixels-TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,60,getResources().getDisplayMetrics()));

        dialog.getWindow().setAttributes(attributes);

        return dialog;
    }

    /**
     * Removes any added "paytype" fragment before adding a fresh one, so repeat calls replace
     * rather than stack.
     */
    public static PayTypeDialog showDialog(FragmentActivity activity){
        PayTypeDialog fragment = (PayTypeDialog) activity.getSupportFragmentManager().findFragmentByTag("paytype");
        if(fragment!=null&&fragment.isAdded())
            activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        PayTypeDialog fragment1 = new PayTypeDialog();
        activity.getSupportFragmentManager().beginTransaction().add(fragment1,"paytype").commitAllowingStateLoss();
        return fragment1;
    }

    /**
     * type is the row's tag code; typeName is its visible label.
     */
    public interface SelectListener{
        void onPayTypeSelected(int type,String typeName);
    }

}
