/*
 * Previews an SMS template with each placeholder filled by a sample value. Filled values are
 * highlighted, and each placeholder used gets a label row with its value. A line below gives the
 * character count and the number of messages. onCreate fills values from the store bean and fixed
 * samples before onCreateDialog uses them. Confirm hands the model to a host that implements
 * ModelAdapter.MyListener.
 */
package com.evrovel.fengzhan.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.regex.Matcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.adapter.ModelAdapter;
import com.evrovel.fengzhan.bean.Model;
import com.evrovel.fengzhan.bean.SotreInfoDetailBean;

public class PreviewDialog extends DialogFragment implements View.OnClickListener {

    TextView content;
    Model model;

    /**
     * tags, values and tags2 are parallel by index. tags is the literal placeholder used for the
     * contains check and the label, and tags2 is the same text as a regex with the braces escaped.
     * Editing one means editing the same index in all three.
     */
    public String[] tags={"{快递品牌}","{门店名称}","{运单尾号}","{取件码}","{取件地址}","{超时时长}","{客服电话}","{营业时间}"};
    public String[] values={"","","","","","","",""};
    public String[] tags2={"\\{快递品牌\\}","\\{门店名称\\}","\\{运单尾号\\}","\\{取件码\\}","\\{取件地址\\}","\\{超时时长\\}","\\{客服电话\\}","\\{营业时间\\}"};

    TextView tv;
    LinearLayout ll;
    SotreInfoDetailBean mdData;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both parcelables must be in the arguments, as showDialog puts them; a missing mdData
        // fails at the next line.
        mdData = getArguments().getParcelable("mdData");
        model = getArguments().getParcelable("data");

        values[6] = String.valueOf(mdData.getStoreCustomerPhone());
        // Business hours render as begin-end.
        values[7] = mdData.getBusinessBegin()+"-"+mdData.getBusinessEnd();

        // Fixed sample values fill the slots not taken from store data: brand, tail number, pickup
        // code and timeout.
        values[3] = "5-1-8888";
        values[4] = String.valueOf(mdData.getStorePickAddress());
        values[1] = String.valueOf(mdData.getStoreName());
        values[0] = "中通快递";
        values[2] = "1111";
        values[5] = "1天";
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.Translucent_NoTitle);

        View view = getActivity().getLayoutInflater().inflate(R.layout.preview,null);
        content = view.findViewById(R.id.content);
        ll = view.findViewById(R.id.ll);
        tv = view.findViewById(R.id.tv);

        String used_str = model.getTemplateContent();

        // Each placeholder that appears is replaced at every occurrence, and one label row is
        // added per placeholder, not per occurrence.
        for (int i = 0; i < tags.length; i++) {
            String s = tags[i];
            if(used_str.contains(s))
            {
                // The replacement is quoted, so a '$' or '\' inside a value is taken literally
                // rather than as a group reference or escape.
                used_str = used_str.replaceAll(tags2[i],Matcher.quoteReplacement(values[i]));
                TextView textView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.model_text_item, ll, false);
                // Strips the braces for the label: "{取件码}" becomes "取件码：5-1-8888".
                textView.setText(s.replaceAll("\\{","").replaceAll("\\}","").trim()+"："+values[i]);
                ll.addView(textView);
            }
        }

        SpannableString spannableString = new SpannableString(used_str);

        // Only the first occurrence of each value is colored, because indexOf finds the first
        // match. A value that happens to appear in the template's own text is colored even if its
        // placeholder was absent.
        for (int i = 0; i < values.length; i++) {
            String s = values[i];
            if(used_str.contains(s))
            {
                int index = used_str.indexOf(s);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#5396FF")),index,index+s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }

        content.setText(spannableString);

        String v1=""+used_str.length();
        // One message per 65 characters, rounded up with float division: 130 characters give 2,
        // and 131 give 3.
        String sms_count = String.valueOf((int) Math.ceil(used_str.length() / 65f));
        String s2="共"+v1+"字符，将以";
        SpannableString spannable1 = new SpannableString(s2+sms_count+"条短信发送");
        // The first red span starts at 1, just after "共", and covers the count's digits. With 130
        // characters, "共130字符，将以2条短信发送" colors "130" and the "2" at s2.length().
        spannable1.setSpan(new ForegroundColorSpan(Color.parseColor("#FF3030")),1,1+v1.length(),SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        spannable1.setSpan(new ForegroundColorSpan(Color.parseColor("#FF3030")),s2.length(),s2.length()+sms_count.length(),SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        tv.setText(spannable1);

        // Both buttons share onClick, which branches on the view id.
        view.findViewById(R.id.cancel).setOnClickListener(this);
        view.findViewById(R.id.save).setOnClickListener(this);

        dialog.setContentView(view);

        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.height= WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.width=(int)(getResources().getDisplayMetrics().widthPixels-TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,60,getResources().getDisplayMetrics()));

        dialog.getWindow().setAttributes(attributes);

        return dialog;
    }

    /**
     * Replaces any added "preview" fragment with a new one carrying the store data and template in
     * its arguments.
     */
    public static PreviewDialog showDialog(FragmentActivity activity, SotreInfoDetailBean mdData, Model data){
        PreviewDialog fragment = (PreviewDialog) activity.getSupportFragmentManager().findFragmentByTag("preview");
        if(fragment!=null&&fragment.isAdded())
            activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        PreviewDialog fragment1 = new PreviewDialog();

        Bundle bundle = new Bundle();
        bundle.putParcelable("mdData",mdData);
        bundle.putParcelable("data",data);
        fragment1.setArguments(bundle);
        activity.getSupportFragmentManager().beginTransaction().add(fragment1,"preview").commitAllowingStateLoss();
        return fragment1;
    }

    @Override
    public void onClick(View v) {
        // Any view other than cancel is treated as save.
        if(v.getId()==R.id.cancel)
        {
            dismissAllowingStateLoss();
        }else{
            // Only a host implementing MyListener receives confirm; otherwise save just closes.
            if(getActivity()!=null&&getActivity() instanceof ModelAdapter.MyListener)
            {
                ((ModelAdapter.MyListener)getActivity()).confirm(model);
            }
            dismissAllowingStateLoss();
        }
    }
}
