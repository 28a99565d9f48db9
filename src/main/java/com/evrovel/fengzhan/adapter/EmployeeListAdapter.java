/*
 * Binds a list of employee DTOs into RecyclerView rows that show the name, the phone and a role
 * label. A tap on a row's container goes to a single registered listener with the bound position
 * and DTO. setNewData swaps the list and addData extends it, each forcing a full rebind, and a
 * null list shows no rows.
 */
package com.evrovel.fengzhan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.bean.EmployeeListResult;

import java.util.List;

public class EmployeeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Only one listener is held; a later addOnItemClickListener call replaces it.
     */
    private _OnItemClickListener mListener;

    public interface _OnItemClickListener {
        void _onClick(int position, EmployeeListResult.ListDTO dto);
    }

    public void addOnItemClickListener(_OnItemClickListener listener) {
        mListener = listener;
    }

    private Context mContext;
    /**
     * Held by reference, so addData appends to the caller's list and needs it to be non-null.
     */
    private List<EmployeeListResult.ListDTO> mList;

    private int NORMAL_ITEM = 0;
    private int FOOT_VIEW = 1;
    private boolean isLoadMore = false;
    private boolean hasNewData = false;

    public EmployeeListAdapter(Context context, List<EmployeeListResult.ListDTO> dtoList) {
        this.mContext = context;
        this.mList = dtoList;
    }

    public void setNewData(List<EmployeeListResult.ListDTO> dtoList) {
        this.mList = dtoList;
        notifyDataSetChanged();
    }

    public void addData(List<EmployeeListResult.ListDTO> dtoList) {
        // Appending at index size(): 15 rows plus 5 new ones puts the new rows at positions 15 to
        // 19.
        mList.addAll(mList.size(), dtoList);
        notifyDataSetChanged();
    }

    public void setLoadMore() {
        this.isLoadMore = true;
        notifyDataSetChanged();
    }

    public void loadMoreFinish(boolean hasData) {
        // The flags are only stored here; the call just forces a full rebind.
        this.isLoadMore = false;
        this.hasNewData = hasData;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View v;
        // With no getItemViewType override every row is view type 0 and gets this holder.
        v = LayoutInflater.from(mContext).inflate(R.layout.employee_list_item, parent, false);
        holder = new EmpListViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        EmployeeListResult.ListDTO dto = mList.get(position);
        EmpListViewHolder empHolder = (EmpListViewHolder) holder;
        empHolder.tv_emp_name.setText(dto.getEmpName());
        empHolder.tv_emp_phone.setText(dto.getEmpPhone());
        // An admin gets the administrator label; everyone else gets the operator label.
        if (dto.isIsAdmin()) {
            empHolder.tv_emp_role.setText("管理员");
        } else {
            empHolder.tv_emp_role.setText("操作员");
        }

        // Rebuilt on each bind with this bind's position and dto; every list change here rebinds
        // all rows, so the captured position stays current.
        empHolder.ll_emp_par.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener._onClick(position, dto);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives 0 rows instead of failing.
        if (mList == null) {
            return 0;
        } else {
            return mList.size();
        }
    }

    class EmpListViewHolder extends RecyclerView.ViewHolder {

        LinearLayout ll_emp_par;
        TextView tv_emp_name;
        TextView tv_emp_phone;
        TextView tv_emp_role;

        /**
         * Looks up the row's views once, so binds only set content.
         */
        public EmpListViewHolder(View itemView) {
            super(itemView);
            ll_emp_par = itemView.findViewById(R.id.ll_emp_par);
            tv_emp_name = itemView.findViewById(R.id.tv_emp_name);
            tv_emp_phone = itemView.findViewById(R.id.tv_emp_phone);
            tv_emp_role = itemView.findViewById(R.id.tv_emp_role);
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
