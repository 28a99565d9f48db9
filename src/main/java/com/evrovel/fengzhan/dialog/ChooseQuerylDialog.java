/*
 * Shows a filter panel pinned near the top of the screen with in-stock and out-stock date ranges,
 * a stock choice, a notice choice and an express-company choice whose buttons are built from the
 * companies in the local database. A caller gets the instance from showDialog, then calls setData
 * and addListener on it. The add transaction is only scheduled, so those values are in place by
 * the time onCreateDialog copies the preset dates into the text views. Radio listeners keep the
 * current labels and express id in fields. The confirm button reads them together with the four
 * date texts, passes everything to the listener and then dismisses.
 */
package com.evrovel.fengzhan.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.bean.Company;
import com.evrovel.fengzhan.customview.AutoNextLineLinearlayout;
import com.evrovel.fengzhan.db.MySqliteDao;
import com.evrovel.fengzhan.utils.DateUtils;
import com.evrovel.fengzhan.utils.DisplayUtils;
import com.evrovel.fengzhan.utils.TimePickViewUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ChooseQuerylDialog extends DialogFragment implements View.OnClickListener{

    /**
     * The four date views are the only place the chosen dates live: pickers write into them and
     * confirm reads their text back.
     */
    private TextView inStockStart,inStockEnd,outStockStart,outStockEnd;
    private  RadioGroup express_rg,stock_rg,notice_rg;
    private TextView cancel,confirm;
    private AutoNextLineLinearlayout radioGroup;

    private OnConfirmListener mListener;
    /**
     * Preset values from setData; the date strings decide what the date views show at creation and
     * where each picker opens.
     */
    private String mT1,mT2,mT3,mbeginDate,mendDate,mpickBeginDate,mpickEndDate;
    private int mExpressid=-10;

    /**
     * Labels sent on confirm; they start as "全部" and change only when the matching radio group
     * reports a newly checked button.
     */
    private String stockStr="全部";
    private String noticeStr="全部";
    private String expressStr="全部";
    /**
     * Express id sent on confirm; 0 matches the tag of the prepended first button, which addView
     * checks by default.
     */
    private int expressID =0;

    public interface OnConfirmListener{
        /**
         * The date strings are the TextView texts as shown, in DateUtils.getDate format. The
         * pick-time strings are empty when no out-stock date was preset or chosen.
         */
        void onConfirm(String stockStr, String noticeStr, String expressStr,int expressid,String starTime,String endTime, String starPickTime,String endPickTime);
    }

    /**
     * Confirm calls this listener directly, so one must be set before the user presses confirm.
     */
    public void addListener(OnConfirmListener mListener){
        this.mListener=mListener;
    }

    public ChooseQuerylDialog() {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), R.style.Translucent_NoTitle);
        View view = getActivity().getLayoutInflater().inflate( R.layout.choose_dialog, null);
        dialog.setContentView(view);

        inStockStart=view.findViewById(R.id.inStockStart);
        inStockEnd=view.findViewById(R.id.inStockEnd);

        outStockStart=view.findViewById(R.id.outStockStart);
        outStockEnd=view.findViewById(R.id.outStockEnd);
        radioGroup= view.findViewById(R.id.ll_par_express);
        express_rg= view.findViewById(R.id.express_rg);
        stock_rg= view.findViewById(R.id.stock_rg);
        notice_rg= view.findViewById(R.id.notice_rg);
        cancel= view.findViewById(R.id.cancel);
        confirm = view.findViewById(R.id.comfirm);

        // The in-stock end defaults to today. The same Calendar is moved back seven days for the
        // start only when no start was preset, so with neither preset the range covers the last
        // week up to today.
        Calendar calendar=Calendar.getInstance();
        if(!TextUtils.isEmpty(mendDate)){
            inStockEnd.setText(mendDate);
        }else{
            inStockEnd.setText(DateUtils.getDate(calendar.getTime()));
        }
        if(!TextUtils.isEmpty(mbeginDate)){
            inStockStart.setText(mbeginDate);
        }else{
            // Calendar is lenient, so on day 3 of a month DATE becomes -4 and rolls back into the
            // previous month instead of failing.
            calendar.set(Calendar.DATE,calendar.get(Calendar.DATE)-7);
            inStockStart.setText(DateUtils.getDate(calendar.getTime()));
        }

        // With no pick dates preset, the out-stock views keep their layout text, and that text is
        // what confirm sends.
        if(!TextUtils.isEmpty(mpickBeginDate)){
            outStockStart.setText(mpickBeginDate);
        }
        if(!TextUtils.isEmpty(mpickEndDate)){
            outStockEnd.setText(mpickEndDate);
        }

        inStockStart.setOnClickListener(this);
        inStockEnd.setOnClickListener(this);
        outStockStart.setOnClickListener(this);
        outStockEnd.setOnClickListener(this);
        cancel.setOnClickListener(this);
        confirm.setOnClickListener(this);

        // The buttons go into express_rg before its listener is attached. The first button is
        // checked inside addView, so no change event fires for it and the default express label
        // and id stay in effect.
        addView();

        express_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
              RadioButton radioButton=group.findViewById(checkedId);
              expressStr=radioButton.getText().toString();
              // The tag is either the int 0 or the company's express id; its text form is parsed
              // back to an int.
              expressID =Integer.parseInt(radioButton.getTag().toString());
            }
        });

       stock_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
           @Override
           public void onCheckedChanged(RadioGroup group, int checkedId) {
               RadioButton radioButton=group.findViewById(checkedId);
               stockStr=radioButton.getText().toString();
           }
       });

        notice_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton=group.findViewById(checkedId);
                noticeStr=radioButton.getText().toString();
            }
        });
        // Anchors the window to the top at full screen width, with height fitted to content and a
        // 50dp downward offset; at density 3 that offset is 150 px.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = Gravity.TOP;
        lp.y= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,50,getActivity().getResources().getDisplayMetrics());
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.verticalMargin=0.01f;
        lp.width = DisplayUtils.getScreenWidthPixels(getActivity());
        dialog.getWindow().setAttributes(lp);
        return dialog;
    }

    /**
     * Only stores the values; they are read when onCreateDialog runs, so a call made after the
     * view is built does not change the shown dates.
     */
    public void setData(String t1,String t2,String t3,int expressid,
                        String beginDate,String endDate,String pickBegin,String pickEnd){

        mT1=t1;
        mT2=t2;
        mT3=t3;
        mExpressid=expressid;
        mbeginDate=beginDate;
        mendDate=endDate;
        mpickBeginDate=pickBegin;
        mpickEndDate=pickEnd;
    }

    /**
     * Removes any dialog still added under the same tag, then adds a new one. Both use
     * commitAllowingStateLoss, so they are queued and still run after the activity has saved its
     * state.
     */
    public static ChooseQuerylDialog showDialog(FragmentActivity fragmentActivity){
        ChooseQuerylDialog old = (ChooseQuerylDialog) fragmentActivity.getSupportFragmentManager().findFragmentByTag("ChooseQuerylDialog");
        if (old != null && old.isAdded()) {
            fragmentActivity.getSupportFragmentManager().beginTransaction().remove(old).commitAllowingStateLoss();
        }
        ChooseQuerylDialog fragment = new ChooseQuerylDialog();
        fragmentActivity.getSupportFragmentManager().beginTransaction().add(fragment, "ChooseQuerylDialog").commitAllowingStateLoss();
        return fragment;
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.inStockStart){
            // The picker opens at the preset start date, or at seven days before today, not at the
            // date the view currently shows.
            Calendar calendar=Calendar.getInstance();
            if(!TextUtils.isEmpty(mbeginDate)){
                calendar.setTime(DateUtils.getDate(mbeginDate));
            }else{
                calendar.set(Calendar.DATE,calendar.get(Calendar.DATE)-7);
            }

            // Months are zero-based, so these bounds run from 1 January of the first year to 31
            // December of the second; every date branch uses the same bounds.
            Calendar starDate=Calendar.getInstance();
            starDate.set(2020,0,1);
            Calendar endDate=Calendar.getInstance();
            endDate.set(2040,11,31);
            TimePickViewUtils.showTimeView(getActivity(), calendar, starDate, endDate, new TimePickViewUtils.SelectedDateListener() {
                @Override
                public void onSelectDate(Date date, String tag) {
                    inStockStart.setText(DateUtils.getDate(date));
                }
            });
        }else if(v.getId()==R.id.inStockEnd){
            // Without a preset end date the picker opens at today.
            Calendar calendar=Calendar.getInstance();
            if(!TextUtils.isEmpty(mendDate)){
                calendar.setTime(DateUtils.getDate(mendDate));
            }
            Calendar starDate=Calendar.getInstance();
            starDate.set(2020,0,1);
            Calendar endDate=Calendar.getInstance();
            endDate.set(2040,11,31);
            TimePickViewUtils.showTimeView(getActivity(), calendar, starDate, endDate, new TimePickViewUtils.SelectedDateListener() {
                @Override
                public void onSelectDate(Date date, String tag) {
                    inStockEnd.setText(DateUtils.getDate(date));
                }
            });
        }else if(v.getId()==R.id.outStockStart){
            // Without a preset out-stock start the picker opens at today.
            Calendar calendar=Calendar.getInstance();
            if(!TextUtils.isEmpty(mpickBeginDate)){
                calendar.setTime(DateUtils.getDate(mpickBeginDate));
            }
            Calendar starDate=Calendar.getInstance();
            starDate.set(2020,0,1);
            Calendar endDate=Calendar.getInstance();
            endDate.set(2040,11,31);
            TimePickViewUtils.showTimeView(getActivity(), calendar, starDate, endDate, new TimePickViewUtils.SelectedDateListener() {
                @Override
                public void onSelectDate(Date date, String tag) {
                    outStockStart.setText(DateUtils.getDate(date));
                }
            });
        }else if(v.getId()==R.id.outStockEnd){
            // Without a preset out-stock end the picker opens at today.
            Calendar calendar=Calendar.getInstance();
            if(!TextUtils.isEmpty(mpickEndDate)){
                calendar.setTime(DateUtils.getDate(mpickEndDate));
            }
            Calendar starDate=Calendar.getInstance();
            starDate.set(2020,0,1);
            Calendar endDate=Calendar.getInstance();
            endDate.set(2040,11,31);
            TimePickViewUtils.showTimeView(getActivity(), calendar, starDate, endDate, new TimePickViewUtils.SelectedDateListener() {
                @Override
                public void onSelectDate(Date date, String tag) {
                   outStockEnd.setText(DateUtils.getDate(date));
                }
            });
        }else if(v==cancel){
            dismissAllowingStateLoss();
        }else if(v==confirm){
            // Dates are sent as the displayed strings, so a field that was never preset or picked
            // sends its layout text.
            String starTime=inStockStart.getText().toString();
            String endTime=inStockEnd.getText().toString();
            String starPickTime=outStockStart.getText().toString();
            String endPickTime=outStockEnd.getText().toString();
            mListener.onConfirm(stockStr, noticeStr, expressStr, expressID,starTime,endTime,starPickTime,endPickTime);
            dismissAllowingStateLoss();
        }
    }

    /**
     * Queries the companies each time it is called and adds one button per entry to express_rg. A
     * null or empty result adds no buttons at all. Button ids equal list positions, and the
     * express listener finds the checked button by that id.
     */
    public void addView(){
       List<Company> companys= MySqliteDao.getInstance().getCompanys();
       if(companys!=null&&companys.size()>0){
           // An entry with only the "全部" name is inserted at index 0; its button gets tag 0 and is
           // checked, matching the initial expressID.
           Company company=new Company();
           company.setExpressName("全部");
           companys.add(0,company);
       }
       if(companys!= null && companys.size()>0){
           for(int i=0;i<companys.size();i++){
               RadioButton b=new RadioButton(FzApplication.getInstance());
               b.setText(companys.get(i).getExpressName());
               b.setButtonDrawable(null);
               b.setBackground(getActivity().getResources().getDrawable(R.drawable.radio_selector));
               b.setPadding(5,5,5,5);
               b.setGravity(Gravity.CENTER);
               // Ids 0 to n-1 are looked up only through findViewById on this group, so they need
               // to be unique only among its children.
               b.setId(i);
               b.setTextAppearance(getContext(),R.style.radio_text);
               if(i==0){
                   b.setChecked(true);
                   b.setTag(0);
               }else{
                   b.setTag(companys.get(i).getExpressId());
               }
               RadioGroup.LayoutParams params=new  RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
               params.setMargins(5,5,5,5);
               express_rg.addView(b,params);
           }
       }
    }
}
