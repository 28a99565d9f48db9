/*
 * Shows recharge records followed by a load-more footer row. When the list is not empty the footer
 * is the last position; an empty or null list shows no rows at all. The constructor queues a
 * MyThreadPool task that inflates ten rows and one footer. onCreateViewHolder takes those ready
 * views before inflating its own. Paging code calls setLoadMore while a page loads and
 * loadMoreFinish afterwards; each call rebinds the footer to show either the loading view or the
 * end message.
 */
package com.evrovel.fengzhan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.bean.Company;
import com.evrovel.fengzhan.bean.RechargeItem;
import com.evrovel.fengzhan.utils.MyThreadPool;
import com.evrovel.fengzhan.utils.RunWithPriority;

import java.util.List;
import java.util.Stack;

public class RechargeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context mContext;
    public List<RechargeItem> mList;

    private int NORMAL_ITEM = 0;
    private int FOOT_VIEW = 1;

    /**
     * True between setLoadMore and loadMoreFinish; while it is true the footer shows the loading
     * view.
     */
    private boolean isLoadMore = false; // 上拉加载更多

    /**
     * Set by loadMoreFinish; when not loading, true keeps the loading view visible and false shows
     * the bottom message.
     */
    private boolean hasNewData; // 是否还有更多数据
    /**
     * Chooses the row layout: 0 uses recharge_item, and any other value uses recharge_item2.
     */
    private int type;

    Stack<View> views;
    /**
     * Footer view inflated in the background, handed out at most once and then set to null.
     */
    View bottomView;

    public RechargeListAdapter(Context context, List<RechargeItem> list, ViewGroup group, int type) {
        this.hasNewData = false;
        this.mContext = context;
        this.mList = list;
        this.type = type;
        views = new Stack<>();

        RunWithPriority task = new RunWithPriority(System.currentTimeMillis(), () -> {
            for (int i = 0; i < 10; i++) {
                if(type == 0) {
                    View rootView = LayoutInflater.from(context).inflate(R.layout.recharge_item, group, false);
                    views.push(rootView);
                } else {
                    View rootView = LayoutInflater.from(context).inflate(R.layout.recharge_item2, group, false);
                    views.push(rootView);
                }
            }
            bottomView = LayoutInflater.from(context).inflate(R.layout.load_more_item, group, false);
        });
        MyThreadPool.getInstance().addTask(task);

    }

    public void destory(){
        if(views != null) {
            views.clear();
        }
    }

    /**
     * 刷新内容
     */
    public void setNewData(List<RechargeItem> list) {
        mList = list;
        notifyDataSetChanged();
    }

    /**
     * 加载内容
     */
    public void addData(List<RechargeItem> list) {
        if (list==null) return;
        // Appends at the end, after the existing records, and rebinds all rows so the footer moves
        // to the new last position.
        mList.addAll(mList.size(), list);
        notifyDataSetChanged();
    }

    public void clearData(){
        mList.clear();
        notifyDataSetChanged();
    }

    /**
     * 设置上拉加载
     */
    public void setLoadMore() {
        isLoadMore = true;
        // The footer is always at getItemCount() − 1, so only that row is rebound.
        notifyItemChanged(getItemCount() - 1);
    }

    /**
     * 完成上拉加载
     */
    public void loadMoreFinish(boolean hasMore) {
        isLoadMore = false;
        hasNewData = hasMore;
        notifyItemChanged(getItemCount() - 1);
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the footer. Example: 3 records give a count of 4, so position 3 is
        // the footer and positions 0 to 2 are records.
        if (position == getItemCount() - 1) {
            return FOOT_VIEW;
        }
        return NORMAL_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (NORMAL_ITEM == viewType) {
            View rootView = null;
            if(views.isEmpty()){
                if(type == 0) {
                    rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recharge_item, parent, false);
                } else {
                    rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recharge_item2, parent, false);
                }
            } else {
                rootView = views.pop();
            }
            MyViewHolder myHolder = new MyViewHolder(rootView);
            return myHolder;
        }

        View bottomRootView = null;
        if(bottomView == null) {
            bottomRootView = LayoutInflater.from(mContext).inflate(R.layout.load_more_item, parent, false);
        } else {
            // Clears the field after use so the same footer view is never given to a second
            // holder; later footers are inflated here.
            bottomRootView = bottomView;
            bottomView = null;
        }
        return new FootViewViewHolder(bottomRootView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Uses the same last-position test as getItemViewType, so a holder here is always the
        // footer type and the casts match.
        if (position == (getItemCount() - 1)) {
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
            // Positions before the footer map one-to-one onto mList, and the amount is shown with
            // a "元" suffix.
            RechargeItem item = mList.get(position);
            ((MyViewHolder) holder).jine.setText(item.getFinanceAmount() + "元");
            ((MyViewHolder) holder).time.setText(item.getCreateTime());
            ((MyViewHolder) holder).tv1.setText(item.getFinanceRemark());
        }
    }

    public Company getCompanyById(String id){
        return FzApplication.getInstance().getCompanyById(id);
    }

    public interface OnCheckChangeListener {
        void onCheckChange(boolean bigCheck);
    }

    @Override
    public int getItemCount() {
        // Adds one slot for the footer, but only when there is at least one record.
        return mList != null && mList.size() != 0 ? mList.size() + 1 : 0;
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv1;
        TextView time;
        TextView jine;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv1 = (TextView) itemView.findViewById(R.id.tv1);
            // The time text is shown in the view with id content.
            time = (TextView) itemView.findViewById(R.id.content);
            jine = (TextView) itemView.findViewById(R.id.jine);
        }
    }

    /**
     * 尾部刷新
     */
    class FootViewViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_load_more;
        TextView bottom_msg;

        public FootViewViewHolder(View view) {
            super(view);
            this.ll_load_more = (LinearLayout) view.findViewById(R.id.ll_load_more);
            this.bottom_msg = (TextView) view.findViewById(R.id.bottom_msg);
        }
    }


}
