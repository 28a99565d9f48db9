/*
 * Shows a list of Stock rows in a RecyclerView, followed by one footer row that reports load-more
 * progress, and tracks which rows the user has checked. The constructor queues a task that
 * pre-inflates ten row views and one footer view, and onCreateViewHolder uses these before
 * inflating new ones. Callers replace or extend mList through setNewData, addData and clearData.
 * They drive the footer with setLoadMore and loadMoreFinish, and read selections back with
 * getSelectList and getSelectCount. A click on a row's checkbox flips that Stock's selected flag
 * and notifies the OnCheckChangeListener, while a click elsewhere on the row opens
 * NotifyInfoActivity for that Stock.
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

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.bean.BarcodeDetailBean;
import com.evrovel.fengzhan.bean.Company;
import com.evrovel.fengzhan.bean.Stock;
import com.evrovel.fengzhan.ui.NotifyInfoActivity;
import com.evrovel.fengzhan.utils.AppUtils;
import com.evrovel.fengzhan.utils.MyThreadPool;
import com.evrovel.fengzhan.utils.RunWithPriority;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class KcItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener {

    /**
     * Held by reference, not copied, so clearData and addData change the caller's own list; the
     * footer sits at index mList.size().
     */
    public List<Stock> mList;
    private Context mContext;

    /**
     * View type codes: getItemViewType returns FOOT_VIEW only for the last position and
     * NORMAL_ITEM for every other position.
     */
    private int NORMAL_ITEM = 0;
    private int FOOT_VIEW = 1;
    /**
     * Together these pick the footer's look in onBindViewHolder: if either flag is true the
     * loading layout shows, and if both are false the bottom message shows.
     */
    private boolean isLoadMore = false;
    private boolean hasNewData = false;
    /**
     * When false, onBindViewHolder skips attaching the row click that opens the detail screen; the
     * checkbox click is attached either way.
     */
    private boolean showCheck = true;
    /**
     * Pre-inflated footer view, handed out once by onCreateViewHolder and then set to null, so any
     * later footer is inflated fresh.
     */
    View bottomView;
    /**
     * Pool of pre-inflated kc_item views, filled by the constructor's task and popped by
     * onCreateViewHolder.
     */
    Stack<View> views;
    OnCheckChangeListener listener;
    /**
     * Screen mode read in onBindViewHolder: 1 shows checkboxes and the stock-in time, 3 shows the
     * stock-in time without checkboxes, 2 shows the out time and -1 the return time; any other
     * value leaves the time label as it was last bound.
     */
    int type;

    public void setListener(OnCheckChangeListener listener) {
        this.listener = listener;
    }

    public KcItemAdapter(Context context, List<Stock> list, ViewGroup parent, int type) {
        this.mContext = context;
        this.mList = list;
        this.type = type;
        // Stable ids come from getItemId, which parses each Stock's id as a long and gives the
        // footer -1.
        setHasStableIds(true);
        views = new Stack<>();
        // Inflate item views ahead of time so onCreateViewHolder can reuse them
        RunWithPriority runWithPriority = new RunWithPriority(System.currentTimeMillis(), () -> {
            for (int i = 0; i < 10; i++) {
                View view = LayoutInflater.from(context).inflate(R.layout.kc_item, parent, false);
                views.push(view);
            }
            bottomView = LayoutInflater.from(context).inflate(R.layout.load_more_item, parent, false);
        });
        // The inflation runs as a RunWithPriority task stamped with the current time and queued on
        // MyThreadPool; onCreateViewHolder checks both the stack and bottomView and inflates on
        // the spot if the task has not filled them.
        MyThreadPool.getInstance().addTask(runWithPriority);
    }

    /**
     * Collects the Stocks whose selected flag is set, in list order; returns an empty list when
     * mList is null.
     */
    public List<Stock> getSelectList() {
        List<Stock> list = new ArrayList<>();
        if (mList != null) {
            for (Stock stock : mList) {
                if (stock.isSelected()) {
                    list.add(stock);
                }
            }
        }
        return list;
    }

    public void setShowCheck(boolean showCheck) {
        this.showCheck = showCheck;
    }

    /**
     * Builds a probe Stock from the item's stock id, its waybill code and the given expressId,
     * then looks it up with List.indexOf, so whether it matches depends on Stock.equals. On a
     * match, the existing row takes the item's express type as its express id and the item's user
     * phone, and only that row is rebound; with no match or a null list nothing changes.
     */
    public void updateStock(BarcodeDetailBean.ListDTO stock, String expressId) {
        Stock s = new Stock();
        s.setStockId(String.valueOf(stock.getStockId()));
        s.setWaybillCode(stock.getWaybillCode());
        s.setExpressId(expressId);
        if (mList != null) {
            int index = mList.indexOf(s);
            if (index != -1) {
                // 找到
                Stock item = mList.get(index);
                item.setExpressId(stock.getExpressType());
                item.setUserPhone(stock.getUserPhone());
                notifyItemChanged(index);
            }
        }
    }

    /**
     * Counts selected Stocks using the same test as getSelectList; returns 0 when mList is null.
     */
    public int getSelectCount() {
        int count = 0;
        if (mList != null) {
            for (Stock stock : mList) {
                if (stock.isSelected()) {
                    count += 1;
                }
            }
        }
        return count;
    }

    /**
     * Empties the pool of pre-inflated views and drops the listener, so no further onCheckChange
     * calls are made.
     */
    public void destory() {
        if (views != null) {
            views.clear();
        }
        listener = null;
    }

    @Override
    public long getItemId(int position) {
        // Position mList.size() is the footer, which has no Stock, so it gets id -1; for other
        // rows a non-numeric stock id makes Long.valueOf throw NumberFormatException.
        if (position == mList.size()) {
            return -1;
        }
        return Long.valueOf(mList.get(position).getStockId());
    }

    /**
     * Swaps the list reference, then reports onCheckChange(false) so the listener can reset its
     * selection state for the new rows.
     */
    public void setNewData(List<Stock> list) {
        this.mList = list;
        notifyDataSetChanged();
        if (listener != null) {
            listener.onCheckChange(false);
        }
    }

    /**
     * Appends to the existing list in place; a null argument is ignored, but mList itself must be
     * non-null.
     */
    public void addData(List<Stock> scanCodeList) {
        if (scanCodeList == null) {
            return;
        }
        mList.addAll(mList.size(), scanCodeList);
        notifyDataSetChanged();
    }

    /**
     * Empties the list object in place, so the caller's list is cleared too; with zero Stocks
     * getItemCount returns 0, so the footer disappears as well.
     */
    public void clearData() {
        mList.clear();
        notifyDataSetChanged();
    }


    /**
     * Marks loading and rebinds only the last position, the footer, so it shows the loading
     * layout.
     */
    public void setLoadMore() {
        isLoadMore = true;
        notifyItemChanged(getItemCount() - 1);
    }

    /**
     * Ends loading: hasNewData true keeps the loading layout visible, and false switches the
     * footer to its bottom message.
     */
    public void loadMoreFinish(boolean hasNewData) {
        isLoadMore = false;
        this.hasNewData = hasNewData;
        notifyItemChanged(getItemCount() - 1);
    }

    /**
     * Marks every Stock selected and rebinds all rows without calling the listener; an empty or
     * null list is left untouched.
     */
    public void selectAll() {
        if (mList != null && mList.size() > 0) {
            for (Stock stock : mList) {
                stock.setSelected(true);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Clears every selection and rebinds; like selectAll, it does not call the listener.
     */
    public void clearAll() {
        if (mList != null && mList.size() > 0) {
            for (Stock stock : mList) {
                stock.setSelected(false);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Clears every Stock's selected flag and rebinds, the same steps as clearAll.
     */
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
        // Normal rows reuse a pooled view while any remain: with a full pool, the first ten
        // holders pop from the stack and the eleventh is inflated.
        if (viewType == NORMAL_ITEM) { // 正常的view
            final View view = views.isEmpty() ? LayoutInflater.from(parent.getContext()).inflate(R.layout.kc_item, parent, false) : views.pop();
            return new QueryDetailViewHolder(view);
        } else { //底部加载更多的view
            View view;
            if (bottomView == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.load_more_item, parent, false);
            } else {
                view = bottomView;
                bottomView = null;
            }
            return new FootViewViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // 底部view
        if (position == getItemCount() - 1) {
            // Loading and "more data available" both show ll_load_more; only when neither holds
            // does bottom_msg appear.
            if (isLoadMore) { // 正在加载更多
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
            // The position is stored as the view tag so onClick can find the Stock again; it is
            // rewritten on every bind because holders are recycled.
            Stock stock = mList.get(position);

            if (stock.isSelected()) {
                ((QueryDetailViewHolder) holder).checkbox.setSelected(true);
            } else {
                ((QueryDetailViewHolder) holder).checkbox.setSelected(false);
            }
            ((QueryDetailViewHolder) holder).checkbox.setTag(position);
            ((QueryDetailViewHolder) holder).checkbox.setOnClickListener(this);
            ((QueryDetailViewHolder) holder).tvBarcode.setText(AppUtils.formatBill(stock.getWaybillCode()));
            if (showCheck) {
                holder.itemView.setTag(position);
                holder.itemView.setOnClickListener(this);
            }
            ((QueryDetailViewHolder) holder).status2.setVisibility(TextUtils.isEmpty(stock.getErrorMsg()) ? View.GONE : View.VISIBLE);
            ((QueryDetailViewHolder) holder).status2.setText(stock.getErrorMsg());


            // Only type 1 shows the checkbox; every other type hides it, so recycled rows never
            // keep it visible.
            if (type == 1) {
                ((QueryDetailViewHolder) holder).checkbox.setVisibility(View.VISIBLE);
            } else {
                ((QueryDetailViewHolder) holder).checkbox.setVisibility(View.GONE);
            }
            if (type == 1 || type == 3) {
                ((QueryDetailViewHolder) holder).tv3.setText("入库时间:");
                ((QueryDetailViewHolder) holder).time.setText(stock.getCreateTime());
            } else if (type == 2) {
                ((QueryDetailViewHolder) holder).tv3.setText("出库时间:");
                // When the pick time is empty the update time is shown instead; type -1 below
                // applies the same rule.
                if (!TextUtils.isEmpty(stock.getPickTime())) {
                    ((QueryDetailViewHolder) holder).time.setText(stock.getPickTime());
                } else {
                    ((QueryDetailViewHolder) holder).time.setText(stock.getUpdateTime());
                }
            } else if (type == -1) {
                ((QueryDetailViewHolder) holder).tv3.setText("退回时间:");
                if (!TextUtils.isEmpty(stock.getPickTime())) {
                    ((QueryDetailViewHolder) holder).time.setText(stock.getPickTime());
                } else {
                    ((QueryDetailViewHolder) holder).time.setText(stock.getUpdateTime());
                }
            }
            ((QueryDetailViewHolder) holder).phone.setText(stock.getUserPhone());
            ((QueryDetailViewHolder) holder).qujianma.setText(stock.getPickCode());

            // The express company comes from the application-wide FzApplication lookup by the
            // Stock's express id.
            Company company = getCompanyById(stock.getExpressId());
            // With no company or no icon the image is cleared, so a recycled row shows no icon.
            if (company != null && !TextUtils.isEmpty(company.getExpressIcon())) {
                Glide.with(((QueryDetailViewHolder) holder).img).load(company.getExpressIcon()).into(((QueryDetailViewHolder) holder).img);
            } else {
                Glide.with(((QueryDetailViewHolder) holder).img).clear(((QueryDetailViewHolder) holder).img);
                ((QueryDetailViewHolder) holder).img.setImageDrawable(null);
            }
        }
    }

    public Company getCompanyById(String expressId) {
        return FzApplication.getInstance().getCompanyById(expressId);
    }

    @Override
    public int getItemCount() {
        // Adds one slot for the footer, but only when there is data: 5 Stocks give 6 items with
        // the footer at position 5, while an empty or null list gives 0 items and no footer.
        return mList != null && mList.size() != 0 ? mList.size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == getItemCount() - 1)
            return FOOT_VIEW;
        else
            return NORMAL_ITEM;
    }

    @Override
    public void onClick(View v) {
        // The tag holds the row position written in onBindViewHolder.
        int i = (int) v.getTag();
        try {
            // Of the two views given this listener, the checkbox is the ImageView, so an ImageView
            // means a selection toggle; any other view is the row itself and opens the detail
            // screen.
            if (v instanceof ImageView) {
//                移除选择或者添加取件选择
                mList.get(i).setSelected(!mList.get(i).isSelected());
                // The checkbox's selected state mirrors the Stock's new flag, and the listener
                // receives that same value.
                v.setSelected(mList.get(i).isSelected());
                if (listener != null) {
                    listener.onCheckChange(v.isSelected());
                }
            } else {
                Intent intent = new Intent(mContext, NotifyInfoActivity.class);
                // Passes the Stock object itself as the "data" extra.
                intent.putExtra("data", mList.get(i));
                mContext.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Row holder that looks up the kc_item child views once, so each bind reuses them.
     */
    class QueryDetailViewHolder extends RecyclerView.ViewHolder {
        TextView tvBarcode;
        TextView status2;
        TextView phone;
        TextView time;
        TextView qujianma;
        ImageView checkbox;
        ImageView img;

        TextView tv3;

        public QueryDetailViewHolder(View itemView) {
            super(itemView);
            tvBarcode = (TextView) itemView.findViewById(R.id.bill);
            status2 = (TextView) itemView.findViewById(R.id.status);
            phone = (TextView) itemView.findViewById(R.id.phone);
            time = (TextView) itemView.findViewById(R.id.time);
            qujianma = (TextView) itemView.findViewById(R.id.qujianma);
            checkbox = (ImageView) itemView.findViewById(R.id.checkbox);
            img = itemView.findViewById(R.id.img);
            tv3 = itemView.findViewById(R.id.tv3);
        }
    }

    /**
     * Footer holder: ll_load_more is the loading layout and bottom_msg is the end-of-list message.
     */
    class FootViewViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout ll_load_more;
        private TextView bottom_msg;

        public FootViewViewHolder(View footView) {
            super(footView);
            ll_load_more = (LinearLayout) footView.findViewById(R.id.ll_load_more);
            bottom_msg = (TextView) footView.findViewById(R.id.bottom_msg);
        }
    }

    /**
     * Receives the new checked state on checkbox clicks, and false from setNewData.
     */
    public interface OnCheckChangeListener {
        void onCheckChange(boolean checked);
    }
}
