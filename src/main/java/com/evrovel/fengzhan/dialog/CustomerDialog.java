/*
 * Offers four choices, reports the tapped one to the select listener, then closes. onCreateDialog
 * tags the choice views 0 to 3. The shared onClick turns the tapped view into that int plus the
 * text of its first child.
 */
package com.evrovel.fengzhan.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.evrovel.fengzhan.R;

public class CustomerDialog extends DialogFragment implements View.OnClickListener{

     public interface SelectListener{
         /**
          * type is 0 to 3 in the order ll1 to ll4; typestr is the text of the tapped view's first
          * child.
          */
         void onTypeSelected(int type,String typestr);
     }

     SelectListener selectListener;

     public void setSelectListener(SelectListener selectListener){
         this.selectListener=selectListener;
     }

    @Override
    public void onClick(View v) {
       // The clicked view must be a LinearLayout whose first child is a TextView, and its tag must
       // be an Integer; the tags set in onCreateDialog meet the last condition.
       int type=(int)v.getTag();
        LinearLayout linearLayout=(LinearLayout)v;
        TextView textView=(TextView) linearLayout.getChildAt(0);
        String typestr=textView.getText().toString();
        // With no listener set, a tap still closes the dialog.
        if(selectListener!=null){
            selectListener.onTypeSelected(type,typestr);
        }
        dismissAllowingStateLoss();
    }

    View ll1,ll2,ll3,ll4;

    public CustomerDialog() {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), R.style.Translucent_NoTitle);
        View view = getActivity().getLayoutInflater().inflate(R.layout.customer_dialog, null);

        ll1=view.findViewById(R.id.ll1);
        ll1.setTag(0);
        ll2=view.findViewById(R.id.ll2);
        ll2.setTag(1);
        ll3=view.findViewById(R.id.ll3);
        ll3.setTag(2);

        ll4=view.findViewById(R.id.ll4);
        ll4.setTag(3);

        ll1.setOnClickListener(this);
        ll2.setOnClickListener(this);
        ll3.setOnClickListener(this);
        ll4.setOnClickListener(this);

        dialog.setContentView(view);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Width is the screen width minus 60dp; at density 3, 1080 px gives 1080 - 180 = 900 px.
        lp.width = (int)(getResources().getDisplayMetrics().widthPixels-TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,60,getResources().getDisplayMetrics()));
        dialog.getWindow().setAttributes(lp);
        return dialog;
    }

    /**
     * Replaces any dialog still added under "customer"; the listener has to be set on the returned
     * instance.
     */
    public static CustomerDialog showDialog(FragmentActivity fragmentActivity){
        CustomerDialog old = (CustomerDialog) fragmentActivity.getSupportFragmentManager().findFragmentByTag("customer");
        if (old != null && old.isAdded()) {
            fragmentActivity.getSupportFragmentManager().beginTransaction().remove(old).commitAllowingStateLoss();
        }
        CustomerDialog fragment = new CustomerDialog();
        fragmentActivity.getSupportFragmentManager().beginTransaction().add(fragment, "customer").commitAllowingStateLoss();
        return fragment;
    }
}
