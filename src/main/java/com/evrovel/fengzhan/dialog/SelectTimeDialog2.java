/*
 * Presents a 300dp-wide AlertDialog with a list of date choices: two fixed labels, then the last
 * 30 calendar days as yyyy-MM-dd strings. A check image marks the current choice and a marker
 * shows on today's row. init builds the list and shows the dialog; tapping any row reports that
 * row's string to OnTimeSelectListener, records it as selected and dismisses. The adapter reads
 * data, selected and today from the outer object, so init must run before the list binds.
 */
package com.evrovel.fengzhan.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.customview.MyLinearLayoutManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

//选择日期窗口
public class SelectTimeDialog2 implements View.OnClickListener {

    Context context;
    AlertDialog dialog;
    /**
     * Formats in the device's default time zone, so "today" and the 30 days follow the local
     * calendar.
     */
    SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
    String selected;
    List<String> data;
    String today;
    public void setListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    OnTimeSelectListener listener;
    public interface OnTimeSelectListener{
        void onTimeSelected(String time);
    }

    public SelectTimeDialog2(Context context) {
        this.context=context;
    }

    RecyclerView list;
    @Override
    public void onClick(View v) {
        // The tag is the adapter position set in onBindViewHolder, so it indexes data directly.
        int p= (int) v.getTag();
        if (listener!=null){
            // The listener is called before selected changes, so it gets the new value while the
            // list still marks the old one.
            listener.onTimeSelected(data.get(p));
        }
        selected=data.get(p);
        list.getAdapter().notifyDataSetChanged();
        dialog.dismiss();
    }

    public AlertDialog init(int type){
        View inflate = LayoutInflater.from(context).inflate(R.layout.selecttime, null);

        // Type 1 preselects the "最近一个月" label; any other value preselects today's date string,
        // which is data[2].
        if (type==1){
            selected="最近一个月";
        }else {
            selected=sdf.format(System.currentTimeMillis());
        }
        data=new ArrayList<>();
        data.add("所有日期");
        data.add("最近一个月");
        today=sdf.format(System.currentTimeMillis());
        // i = 0 is today and i = 29 is 29 days back, giving 32 entries in all with the two labels;
        // the long 1000L makes the millisecond product long arithmetic.
        for (int i=0;i<30;i++){
            data.add(sdf.format(System.currentTimeMillis()-i*24*3600*1000L));
        }
        list=inflate.findViewById(R.id.list);
        list.setLayoutManager(new MyLinearLayoutManager(context));
        list.setAdapter(new MyAdapter());
        dialog=new AlertDialog.Builder(context).setView(inflate).create();
        dialog.show();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, context.getResources().getDisplayMetrics());
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        return dialog;
    }

    public class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(context).inflate(R.layout.time_item, parent, false);
            MyHolder myHolder = new MyHolder(inflate);
            return myHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder pholder, int position) {
            MyHolder holder= (MyHolder) pholder;
            holder.tv.setText(data.get(position));
            // The comparison is by string, so the check appears on whichever row equals selected;
            // a default of today checks row 2.
            holder.img.setVisibility(TextUtils.equals(selected,data.get(position))?View.VISIBLE:View.INVISIBLE);
            holder.tv2.setVisibility(TextUtils.equals(today,data.get(position))?View.VISIBLE:View.INVISIBLE);
            // Storing the position on the row lets the shared onClick find the entry without a
            // listener object for each row.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(SelectTimeDialog2.this);
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        public class MyHolder extends RecyclerView.ViewHolder{
            ImageView img;
            TextView tv;
            TextView tv2;
            public MyHolder(View itemView) {
                super(itemView);
                img=itemView.findViewById(R.id.img);
                tv=itemView.findViewById(R.id.tv);
                tv2=itemView.findViewById(R.id.tv2);
            }
        }
    }
}
