/*
 * Collects filter settings for a data sync search (push status, one express company, a start date
 * and an end date) and passes them to SyncDataActivity.initSearch on save. Push status comes from
 * a RadioGroup. The company choices are RadioButtons added at runtime to a LinearLayout, so
 * onCheckedChanged enforces the one-at-a-time rule. The date buttons record which of them is being
 * edited in current before a date picker opens, and onDateSet writes the picked date to that
 * button and to startDate or endDate. All choices live in this instance's fields, which start
 * null, and showDialog always creates a new instance, so each opening starts with no filters.
 */
package com.evrovel.fengzhan.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.bean.Company;
import com.evrovel.fengzhan.ui.SyncDataActivity;

import java.util.List;

public class SyncDataDialog extends DialogFragment implements CompoundButton.OnCheckedChangeListener, DatePickerDialog.OnDateSetListener {

   RadioGroup status;
   LinearLayout ll;
   String expressId,pushStatus;
   String date,startDate,endDate;
   RadioButton time1,time2,current;
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(),R.style.Translucent_NoTitle);
        View inflate = getActivity().getLayoutInflater().inflate(R.layout.sync_dialog, null);
        ll=inflate.findViewById(R.id.ll);
        status=inflate.findViewById(R.id.status);
        // status1 clears the filter to null, and status2 and status3 send "1" and "-1"; any other
        // id leaves pushStatus as it was.
        status.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId==R.id.status1){
                    pushStatus=null;
                }else if (checkedId==R.id.status2){
                    pushStatus="1";
                }else if (checkedId==R.id.status3){
                    pushStatus="-1";
                }
            }
        });

        // Each company becomes a RadioButton tagged with its express id, which onCheckedChanged
        // later copies into expressId; a null list adds no buttons.
        List<Company> data = FzApplication.getInstance().getMyCompanies();
        if (data != null) {
            for (Company company : data) {
                RadioButton radioButton = (RadioButton) LayoutInflater.from(getContext()).inflate(R.layout.radio_item, ll,false);
                radioButton.setText(company.getExpressName());
                radioButton.setTag(company.getExpressId());
                ll.addView(radioButton);
            }
        }
        // Runs after the companies are added, so both the buttons already in the layout and the
        // added ones get this listener; a button with no tag selects a null expressId.
        int childCount = ll.getChildCount();
        for (int i=0;i<childCount;i++){
            View child = ll.getChildAt(i);
            if (child instanceof RadioButton){
                ((RadioButton) child).setOnCheckedChangeListener(this);
            }
        }
        inflate.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              SyncDataDialog.this.dismissAllowingStateLoss();
            }
        });
        inflate.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search starts only when the host is a SyncDataActivity, but the dialog
                // closes either way; any value never set is passed as null.
                if (getActivity()!=null&&getActivity() instanceof SyncDataActivity){
                    ((SyncDataActivity)getActivity()).initSearch(startDate,endDate,expressId,pushStatus);
                }
                SyncDataDialog.this.dismissAllowingStateLoss();
            }
        });
        time1 = inflate.findViewById(R.id.time1);
        time2 = inflate.findViewById(R.id.time2);
        time1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // current must be set before the picker opens, because onDateSet uses it to decide
                // which field to fill.
                current=time1;
                showTimeSelect();
            }
        });
        time2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                current=time2;
                showTimeSelect();
            }
        });
        dialog.setContentView(inflate);
        //调整dialog在顶部
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.TOP;
        // Moves the window 50dp down from the top edge; for example, 150px at density 3.
        lp.y = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,50,getResources().getDisplayMetrics());
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;//  设置window宽度占满全屏
        window.setAttributes(lp);
        return dialog;
    }
    
    public void showTimeSelect() {
        DatePickFragment.showFragment(SyncDataDialog.this);
    }

    public static SyncDataDialog showDialog(FragmentActivity activity){
        SyncDataDialog viewOrderDialog = (SyncDataDialog) activity.getSupportFragmentManager().findFragmentByTag("sync");
        if (viewOrderDialog != null&&viewOrderDialog.isAdded()) {
            activity.getSupportFragmentManager().beginTransaction().remove(viewOrderDialog).commitAllowingStateLoss();
        }
        viewOrderDialog = new SyncDataDialog();
        activity.getSupportFragmentManager().beginTransaction().add(viewOrderDialog,"sync").commitAllowingStateLoss();
        return viewOrderDialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The LinearLayout does not enforce exclusivity, so checking one button unchecks every
        // other RadioButton child. Those unchecks re-enter this method with isChecked false and do
        // nothing.
        if (isChecked){
            int childCount = ll.getChildCount();
            for (int i=0;i<childCount;i++){
                View child = ll.getChildAt(i);
                if (child instanceof RadioButton&&child!=buttonView){
                    ((RadioButton) child).setChecked(false);
                }
            }
            if (buttonView.getTag()==null) expressId=null;
            else expressId= (String) buttonView.getTag();
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        String curDate="";
        curDate += year;
        curDate+="-";
        // DatePicker months start at 0, so month 0 becomes "01"; with dayOfMonth 5 the result
        // reads Y-01-05 for year Y.
        curDate += (month+1<10?"0":"")+(month+1);
        curDate += "-";
        curDate += ((dayOfMonth<10)?"0":"")+dayOfMonth;
        date=curDate;
        // If neither time button was clicked first, current is null, so the date is kept only in
        // date and neither startDate nor endDate is set.
        if (current!=null){
            current.setText(curDate);
            if (current==time1){
                startDate=curDate;
            }
            if (current==time2){
                endDate=curDate;
            }
        }
    }
}
