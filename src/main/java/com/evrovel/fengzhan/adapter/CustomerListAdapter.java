/*
 * Binds a list of customer DTOs into RecyclerView rows that show the name, the phone and a
 * wrapping row of tags: one for the customer type, an optional remark tag, then any custom tags.
 * The row's action view and delete view pass the bound position and DTO to a single registered
 * listener. setNewData swaps the list and addData extends it, and each forces a full rebind.
 * remove drops one row and rebinds the rows after it so their captured positions stay correct.
 * Every row uses the same layout and holder.
 */
package com.evrovel.fengzhan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.bean.CustomerListBean;
import com.evrovel.fengzhan.customview.AutoNextLineLinearlayout;

import java.util.List;

public class CustomerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Only one listener is held; addOnItemClickListener replaces any earlier one, and clicks made
     * while it is null are ignored.
     */
    private _OnItemClickListener mListener;

    public interface _OnItemClickListener {
        void _onClick(int position, CustomerListBean.ListDTO dto);
        void _onDel(int position, CustomerListBean.ListDTO dto);
    }

    public void addOnItemClickListener(_OnItemClickListener listener) {
        mListener = listener;
    }

    private Context mContext;
    /**
     * Held by reference, so addData and remove change the caller's list object; getItemCount calls
     * size() without a null check, so this must be non-null once the adapter is attached.
     */
    private List<CustomerListBean.ListDTO> mList;

    private int NORMAL_ITEM = 0;
    private int FOOT_VIEW = 1;
    private boolean isLoadMore = false;
    private boolean hasNewData = false;

    public CustomerListAdapter(Context context, List<CustomerListBean.ListDTO> dtoList) {
        this.mContext = context;
        this.mList = dtoList;
    }

    public void setNewData(List<CustomerListBean.ListDTO> dtoList) {
        this.mList = dtoList;
        notifyDataSetChanged();
    }

    /**
     * Inserting at index mList.size() is a plain append: with 20 rows and 10 new ones, the new
     * rows take positions 20 to 29, then every row is rebound.
     */
    public void addData(List<CustomerListBean.ListDTO> dtoList) {
        mList.addAll(mList.size(), dtoList);
        notifyDataSetChanged();
    }

    public void setLoadMore() {
        this.isLoadMore = true;
        notifyDataSetChanged();
    }

    /**
     * Both flags are only stored; this call and setLoadMore just force a full rebind.
     */
    public void loadMoreFinish(boolean hasData) {
        this.isLoadMore = false;
        this.hasNewData = hasData;
        notifyDataSetChanged();
    }

    public void remove(int position) {
        // Positions past the end and a null list are ignored.
        if (mList != null && position <= mList.size() - 1) {
            mList.remove(position);
            notifyItemRemoved(position);
            // Rows after the removed one are rebound so their click listeners capture the new
            // position: with 5 rows and position 1 removed, size becomes 4 and rows 1 to 3 are
            // rebound.
            notifyItemRangeChanged(position, mList.size()-position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return NORMAL_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View v;
        v = LayoutInflater.from(mContext).inflate(R.layout.customer_list_item, parent, false);
        holder = new EmpListViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        EmpListViewHolder customerHolder = (EmpListViewHolder) holder;
        CustomerListBean.ListDTO dto = mList.get(position);

        // Holders are recycled, so visibility must be set in both branches rather than only
        // hidden.
        if (TextUtils.isEmpty(dto.getCustomerName())) {
            customerHolder.tv_cus_name.setVisibility(View.GONE);
        } else {
            customerHolder.tv_cus_name.setVisibility(View.VISIBLE);
            customerHolder.tv_cus_name.setText(dto.getCustomerName());
        }
        customerHolder.tv_cus_phone.setText(dto.getCustomerPhone());

        // Clears tags left from the row this holder showed before; every tag below is inflated
        // anew on each bind.
        customerHolder.tv_cus_auth.removeAllViews();

        // 类型
        View tag1 = LayoutInflater.from(mContext).inflate(R.layout.tag_item, customerHolder.tv_cus_auth, false);
        // The tag_item root is cast straight to TextView, so that layout's root must be a
        // TextView.
        TextView textView1 = (TextView) tag1;
        // Types 0 to 3 each set text and a tint; any other value leaves the inflated tag as the
        // layout defines it, and it is still added below.
        if (dto.getCustomerType() == 0) {
            textView1.setText("允许代收");
            // mutate gives each tag its own drawable state before setTint, so the colours stay
            // per tag.
            textView1.getBackground().mutate().setTint(Color.parseColor("#0099FF"));
        } else if (dto.getCustomerType() == 1) {
            textView1.setText("电话通知");
            textView1.getBackground().mutate().setTint(Color.parseColor("#FF9933"));
        } else if (dto.getCustomerType() == 2) {
            textView1.setText("限制代收");
            textView1.getBackground().mutate().setTint(Color.parseColor("#FF9933"));
        } else if (dto.getCustomerType() == 3) {
            textView1.setText("禁止代收");
            textView1.getBackground().mutate().setTint(Color.parseColor("#FF6633"));
        }

        // The type tag is always the first child.
        customerHolder.tv_cus_auth.addView(tag1);

        // remark
        if (!TextUtils.isEmpty(dto.getCustomerRemark())) {
            // The remark becomes a second tag only when it is non-empty, with a grey background
            // and dark text.
            View tag2 = LayoutInflater.from(mContext).inflate(R.layout.tag_item, customerHolder.tv_cus_auth, false);
            TextView textView2 = ((TextView) tag2);
            textView2.setText(dto.getCustomerRemark());
            textView2.getBackground().mutate().setTint(Color.parseColor("#f1f1f1"));
            textView2.setTextColor(ContextCompat.getColor(mContext, R.color.gray_252525));
            customerHolder.tv_cus_auth.addView(tag2);
        }
        // customize tag
        if (dto.getCustomerTagList() != null) {
            // Custom tags follow in list order; a null list adds none.
            for (String tag : dto.getCustomerTagList()) {
                View tagView = LayoutInflater.from(mContext).inflate(R.layout.tag_item, customerHolder.tv_cus_auth, false);
                TextView textView = (TextView) tagView;
                textView.setText(tag);
                textView.getBackground().mutate().setTint(Color.parseColor("#f1f1f1"));
                textView.setTextColor(ContextCompat.getColor(mContext, R.color.gray_252525));
                customerHolder.tv_cus_auth.addView(tagView);
            }
        }

        // The listener is rebuilt on every bind and captures this bind's position and dto, which
        // is why remove rebinds the later rows.
        customerHolder.caozuo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener._onClick(position, dto);
                }
            }
        });

        // Delete only reports the row; taking it out of the list is the separate remove(int) call.
        customerHolder.del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener._onDel(position, dto);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Both branches return the size, so an empty list gives 0 rows.
        if (mList.size() == 0) {
            return 0;
        } else {
            return mList.size();
        }
    }

    /**
     * Looks up the row's views once, so each bind only sets content.
     */
    class EmpListViewHolder extends RecyclerView.ViewHolder {
        View caozuo;
        TextView tv_cus_name;
        TextView tv_cus_phone;
        AutoNextLineLinearlayout tv_cus_auth;
        View del;

        public EmpListViewHolder(View itemView) {
            super(itemView);
            caozuo = itemView.findViewById(R.id.caozuo);
            tv_cus_name = itemView.findViewById(R.id.tv_cus_name);
            tv_cus_phone = itemView.findViewById(R.id.tv_cus_phone);
            tv_cus_auth = itemView.findViewById(R.id.tv_cus_auth);
            del = itemView.findViewById(R.id.del);
        }
    }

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
