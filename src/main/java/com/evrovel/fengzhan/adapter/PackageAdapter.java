/*
 * Shows parcel stock records in a list that ends with one load-more footer row, and tracks a
 * selection flag stored on each Stock. Row views are partly pre-inflated by a MyThreadPool task in
 * the constructor and handed out from a stack by onCreateViewHolder. Binding derives a status
 * label, an overdue-day count from createTime, the latest history entry plus an expandable list of
 * older ones, and a company name and icon looked up through FzApplication. Clicks come back
 * through onClick: the checkbox toggles selection and reports it to OnCheckChangeListener, and a
 * row click opens NotifyInfoActivity with the Stock.
 */
package com.evrovel.fengzhan.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.evrovel.fengzhan.bean.NotifyInfo;
import com.evrovel.fengzhan.bean.Stock;
import com.evrovel.fengzhan.ui.NotifyInfoActivity;
import com.evrovel.fengzhan.utils.AppUtils;
import com.evrovel.fengzhan.utils.MyThreadPool;
import com.evrovel.fengzhan.utils.RunWithPriority;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Stack;

public class PackageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * View-type codes returned by getItemViewType; only the last position uses FOOT_VIEW.
     */
    private int NORMAL_ITEM = 0;
    private int FOOT_VIEW = 1;
    private boolean isLoadMore = false;//是否显示加载更多
    private boolean hasNewData = false;//下次是否有数据
    /**
     * Checkboxes are shown only when this is true and the record's waybill status is 1.
     */
    private boolean showCheck = true;
    /**
     * Parses createTime for the overdue count; a string that does not match this pattern leaves
     * the count at 0.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置时间格式
    private Context mContext;
    public List<Stock> mList;
    /**
     * Pre-inflated package_item views, filled by the constructor's background task and popped one
     * per created row holder.
     */
    Stack<View> views;
    OnCheckChangeListener listener;
    /**
     * A pre-inflated footer view, handed out once by onCreateViewHolder and then set to null.
     */
    View bottomView;

    /**
     * group is used only as the layout parent for pre-inflation; the views are not attached to it.
     * Until the background task runs, the stack is empty and bottomView is null, so
     * onCreateViewHolder inflates on the spot.
     */
    public PackageAdapter(Context context, List<Stock> mList, ViewGroup group) {
        this.mContext = context;
        this.mList = mList;
        views = new Stack<>();

        RunWithPriority runWithPriority = new RunWithPriority(System.currentTimeMillis(), () -> {
            for (int i = 0; i < 10; i++) {
                View v = LayoutInflater.from(context).inflate(R.layout.package_item, group, false);
                views.push(v);
            }
            bottomView = LayoutInflater.from(context).inflate(R.layout.load_more_item, group, false);
        });
        MyThreadPool.getInstance().addTask(runWithPriority);
    }

    public void setListener(OnCheckChangeListener listener) {
        this.listener = listener;
    }

    public interface OnCheckChangeListener {
        void onCheckChange(boolean checked);
    }

    /**
     * Returns a new list holding the selected Stock objects themselves, in list order; empty when
     * the list is null.
     */
    public List<Stock> getSelectList() {
        List<Stock> selectList = new ArrayList<>();
        if (mList != null) {
            for (Stock listDTO : mList) {
                if (listDTO.isSelected()) {
                    selectList.add(listDTO);
                }
            }
        }
        return selectList;
    }

    public void setShowCheck(boolean show) {
        this.showCheck = show;
    }

    /**
     * Finds the row matching a probe Stock built from the detail's stock id, waybill code and the
     * given company id, then copies the detail's express type and phone into it and redraws just
     * that row. If no entry matches, nothing changes.
     */
    public void updateStock(BarcodeDetailBean.ListDTO dto, String companyId) {
        Stock stock = new Stock();
        stock.setStockId(String.valueOf(dto.getStockId()));
        stock.setWaybillCode(dto.getWaybillCode());
        stock.setExpressId(companyId);
        if (mList != null) {
            // indexOf relies on Stock.equals to decide which of the probe's fields must match.
            int i = mList.indexOf(stock);
            if (i != -1) {
                Stock stock1 = mList.get(i);
                stock1.setExpressId(dto.getExpressType());
                stock1.setUserPhone(dto.getUserPhone());
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Counts the same entries getSelectList would return, without building a list.
     */
    public int getSelectCount() {
        int count = 0;
        if (mList != null) {
            for (Stock listDTO : mList) {
                if (listDTO.isSelected()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Empties the view pool and drops the listener; the list and bottomView are left as they are.
     */
    public void destory() {
        if (views != null) {
            views.clear();
        }
        listener = null;
    }

    public void setNewData(List<Stock> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    /**
     * Appends in place to the current list, which must be non-null; a null argument is ignored.
     */
    public void addData(List<Stock> list) {
        if (list == null) return;
        mList.addAll(mList.size(), list);
        notifyDataSetChanged();
    }

    public void clearData() {
        if (mList != null) {
            mList.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Redraws only the footer, the last position, so it shows the loading indicator.
     */
    public void setLoadMore() {
        isLoadMore = true;
        notifyItemChanged(getItemCount() - 1);
    }

    /**
     * Ends loading and records whether more pages exist; the footer keeps its loading indicator
     * when hasNewData is true and shows the end message otherwise.
     */
    public void loadMoreFinish(boolean hasNewData) {
        isLoadMore = false;
        this.hasNewData = hasNewData;
        notifyItemChanged(getItemCount() - 1);
    }

    /**
     * Marks every entry selected and redraws; on a null or empty list nothing happens, not even a
     * redraw.
     */
    public void selectAll() {
        if (mList != null && mList.size() > 0) {
            for (Stock listDTO : mList) {
                listDTO.setSelected(true);
            }
            notifyDataSetChanged();
        }
    }

    public void clearAll() {
        if (mList != null && mList.size() > 0) {
            for (Stock listDTO : mList) {
                listDTO.setSelected(false);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Clears the selection flag on every entry and redraws, like clearAll.
     */
    public void showSelectedData() {
        if (mList != null && mList.size() > 0) {
            for (Stock listDTO : mList) {
                listDTO.setSelected(false);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        if (i == NORMAL_ITEM) {
            View v;
            // Takes a pooled view when one is left, otherwise inflates a new one with the parent's
            // context.
            if (views.isEmpty()) {
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.package_item, viewGroup, false);
            } else {
                v = views.pop();
            }
            return new QueryDetailViewHolder(v);
        } else {
            // The pre-inflated footer is used once and then nulled, so a second footer holder
            // never shares the same View; later footers are inflated fresh.
            View v = bottomView;
            if (v == null) {
                v = LayoutInflater.from(mContext).inflate(R.layout.load_more_item, viewGroup, false);
            } else {
                bottomView = null;
            }
            return new FootViewViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The last position is always the footer, matching getItemViewType, so the casts below
        // hold.
        if (position == getItemCount() - 1) {
            if (isLoadMore) {
                //正在加载更多
                FootViewViewHolder viewHolder = (FootViewViewHolder) holder;
                viewHolder.ll_load_more.setVisibility(View.VISIBLE);
                viewHolder.bottom_msg.setVisibility(View.GONE);
            } else {
                // While more pages are expected the footer keeps showing the loading indicator
                // instead of the end message.
                if (hasNewData) {
                    FootViewViewHolder viewHolder = (FootViewViewHolder) holder;
                    viewHolder.ll_load_more.setVisibility(View.VISIBLE);
                    viewHolder.bottom_msg.setVisibility(View.GONE);
                } else {
                    //加载完毕
                    FootViewViewHolder viewHolder = (FootViewViewHolder) holder;
                    viewHolder.ll_load_more.setVisibility(View.GONE);
                    viewHolder.bottom_msg.setVisibility(View.VISIBLE);
                }
            }
        } else {
            final Stock listDTO = mList.get(position);
            QueryDetailViewHolder myholder = (QueryDetailViewHolder) holder;

            if (listDTO.isSelected()) {
                myholder.checkbox.setSelected(true);
            } else {
                myholder.checkbox.setSelected(false);
            }
            // The position is stored as the tag so onClick can find the Stock; the row view gets
            // the same tag below.
            myholder.checkbox.setTag(position);
            myholder.checkbox.setOnClickListener(this);

            myholder.tvBarcode.setText(AppUtils.formatBill(listDTO.getWaybillCode()));
            if (!TextUtils.isEmpty(listDTO.getCreateTime())) {
                myholder.time.setText(listDTO.getCreateTime());
            } else {
                myholder.time.setText("");
            }

            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(this);
            // The error line is hidden when there is no error message and shown with it otherwise.
            myholder.status2.setVisibility(TextUtils.isEmpty(listDTO.getErrorMsg()) ? View.GONE : View.VISIBLE);
            myholder.status2.setText(listDTO.getErrorMsg());
            if (showCheck && listDTO.getWaybillStatus() == 1) {
                myholder.checkbox.setVisibility(View.VISIBLE);
            } else {
                myholder.checkbox.setVisibility(View.GONE);
            }
            // Status 1 rows show a pending label, or an overdue label in red once at least 3 whole
            // days have passed since createTime.
            if (listDTO.getWaybillStatus() == 1) {
                int day = 0;
                try {
                    Date d = sdf.parse(listDTO.getCreateTime());
                    long diff = System.currentTimeMillis() - d.getTime();
                    // Whole days, truncated: a record created 2.9 days ago gives 2 and keeps the
                    // pending label, while 3.1 days gives 3 and shows the overdue label. A null or
                    // unparsable createTime throws, is caught, and leaves day at 0.
                    day = (int) (diff / (60 * 60 * 24 * 1000F));
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (day >= 3) {
                    myholder.status.setText("超时未取 · " + day + "天");
                    myholder.status.setTextColor(Color.parseColor("#FF0000"));
                } else {
                    myholder.status.setText("待自提出库");
                    myholder.status.setTextColor(Color.parseColor("#FF9933"));
                }
            } else if (listDTO.getWaybillStatus() == 2) {
                myholder.status.setText("已签收出库");
                myholder.status.setTextColor(Color.parseColor("#009933"));
            } else if (listDTO.getWaybillStatus() == -1) {
                myholder.status.setText("已退回快递公司");
                myholder.status.setTextColor(Color.parseColor("#0066FF"));
            } else if (listDTO.getWaybillStatus() == -2) {
                myholder.status.setText("错件删除");
                myholder.status.setTextColor(Color.parseColor("#FF0000"));
            } else {
                myholder.status.setText("状态异常");
                myholder.status.setTextColor(Color.parseColor("#FF0000"));
            }

            //操作记录
            myholder.ll.removeAllViews();
            // The older-history container was emptied just above, so rebinding a recycled holder
            // does not stack rows from an earlier record.
            if (listDTO.getHistoryList() != null && listDTO.getHistoryList().size() > 0) {
                // The first history entry fills the summary line; entries are cast to NotifyInfo.
                NotifyInfo notifyInfo = (NotifyInfo) listDTO.getHistoryList().get(0);
                // Scan time is preferred, falling back to the creation time when it is null.
                if (notifyInfo.getScanTime() != null) {
                    myholder.log_time.setText(notifyInfo.getScanTime());
                } else {
                    myholder.log_time.setText(notifyInfo.getCreateTime());
                }
                if (notifyInfo.getScanType() == 11) {
                    myholder.log.setText("入库");
                } else if (notifyInfo.getScanType() == 21) {
                    myholder.log.setText("出库");
                } else if (notifyInfo.getScanType() == 31) {
                    myholder.log.setText("移库");
                } else if (notifyInfo.getScanType() == 32) {
                    myholder.log.setText("运单修改");
                } else if (notifyInfo.getScanType() == 41) {
                    myholder.log.setText("退回");
                } else if (notifyInfo.getScanType() == 42) {
                    myholder.log.setText("错件");
                } else {
                    myholder.log.setText("");
                }

                // Expansion state lives on the Stock, so it survives recycling; the arrow turns
                // 180 degrees when expanded, and the older-history block appears only if there is
                // more than one entry.
                if (listDTO.isShowNotify()) {
                    myholder.xiala.setRotation(180);
                } else {
                    myholder.xiala.setRotation(0);
                }
                if (listDTO.isShowNotify() && listDTO.getHistoryList().size() > 1) {
                    myholder.ll.setVisibility(View.VISIBLE);
                } else {
                    myholder.ll.setVisibility(View.GONE);
                }
                // Each entry after the first gets a freshly inflated log_item whose child 0 must
                // be the time TextView and child 1 the operation TextView; an unknown scan type
                // leaves the operation text as inflated.
                if (listDTO.getHistoryList().size() > 1) {
                    for (int i = 1; i < listDTO.getHistoryList().size(); i++) {
                        LinearLayout logItem = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.log_item, myholder.ll, false);
                        NotifyInfo nInfo = (NotifyInfo) listDTO.getHistoryList().get(i);
                        TextView time = (TextView) logItem.getChildAt(0);
                        TextView operate = (TextView) logItem.getChildAt(1);
                        if (nInfo.getScanTime() != null) {
                            time.setText(nInfo.getScanTime());
                        } else {
                            time.setText(nInfo.getCreateTime());
                        }
                        if (nInfo.getScanType() == 11) {
                            operate.setText("入库");
                        } else if (nInfo.getScanType() == 21) {
                            operate.setText("出库");
                        } else if (nInfo.getScanType() == 31) {
                            operate.setText("移库");
                        } else if (nInfo.getScanType() == 32) {
                            operate.setText("运单修改");
                        } else if (nInfo.getScanType() == 41) {
                            operate.setText("退回");
                        } else if (nInfo.getScanType() == 42) {
                            operate.setText("错件");
                        }
                        myholder.ll.addView(logItem);
                    }
                }
                // Toggles the Stock's flag and updates arrow and block on this holder directly,
                // without a rebind; the older rows were already added above.
                myholder.xiala.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listDTO.setShowNotify(!listDTO.isShowNotify());
                        if (listDTO.isShowNotify()) {
                            myholder.xiala.setRotation(180);
                        } else {
                            myholder.xiala.setRotation(0);
                        }
                        if (listDTO.isShowNotify() && listDTO.getHistoryList().size() > 1) {
                            myholder.ll.setVisibility(View.VISIBLE);
                        } else {
                            myholder.ll.setVisibility(View.GONE);
                        }
                    }
                });
            } else {
                // No history: remove the click handler and reset the arrow, block and summary text
                // left by a previous bind.
                myholder.xiala.setOnClickListener(null);
                myholder.xiala.setRotation(0);
                myholder.ll.setVisibility(View.GONE);
                myholder.log.setText("无操作记录");
                myholder.log_time.setText("");
            }

            myholder.phone.setText(listDTO.getUserPhone());
            myholder.qujianma.setText(listDTO.getPickCode());
            // The icon view is shown whenever an express id is set, even if the lookup finds no
            // company.
            if (!TextUtils.isEmpty(listDTO.getExpressId())) {
                myholder.img.setVisibility(View.VISIBLE);
                Company company = getCompanyById(listDTO.getExpressId());
                // An unknown company id clears the company name and icon left from the last bind.
                if (company != null) {
                    myholder.comapny.setText(company.getExpressName());
                } else {
                    myholder.comapny.setText("");
                }
                if (company != null && !TextUtils.isEmpty(company.getExpressIcon())) {
                    Glide.with(myholder.img)
                            .load(company.getExpressIcon())
                            .into(myholder.img);
                } else {
                    Glide.with(myholder.img).clear(myholder.img);
                }
            } else {
                myholder.img.setVisibility(View.GONE);
                myholder.comapny.setText("");
            }
        }
    }

    /**
     * Delegates to the company lookup on the FzApplication instance.
     */
    public Company getCompanyById(String companyId) {
        return FzApplication.getInstance().getCompanyById(companyId);
    }

    @Override
    public int getItemCount() {
        // One extra position for the footer, but only when there is data: 5 stocks give 6
        // positions with the footer at 5, while a null or empty list gives 0 and no footer.
        return mList != null && mList.size() != 0 ? mList.size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == getItemCount() - 1) {
            return FOOT_VIEW;
        } else {
            return NORMAL_ITEM;
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is the position stored at bind time; both the checkbox and the row view carry
        // it.
        int index = (int) v.getTag();
        try {
            // The checkbox is the ImageView given this listener, so this branch toggles selection,
            // mirrors it on the view and reports the new state.
            if (v instanceof ImageView) {
                mList.get(index).setSelected(!mList.get(index).isSelected());
                v.setSelected(mList.get(index).isSelected());
                if (listener != null) {
                    listener.onCheckChange(v.isSelected());
                }
            } else {
                Stock listDTO = mList.get(index);
                // Rows without a stock id do not open the detail screen; the whole Stock goes in
                // the data extra.
                if (listDTO.getStockId() != null) {
                    Intent intent = new Intent(mContext, NotifyInfoActivity.class);
                    intent.putExtra("data", listDTO);
                    mContext.startActivity(intent);
                }
            }
        } catch (Exception e) {
            // Any exception from the lookup or the launch is printed and otherwise ignored.
            e.printStackTrace();
        }
    }

    /**
     * Footer holder: a loading indicator and an end-of-list message, one of which onBindViewHolder
     * shows.
     */
    class FootViewViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_load_more;
        TextView bottom_msg;

        public FootViewViewHolder(View itemView) {
            super(itemView);
            ll_load_more = (LinearLayout) itemView.findViewById(R.id.ll_load_more);
            bottom_msg = (TextView) itemView.findViewById(R.id.bottom_msg);
        }
    }

    /**
     * Row holder. The status field holds the view with id status2 and the status2 field the one
     * with id status, so onBindViewHolder writes the waybill label through status and the error
     * message through status2.
     */
    class QueryDetailViewHolder extends RecyclerView.ViewHolder {

        TextView tvBarcode;
        TextView status;
        TextView comapny;
        TextView status2;
        TextView phone;
        TextView time;
        TextView log_time;
        TextView log;
        TextView qujianma;
        ImageView checkbox;
        ImageView img;
        ImageView xiala;
        LinearLayout ll;

        public QueryDetailViewHolder(View itemView) {
            super(itemView);
            tvBarcode = (TextView) itemView.findViewById(R.id.bill);
            status = (TextView) itemView.findViewById(R.id.status2);
            comapny = (TextView) itemView.findViewById(R.id.comapny);
            status2 = (TextView) itemView.findViewById(R.id.status);
            phone = (TextView) itemView.findViewById(R.id.phone);
            time = (TextView) itemView.findViewById(R.id.time);
            log_time = (TextView) itemView.findViewById(R.id.log_time);
            log = (TextView) itemView.findViewById(R.id.log);
            qujianma = (TextView) itemView.findViewById(R.id.qujianma);
            checkbox = (ImageView) itemView.findViewById(R.id.checkbox);
            img = (ImageView) itemView.findViewById(R.id.img);
            xiala = (ImageView) itemView.findViewById(R.id.xiala);
            ll = (LinearLayout) itemView.findViewById(R.id.ll);
        }
    }
}
