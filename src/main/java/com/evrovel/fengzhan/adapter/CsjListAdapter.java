/*
 * Shows Stock rows in a RecyclerView with a trailing footer for the load-more state. Each row
 * shows the waybill, phone, pick code, error text, days in storage and a company icon loaded with
 * Glide. A task queued on MyThreadPool pre-inflates nine rows and one footer, which
 * onCreateViewHolder uses before inflating new views. Selection lives only in each Stock's
 * selected flag, toggled by tapping the checkbox image; getSelectList and getSelectCount scan the
 * list on every call. Tapping the row itself opens NotifyInfoActivity with that Stock.
 */
package com.evrovel.fengzhan.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.bean.Company;
import com.evrovel.fengzhan.bean.Stock;
import com.evrovel.fengzhan.ui.NotifyInfoActivity;
import com.evrovel.fengzhan.utils.MyThreadPool;
import com.evrovel.fengzhan.utils.RunWithPriority;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class CsjListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private Context mContext;
    public List<Stock> mList;
    private int NORMAL_ITEM = 0;
    private int FOOT_VIEW = 1;
    /**
     * Parses createTime for the days-in-storage count. The pattern must match the createTime
     * strings, or the count stays 0.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Pre-inflated rows and footer. The footer view is handed out once and then set to null.
     */
    Stack<View> views;
    View bottomView;
    /**
     * parent only supplies layout params while pre-inflating; the views are not attached to it.
     */
    public CsjListAdapter(Context mContext, List<Stock> mList, ViewGroup parent) {
        this.mContext = mContext;
        this.mList = mList;

        setHasStableIds(true);
        views = new Stack<>();
        RunWithPriority priority = new RunWithPriority(System.currentTimeMillis(), () -> {
            for (int i = 0; i < 9; i++) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.zhiliujian_item, parent, false);
                views.push(view);
            }
            bottomView =LayoutInflater.from(mContext).inflate(R.layout.load_more_item,parent,false);
        });
        MyThreadPool.getInstance().addTask(priority);
    }

    /**
     * Told the new selected state of a row after each checkbox tap. destory drops it.
     */
    OnCheckChangeListener listener;

    public void setListener(OnCheckChangeListener l){
        this.listener = l;
    }

    /**
     * Builds a fresh list on each call from the selected flags, in list order.
     */
    public List<Stock> getSelectList(){
        List<Stock> list = new ArrayList<>();
        if(mList!=null){
            for(Stock s:mList){
                if(s.isSelected()){
                    list.add(s);
                }
            }
        }
        return list;
    }

    /**
     * Counts the same flags without building a list.
     */
    public int getSelectCount(){

        int count=0;
        if(mList!=null){
            for(Stock s:mList){
                if(s.isSelected()){
                    count++;
                }

            }
        }
        return count;
    }

    public void destory() {
        if (views != null) {
            views.clear();
        }
        listener=null;

    }

    @Override
    public long getItemId(int position) {
        // The footer sits at position mList.size() and gets id -1. Data rows use Long.valueOf of
        // their stock id.
        if (position == mList.size()) {
            return -1;
        }
        return Long.valueOf(mList.get(position).getStockId());
    }

    public void setNewData(List<Stock> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    /**
     * A null page is ignored. Otherwise rows are appended to the current list object.
     */
    public void addData(List<Stock> list) {
        if(list==null){
            return;
        }
        mList.addAll(mList.size(), list);
        notifyDataSetChanged();
    }

    public void clearData() {
        mList.clear();
        notifyDataSetChanged();
    }
    private boolean isLoadMore = false;
    private boolean hasNewData = false;
    public void setLoadMore() {
        isLoadMore = true;
        // Only the footer, at the last position, is rebound rather than the whole list.
        notifyItemChanged(getItemCount()-1);
    }

    public void loadMoreFinish(boolean hasNew) {
        isLoadMore = false;
        hasNewData = hasNew;
        notifyItemChanged(getItemCount()-1);
    }

    /**
     * Only the flags change here; the rows show them on the full rebind.
     */
    public void selectAll() {
        if (mList != null && mList.size() > 0) {
            for (Stock stock : mList) {
                stock.setSelected(true);
            }
            notifyDataSetChanged();
        }
    }

    public void clearAll() {
        if (mList != null && mList.size() > 0) {
            for (Stock stock : mList) {
                stock.setSelected(false);
            }
            notifyDataSetChanged();
        }
    }

    public void showSelectedData() {
        if (mList != null && mList.size() > 0) {
            for (Stock stock : mList) {
                stock.setSelected(false);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == NORMAL_ITEM) {
            // Pops a pre-inflated row while any are left. Otherwise it inflates against the real
            // parent.
            View view = views.isEmpty() ? LayoutInflater.from(parent.getContext()).inflate(R.layout.zhiliujian_item, parent, false) : views.pop();
            return new MyHolder(view);
        }
        View footView = null;
        // The pre-inflated footer is used at most once. Any later footer is inflated fresh.
        if(bottomView==null){
            footView = LayoutInflater.from(mContext).inflate(R.layout.load_more_item, parent, false);
        }else {
            footView=bottomView;
            bottomView=null;
        }

        return new FootViewViewHolder(footView);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        //滑动到列表的最底部，显示正在加载更多
        if (position == getItemCount() - 1) {

            if (isLoadMore) {
                ((FootViewViewHolder) holder).ll_load_more.setVisibility(View.VISIBLE);
                ((FootViewViewHolder) holder).bottom_msg.setVisibility(View.GONE);
            } else {
                if (hasNewData) {
                    ((FootViewViewHolder) holder).ll_load_more.setVisibility(View.VISIBLE);
                    ((FootViewViewHolder) holder).bottom_msg.setVisibility(View.GONE);
                } else {
                    ((FootViewViewHolder) holder).ll_load_more.setVisibility(View.GONE);
                    ((FootViewViewHolder) holder).bottom_msg.setVisibility(View.VISIBLE);
                }
            }

        } else {
            MyHolder holder2 = (MyHolder) holder;


            Stock stock = mList.get(position);
            holder2.bill.setText(stock.getWaybillCode());
            if(TextUtils.isEmpty(stock.getUserPhone())){
                holder2.phone.setVisibility(View.GONE);
            }else {
                holder2.phone.setVisibility(View.VISIBLE);
                holder2.phone.setText(stock.getUserPhone());
            }
            holder2.qujianma.setText(stock.getPickCode());

            // The error line is visible only when the stock has an error message.
            holder2.status.setVisibility(TextUtils.isEmpty(stock.getErrorMsg())?View.GONE:View.VISIBLE);
            holder2.status.setText(stock.getErrorMsg());

            // The checkbox and the row both use this adapter as listener and carry the position as
            // their tag. onClick tells them apart by view type.
            holder2.checkbox.setTag(position);
            holder2.checkbox.setOnClickListener(this);
            // Selection is drawn through the image's selected state, since the checkbox here is an
            // ImageView.
            holder2.checkbox.setSelected(stock.isSelected());

            holder2.lastTime.setText("入库时间："+stock.getCreateTime());

            int inDays = 0;
            try {

                // Days in storage are rounded up. For example, 30 hours gives 1.25 and therefore 2
                // days, and any positive time under a day gives 1. A parse failure or a null time
                // is caught, leaving 0.
                long ms = sdf.parse(stock.getCreateTime()).getTime();
                inDays = (int) Math.ceil((System.currentTimeMillis() - ms) / (1.0f * 24 * 60 * 60 * 1000));

            } catch (ParseException e) {
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
                holder2.time.setText("已在库" + inDays + "日");

            // The company is looked up by expressId through the application object.
            Company c = getCompanyById(stock.getExpressId());
            if(c!=null && !TextUtils.isEmpty(c.getExpressIcon())){
                // When there is no company or no icon, the image is cleared, so a recycled row
                // does not keep the previous row's image.
                Glide.with(holder2.img).load(c.getExpressIcon()).into(holder2.img);
            }else {
                Glide.with(holder2.img).clear(holder2.img);
            }
            holder2.itemView.setTag(position);
            holder2.itemView.setOnClickListener(this);

        }
    }

    public Company getCompanyById(String expressId){
        return FzApplication.getInstance().getCompanyById(expressId);
    }

    @Override
    public int getItemCount() {
        // There is no footer when the list is null or empty. Otherwise there is one extra row, so
        // 4 rows give 5 items.
        return mList != null && mList.size()!=0? mList.size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        //最后一个item设置为FootView
        if (position == getItemCount() - 1) {
            return FOOT_VIEW;
        }

        return NORMAL_ITEM;
    }

    @Override
    public void onClick(View v) {
        // position is the tag set when this row was bound.
        final int position = (int) v.getTag();
        try{
            // The checkbox image toggles the row's selection. Any other tagged view, the row
            // itself, opens the detail screen instead.
            if(v instanceof ImageView){
                mList.get(position).setSelected(!mList.get(position).isSelected());
                // The view is updated directly, so the change shows without rebinding the row.
                v.setSelected(mList.get(position).isSelected());
                if(listener!=null){
                    listener.onCheckChange(v.isSelected());
                }
            }else {
                Intent intent = new Intent(mContext,NotifyInfoActivity.class);
                // The Stock is passed whole as the "data" extra, which requires it to be
                // Serializable or Parcelable.
                intent.putExtra("data",mList.get(position));
                mContext.startActivity(intent);
            }

        }catch (Exception e){
            // Any exception here is printed, and the tap has no further effect.
            e.printStackTrace();
        }
    }

    public class MyHolder extends RecyclerView.ViewHolder {

        TextView bill;
        ImageView img;
        TextView time;
        TextView status;

        ImageView checkbox;

        TextView lastTime;
        TextView phone;
        TextView qujianma;


        public MyHolder(@NonNull View itemView) {
            super(itemView);
            bill = (TextView) itemView.findViewById(R.id.bill);
            time = (TextView) itemView.findViewById(R.id.time);
            status = (TextView) itemView.findViewById(R.id.status);
            img = itemView.findViewById(R.id.img);
            checkbox = itemView.findViewById(R.id.checkbox);
            lastTime = itemView.findViewById(R.id.lastTime);
            phone = itemView.findViewById(R.id.phone);
            qujianma = itemView.findViewById(R.id.qujianma);
        }
    }

    /**
     * 尾部布局
     */
    class FootViewViewHolder extends RecyclerView.ViewHolder {

        LinearLayout ll_load_more;
        TextView bottom_msg;

        public FootViewViewHolder(View itemView) {
            super(itemView);
            ll_load_more = itemView.findViewById(R.id.ll_load_more);
            bottom_msg = itemView.findViewById(R.id.bottom_msg);
        }
    }
    /**
     * Called with the tapped row's new selected state.
     */
    public interface OnCheckChangeListener{
        void onCheckChange(boolean b);
    }
}
