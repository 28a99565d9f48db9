/*
 * Shows inbound, outbound and returned counts per express company, one row per entry, with no
 * footer. The list is held by reference: setNewData swaps it and addData appends to it, and both
 * redraw all rows.
 */
package com.evrovel.fengzhan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.bean.ExpressCompanyAccountListBean;
import com.evrovel.fengzhan.bean.ExpressInOutStorageDetailBean;

import java.util.List;

public class ExpressInOutStorageDetailAdapter extends RecyclerView.Adapter<ExpressInOutStorageDetailAdapter.ExpressDetailViewHolder> {
    private Context mContext;
    private List<ExpressInOutStorageDetailBean> mList;
    private _OnItemClickListener mListener;

    public void addOnItemClickListener(_OnItemClickListener listener){
        mListener = listener;
    }

    public interface _OnItemClickListener{
        void _onClick(int position, ExpressCompanyAccountListBean bean);

    }

    public ExpressInOutStorageDetailAdapter(Context context, List<ExpressInOutStorageDetailBean> list) {
        mContext = context;
        mList = list;
    }

    /**
     * Keeps the given list itself; it must be non-null, since getItemCount reads its size.
     */
    public void setNewData(List<ExpressInOutStorageDetailBean> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public void addData(List<ExpressInOutStorageDetailBean> list) {
        // Appends to the held list in place, so both it and the argument must be non-null.
        mList.addAll(mList.size(), list);
        notifyDataSetChanged();
    }

    @Override
    public ExpressDetailViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView;
        itemView = LayoutInflater.from(mContext).inflate(R.layout.express_in_out_detail_item, viewGroup, false);
        ExpressDetailViewHolder expressDetailViewHolder = new ExpressDetailViewHolder(itemView);
        return expressDetailViewHolder;
    }

    @Override
    public void onBindViewHolder(ExpressDetailViewHolder holder, final int position) {
        final ExpressInOutStorageDetailBean listBean = mList.get(position);
        holder.tv_express_name.setText(listBean.getExpressName());
        // Concatenating with an empty string turns each count into a String, so setText shows it
        // as text rather than taking a number as a resource id.
        holder.ruku.setText(listBean.getIn()+"");
        holder.chuku.setText(listBean.getOut()+"");
        holder.return_chuku.setText(listBean.getBack()+"");

    }

    @Override
    public int getItemCount() {
        // One row per entry, so an empty list shows nothing.
        return mList.size();
    }


    /**
     * Finds the name view and the three count views once per holder.
     */
    class ExpressDetailViewHolder extends RecyclerView.ViewHolder {
        TextView tv_express_name;
        TextView ruku;
        TextView chuku;
        TextView return_chuku;

        public ExpressDetailViewHolder(View itemView) {
            super(itemView);
            tv_express_name = (TextView) itemView.findViewById(R.id.tv_express_name);
            ruku = (TextView) itemView.findViewById(R.id.ruku);
            chuku = (TextView) itemView.findViewById(R.id.chuku);
            return_chuku = (TextView) itemView.findViewById(R.id.return_chuku);
        }
    }
}
