/*
 * Shows a paged list of BarcodeDetailBean.ListDTO rows in a RecyclerView, with one trailing footer
 * row that reports whether more data is loading or the end is reached. The constructor queues a
 * task on MyThreadPool that pre-inflates ten item views into a stack, and onCreateViewHolder pops
 * from that stack before inflating fresh ones. Selection is kept twice: as each DTO's selected
 * flag and in selectedList. The checkbox listener, selectAll, clearAll, setNewData and addData
 * keep the two in step, and showSelectedData copies selectedList back onto the flags. Row clicks
 * and checkbox changes are reported through _OnItemClickListener.
 */
package com.evrovel.fengzhan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.bean.BarcodeDetailBean;
import com.evrovel.fengzhan.utils.DateUtils;
import com.evrovel.fengzhan.utils.MyThreadPool;
import com.evrovel.fengzhan.utils.RunWithPriority;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class BarcodeDetailListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<BarcodeDetailBean.ListDTO> mList;
    /**
     * View type ids returned by getItemViewType: NORMAL_ITEM marks data rows and FOOT_VIEW marks
     * the single last row.
     */
    private int NORMAL_ITEM = 0;
    private int FOOT_VIEW = 1;
    /**
     * Footer state. isLoadMore shows the loading bar while a page is requested. After
     * loadMoreFinish, hasNewData decides between the loading bar and the end message.
     */
    private boolean isLoadMore = false;
    private boolean hasNewData = false;
    /**
     * Pre-inflated item views, filled by the constructor's task and consumed one by one in
     * onCreateViewHolder. destory empties it.
     */
    Stack<View>views;

    public BarcodeDetailListAdapter(Context mContext, List<BarcodeDetailBean.ListDTO> mList) {
        this.mContext = mContext;
        this.mList = mList;
        selectedList = new ArrayList<>();
        // Stable ids come from getItemId: each row's stock id, and -1 for the footer.
        setHasStableIds(true);
        views= new Stack<>();
        // The pre-inflation is submitted as a prioritized task stamped with the current time. If
        // the stack is still empty when rows are created, onCreateViewHolder simply inflates
        // instead.
        RunWithPriority priority = new RunWithPriority(System.currentTimeMillis(),()->{
            for(int i=0; i<10; i++){
                // Inflated against a temporary parent, so the item layout's own layout params
                // are kept.
                View view = LayoutInflater.from(mContext).inflate(R.layout.barcode_detail_item, new LinearLayout(mContext), false);
                views.push(view);
            }
        });
        MyThreadPool.getInstance().addTask(priority);
    }



    /**
     * Receives row clicks and checkbox changes. When it is null, checkbox changes still update the
     * selection state.
     */
    private _OnItemClickListener mListener;

    public void addOnItemClickListener(_OnItemClickListener listener){
        mListener=listener;
    }


    /**
     * Drops pre-inflated views that were never used. Rows that were already created are
     * unaffected.
     */
    public void destory(){
        if(views!=null){
            views.clear();
        }
    }

    @Override
    public long getItemId(int position) {
        // The footer's position equals the list size, so it gets the fixed id -1 instead of
        // reading past the list. For example, 3 rows put the footer at position 3.
        if(position == mList.size()){
            return -1;
        }
        return mList.get(position).getStockId().intValue();
    }

    /**
     * Stores the given list object itself and forgets all earlier selections.
     */
    public void setNewData(List<BarcodeDetailBean.ListDTO> mList) {
        this.mList = mList;
        selectedList.clear();
        notifyDataSetChanged();
    }

    public void addData(List<BarcodeDetailBean.ListDTO> list) {
        // selectedList is rebuilt from the existing items' selected flags.
        selectedList.clear();
        for(BarcodeDetailBean.ListDTO dto:mList){
            if(dto.isSelected()){
                selectedList.add(dto);
            }
        }
        // New rows are appended in place to the current list object, so the list passed to the
        // constructor or to setNewData grows as well.
        mList.addAll(mList.size(), list);
        notifyDataSetChanged();
    }

    public void clearData() {
        mList.clear();
        notifyDataSetChanged();
    }

    /**
     * Switches the footer to its loading state. The footer only leaves it once loadMoreFinish is
     * called.
     */
    public void setLoadMore() {
        isLoadMore = true;
        notifyDataSetChanged();
    }

    /**
     * hasNew true keeps the loading bar visible in expectation of a further page. False shows the
     * end message instead.
     */
    public void loadMoreFinish(boolean hasNew) {
        isLoadMore = false;
        hasNewData = hasNew;
        notifyDataSetChanged();
    }

    private List<BarcodeDetailBean.ListDTO> selectedList;

    /**
     * Returns the live list rather than a snapshot, so callers see later changes to it.
     */
    public List<BarcodeDetailBean.ListDTO>getSelectedList(){
        return selectedList;
    }

    /**
     * Does nothing on a null or empty list. Otherwise it flags every row and rebuilds selectedList
     * so it holds exactly all rows.
     */
    public void selectAll(){
        if(mList!=null && mList.size()>0){
            selectedList.clear();
            for(BarcodeDetailBean.ListDTO dto:mList){
                dto.setSelected(true);
                selectedList.add(dto);
            }
            notifyDataSetChanged();
        }
    }
    /**
     * The flags are only touched when rows exist, but selectedList is emptied in every case.
     */
    public void clearAll(){
        if(mList!=null && mList.size()>0){
            for(BarcodeDetailBean.ListDTO dto:mList){
                dto.setSelected(false);
            }
            notifyDataSetChanged();
        }
        selectedList.clear();
    }
    /**
     * Uses DTO equality via contains, so a row counts as selected when an equal object is in
     * selectedList.
     */
    public void showSelectedData(){
        if(mList!=null && mList.size()>0){
            for(BarcodeDetailBean.ListDTO dto:mList){
                dto.setSelected(selectedList.contains(dto));
            }
            notifyDataSetChanged();
        }
    }

    /**
     * 将 item 的布局文件转换成 ViewHolder，预加载的布局优先复用
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //普通布局
        if (viewType == NORMAL_ITEM) {
          // Pops a pre-inflated view while any are left. Otherwise it inflates against the real
          // parent.
          View view = views.isEmpty()?LayoutInflater.from(parent.getContext()).inflate(R.layout.barcode_detail_item, parent, false):views.pop();
            return new QueryDetailViewHolder(view);
        }

        //尾部布局
        View footView = LayoutInflater.from(mContext).inflate(R.layout.load_more_item, parent, false);
        return new FootViewViewHolder(footView);

    }

    /**
     * 通过 holder 给单个 item 的控件绑定数据
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        //滑动到列表的最底部，显示正在加载更多
        if (position == getItemCount() - 1) {
            // The footer shows the loading bar while loading, and also after loading when more
            // data is expected. The end message appears only when loadMoreFinish(false) was the
            // last call.
            if (isLoadMore) {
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
            // The previous row's listener is removed before the checked state is set, so it does
            // not fire for this recycled view.
            BarcodeDetailBean.ListDTO listDTO = mList.get(position);
            ((QueryDetailViewHolder) holder).cb_select.setOnCheckedChangeListener(null);
            if(listDTO.isSelected()){
                ((QueryDetailViewHolder) holder).cb_select.setChecked(true);
            }else {
                ((QueryDetailViewHolder) holder).cb_select.setChecked(false);
            }

            ((QueryDetailViewHolder) holder).tvBarcode.setText(listDTO.getWaybillCode());
            // in_time is the stock's create time in milliseconds, as converted by DateUtils.
            long in_time = DateUtils.getLongTime(listDTO.getCreateTime());
            long now = System.currentTimeMillis();
            // 4 * 24 * 60 * 60 * 1000 is 345,600,000 ms, which is four days and fits in an int.
            // Rows up to four days old get the btn9 background and older rows get btn10. Both use
            // the same day-count text from getDatePoor.
            if (now - in_time <= 4 * 24 * 60 * 60 * 1000) {
                ((QueryDetailViewHolder) holder).status.setText(DateUtils.getDatePoor(in_time, now) + "日未取");
                ((QueryDetailViewHolder) holder).status.setBackground(mContext.getResources().getDrawable(R.drawable.btn9));
            } else {
                ((QueryDetailViewHolder) holder).status.setText(DateUtils.getDatePoor(in_time, now) + "日未取");
                ((QueryDetailViewHolder) holder).status.setBackground(mContext.getResources().getDrawable(R.drawable.btn10));
            }
            ((QueryDetailViewHolder) holder).cb_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Keeps the DTO flag and selectedList in step. The contains checks prevent
                    // duplicate entries and skip removing entries that are absent.
                    listDTO.setSelected(b);
                    if(b){
                        if(!selectedList.contains(listDTO)){
                            selectedList.add(listDTO);

                        }
                    }else {
                        if(selectedList.contains(listDTO)){
                            selectedList.remove(listDTO);
                        }
                    }
                    if(mListener!=null){
                        // position is the value captured when this row was bound.
                        mListener._onSelected(position,listDTO);
                    }
                }
            });
            ((QueryDetailViewHolder) holder).phone.setText(listDTO.getUserPhone());
            ((QueryDetailViewHolder)holder).qujianma.setText(listDTO.getPickCode());
            ((QueryDetailViewHolder) holder).ll_barcode_par.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mListener!=null){
                        mListener._onClick(position,listDTO  );
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // An empty list shows nothing, not even the footer. Otherwise there is one extra footer
        // row, so 5 rows give 6 items.
        return mList.size() == 0 ? 0 : mList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        //最后一个item设置为FootView
        if (position == getItemCount() - 1) {
            return FOOT_VIEW;
        }

        return NORMAL_ITEM;
    }

    /**
     * 列表项布局的 ViewHolder
     */
    class QueryDetailViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_barcode_par;
        TextView tvBarcode;
        TextView status;
        TextView phone;
        TextView qujianma;
        CheckBox cb_select;

        /**
         * Looks up the row's views once, so binding does not search the layout again.
         */
        public QueryDetailViewHolder(View itemView) {
            super(itemView);
            ll_barcode_par = itemView.findViewById(R.id.ll_barcode_par);
            tvBarcode = itemView.findViewById(R.id.tvBarcode);
            status = itemView.findViewById(R.id.status);
            phone = itemView.findViewById(R.id.phone);
            qujianma = itemView.findViewById(R.id.qujianma);
            cb_select = itemView.findViewById(R.id.cb_select);
        }
    }

    /**
     * 尾部布局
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

    /**
     * Both callbacks receive the bound position and the row's DTO. _onSelected fires after the
     * flag and selectedList have been updated.
     */
    public interface _OnItemClickListener{
        void _onClick(int position, BarcodeDetailBean.ListDTO listDTO);
        void _onSelected(int position, BarcodeDetailBean.ListDTO listDTO);
    }

}
