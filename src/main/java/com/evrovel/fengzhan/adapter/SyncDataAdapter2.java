/*
 * Shows a list of SyncData records in a RecyclerView with one extra footer row after the last
 * record, and tracks which records are selected. The constructor queues a background task on the
 * shared thread pool that fills a stack with pre-inflated item views and one footer view.
 * onCreateViewHolder takes views from these first and inflates on the spot once they run out.
 * Callers replace or extend the list with setNewData, addData and clearData, and drive the footer
 * with setLoadMore followed by loadMoreFinish. Each record row shows its waybill code, time, push
 * result, a label chosen by waybill status and the express company icon.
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
import com.evrovel.fengzhan.bean.SyncData;
import com.evrovel.fengzhan.utils.MyThreadPool;
import com.evrovel.fengzhan.utils.RunWithPriority;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class SyncDataAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private Context mContext;
    public List<SyncData> mList;
    /**
     * View type codes: NORMAL_ITEM is used for record rows, and FOOT_VIEW for the last position,
     * which getItemViewType reserves for the footer.
     */
    private int NORMAL_ITEM = 0;
    private int FOOT_VIEW = 1;
    /**
     * Footer state: isLoadMore is set while a page is loading, and hasNewData holds what the last
     * loadMoreFinish call reported. If either one is true, the loading panel is shown instead of
     * the end message.
     */
    private boolean isLoadMore = false;
    private boolean hasNewData = false;

    /**
     * The background task fills this stack with item views and onCreateViewHolder pops them; when
     * it is empty, views are inflated normally.
     */
    Stack<View> views;
    /**
     * A pre-inflated footer view, handed out once by onCreateViewHolder and then set to null so it
     * is never given to a second holder.
     */
    View bottomView;

    public SyncDataAdapter2(Context context, List<SyncData> list,ViewGroup view) {
        mContext = context;
        mList = list;
        views=new Stack<>();
        // Pre-inflate item views in the background so the first binds are faster
        RunWithPriority task= new RunWithPriority(System.currentTimeMillis(), new Runnable() {
            @Override
            public void run() {
                // Ten item views are inflated against the list's parent with attachToRoot false,
                // so they get matching layout params without being added to it.
                for(int i=0;i<10;i++){
                    View inflate = LayoutInflater.from(context).inflate(R.layout.syncdata_item2, view, false);
                    views.push(inflate);
                }
                bottomView=LayoutInflater.from(mContext).inflate(R.layout.load_more_item, view, false);
            }
        });
        MyThreadPool.getInstance().addTask(task);
    }

    /**
     * Counts the records whose selected flag is set; a null list gives 0.
     */
    public int getSelectCount() {
        int count = 0;
        if (mList != null) {
            for (SyncData entity : mList) {
                if (entity.isSelected()) count++;
            }
        }
        return count;
    }

    /**
     * Returns a new list holding the selected records in list order; the entries are the same
     * objects that are in mList.
     */
    public List<SyncData> getSelectList() {
        List<SyncData> res = new ArrayList<>();
        if (mList != null) {
            for (SyncData entity : mList) {
                if (entity.isSelected()) res.add(entity);
            }
        }
        return res;
    }

    /**
     * Sets every record's selected flag and redraws all rows; a null or empty list does nothing,
     * not even a refresh.
     */
    public void selectAll() {
        if (mList != null && mList.size() > 0) {
            for (SyncData entity : mList) {
                entity.setSelected(true);
            }
            notifyDataSetChanged();
        }
    }

    public void clearAll() {
        if (mList != null && mList.size() > 0) {
            for (SyncData entity : mList) {
                entity.setSelected(false);
            }
            notifyDataSetChanged();
        }
    }

    public interface OnCheckChangeListener {
        void onCheckChange(boolean isChecked);
    }

    /**
     * Drops the pre-inflated item views that are still unused, so any later onCreateViewHolder
     * call inflates a fresh view.
     */
    public void destory(){
        if(views!=null){
            views.clear();
        }
    }

    /**
     * 设置新的数据
     */
    public void setNewData(List<SyncData> list) {
        // Keeps a reference to the caller's list, not a copy, so later addData and clearData calls
        // modify that same list.
        mList = list;
        notifyDataSetChanged();
    }

    /**
     * 增加数据
     */
    public void addData(List<SyncData> list) {
        if (list == null){
            return;
        }

        // Appends in place to the current list, so mList must not be null here; a null argument
        // returns early without a refresh.
        mList.addAll(mList.size(), list);

        notifyDataSetChanged();
    }

    public void clearData(){
        // Empties the list; getItemCount then returns 0, so the footer disappears too.
        mList.clear();
        notifyDataSetChanged();
    }

    /**
     * 设置加载中
     */
    public void setLoadMore() {
        isLoadMore = true;
        // getItemCount() - 1 is the footer position. With 5 records the count is 6, so position 5
        // is rebound to show the loading panel.
        notifyItemChanged(getItemCount() - 1);
    }

    /**
     * 设置加载完成
     */
    public void loadMoreFinish(boolean hasselse) {
        // Clears the loading flag and stores whether more data is expected. True keeps the loading
        // panel visible, false switches the footer to the end message.
        isLoadMore = false;
        hasNewData = hasselse;
        notifyItemChanged(getItemCount() - 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Record rows use a pre-inflated view while the stack has one, and otherwise inflate
        // syncdata_item2 against the parent.
        if (viewType == NORMAL_ITEM) {
            View inflate;
            if(views.isEmpty()){
                inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.syncdata_item2, parent, false);

            }else {
                inflate=views.pop();
            }
            return new MyViewHolder(inflate);
        } else {
            View view;
            if(bottomView!=null){
                view=bottomView;
                bottomView=null;
            }else {
                view=LayoutInflater.from(mContext).inflate(R.layout.load_more_item, parent, false);

            }
            return new FootViewViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The last position is always the footer, matching getItemViewType, so the cast to
        // FootViewViewHolder holds; every other position indexes mList directly.
        if (position == getItemCount() - 1) {
            if (isLoadMore) {
                ((FootViewViewHolder) holder).ll_load_more.setVisibility(View.VISIBLE);
                ((FootViewViewHolder) holder).bottom_msg.setVisibility(View.GONE);
            } else if (hasNewData) {
                ((FootViewViewHolder) holder).ll_load_more.setVisibility(View.VISIBLE);
                ((FootViewViewHolder) holder).bottom_msg.setVisibility(View.GONE);
            } else {
                ((FootViewViewHolder) holder).ll_load_more.setVisibility(View.GONE);
                ((FootViewViewHolder) holder).bottom_msg.setVisibility(View.VISIBLE);
            }
        } else {
            SyncData entity = mList.get(position);
            ((MyViewHolder) holder).bill.setText(entity.getWaybillCode());
            ((MyViewHolder) holder).time.setText(entity.getCreateTime());

            // TextUtils.equals is null-safe, so a null push status gets the failure text, as does
            // any value other than "1".
            if (TextUtils.equals(entity.getPushStatus(), "1")) {
                ((MyViewHolder) holder).result.setText("推送成功");
                ((MyViewHolder) holder).result.setTextColor(mContext.getResources().getColor(R.color.blue_0099FF));
            } else {
                ((MyViewHolder) holder).result.setText("推送失败");
                ((MyViewHolder) holder).result.setTextColor(mContext.getResources().getColor(android.R.color.holo_red_light));
            }

            // A waybill status of 11 selects the first label; every other value gets the second.
            if (entity.getWaybillStatus() == 11) {
                ((MyViewHolder) holder).type.setText("入库代签");
            } else {
                ((MyViewHolder) holder).type.setText("出库签收");
            }
            Company company = getCompanyById(entity.getExpressId());
            // With no matching company, or a company with no icon, the image is cleared so a
            // recycled row's icon is not shown.
            Glide.with(((MyViewHolder) holder).img).clear(((MyViewHolder) holder).img);
            if (company != null) {
                if (company.getExpressIcon() != null) {
                    Glide.with(((MyViewHolder) holder).img).load(company.getExpressIcon()).into(((MyViewHolder) holder).img);
                }
            }

        }
    }

    /**
     * Delegates the express-id lookup to the FzApplication instance; the caller checks the result
     * for null.
     */
    public Company getCompanyById(String expressid) {
        return FzApplication.getInstance().getCompanyById(expressid);
    }


    @Override
    public int getItemCount() {
        // The footer is counted only when there is at least one record: 3 records give 4 items,
        // while an empty or null list gives 0 and no footer.
        return mList != null && mList.size() != 0 ? mList.size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position reports FOOT_VIEW so that onCreateViewHolder builds a footer holder
        // for it.
        if (position == getItemCount() - 1) {
            return FOOT_VIEW;
        }
        return NORMAL_ITEM;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Holds the footer's loading panel and end message, which onBindViewHolder switches between.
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
     * Looks up the record row's child views once, so binding does not search the layout again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder  {

        TextView bill, result, time, type;
        ImageView img;

        public MyViewHolder(View inflate) {
            super(inflate);
            bill = inflate.findViewById(R.id.bill);
            result = inflate.findViewById(R.id.push_result);
            time = inflate.findViewById(R.id.time);
            type = inflate.findViewById(R.id.type);
            img = inflate.findViewById(R.id.img);

        }
    }

}
