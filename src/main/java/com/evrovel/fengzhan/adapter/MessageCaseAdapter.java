/*
 * Lists SMS packages from MessageCaseBean.ListDTO items, each row showing message count, unit
 * price and discounted price, and highlights one chosen row. A click on a row passes its position
 * and item to the _OnItemClickListener. setSingleData stores selectPosition and schedules a full
 * refresh so that the chosen row is drawn with the highlighted background. Loading a new list or
 * appending to it resets selectPosition to -1, so no row stays highlighted.
 */
package com.evrovel.fengzhan.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.bean.MessageCaseBean;

import java.util.List;

public class MessageCaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<MessageCaseBean.ListDTO> mList;
    private _OnItemClickListener mListener;
    /**
     * -1 means no row is highlighted; any other value is the position drawn with message_item_bg1.
     */
    private int selectPosition = -1;

    public MessageCaseAdapter(Context context,List<MessageCaseBean.ListDTO> list) {
        this.mContext = context;
        this.mList = list;
    }

    public void addOnItemClickListener(_OnItemClickListener listener){
        this.mListener = listener;
    }

    public interface _OnItemClickListener{
        void _onClick(int position, MessageCaseBean.ListDTO listDTO);
    }

    public void setNewData(List<MessageCaseBean.ListDTO> list){
        selectPosition = -1;
        this.mList = list;
        notifyDataSetChanged();
    }

    /**
     * Appends in place to the current list, so mList must be non-null, and clears the highlight.
     */
    public void addData(List<MessageCaseBean.ListDTO> list){
        selectPosition = -1;
        mList.addAll(mList.size(), list);
        notifyDataSetChanged();
    }

    /**
     * selectPosition is set at once, but the refresh is posted to a Handler bound to the calling
     * thread's Looper, so it runs as a later message on that thread rather than inside this call.
     */
    public void setSingleData(int position){
        this.selectPosition = position;
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.message_item, parent, false);
        return new MessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The click listener captures this bind's position and item, so a click reports the values
        // from the holder's latest bind.
        final MessageCaseBean.ListDTO listDTO = mList.get(position);
        ((MessageViewHolder) holder).message_count.setText(listDTO.getProductNumber() + "条短信");
        ((MessageViewHolder) holder).single_price.setText(listDTO.getUnitPrice() + "元/条");
        ((MessageViewHolder) holder).total_price.setText("优惠价："+listDTO.getProductPrice() + "元");

        ((MessageViewHolder) holder).ll_msg_par.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null){
                    mListener._onClick(position,listDTO);
                }
            }
        });

        // Every bind sets one of the two backgrounds, so a recycled holder never keeps an old
        // highlight.
        if (selectPosition == position){
            ((MessageViewHolder) holder).ll_msg_par.setBackground(mContext.getResources().getDrawable(R.drawable.message_item_bg1));
        }else {
            ((MessageViewHolder) holder).ll_msg_par.setBackground(mContext.getResources().getDrawable(R.drawable.message_item_bg));
        }
    }

    @Override
    public int getItemCount() {
        // mList must be non-null here, because the constructor and setNewData store it without a
        // check.
        return mList.size();
    }


    class MessageViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout ll_msg_par;
        TextView message_count;
        TextView single_price;
        TextView total_price;


        public MessageViewHolder(View itemView) {
            super(itemView);
            ll_msg_par = (RelativeLayout) itemView.findViewById(R.id.ll_msg_par);
            message_count = (TextView) itemView.findViewById(R.id.message_count);
            single_price = (TextView) itemView.findViewById(R.id.single_price);
            total_price = (TextView) itemView.findViewById(R.id.total_price);

        }
    }

}
