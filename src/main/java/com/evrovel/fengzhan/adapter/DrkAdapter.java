/*
 * Shows stock rows with the waybill, phone, pick code, notify status, block type and any error,
 * plus a select mode, a per-row delete and a text filter that highlights matches. Two lists are
 * kept: source is the full data and stockList is what is displayed. They are the same object until
 * a filter publishes a new list, and changeData makes them the same again, so every removal has to
 * reach both. Deletions also call MySqliteDao.deleteWaitStock. The constructor queues a task that
 * pre-inflates row views onto a stack, which onCreateViewHolder drains before inflating; the
 * adapter is itself the click listener and reads the row position from each view's tag.
 */
package com.evrovel.fengzhan.adapter;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.bean.Stock;
import com.evrovel.fengzhan.db.MySqliteDao;
import com.evrovel.fengzhan.dialog.DeleteDialog;
import com.evrovel.fengzhan.utils.MyThreadPool;
import com.evrovel.fengzhan.utils.RunWithPriority;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DrkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, Filterable {

    /**
     * The rows on screen; after filtering it may be a subset of source or null, and every
     * position-based call indexes into it.
     */
    public List<Stock> stockList;

    /**
     * The full data set that filtering, select-all and unselect-all read, including rows hidden by
     * the current filter.
     */
    public List<Stock> source;

    /**
     * Set by performFiltering and read by onBindViewHolder to highlight matches; they keep their
     * values until the next filter run.
     */
    String filterStr;
    Pattern p;

    /**
     * In select mode each row shows a checkbox instead of the delete view, and tapping a row
     * toggles its selection.
     */
    public boolean isInSelectMode;
    Stack<View> views;

    public DrkAdapter(List<Stock> stockList, ViewGroup parent) {
        this.stockList = stockList;
        source = stockList;
        views = new Stack<>();
        // The task inflates ten drk_item views against parent, so their layout params suit that
        // parent, and pushes them for onCreateViewHolder to reuse.
        RunWithPriority task = new RunWithPriority(System.currentTimeMillis(), () -> {
            for (int i = 0; i < 10; i++) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.drk_item, parent, false);
                views.push(view);
            }
        });
        MyThreadPool.getInstance().addTask(task);
    }

    /**
     * Drops any pre-inflated views not yet taken.
     */
    public void destory() {
        if (views != null)
            views.clear();
    }

    public void setInSelectMode(boolean inSelectMode) {
        isInSelectMode = inSelectMode;
        // Leaving select mode clears the selection on source, so rows hidden by the filter lose
        // theirs too.
        if (!inSelectMode) {
            if (source != null) {
                for (Stock stock : source) {
                    stock.setSelected(false);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Marks every row in source, including ones the filter hides, though getSelectCount counts
     * only stockList.
     */
    public void selectAll() {
        if (source != null) {
            for (Stock stock : source) {
                stock.setSelected(true);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Only selected rows in stockList are deleted, each from the database first and then from the
     * list through the iterator. removeAll then drops the same rows from source, and finds nothing
     * left when both fields hold one list. Selected rows hidden by a filter stay.
     */
    public void deleteSelect() {
        if (stockList != null) {
            Iterator<Stock> iterator = stockList.iterator();
            List<Stock> toDelete = new ArrayList<>();
            while (iterator.hasNext()) {
                Stock stock = iterator.next();
                if (stock.isSelected()) {
                    MySqliteDao.getInstance().deleteWaitStock(stock);
                    toDelete.add(stock);
                    iterator.remove();
                }
            }
            source.removeAll(toDelete);
        }
        notifyDataSetChanged();
    }

    public void unSelectAll() {
        if (source != null) {
            for (Stock stock : source) {
                stock.setSelected(false);
            }
        }
        notifyDataSetChanged();
    }

    public boolean contains(Stock stock) {
        return stockList != null && stockList.contains(stock);
    }

    public synchronized void remove(Stock stock) {
        // The index is read before removing so the right row is animated out; removing from source
        // first also takes it out of stockList when both are one list. With 6 rows and index 2
        // removed, rows 2 to 4 are rebound.
        int position = stockList.indexOf(stock);
        source.remove(stock);
        stockList.remove(stock);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, stockList.size() - position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;
        // Takes a pre-inflated view when one is left, otherwise inflates as usual.
        if (!views.isEmpty()) {
            v = views.pop();
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.drk_item, parent, false);
        }
        return new MyHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MyHolder myHolder = (MyHolder) holder;
        Stock stock = stockList.get(position);
        myHolder.bill.setText(stock.getWaybillCode());
        // Recycled holders need visibility reset in both branches.
        if (TextUtils.isEmpty(stock.getUserPhone())) {
            myHolder.phone.setVisibility(View.GONE);
        } else {
            myHolder.phone.setVisibility(View.VISIBLE);
            myHolder.phone.setText("电话：" + stock.getUserPhone());
        }
        myHolder.qujianma.setText("取件码：" + stock.getPickCode());
        // onClick reads this tag as the row position; it is reset on every bind, so recycling
        // keeps it current.
        myHolder.del.setTag(position);
        myHolder.del.setOnClickListener(this);

        // Status 0 shows the mark-as-notified action label; any other value shows the
        // already-notified label.
        myHolder.status.setText(stock.getStatus() == 0 ? "标记为已通知" : "已通知");

        // 有错误信息时显示
        myHolder.fail_tv.setVisibility(stock.getErrorMsg() != null ? View.VISIBLE : View.INVISIBLE);
        // INVISIBLE rather than GONE keeps the error line's space when there is no error; the text
        // is only replaced when there is one.
        if (stock.getErrorMsg() != null)
            myHolder.fail_tv.setText(stock.getErrorMsg());

        // Block types 1, 2 and 5 have their own labels; every other value, including 0, gets the
        // fixed-line label.
        if (stock.getBlockType() == 1) {
            myHolder.type.setText("电话通知");
        } else if (stock.getBlockType() == 2) {
            myHolder.type.setText("限制代收");
        }
        else if (stock.getBlockType() == 5) {
            myHolder.type.setText("菜鸟隐私单");
        }
        else {
            myHolder.type.setText("固话运单");
        }
        // Only type 1 is tinted blue; every other type is red.
        myHolder.type.getBackground().mutate().setTint(Color.parseColor(stock.getBlockType() == 1 ? "#4B7AFF" : "#FF0000"));

        // Each direct child of ll also carries the position as its tag.
        int childCount = myHolder.ll.getChildCount();
        for (int i = 0; i < childCount; i++) {
            myHolder.ll.getChildAt(i).setTag(position);
        }

        // The checkbox and the delete view are shown in turn, never together.
        myHolder.checkbox.setVisibility(isInSelectMode ? View.VISIBLE : View.GONE);
        myHolder.checkbox.setChecked(stock.isSelected());
        myHolder.del.setVisibility(isInSelectMode ? View.GONE : View.VISIBLE);

        // Row taps go to onClick, which toggles selection only in select mode.
        myHolder.itemView.setTag(position);
        myHolder.itemView.setOnClickListener(this);

        // Highlights the first match in each field. p is the raw text compiled as a literal
        // pattern, so the coloured span is the same match that contains() finds.
        if (!TextUtils.isEmpty(filterStr) && p != null) {
            // The contains check decides whether to highlight; the matcher then finds the span's
            // offsets in the raw field.
            if (stock.getWaybillCode() != null && stock.getWaybillCode().contains(filterStr)) {
                SpannableString billString = new SpannableString(stock.getWaybillCode());
                Matcher billMatcher = p.matcher(stock.getWaybillCode());
                if (billMatcher.find()) {
                    int start = billMatcher.start();
                    billString.setSpan(new ForegroundColorSpan(Color.parseColor("#4d79ff")),
                            start,
                            start + billMatcher.group().length(),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    myHolder.bill.setText(billString);
                }
            }

            if (stock.getUserPhone() != null && stock.getUserPhone().contains(filterStr)) {
                SpannableString telString = new SpannableString("电话：" + stock.getUserPhone());
                Matcher phoneMatcher = p.matcher(stock.getUserPhone());
                if (phoneMatcher.find()) {
                    // Offsets are shifted by the prefix: the phone prefix is 3 characters, so a
                    // match at index 4 of the phone starts the span at 7.
                    int start = "电话：".length() + phoneMatcher.start();
                    telString.setSpan(new ForegroundColorSpan(Color.parseColor("#4d79ff")),
                            start,
                            start + phoneMatcher.group().length(),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    myHolder.phone.setText(telString);
                }
            }

            if (stock.getPickCode() != null && stock.getPickCode().contains(filterStr)) {
                SpannableString codeString = new SpannableString("取件码：" + stock.getPickCode());
                Matcher codeMatcher = p.matcher(stock.getPickCode());
                if (codeMatcher.find()) {
                    // The pick-code prefix is 4 characters, so a match at index 0 of the code
                    // starts the span at 4.
                    int start = "取件码：".length() + codeMatcher.start();
                    codeString.setSpan(new ForegroundColorSpan(Color.parseColor("#4d79ff")),
                            start,
                            start + codeMatcher.group().length(),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    myHolder.qujianma.setText(codeString);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null stockList, which filtering can publish, shows no rows.
        return stockList != null ? stockList.size() : 0;
    }

    /**
     * Counts selected rows in stockList only, so rows hidden by the filter are not counted.
     */
    public int getSelectCount() {
        int selectCount = 0;
        if (stockList != null) {
            for (Stock stock : stockList) {
                if (stock.isSelected()) {
                    selectCount++;
                }
            }
        }
        return selectCount;
    }

    @Override
    public void onClick(View v) {
        // Views bound without a position tag are ignored.
        if (v.getTag() == null)
            return;
        int position = (int) v.getTag();
        try {
            // A clicked ImageView is handled as the delete view; any other tagged view is a row
            // tap, which does nothing outside select mode.
            if (!(v instanceof ImageView)) {
                if (isInSelectMode) {
                    Stock stock = stockList.get(position);
                    stock.setSelected(!stock.isSelected());
                    // Only the tapped row is rebound.
                    notifyItemChanged(position);
                }
            } else {
                // The view's context is cast to AppCompatActivity to host the confirmation dialog.
                DeleteDialog.showDialog((AppCompatActivity) v.getContext())
                        .setDeleteListener(new DeleteDialog.DeleteListener() {
                            @Override
                            public void onConfirm() {
                                // position is the one captured at click time, and the row is
                                // looked up again only when the user confirms.
                                Stock stock = stockList.get(position);
                                MySqliteDao.getInstance().deleteWaitStock(stock);
                                stockList.remove(position);
                                // 筛选时 stockList 与 source 不是同一个列表，需同时从 source 中移除
                                if (source != null && source != stockList) {
                                    source.remove(stock);
                                }
                                notifyItemRemoved(position);
                                notifyItemRangeChanged(position, stockList.size() - position);
                            }
                        });
            }
        } catch (Exception e) {
            // The try covers only the immediate work; onConfirm runs later, outside it.
            e.printStackTrace();
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence c) {
                // Spaces are removed before matching, so "12 34" searches for "1234". The same
                // text is compiled as a literal pattern only for highlighting; a pattern that will
                // not compile sets p to null and turns highlighting off.
                String constraint = c.toString().replaceAll(" ", "");
                // Filter runs performFiltering on a worker thread, so filterStr and p are written
                // there and read by binds on the main thread.
                filterStr = constraint;
                try {
                    // quote escapes regex metacharacters, so a search such as "1.2" matches only
                    // that literal text.
                    p = Pattern.compile(Pattern.quote(filterStr));
                } catch (Exception e) {
                    e.printStackTrace();
                    p = null;
                }
                List<Stock> result = null;
                if (source != null) {
                    // An empty search returns source itself, so stockList and source become one
                    // list again.
                    if (constraint.isEmpty())
                        result = source;
                    else {
                        result = new ArrayList<>();
                        // The else-if chain adds each stock at most once, even when several fields
                        // match.
                        for (Stock stock : source) {
                            if (stock.getWaybillCode() != null && stock.getWaybillCode().contains(constraint)) {
                                result.add(stock);
                            } else if (stock.getUserPhone() != null && stock.getUserPhone().contains(constraint)) {
                                result.add(stock);
                            } else if (stock.getPickCode() != null && stock.getPickCode().contains(constraint)) {
                                result.add(stock);
                            }
                        }
                    }
                }
                FilterResults fr = new FilterResults();
                fr.values = result;
                return fr;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results.values == null) {
                    stockList = null;
                } else {
                    // With an empty search the values are source itself, so this cast needs source
                    // to be an ArrayList.
                    stockList = (ArrayList<Stock>)results.values;
                }
                notifyDataSetChanged();
            }
        };
    }

    public void changeData(List<Stock> stocks) {
        // Both lists are reset to the new one, but filterStr and p are kept, so rows stay
        // highlighted for the last search until the filter runs again.
        stockList = stocks;
        source = stocks;
        notifyDataSetChanged();
    }

    public List<Stock> getStockList() {
        // Returns the displayed list itself, not a copy.
        return stockList;
    }

    public class MyHolder extends RecyclerView.ViewHolder {

        TextView bill;
        TextView phone;
        TextView qujianma;
        TextView status;
        TextView type;
        CheckBox checkbox;
        View del;
        LinearLayout ll;
        TextView fail_tv;

        public MyHolder(@NonNull View itemView) {
            super(itemView);
            bill = (TextView) itemView.findViewById(R.id.bill);
            ll = (LinearLayout) itemView.findViewById(R.id.drk_item_ll);
            checkbox = itemView.findViewById(R.id.checkbox);
            status = itemView.findViewById(R.id.status);
            // The type label is the view with id reason.
            type = itemView.findViewById(R.id.reason);
            phone = (TextView) itemView.findViewById(R.id.phone);
            qujianma = (TextView) itemView.findViewById(R.id.qujianma);
            del = itemView.findViewById(R.id.del);
            fail_tv = itemView.findViewById(R.id.fail_tv);
        }
    }
}
