/*
 * Pages through a list of notices with a load-more footer appended after the last notice. The
 * constructor queues a background task that pre-inflates ten row views and one footer view.
 * onCreateViewHolder uses those views first and inflates new ones only when none are left. Callers
 * drive paging with setNewData, addData and clearData. They drive the footer with setLoadMore
 * before a page request and loadMoreFinish after it. Tapping a row opens a detail screen with that
 * notice.
 */
package com.evrovel.fengzhan.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.bean.Company;
import com.evrovel.fengzhan.bean.Notify;
import com.evrovel.fengzhan.ui.NotifyInfoActivity2;
import com.evrovel.fengzhan.utils.MyThreadPool;
import com.evrovel.fengzhan.utils.RunWithPriority;

import java.util.List;
import java.util.Stack;

public class NotifyListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * Used to inflate the footer when no pre-inflated one is available, to load channel drawables,
     * and to start the detail activity.
     */
    private Context mContext;

    /**
     * Data rows occupy positions 0 to size-1; the footer takes position size.
     */
    public List<Notify> mList;
    /**
     * These two flags are read only when the footer is bound. isLoadMore is set by setLoadMore;
     * loadMoreFinish resets it and stores hasNewData.
     */
    private boolean isLoadMore =false ;
    private boolean hasNewData = false;

    /**
     * A pool of pre-inflated row views, pushed by the background task and popped in
     * onCreateViewHolder. bottomView holds one pre-inflated footer until it is handed out.
     */
    Stack<View> views;
    View bottomView;
    public NotifyListAdapter(Context context, List<Notify> list, ViewGroup g) {
        this.mContext = context;
        this.mList = list;
        // With stable ids, getItemId must give each row a distinct id; the notice id is used, and
        // -1 is used for the footer.
        setHasStableIds(true);

        views = new Stack<>();

        // pre-inflate item views in the background so the first binds are faster
        RunWithPriority task = new RunWithPriority(System.currentTimeMillis(), () -> {
            // Views are inflated with g as the parent only to get its layout params; attachToRoot
            // is false, so they stay detached until a holder takes them.
            for(int i=0;i<10;i++){
                View v = LayoutInflater.from(context).inflate(R.layout.notify_list_item, g, false);
                views.push(v);
            }

            bottomView = LayoutInflater.from(context).inflate(R.layout.load_more_item, g, false);
        });
        MyThreadPool.getInstance().addTask(task);

    }

    /**
     * Drops only the pooled views not yet taken; views already popped stay with their holders.
     */
    public void destory(){
        if (views!=null){
            views.clear();
        }
    }


    @Override
    public long getItemId(int position) {
        // position == size is the footer slot. For example, with 5 notices position 5 returns -1,
        // and every other position returns its notice id converted to a long.
        if(position==mList.size()){
            return -1;
        }
        return Long.valueOf(mList.get(position).getNoticeId());
    }

    public interface OnCheckChangeListener{
        void onCheckChange(boolean isSelectAll);
    }

    /**
     * Replaces the list reference rather than copying it, then rebinds every row.
     */
    public void setNewData(List<Notify> mList) {
        this.mList=mList;
        notifyDataSetChanged();
    }

    /**
     * A null page is ignored. Inserting at index size appends to the end of the held list.
     */
    public void addData(List<Notify> list){
        if(list==null){
            return ;
        }
        mList.addAll(mList.size(),list);
        notifyDataSetChanged();
    }

    /**
     * Clears the held list object itself, which is the same list the caller passed in, and then
     * rebinds. With zero items the footer disappears as well.
     */
    public void clearData(){
        mList.clear();
        notifyDataSetChanged();
    }

    /**
     * Only the footer row is rebound so that it shows the loading state; data rows are untouched.
     */
    public void setLoadMore() {
        isLoadMore =true ;
        this.notifyItemChanged(getItemCount() - 1);
    }

    /**
     * The footer is rebound with the new flags. hasNewData == false switches it to the end-of-list
     * message.
     */
    public void loadMoreFinish(boolean hasNewData){
        isLoadMore =false ;
        this.hasNewData = hasNewData;
        this.notifyItemChanged(getItemCount() - 1);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Pooled rows are popped first; once the pool is empty, rows are inflated from the
        // parent's context. The footer view is handed out once and then nulled, because a view can
        // belong to only one holder. Later footers are inflated afresh.
        if (viewType==NORMAL_ITEM) {
            View v;
            if (views.isEmpty()){
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.notify_list_item, parent, false);
            }else {
                v = views.pop();
            }
            return new MyViewHolder(v);
        }
        View v = null;
        if (bottomView==null){
            v =  LayoutInflater.from(mContext).inflate(R.layout.load_more_item, parent, false);
        }else{
                v = bottomView;
                bottomView = null;
        }


        return new FootViewViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Footer states: while loading, or after a page that reported new data, the loading view
        // shows and the message hides. After a page with no new data, the message shows instead.
        if(position==getItemCount()-1){
            if (isLoadMore){
                FootViewViewHolder viewHolder = (FootViewViewHolder) holder;
                viewHolder.ll_load_more.setVisibility(View.VISIBLE);
                viewHolder.bottom_msg.setVisibility(View.GONE);
            }else {
                if (hasNewData) {
                    FootViewViewHolder viewHolder = (FootViewViewHolder) holder;
                    viewHolder.ll_load_more.setVisibility(View.VISIBLE);
                    viewHolder.bottom_msg.setVisibility(View.GONE);
                } else {
                    FootViewViewHolder viewHolder = (FootViewViewHolder) holder;
                    viewHolder.ll_load_more.setVisibility(View.GONE);
                    viewHolder.bottom_msg.setVisibility(View.VISIBLE);
                }
            }

        }else {
            Notify stock = mList.get(position);
            MyViewHolder h = (MyViewHolder) holder;
            // The position is stored as a tag so the shared onClick handler knows which notice was
            // tapped. The adapter itself is the listener for every row.
            h.itemView.setTag(position);
            h.itemView.setOnClickListener(this);

            h.bill.setText(stock.getWayBill());
            h.phone.setText(stock.getPhoneNumber());
            h.content.setText(stock.getNoticeMsg());
            // createTime is split on spaces into date and time, so it needs at least one space. A
            // null value clears both fields so a recycled row does not keep old text.
            if(stock.getCreateTime()!=null){
                String[] split = stock.getCreateTime().split(" ");
                h.date.setText(split[0]);
                h.time.setText(split[1]);
            }else{
                h.date.setText("");
                h.time.setText("");
            }
            if (stock.getNoticeStatus()==0){
                h.status.setText("等待发送");
                h.status.setTextColor(Color.parseColor("#FDAF6A"));
            }else if (stock.getNoticeStatus()==1){
                h.status.setText("发送成功");
                h.status.setTextColor(Color.parseColor("#408339"));
            }else if (stock.getNoticeStatus()==-1){
                h.status.setText("发送失败");
                h.status.setTextColor(Color.parseColor("#FF6969"));
            }else if (stock.getNoticeStatus()==-2){
                h.status.setText("已出库(错删)忽略");
                h.status.setTextColor(Color.parseColor("#FF6969"));
            }else{
                h.status.setText("");
            }

            // Each known channel code (1 to 4) has its own icon; any other code clears the image.
            if (stock.getNoticeChannel()==1){
                h.img2.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.wechat_img));
            }else if (stock.getNoticeChannel()==2){
                h.img2.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.sms_img));
            }else if (stock.getNoticeChannel()==3){
                h.img2.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.voice_img));
            }else if (stock.getNoticeChannel()==4){
                h.img2.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.call_img2));
            }else{
                h.img2.setImageDrawable(null);
            }

            Company company = getCompanyById(stock.getExpressId());
            // Any pending or finished Glide load on this view is cleared first. This stops a
            // recycled row from keeping the previous row's icon or receiving an earlier row's late
            // load.
            Glide.with(h.img).clear(h.img);
            if(company!=null){
                // The icon is loaded only for a known company that has one; otherwise img is
                // left cleared.
                if(company.getExpressIcon()!=null) {
                    Glide.with(h.img).load(company.getExpressIcon()).into(h.img);
                }
            }
        }
    }

    /**
     * Company lookup is delegated to the application instance.
     */
    public Company getCompanyById(String companyId){
        return FzApplication.getInstance().getCompanyById(companyId);
    }


    @Override
    public int getItemCount() {
        // Adds one slot for the footer only when there is data. For example, 3 notices give 4
        // positions (0 to 2 rows, 3 footer), while an empty or null list gives 0, so no footer.
        return mList!=null&&mList.size()!=0?mList.size()+1:0;
    }

    /**
     * View type codes; only the last position is FOOT_VIEW.
     */
    private int NORMAL_ITEM = 0 ;
    private int FOOT_VIEW = 1 ;
    @Override
    public int getItemViewType(int position) {
        if(position == getItemCount()-1){
            return FOOT_VIEW;
        }else{
            return NORMAL_ITEM;
        }

    }

    @Override
    public void onClick(View view) {
        // The position comes from the tag set at bind time. Any exception from the list lookup or
        // from starting the activity is caught and printed, and the tap then does nothing.
        int position = (int) view.getTag();
        try {
            Notify stock = mList.get(position);
            Intent intent = new Intent(mContext, NotifyInfoActivity2.class);
            // The detail screen reads the notice under the key "data".
            intent.putExtra("data",stock);
            mContext.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Row holder; the waybill text view is found under the id danhao.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{
        ImageView img2,img;
        TextView content,bill,phone,status,time,date;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.content);
            status = itemView.findViewById(R.id.status);
            bill = itemView.findViewById(R.id.danhao);
            phone = itemView.findViewById(R.id.phone);
            time = itemView.findViewById(R.id.time);
            date = itemView.findViewById(R.id.date);
            img2 = itemView.findViewById(R.id.img2);
            img = itemView.findViewById(R.id.img);

        }
    }


    /**
     * Footer holder with the loading view and the end-of-list message that onBindViewHolder
     * toggles.
     */
    class FootViewViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_load_more;
        TextView bottom_msg;
        public FootViewViewHolder(@NonNull View itemView) {
            super(itemView);
            ll_load_more = itemView.findViewById(R.id.ll_load_more);
            bottom_msg = itemView.findViewById(R.id.bottom_msg);
        }
    }

}
