/*
 * Shows store entries as numbered rows, followed by a footer that reports load-more state, and
 * sends edit and delete taps to one _OnItemClickListener. The footer exists only while the list is
 * non-empty, and getItemViewType makes it the last position. Row labels and listener positions
 * come from the bind position, so removeData re-notifies the rows after a removed one to renumber
 * them. setLoadMore and loadMoreFinish set the footer flags and redraw everything.
 */
package com.evrovel.fengzhan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.bean.FiledDataBean;

import java.util.List;

public class FiledInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<FiledDataBean.ListDTO> mList;
    private _OnItemClickListener mListener;
    private int NORMAL_ITEM=0;
    private int FOOT_VIEW=1;
    /**
     * Footer state, read only when the footer row is bound.
     */
    private boolean isLoadMore=false;
    private boolean hasNewData=false;

    public interface _OnItemClickListener {
        void _onEdit(int position, FiledDataBean.ListDTO item);
        void _onDelete(int position, FiledDataBean.ListDTO item);
    }

    public void addOnItemClickListener(_OnItemClickListener listener) {
        mListener = listener;
    }

    public FiledInfoAdapter(Context context, List<FiledDataBean.ListDTO> list) {
        mContext = context;
        this.mList = list;
    }

    /**
     * Keeps the list reference; it must be non-null, since getItemCount reads its size.
     */
    public void setNewData(List<FiledDataBean.ListDTO> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    public void addData(List<FiledDataBean.ListDTO> list) {
        this.mList.addAll(mList.size(), list);
        notifyDataSetChanged();
    }

    /**
     * Removes one entry, which must be within the list, and animates its row out. With 3 entries
     * (4 rows), removing position 1 leaves 2 entries and 3 rows. The range notify then rebinds
     * position 1 onward, so the row that read "3店" becomes "2店" and its listeners get the new
     * position.
     */
    public void removeData(int position){

        mList.remove(position);
        this.notifyItemRemoved(position);
        // The footer row goes with the last entry, so its removal is reported too.
        if (mList.isEmpty()) this.notifyItemRemoved(position);
        this.notifyItemRangeChanged(position,getItemCount());

    }

    /**
     * Both footer methods redraw every row, not only the footer.
     */
    public void setLoadMore(){
        isLoadMore=true;
        notifyDataSetChanged();
    }

    public void loadMoreFinish(boolean b){
        isLoadMore=false;
        hasNewData=b;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Row and footer layouts are inflated fresh for each new holder.
        if (i == NORMAL_ITEM) {
            View itemView;
            itemView = LayoutInflater.from(mContext).inflate(R.layout.filed_item, viewGroup, false);
            EmpListViewHolder empListViewHolder = new EmpListViewHolder(itemView);
            return empListViewHolder;
        }else{
            View itemView;
            itemView = LayoutInflater.from(mContext).inflate(R.layout.load_more_item, viewGroup, false);
            FootViewViewHolder footViewViewHolder = new FootViewViewHolder(itemView);
            return footViewViewHolder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // The footer sits last; it shows the load-more row while loading or when more data was
        // reported, and otherwise the bottom message.
        if(i==getItemCount()-1){//最后一条条目
            if(isLoadMore){
                ((FootViewViewHolder)holder).ll_load_more.setVisibility(View.VISIBLE);
                ((FootViewViewHolder)holder).bottom_msg.setVisibility(View.GONE);
            }else{
                if(hasNewData){
                    ((FootViewViewHolder)holder).ll_load_more.setVisibility(View.VISIBLE);
                    ((FootViewViewHolder)holder).bottom_msg.setVisibility(View.GONE);
                }else{
                    ((FootViewViewHolder)holder).ll_load_more.setVisibility(View.GONE);
                    ((FootViewViewHolder)holder).bottom_msg.setVisibility(View.VISIBLE);
                }
            }
            return;
        }
        // The label number is the position plus one, so position 0 reads "1店".
        final FiledDataBean.ListDTO dataDTO = mList.get(i);
        ((EmpListViewHolder)holder).it_store_name.setText((i+1)+"店");
        ((EmpListViewHolder)holder).it_receive_address.setText(dataDTO.getFieldDetail());
        ((EmpListViewHolder)holder).it_open_time.setText(dataDTO.getFieldStart()+"-"+dataDTO.getFieldEnd());
        ((EmpListViewHolder)holder).it_phone.setText(dataDTO.getFieldPhone());
        ((EmpListViewHolder)holder).it_store_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the store-name label asks the listener to delete this entry; i and
                // dataDTO are fixed at bind time.
                if (mListener != null) {
                    mListener._onDelete(i, dataDTO);
                }
            }
        });
        ((EmpListViewHolder)holder).it_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit icon reports the same position and entry, for editing.
                if (mListener != null) {
                    mListener._onEdit(i, dataDTO);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // An empty list gives no rows at all; otherwise the entries plus one footer. For example,
        // 2 entries give 3 rows, with the footer at position 2.
        return mList.size()==0?0:mList.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        if(position==getItemCount()-1){
            return FOOT_VIEW;
        }else{
            return NORMAL_ITEM;
        }

    }

    /**
     * Finds the row's views once per holder; address and phone are EditText fields filled from the
     * entry on each bind.
     */
    class EmpListViewHolder extends RecyclerView.ViewHolder {
        private TextView it_store_name;
        private EditText it_receive_address;
        private EditText it_phone;
        private TextView it_open_time;
        private ImageView it_edit;

        public EmpListViewHolder(View itemView) {
            super(itemView);
            it_store_name = itemView.findViewById(R.id.it_store_name);
            it_edit = itemView.findViewById(R.id.it_edit);
            it_receive_address = itemView.findViewById(R.id.it_receive_address);
            it_phone = itemView.findViewById(R.id.it_phone);
            it_open_time = itemView.findViewById(R.id.it_open_time);
        }
    }

    class FootViewViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_load_more;
        TextView bottom_msg;

        public FootViewViewHolder(View itemView) {
            super(itemView);
            ll_load_more=itemView.findViewById(R.id.ll_load_more);
            bottom_msg=itemView.findViewById(R.id.bottom_msg);
        }
    }

}
