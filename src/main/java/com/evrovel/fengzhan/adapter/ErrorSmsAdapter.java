/*
 * Shows notification records as selectable rows, followed by one footer row that reports load-more
 * state. The list is shared with the caller, and each Notify carries its own selected flag. The
 * bulk methods, the checkbox clicks and the selection queries all read or write that flag. Row
 * views and the footer view are inflated ahead of time on a pool thread into views and bottomView,
 * and onCreateViewHolder takes from these before inflating new ones. Callers move the footer
 * between its states with setLoadMore and then loadMoreFinish, hear of selection changes through
 * OnCheckChangeListener and hear of row taps through OnItemClickListener.
 */
package com.evrovel.fengzhan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.bean.Company;
import com.evrovel.fengzhan.bean.Notify;
import com.evrovel.fengzhan.utils.AppUtils;
import com.evrovel.fengzhan.utils.MyThreadPool;
import com.evrovel.fengzhan.utils.RunWithPriority;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class ErrorSmsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{
    private Context mContext;

    public List<Notify> mList;
    OnCheckChangeListener listener;
    /**
     * View type codes returned by getItemViewType and tested in onCreateViewHolder.
     */
    private int NORMAL_ITEM=0;
    private int FOOT_VIEW=1;
    /**
     * Footer state: isLoadMore is true between setLoadMore and loadMoreFinish, and hasNewData
     * keeps the flag last passed to loadMoreFinish.
     */
    private boolean isLoadMore=false;
    private boolean hasNewData=false;
    private boolean showCheck=true;
    /**
     * Pre-inflated row views, popped one per new row holder until the stack is empty.
     */
    Stack<View> views;
    /**
     * Pre-inflated footer view; onCreateViewHolder hands it out once and then sets this field to
     * null.
     */
    View bottomView;


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    OnItemClickListener onItemClickListener;
    public interface OnItemClickListener {
        void   onItemClick(Notify notify);
    }

    public void setListener(OnCheckChangeListener listener) {
        this.listener = listener;
    }

    public interface OnCheckChangeListener {
        void onCheckChange(boolean ischeck);
    }

    /**
     * Builds a new list of the entries whose selected flag is set, in list order; returns an empty
     * list when mList is null.
     */
    public List<Notify> getSelectList(){
        List<Notify> list=new ArrayList<>();
        if(mList!=null){
            for(Notify notify:mList){
                if(notify.isSelected()){
                    list.add(notify);
                }
            }

        }
        return list;
    }

    /**
     * Counts selected entries the same way getSelectList finds them, without building a list;
     * gives 0 when mList is null.
     */
    public int getSelectCount(){
        int size=0;
        if(mList!=null){
            for(Notify notify:mList){
                if(notify.isSelected()){
                    size++;
                }
            }
        }
        return size;
    }

    /**
     * Drops the pre-inflated row views and the check listener; the item click listener is kept.
     */
    public void destory(){
        if(views!=null)
            views.clear();
        listener=null;

    }

    @Override
    public long getItemId(int position) {
        // Position size() is the footer, which has no notice, so it gets the id -1; every other
        // position takes its notice id as a long. Stable ids are turned on in the constructor, so
        // these ids let RecyclerView match rows across notifyDataSetChanged.
        if(position == mList.size())return -1;
        return Long.valueOf(mList.get(position).getNoticeId());
    }

    public ErrorSmsAdapter(Context mContext, List<Notify> mList,ViewGroup viewGroup) {
        this.mContext = mContext;
        this.mList =mList;
        setHasStableIds(true);

        // Pre-inflate item and footer views in the background so the first layout is faster
        views=new Stack<>();
        // The task is queued on the app's thread pool with the current time; it fills the stack
        // with 10 row views and then inflates one footer view.
        RunWithPriority runWithPriority=new RunWithPriority(System.currentTimeMillis(), () -> {
            for(int i=0 ;i<10;i++){
                View itemView = LayoutInflater.from(mContext).inflate(R.layout.error_sms_item, viewGroup, false);
                views.push(itemView);
            }

            bottomView = LayoutInflater.from(mContext).inflate(R.layout.load_more_item, viewGroup, false);

        });
        MyThreadPool.getInstance().addTask(runWithPriority);
    }

    public void setNewData(List<Notify> list){
        // Keeps the given list itself rather than a copy, so later addData and clearData change
        // the caller's list. The check listener is told false after the swap.
        mList=list;
        notifyDataSetChanged();
        if(listener!=null){
            listener.onCheckChange(false);
        }
    }

    public void addData(List<Notify> list){
        if(list==null)return;
        // Appends the whole page at the end and redraws every row; a null page is ignored, but
        // mList itself has to be non-null.
        mList.addAll(mList.size(),list);
        notifyDataSetChanged();
    }

    public void clearData() {
        // Empties the shared list; getItemCount then returns 0, so the footer disappears as well.
        mList.clear();
        notifyDataSetChanged();
    }



    /**
     * The footer is the last position, so only that row is rebound to show the loading state.
     */
    public void setLoadMore(){
        isLoadMore=true;
        notifyItemChanged(getItemCount()-1);
    }

    /**
     * b says whether more data may follow: with true the footer keeps the load-more row, and with
     * false it shows the bottom message. Only the footer row is rebound.
     */
    public void loadMoreFinish(boolean b){
        isLoadMore=false;
        hasNewData=b;
        notifyItemChanged(getItemCount()-1);
    }

    public void selectAll(){
        // Both bulk methods do nothing on a null or empty list, and neither one calls the check
        // listener.
        if(mList!=null&&mList.size()>0){
            for(Notify notify:mList){
                notify.setSelected(true);
            }
            notifyDataSetChanged();
        }
    }

    public void clearAll(){
        if(mList!=null&&mList.size()>0){
            for(Notify notify:mList){
                notify.setSelected(false);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Clears the selected flag on every entry and redraws, just as clearAll does.
     */
    public void showSelectedData() {
        if(mList!=null&&mList.size()>0){
            for(Notify notify:mList){
                notify.setSelected(false);
            }
            notifyDataSetChanged();
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        if(i==NORMAL_ITEM){
            View itemView;
            // A row view from the stack is used while any remain; otherwise a new one is inflated
            // against the parent.
            if(views.isEmpty()){
                itemView= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.error_sms_item,viewGroup,false);
            }else{
                itemView=views.pop();
            }

            QueryDetailViewHolder queryDetailViewHolder = new QueryDetailViewHolder(itemView);

            return queryDetailViewHolder;
        }else{
            // The pre-inflated footer is given out only once and the field is nulled, because a
            // View can have only one parent; any later footer holder inflates its own view.
            View bottom = bottomView;
            if(bottom==null){
                bottom = LayoutInflater.from(mContext).inflate(R.layout.load_more_item, viewGroup, false);
            }else{
                bottomView=null;
            }

            FootViewViewHolder footViewViewHolder = new FootViewViewHolder(bottom);
            return footViewViewHolder;
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // Position count minus one always holds the footer, so this holder is a
        // FootViewViewHolder. The load-more row shows while loading or when loadMoreFinish
        // reported more data; the bottom message shows only when neither holds.
        if(i==getItemCount()-1){//最后一条条目
            if(isLoadMore){
                ((FootViewViewHolder)holder).ll_load_more.setVisibility(View.VISIBLE);
                ((FootViewViewHolder)holder).bottom_msg.setVisibility(View.GONE);
            }else{
                if(hasNewData){
                    ((FootViewViewHolder)holder).ll_load_more.setVisibility(View.VISIBLE);
                    ((FootViewViewHolder)holder).bottom_msg.setVisibility(View.GONE);
                }else{
                    ((FootViewViewHolder)holder).ll_load_more.setVisibility(View.GONE);
                    ((FootViewViewHolder)holder).bottom_msg.setVisibility(View.VISIBLE);
                }
            }
            return;
        }

        // Rows bind from mList by position, and they never reach the footer index.
        Notify notify = mList.get(i);

        // The checkbox's selected state mirrors the entry's flag in both branches, so a recycled
        // view never keeps the previous row's mark.
        if (notify.isSelected()) {
            ((QueryDetailViewHolder)holder).checkbox.setSelected(true);
        } else {
            ((QueryDetailViewHolder)holder).checkbox.setSelected(false);
        }

        ((QueryDetailViewHolder)holder).checkbox.setTag(i);
        ((QueryDetailViewHolder)holder).checkbox.setOnClickListener(this);
        ((QueryDetailViewHolder)holder).tvBarcode.setText((AppUtils.formatBill(notify.getWayBill())));
        ((QueryDetailViewHolder)holder).time.setText(notify.getCreateTime());
        ((QueryDetailViewHolder)holder).reason.setText(notify.getRemarks());
        ((QueryDetailViewHolder)holder).qujianma2.setText(notify.getPickCode());
        ((QueryDetailViewHolder)holder).phone.setText(notify.getPhoneNumber());

        // Types 5 and above 7 clear qujianma, so a recycled view does not keep the text of the
        // row it showed before.
        if(notify.getNoticeType()==1){
            ((QueryDetailViewHolder)holder).qujianma.setText("出库通知");
        }else if(notify.getNoticeType()==2){
            ((QueryDetailViewHolder)holder).qujianma.setText("入库通知");
        }else if(notify.getNoticeType()==3){
            ((QueryDetailViewHolder)holder).qujianma.setText("取出通知");
        }else if(notify.getNoticeType()==4){
            ((QueryDetailViewHolder)holder).qujianma.setText("催取通知");
        }else if(notify.getNoticeType()==6){
            ((QueryDetailViewHolder)holder).qujianma.setText("移库通知");
        }else if(notify.getNoticeType()==7){
            ((QueryDetailViewHolder)holder).qujianma.setText("错件通知");
        }else{
            ((QueryDetailViewHolder)holder).qujianma.setText("");
        }


        // The icon loads only when a Company is found with a non-empty icon; otherwise the img
        // is left cleared.
        Glide.with(((QueryDetailViewHolder)holder).img).clear(((QueryDetailViewHolder)holder).img);
        // Looks up the express company through the application by express id; a null result leaves
        // the icon empty.
        Company company=getCompanyById(notify.getExpressId());
        if(company!=null){
            if(!TextUtils.isEmpty(company.getExpressIcon())){
                Glide.with(((QueryDetailViewHolder)holder).img).load(company.getExpressIcon()).into(((QueryDetailViewHolder)holder).img);
            }
        }

        // The position goes into the row's tag here, and the checkbox got the same tag above.
        // onClick reads it back, and both views share this adapter as their click listener.
        holder.itemView.setTag(i);
        holder.itemView.setOnClickListener(this);
    }

    public Company getCompanyById(String expressId){
        Company company=FzApplication.getInstance().getCompanyById(expressId);
        return company;
    }

    @Override
    public int getItemCount() {
        // Gives zero rows when the list is null or empty, else one per entry plus the footer. For
        // example, 3 entries give 4 rows, with the footer at position 3.
        return  mList==null||mList.size()==0?0:mList.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        if(position==getItemCount()-1){
            return FOOT_VIEW;
        }else{
            return NORMAL_ITEM;
        }

    }


    @Override
    public void onClick(View view) {
        // The position comes from the tag set in onBindViewHolder. The checkbox is an ImageView,
        // so an ImageView click flips that entry's flag, mirrors it on the view and reports the
        // new state. Any other view counts as a row tap and passes the entry to the item listener.
        // Exceptions, such as a position past the list end, are printed and not rethrown.
        int position= (int) view.getTag();
        try {
            if (view instanceof ImageView) {
                mList.get(position).setSelected(!mList.get(position).isSelected());
                view.setSelected(mList.get(position).isSelected());
                if(listener!=null){
                    listener.onCheckChange(view.isSelected());
                }
            } else {
                Notify data = mList.get(position);
                if (onItemClickListener != null)
                    onItemClickListener.onItemClick(data);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Holds the row's child views, found once by id so that binding does no lookups.
     */
    class QueryDetailViewHolder extends RecyclerView.ViewHolder {
        TextView reason;
        ImageView checkbox;
        TextView tvBarcode;
        TextView status2;
        TextView phone;
        TextView time;
        ImageView img;
        TextView qujianma;
        TextView qujianma2;


        public QueryDetailViewHolder(View itemView) {
            super(itemView);
            reason=(TextView) itemView.findViewById(R.id.reason);
            tvBarcode = itemView.findViewById(R.id.bill);
            status2 = itemView.findViewById(R.id.status);
            phone = itemView.findViewById(R.id.phone);
            time = itemView.findViewById(R.id.time);
            qujianma = itemView.findViewById(R.id.qujianma);
            qujianma2 = itemView.findViewById(R.id.qujianma2);
            checkbox=(ImageView) itemView.findViewById(R.id.checkbox);
            img = (ImageView) itemView.findViewById(R.id.img);
        }
    }

    /**
     * Holds the footer's two parts, the load-more row and the bottom message, which
     * onBindViewHolder shows one at a time.
     */
    class FootViewViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_load_more;
        TextView bottom_msg;

        public FootViewViewHolder(View itemView) {
            super(itemView);
            ll_load_more=itemView.findViewById(R.id.ll_load_more);
            bottom_msg=itemView.findViewById(R.id.bottom_msg);
        }
    }

}
