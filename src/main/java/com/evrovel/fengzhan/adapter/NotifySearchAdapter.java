/*
 * Shows notice search results and highlights the search text within each row. changeData swaps in
 * a new result list together with the filter string and compiles that string as a literal pattern.
 * onBindViewHolder fills the waybill, phone, pick code, time and status fields. It then colours
 * the first occurrence of the filter in each field that contains it without being equal to it. A
 * tap builds a Stock from the notice and opens the detail screen.
 */
package com.evrovel.fengzhan.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.bean.Company;
import com.evrovel.fengzhan.bean.Notify;
import com.evrovel.fengzhan.bean.Stock;
import com.evrovel.fengzhan.ui.NotifyInfoActivity;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NotifySearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * May be null; contains and getItemCount treat null as empty, while add and remove expect a
     * list.
     */
    List<Notify> stockList;

    public NotifySearchAdapter(List<Notify> stockList) {
        this.stockList = stockList;
    }
    /**
     * Membership is decided by Notify's equals.
     */
    public boolean contains(Notify c){
        if (stockList==null){
            return false;
        }
        return stockList.contains(c);
    }
    /**
     * Appends to the held list and rebinds every row.
     */
    public void add(Notify c){
        stockList .add(c);
        this.notifyDataSetChanged();
    }

    /**
     * Set together by changeData and read in onBindViewHolder; highlighting needs both a non-empty
     * filterStr and a non-null pattern.
     */
    String filterStr;
    Pattern filterPattern;

    /**
     * The filter is compiled as a literal pattern; if compiling fails, highlighting is disabled but
     * the new list is still shown.
     */
    public void changeData(List<Notify> list,String filterStr){
        this.stockList=list;
        this.filterStr=filterStr;
        try {
            // Pattern.quote makes characters such as '.' or '+' typed by the user match
            // themselves. A null filterStr makes Pattern.quote throw, which leaves filterPattern
            // null.
            filterPattern = Pattern.compile(Pattern.quote(filterStr));
        }catch (Exception e){
            e.printStackTrace();
            filterPattern=null;
        }
        this.notifyDataSetChanged();
    }

    public Company getCompanyById(String companyId){
        return FzApplication.getInstance().getCompanyById(companyId);
    }


    /**
     * Takes a Stock while the list holds Notify, so indexOf returns -1 unless equals treats the
     * two as equal; nothing is removed or notified then.
     */
    public synchronized void  remove(Stock stock){
        int index = stockList.indexOf(stock);
        if (index < 0) {
            return;
        }
        stockList.remove(stock);
        notifyItemRemoved(index);
        // Rows after the removed one shift up by one, and rebinding them refreshes the position
        // tags that onClick reads. For example, removing index 2 from 5 items rebinds the 3 rows
        // now at indexes 2 to 3.
        notifyItemRangeChanged(index, stockList.size() - index); // 更新层级
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.notify_search_item, parent, false);
        return new MyHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MyHolder h = (MyHolder) holder;
        Notify stock = stockList.get(position);
        h.bill.setText(stock.getWayBill());

        // An empty or null phone hides the phone line; otherwise it is shown with its label
        // prefix.
        if (TextUtils.isEmpty(stock.getPhoneNumber())){
            h.phone.setVisibility(View.GONE);
        }else {
            h.phone.setVisibility(View.VISIBLE);
            h.phone.setText("电话："+stock.getPhoneNumber());
        }

        h.qujianma.setText("取件码："+stock.getPickCode());


        // updateTime is shown unformatted.
        h.time.setText(stock.getUpdateTime());
        // Each known status sets text, colour and background together. Any other value clears both
        // the text and the background.
        if (stock.getNoticeStatus()==0){
            h.status.setText("等待发送通知");
            h.status.setTextColor(Color.parseColor("#FDAF6A"));
            h.status.setBackgroundResource(R.drawable.waiting_bg);
        }else if (stock.getNoticeStatus()==1){
            h.status.setText("短信通知成功");
            h.status.setTextColor(Color.parseColor("#408339"));
            h.status.setBackgroundResource(R.drawable.success_bg);
        }else if (stock.getNoticeStatus()==-1){
            h.status.setText("短信通知失败");
            h.status.setTextColor(Color.parseColor("#FF6969"));
            h.status.setBackgroundResource(R.drawable.fail_bg);
        }else if (stock.getNoticeStatus()==-2){
            h.status.setText("已出库(错删)忽略");
            h.status.setTextColor(Color.parseColor("#FF6969"));
            h.status.setBackgroundResource(R.drawable.fail_bg);
        }else {
            h.status.setText("");
            h.status.setBackground(null);
        }
        // Highlighting runs after the plain text is set and replaces it with a spanned version
        // only when a match is found.
        if (!TextUtils.isEmpty(filterStr)&&filterPattern!=null) {
            // A field that equals the filter exactly is not highlighted. For example, waybill
            // "AB1234" with filter "123" passes both checks; the matcher finds it at index 2, so
            // characters 2 to 4 become red.
            if (stock.getWayBill().contains(filterStr)) {
                if (!TextUtils.equals(stock.getWayBill(), filterStr)) {
                    String serchStr = stock.getWayBill();

                    Matcher matcher = filterPattern.matcher(serchStr);
                    if (matcher.find()) {
                        SpannableString ss = new SpannableString(serchStr);
                        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FF0000"));
                        // 设置前景色
                        ss.setSpan(span, matcher.start(), matcher.start() + matcher.group().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        h.bill.setText(ss);
                    }
                }
            }
            if(stock.getPhoneNumber()!=null) {
            if (stock.getPhoneNumber().contains(filterStr)) {
                if (!TextUtils.equals(stock.getPhoneNumber(), filterStr)) {
                    // The match runs on the displayed text, label prefix included, so the
                    // matcher's offsets line up with the SpannableString that is shown.
                    String serchStr = "电话：" + stock.getPhoneNumber();
                    Matcher matcher = filterPattern.matcher(serchStr);
                    if (matcher.find()) {
                        SpannableString ss = new SpannableString(serchStr);
                        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FF0000"));
                        // 设置前景色
                        ss.setSpan(span, matcher.start(), matcher.start() + matcher.group().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        h.phone.setText(ss);
                    }
                }
            }
            }


            // The pick code uses the same rule: the raw value is checked with contains, and the
            // prefixed display text is matched.
            if (stock.getPickCode().contains(filterStr)) {
                if (!TextUtils.equals(stock.getPickCode(), filterStr)) {
                    String serchStr = "取件码：" + stock.getPickCode();
                    Matcher matcher = filterPattern.matcher(serchStr);
                    if (matcher.find()) {
                        SpannableString ss = new SpannableString(serchStr);
                        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FF0000"));
                        // 设置前景色
                        ss.setSpan(span, matcher.start(), matcher.start() + matcher.group().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        h.qujianma.setText(ss);
                    }
                }
            }

        }

            // The tag holds the bind-time position that onClick uses to find the notice.
            h.itemView.setOnClickListener(this);
            h.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return stockList!=null? stockList.size():0;
    }

    @Override
    public void onClick(View v) {
        // Any failure in the lookup or in starting the activity is caught and printed, and the tap
        // is ignored.
        int position = (int) v.getTag();
        try{
            Intent intent = new Intent(v.getContext(), NotifyInfoActivity.class);
            // The detail screen takes a Stock: the notice's parcel ids, pick code, waybill and
            // phone are copied over from the notice.
            Stock stock = new Stock();
            Notify notify1 = stockList.get(position);
            stock.setStockId(notify1.getStockId());
            stock.setExpressId(notify1.getExpressId());
            stock.setPickCode(notify1.getPickCode());
            stock.setWaybillCode(notify1.getWayBill());
            stock.setUserPhone(notify1.getPhoneNumber());
            intent.putExtra("data",stock);
            v.getContext().startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the held list itself, so changes made through it act on the adapter's data.
     */
    public List<Notify> getStockList(){
        return stockList;
    }

    /**
     * Caches the row's views; bill is found under the id danhao and qujianma holds the pick-code
     * line.
     */
    public class MyHolder extends RecyclerView.ViewHolder{
        TextView bill;
        ImageView img;
        TextView phone;
        TextView qujianma,status,time;
        public MyHolder(@NonNull View itemView) {
            super(itemView);
            bill = itemView.findViewById(R.id.danhao);
            img = itemView.findViewById(R.id.img);
            phone = itemView.findViewById(R.id.phone);
            qujianma = itemView.findViewById(R.id.qujianma);
            status = itemView.findViewById(R.id.status);
            time = itemView.findViewById(R.id.time);
        }
    }
}
