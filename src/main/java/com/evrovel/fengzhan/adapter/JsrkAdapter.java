/*
 * Binds stock entries to rows showing waybill, phone, pick code, company and icon, and keeps the
 * list in step with the local SQLite store through MySqliteDao on add, remove, set and confirmed
 * delete. Each row stores its position as a view tag, which onClick uses. A tap on the delete icon
 * opens a confirm dialog. A tap on a row toggles its selection in select mode, and otherwise opens
 * BillInfoActivity for result. Per-stock selected flags drive getSelectCount and editQujianma. The
 * public stocks list is shared with callers, who may change it directly.
 */
package com.evrovel.fengzhan.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.bean.Stock;
import com.evrovel.fengzhan.databinding.JsrkItem2Binding;
import com.evrovel.fengzhan.db.MySqliteDao;
import com.evrovel.fengzhan.dialog.DeleteDialog;
import com.evrovel.fengzhan.ui.BillInfoActivity;
import com.evrovel.fengzhan.ui.PlrkActivity;
import com.evrovel.fengzhan.ui.PlrkActivity2;
import com.evrovel.fengzhan.utils.DateUtils;

import java.util.List;

public class JsrkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {


    /**
     * Used to inflate rows and to host the delete dialog and activity launches. onClick casts it
     * to FragmentActivity and catches any exception from that path.
     */
    Context context;
    public List<Stock> stocks;
    /**
     * When true, the delete icon is hidden and row taps toggle selection instead of opening
     * details.
     */
    public boolean isInSelectMode;
    /**
     * When false, the delete icon stays gone whatever the select mode is.
     */
    public boolean showDel;
    public boolean showLine;
    DelInterface delInterface;

    public JsrkAdapter(List<Stock> stocks, boolean showDel, Context context) {
        this.stocks = stocks;
        this.showDel = showDel;
        this.context = context;
    }

    public JsrkAdapter(List<Stock> stocks, boolean showDel, Context context, boolean showLine) {
        this.stocks = stocks;
        this.showDel = showDel;
        this.showLine = showLine;
        this.context = context;
    }

    /**
     * Leaving select mode clears every selection, so returning to it starts with nothing selected.
     * Both paths end in a full rebind so the delete icons update.
     */
    public void setInSelectMode(boolean inSelectMode) {
        isInSelectMode = inSelectMode;
        if (!inSelectMode) {
            unSelectAll();
        } else {
            notifyDataSetChanged();
        }
    }

    public void unSelectAll() {
        if (stocks != null) {
            for (Stock stock : stocks) {
                stock.setSelected(false);
            }
        }
        notifyDataSetChanged();
    }

    public void setDelInterface(DelInterface delInterface) {
        this.delInterface = delInterface;
    }

    /**
     * Each selected stock gets a new pick code built from kh and its own waybill or phone, and
     * unselected stocks keep theirs. Example: kh "A1", type 1, phone "13812345678" gives
     * "A1-5678".
     */
    public void editQujianma(String kh, int conditionType) {
        if (stocks != null) {
            for (Stock stock : stocks) {
                if (stock.isSelected()) {
                    stock.setPickCode(getQujianma(conditionType, stock.getWaybillCode(),
                            kh, stock.getUserPhone()));
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Finds the stock by equals, deletes that list element from the database and then from the
     * list. Rows after it are rebound so their position tags match their new positions. A stock
     * not in the list is ignored.
     */
    public void remove(Stock stock) {
        int index = stocks.indexOf(stock);
        if (index == -1) {
            return;
        }
        Stock stock1 = stocks.get(index);
        MySqliteDao.getInstance().deleteStock(stock1);
        stocks.remove(index);
        notifyItemRemoved(index);
        notifyItemRangeChanged(index, stocks.size() - index);
    }

    /**
     * Copies phone, shelf, pick code and express fields from the first stock onto the listed entry
     * equal to the second, saves it and rebinds that row. The waybill is not copied.
     */
    public void set(Stock from, Stock to) {
        int index = stocks.indexOf(to);
        if (index == -1) {
            return;
        }
        Stock stock = stocks.get(index);
        stock.setUserPhone(from.getUserPhone());
        stock.setShelfCode(from.getShelfCode());
        stock.setPickCode(from.getPickCode());
        stock.setExpressId(from.getExpressId());
        stock.setExpressName(from.getExpressName());
        stock.setExpressIcon(from.getExpressIcon());
        MySqliteDao.getInstance().updateStock(stock);
        notifyItemChanged(index);
    }

    // Pick code: prefix plus the last (up to) four characters of the waybill (type 0) or the phone (otherwise).
    public String getQujianma(int conditionType, String waybillCode, String kh, String phone) {
        // A waybill ending in "-" is cut to its text before the first dash. For example,
        // "YT123456789-" becomes "YT123456789", which under type 0 gives kh + "-6789".
        if (waybillCode.endsWith("-")) {
            String[] split = waybillCode.split("-");
            waybillCode = split[0];
        }

        String qjm = "";
        switch (conditionType) {
            case 0: {
                int len = 4;
                // Codes of four characters or fewer are used whole, which keeps the substring
                // start from going negative. For example, waybill "AB1" gives kh + "-AB1".
                if (waybillCode.length() <= 4) {
                    len = waybillCode.length();
                }
                qjm = waybillCode.substring(waybillCode.length() - len);
                break;
            }
            // Any type other than 0 takes the digits from the phone instead of the waybill.
            default: {
                int len = 4;
                if (phone.length() <= 4) {
                    len = phone.length();
                }
                qjm = phone.substring(phone.length() - len);
                break;
            }
        }

        return kh + "-" + qjm;
    }

    public int getSelectCount() {
        int r = 0;
        if (stocks != null) {
            for (Stock stock : stocks) {
                if (stock.isSelected()) {
                    r++;
                }
            }
        }
        return r;
    }


    public class MyHolder extends RecyclerView.ViewHolder {

        TextView bill;
        TextView phone;
        TextView qujianma;
        TextView company;
        ImageView img;
        TextView status;
        JsrkItem2Binding binding;
        View del;

        public MyHolder(@NonNull View view) {
            super(view);
            // The binding receives the stock, position and show flag in onBindViewHolder, while
            // the icon and delete view are handled through the direct references.
            binding = JsrkItem2Binding.bind(view);
            bill = view.findViewById(R.id.bill);
            phone = view.findViewById(R.id.phone);
            qujianma = view.findViewById(R.id.qujianma);
            img = view.findViewById(R.id.img);
            status = view.findViewById(R.id.status);
            company = view.findViewById(R.id.company);
            del = view.findViewById(R.id.del);
            del.setVisibility(View.VISIBLE);
        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.
                from(context).
                inflate(R.layout.jsrk_item2, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MyHolder myHolder = (MyHolder) holder;
        Stock stock = stocks.get(position);
        myHolder.binding.setStock(stock);
        myHolder.binding.setShow(showLine);
        myHolder.binding.setIndex(position);
        // Position tags on the delete view and on the whole row let the adapter, as the single
        // listener, tell which row and which target was tapped.
        myHolder.del.setTag(position);
        myHolder.del.setOnClickListener(this);

        // An empty icon still goes through Glide, with a null model, so a recycled row drops its
        // previous image.
        if (!TextUtils.isEmpty(stock.getExpressIcon())) {
            Glide.with(context).load(stock.getExpressIcon()).into(myHolder.img);
        } else {
            Glide.with(context).load((String) null).into(myHolder.img);
        }
        if (showDel) {
            myHolder.del.setVisibility(isInSelectMode ? View.GONE : View.VISIBLE);
        } else {
            myHolder.del.setVisibility(View.GONE);
        }
        myHolder.itemView.setTag(position);
        myHolder.itemView.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return stocks != null ? stocks.size() : 0;
    }

    @Override
    public void onClick(View view) {
        if (view.getTag() == null) {
            return;
        }
        int position = (int) view.getTag();
        try {
            // The delete control is told apart from the row by its view type.
            if (view instanceof ImageView) {
                DeleteDialog.showDialog((FragmentActivity) context
                ).setDeleteListener(new DeleteDialog.DeleteListener() {
                    @Override
                    public void onConfirm() {
                        MySqliteDao.getInstance().deleteStock(stocks.get(position));
                        stocks.remove(position);
                        notifyItemRemoved(position);
                        notifyItemRangeChanged(position, stocks.size() - position);
                        if (delInterface != null) {
                            delInterface.onDel();
                        }
                    }
                });

            } else {
                Stock stock = stocks.get(position);
                if (isInSelectMode) {
                    stock.setSelected(!stock.isSelected());
                    notifyItemChanged(position);
                } else {
                    // Outside select mode the details screen opens, with request code 1001, only
                    // when the host is PlrkActivity or PlrkActivity2.
                    if (context instanceof PlrkActivity) {
                        Intent intent = new Intent(context, BillInfoActivity.class);
                        intent.putExtra("data", stock);
                        ((PlrkActivity) context).startActivityForResult(intent, 1001);
                    } else if (context instanceof PlrkActivity2) {
                        Intent intent = new Intent(context, BillInfoActivity.class);
                        intent.putExtra("data", stock);
                        ((PlrkActivity2) context).startActivityForResult(intent, 1001);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Stamps the scan time, saves the stock, and puts it at the top of the list.
     */
    public void add(Stock stock) {
        stock.setScanTime(DateUtils.scanTimesdf.format(System.currentTimeMillis()));
        MySqliteDao.getInstance().addStock(stock);
        stocks.add(0, stock);
        notifyDataSetChanged();
    }


    /**
     * Leaves at most one entry, and a null stock just empties the list. This method, replace and
     * clear only change the list, not the database.
     */
    public void clearAndadd(Stock stock) {
        stocks.clear();
        if (stock != null) {
            stocks.add(stock);
        }
        notifyDataSetChanged();
    }

    /**
     * Overwrites only the first entry, or adds the stock to an empty list.
     */
    public void replace(Stock stock) {
        if (stocks.size() == 0) {
            stocks.add(stock);
        } else {
            stocks.set(0, stock);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        stocks.clear();
        notifyDataSetChanged();
    }

    public boolean contains(Stock stock) {
        return stocks != null && stocks.contains(stock);
    }

    /**
     * Called after a delete confirmed from a row's icon.
     */
    public interface DelInterface {
        void onDel();
    }
}
