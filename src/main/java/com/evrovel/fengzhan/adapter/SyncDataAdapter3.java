/*
 * Shows Stock records that carry sync errors in a RecyclerView, each with a checkbox, plus one
 * footer row after the last record. The constructor queues a pooled background task that
 * pre-inflates ten item views and one footer, which onCreateViewHolder uses before inflating its
 * own. Rows carry their position as a tag, and the adapter handles clicks itself. A checkbox tap
 * toggles selection and reports it through OnCheckChangeListener, while other clicks open
 * NotifyInfoActivity for that record. Stable ids come from each Stock's id, so rows keep their
 * views across full refreshes, and loading state drives the footer as in setLoadMore and
 * loadMoreFinish.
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

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.bean.Company;
import com.evrovel.fengzhan.bean.Stock;
import com.evrovel.fengzhan.ui.NotifyInfoActivity;
import com.evrovel.fengzhan.utils.AppUtils;
import com.evrovel.fengzhan.utils.MyThreadPool;
import com.evrovel.fengzhan.utils.RunWithPriority;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class SyncDataAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private Context mContext;
    public List<Stock> mList;
    private int NORMAL_ITEM = 0;
    private int FOOT_VIEW = 1;
    private boolean isLoadMore = false;
    private boolean hasNewData = false;

    private boolean showCheck=true;

    /**
     * Called from onClick with the new checkbox state, and with false after setNewData replaces
     * the list.
     */
    OnCheckChangeListener listener;

    /**
     * Ten pre-inflated error_push_item views, popped in onCreateViewHolder until the stack is
     * empty.
     */
    Stack<View> views;
    /**
     * A pre-inflated footer, used by one holder and then set to null.
     */
    View bottomView;

    public SyncDataAdapter3(Context context, List<Stock> list, ViewGroup parent) {
        mContext = context;
        mList = list;
        // With stable ids on, RecyclerView matches rows by getItemId rather than by position
        // alone; the footer gets -1 there.
        setHasStableIds(true);
        views=new Stack<>();
        // Pre-inflate item views in the background so the first binds are faster
        RunWithPriority task= new RunWithPriority(System.currentTimeMillis(), new Runnable() {
            @Override
            public void run() {
                for(int i=0;i<10;i++){
                    // Inflated against the list's parent with attachToRoot false, so the views get
                    // proper layout params without being attached.
                    View inflate = LayoutInflater.from(mContext).inflate(R.layout.error_push_item, parent, false);
                    views.push(inflate);
                }
                bottomView=LayoutInflater.from(mContext).inflate(R.layout.load_more_item, parent, false);
            }
        });
        MyThreadPool.getInstance().addTask(task);
    }

    /**
     * Only one listener is kept: a later call replaces it, and null stops notifications.
     */
    public void setListener(OnCheckChangeListener listener) {
        this.listener = listener;
    }

    public interface OnCheckChangeListener {
        void onCheckChange(boolean isChecked);
    }

    /**
     * Discards the unused pre-inflated item views; later holders inflate fresh ones.
     */
    public void destory(){
        if(views!=null){
            views.clear();
        }
    }

    /**
     * Marks every record selected and redraws; unlike a checkbox tap, this does not call the
     * listener. A null or empty list does nothing.
     */
    public void selectAll() {
        if (mList != null && mList.size() > 0) {
            for (Stock entity : mList) {
                entity.setSelected(true);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public long getItemId(int position) {
        // A position equal to the record count is the footer: with 3 records, positions 0 to 2
        // return stock ids and position 3 returns -1.
        if (position==mList.size()){
            return -1;
        }
        // The stock id is converted with Long.valueOf and serves as this row's stable id.
        return Long.valueOf(mList.get(position).getStockId());
    }

    /**
     * Clears every selected flag and redraws, without calling the listener; a null or empty list
     * is left untouched.
     */
    public void clearAll() {
        if (mList != null && mList.size() > 0) {
            for (Stock entity : mList) {
                entity.setSelected(false);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Returns a new list of the selected records, which are the same objects that are in mList.
     */
    public List<Stock> getSelectList() {
        List<Stock> res = new ArrayList<>();
        if (mList != null) {
            for (Stock entity : mList) {
                if (entity.isSelected()) res.add(entity);
            }
        }
        return res;
    }

    public int getSelectCount() {
        int count = 0;
        if (mList != null) {
            for (Stock entity : mList) {
                if (entity.isSelected()) count++;
            }
        }
        return count;
    }

    /**
     * 设置新的数据
     */
    public void setNewData(List<Stock> list) {
        // Keeps the caller's list itself, then always reports false to the listener, whatever the
        // selected flags in the new records are.
        mList = list;
        notifyDataSetChanged();
        if (listener != null) {
            listener.onCheckChange(false);
        }
    }

    /**
     * 增加数据
     */
    public void addData(List<Stock> list) {
        if (list == null)
            return;
        // Appends in place to the current list, so mList must not be null; unlike setNewData, the
        // listener is not called.
        mList.addAll(mList.size(), list);
        notifyDataSetChanged();
    }

    public void clearData(){
        // After clearing, getItemCount is 0, so the footer is gone as well.
        mList.clear();
        notifyDataSetChanged();
    }

    /**
     * 设置加载中
     */
    public void setLoadMore() {
        isLoadMore = true;
        // Rebinds the footer at getItemCount() - 1: with 4 records that is position 4.
        notifyItemChanged(getItemCount() - 1);
    }

    /**
     * 设置加载完成
     */
    public void loadMoreFinish(boolean hasselse) {
        // False for hasselse switches the footer to its end message; true keeps the loading panel.
        isLoadMore = false;
        hasNewData = hasselse;
        notifyItemChanged(getItemCount() - 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        if (viewType == NORMAL_ITEM) {
            View inflate;
            // Uses a pre-inflated row while any remain, and otherwise inflates error_push_item
            // against the parent.
            if(views.isEmpty()){
                inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.error_push_item, parent, false);

            }else {
                inflate=views.pop();
            }
            QueryDetailViewHolder holder = new QueryDetailViewHolder(inflate);
            return holder;
        }
        View view;
        // The pre-inflated footer is used once; after that, footers are inflated on demand.
        if(bottomView!=null){
            view=bottomView;
            bottomView=null;
        }else {
            view=LayoutInflater.from(mContext).inflate(R.layout.load_more_item, parent, false);

        }
        return new FootViewViewHolder(view);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The last position is the footer, matching getItemViewType, so the FootViewViewHolder
        // casts hold.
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
            QueryDetailViewHolder viewHolder = (QueryDetailViewHolder) holder;
            Stock entity = mList.get(position);

            // The checkbox is an ImageView, so selection is shown through its selected state. It
            // is set both ways because recycled rows keep the previous state.
            if (entity.isSelected()) {
                viewHolder.checkbox.setSelected(true);
            } else {
                viewHolder.checkbox.setSelected(false);
            }
            // The checkbox and the whole row both carry the bound position as a tag and share this
            // adapter as click listener; onClick uses that tag to find the record.
            viewHolder.checkbox.setTag(position);
            viewHolder.checkbox.setOnClickListener(this);
            viewHolder.itemView.setTag(position);
            viewHolder.itemView.setOnClickListener(this);

            viewHolder.tvBarcode.setText(AppUtils.formatBill(entity.getWaybillCode()));
            // An in-sync status of -1 shows rk_error with the in-sync message and the rk label;
            // any other value hides both, which also clears what a recycled row showed.
            if (entity.getInSyncStatus() == -1) {
                viewHolder.rk_error.setVisibility(View.VISIBLE);
                viewHolder.rk_error.setText(entity.getInSyncMsg());
                viewHolder.rk.setVisibility(View.VISIBLE);
            } else {
                viewHolder.rk_error.setVisibility(View.GONE);
                viewHolder.rk.setVisibility(View.GONE);
            }
            // The same rule applies to the out-sync status, using ck_error and ck.
            if (entity.getOutSyncStatus() == -1) {
                viewHolder.ck_error.setVisibility(View.VISIBLE);
                viewHolder.ck_error.setText(entity.getOutSyncMsg());
                viewHolder.ck.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ck_error.setVisibility(View.GONE);
                viewHolder.ck.setVisibility(View.GONE);
            }
            // status2 appears only for a non-empty error message, though its text is set either
            // way.
            viewHolder.status2.setVisibility(!TextUtils.isEmpty(entity.getErrorMsg()) ? View.VISIBLE : View.GONE);
            viewHolder.status2.setText(entity.getErrorMsg());
            viewHolder.time.setText(entity.getCreateTime());
            viewHolder.phone.setText(entity.getUserPhone());
            viewHolder.qujianma.setText(entity.getPickCode());
            Company company = getCompanyById(entity.getExpressId());
            // An icon is loaded only when a company matches and its icon string is non-empty.
            // Otherwise the pending Glide load is cleared and the drawable removed, so a recycled
            // row shows no icon.
            if (company != null && !TextUtils.isEmpty(company.getExpressIcon())) {
                Glide.with(viewHolder.img).load(company.getExpressIcon()).into(viewHolder.img);
            } else {
                Glide.with(viewHolder.img).clear(viewHolder.img);
                viewHolder.img.setImageDrawable(null);
            }
        }
    }

    public Company getCompanyById(String expressid) {
        return FzApplication.getInstance().getCompanyById(expressid);
    }


    @Override
    public int getItemCount() {
        // One extra item for the footer when any records exist: 2 records give 3 items, while an
        // empty or null list gives 0.
        return mList != null && mList.size() != 0 ? mList.size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == getItemCount() - 1) {
            return FOOT_VIEW;
        }
        return NORMAL_ITEM;
    }

    @Override
    public void onClick(View v) {
        // The tag is the position stored in onBindViewHolder.
        int tag = (int) v.getTag();
        try {

            // A click on an ImageView, which the checkbox is, flips the record's selected flag,
            // mirrors it on the view and passes the new state to the listener.
            if(v instanceof ImageView){
                mList.get(tag).setSelected(!mList.get(tag).isSelected());
                v.setSelected(mList.get(tag).isSelected());
                if (listener != null) {
                    listener.onCheckChange(v.isSelected());
                }
            }else {
                // Any other click opens NotifyInfoActivity with the record under the extra "data"
                // and request code 1001, so mContext must be a FragmentActivity. putExtra also
                // requires Stock to be Serializable or Parcelable.
                Intent intent=new Intent(mContext, NotifyInfoActivity.class);
                intent.putExtra("data",mList.get(tag));
                ((FragmentActivity)mContext).startActivityForResult(intent,1001);
            }

        } catch (Exception e) {
            // Any exception in either branch, such as an index outside the list or a failed
            // context cast, is printed and the click has no further effect.
            e.printStackTrace();
        }

    }

    /**
     * Looks up each row view once; rk and ck are the tv5 and tv6 labels that appear alongside the
     * two error messages.
     */
    class QueryDetailViewHolder extends RecyclerView.ViewHolder {

        TextView tvBarcode, status2, phone, time, qujianma, rk, ck;
        ImageView checkbox;
        ImageView img;
        TextView rk_error, ck_error;

        public QueryDetailViewHolder(View itemView) {
            super(itemView);
            tvBarcode = itemView.findViewById(R.id.bill);
            rk_error = itemView.findViewById(R.id.rk_error);
            ck_error = itemView.findViewById(R.id.ck_error);
            rk = itemView.findViewById(R.id.tv5);
            ck = itemView.findViewById(R.id.tv6);
            status2 = itemView.findViewById(R.id.status);
            phone = itemView.findViewById(R.id.phone);
            time = itemView.findViewById(R.id.time);
            qujianma = itemView.findViewById(R.id.qujianma);
            checkbox = itemView.findViewById(R.id.checkbox);
            img = itemView.findViewById(R.id.img);
        }
    }


    /**
     * Holds the footer's loading panel and end message, toggled in onBindViewHolder.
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

}
