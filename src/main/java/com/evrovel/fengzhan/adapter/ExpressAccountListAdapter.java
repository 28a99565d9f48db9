/*
 * Lists express company accounts one row per entry, showing name, unit price, balance, payment
 * type and icon, with no footer. Each row has two buttons whose clicks go to a single
 * _OnItemClickListener, along with the row position and entry captured at bind time. The list is
 * held by reference and is replaced or appended by the data methods, and each of these redraws the
 * whole list, so every visible row is rebound with fresh captures.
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
import com.evrovel.fengzhan.bean.ExpressCompanyAccountListBean;

import java.util.List;

public class ExpressAccountListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<ExpressCompanyAccountListBean> mList;
    /**
     * Holds one listener at a time; addOnItemClickListener replaces any earlier one, and with null
     * the button clicks do nothing.
     */
    private _OnItemClickListener mListener;

    public void addOnItemClickListener(_OnItemClickListener listener){
        mListener = listener;
    }

    public interface _OnItemClickListener{
        void _onClick(int position, ExpressCompanyAccountListBean bean);
        void recharge(int position, ExpressCompanyAccountListBean bean);
    }

    public ExpressAccountListAdapter(Context context, List<ExpressCompanyAccountListBean> list) {
        mContext = context;
        mList = list;
    }

    /**
     * Stores the given list itself, not a copy; it must be non-null, since getItemCount reads its
     * size.
     */
    public void setNewData(List<ExpressCompanyAccountListBean> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public void addData(List<ExpressCompanyAccountListBean> list) {
        // Appends to the list last passed in, so the caller's list grows too.
        mList.addAll(mList.size(), list);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView;
        itemView = LayoutInflater.from(mContext).inflate(R.layout.express_account_list_item, viewGroup, false);
        return new ExpressAccountViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Price and balance are joined with an empty string, so setText always gets text whatever
        // numeric type the getters return.
        final ExpressCompanyAccountListBean listBean = mList.get(position);
        ((ExpressAccountViewHolder)holder).tv_express_name.setText(listBean.getExpressName());
        ((ExpressAccountViewHolder)holder).tv_unit_price.setText(listBean.getUnitPrice()+"");
        ((ExpressAccountViewHolder)holder).tv_alertBalance.setText(listBean.getAccountBalance()+"");
        // Pay types 1 and 2 get their own labels; every other value, 0 included, falls through to
        // the third label.
        if(listBean.getPayType()==1){
            ((ExpressAccountViewHolder)holder).type.setText("后付款");
        }else if(listBean.getPayType()==2){
            ((ExpressAccountViewHolder)holder).type.setText("预付款");
        }else{
            ((ExpressAccountViewHolder)holder).type.setText("现结");
        }

        ((ExpressAccountViewHolder)holder).update_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position and bean are the ones captured when this row was last bound.
                if(mListener != null){
                    mListener._onClick(position,listBean);
                }
            }
        });

        ((ExpressAccountViewHolder)holder).recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null){
                    mListener.recharge(position,listBean);
                }
            }
        });

        // With an empty icon any pending load is cleared and the ImageView is emptied.
        if(!TextUtils.isEmpty(listBean.getExpressIcon()))
        Glide.with(((ExpressAccountViewHolder)holder).img.getContext()).load(listBean.getExpressIcon()).into(((ExpressAccountViewHolder)holder).img);
        else {
            Glide.with(((ExpressAccountViewHolder)holder).img.getContext()).clear(((ExpressAccountViewHolder)holder).img);
            ((ExpressAccountViewHolder)holder).img.setImageDrawable(null);
        }

    }

    /**
     * Looks up a company record by express id through the application instance.
     */
    public Company getCompanyById(String expressId){
        Company company= FzApplication.getInstance().getCompanyById(expressId);
        return company;
    }

    @Override
    public int getItemCount() {
        // One row per entry; the list must be non-null.
        return mList.size();
    }

    /**
     * Finds each child view of the row once, when the holder is created.
     */
    class ExpressAccountViewHolder extends RecyclerView.ViewHolder {
        TextView tv_express_name;
        TextView tv_unit_price;
        LinearLayout ll_express_par;
        TextView tv_alertBalance;
        TextView update_item;
        TextView recharge;
        ImageView img;
        TextView type;

        public ExpressAccountViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.img);
            type = itemView.findViewById(R.id.tv_type);
            ll_express_par = itemView.findViewById(R.id.ll_express_par);
            tv_express_name = (TextView) itemView.findViewById(R.id.tv_express_name);
            tv_unit_price = (TextView) itemView.findViewById(R.id.tv_unit_price);
            tv_alertBalance = (TextView) itemView.findViewById(R.id.tv_alertBalance);
            update_item = (TextView) itemView.findViewById(R.id.update_item);
            recharge = (TextView) itemView.findViewById(R.id.recharge);
        }
    }
}
