/*
 * Shows a DialogFragment in which the user picks one Stock from a list passed as arguments.
 * showDialog removes any instance already added under the "selectdanhao" tag, then adds a new one
 * with the list stored under "data", which onCreate reads back before onCreateDialog builds the
 * view. The selection is kept in each Stock's selected flag: a row click sets only that index and
 * redraws the list. Save sends the first selected stock to the interface, and onDismiss tells the
 * interface whenever the dialog closes.
 */
package com.evrovel.fengzhan.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.bean.Stock;
import com.evrovel.fengzhan.customview.MyLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick one Stock from the list passed by showDialog; the first entry starts
 * selected unless one is already selected.
 */
public class SelectDanhaoDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Set in onCreateDialog; onClick uses its adapter to redraw rows after the selection changes.
     */
    RecyclerView list;
    /**
     * The selected flags on these Stock objects are the only selection state; the adapter and the
     * save button both read them.
     */
    List<Stock> stocks;
    SelectDanhaoInterface selectDanhaoInterface;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments bundle with key "data" that showDialog sets; a fragment created some
        // other way has no arguments here.
        this.stocks = getArguments().getParcelableArrayList("data");
    }

    public interface SelectDanhaoInterface{
        void onDanhaoSelect(Stock stock);
        void onDismiss();
    }

    @Override
    public void onClick(View v) {
        // The tag is the row position set in onBindViewHolder. The loop clears every other flag,
        // so exactly one stock stays selected.
        int index = (int) v.getTag();
        for (int i = 0; i < stocks.size(); i++) {
            if(i == index)
                stocks.get(i).setSelected(true);
            else
                stocks.get(i).setSelected(false);
        }
        list.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Runs for cancel, save and outside dismissal alike, so onDismiss is also called after
        // onDanhaoSelect.
        super.onDismiss(dialog);
        if (selectDanhaoInterface!=null) selectDanhaoInterface.onDismiss();
    }

    public class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.danhao_item, parent, false);
            return new MyHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Stock stock = stocks.get(position);
            MyHolder myHolder = (MyHolder) holder;
            myHolder.name.setText(stock.getExpressName());
            myHolder.danhao.setText(stock.getWaybillCode());
            myHolder.img.setSelected(stock.isSelected());
            // The tag holds the position as an Integer, which onClick unboxes with its cast.
            myHolder.itemView.setTag(position);
            myHolder.itemView.setOnClickListener(SelectDanhaoDialog.this);
        }

        @Override
        public int getItemCount() {
            return stocks != null ? stocks.size() : 0;
        }

        public class MyHolder extends RecyclerView.ViewHolder{
            TextView name;
            TextView danhao;
            ImageView img;
            public MyHolder(@NonNull View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.name);
                danhao = itemView.findViewById(R.id.danhao);
                img = itemView.findViewById(R.id.img);
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.Translucent_NoTitle);
        View view = getActivity().getLayoutInflater().inflate(R.layout.select_danhao, null);
        list = view.findViewById(R.id.list);
        list.setLayoutManager(new MyLinearLayoutManager(getContext()));
        // If no stock is already selected, the first one is preselected. An empty list throws
        // IndexOutOfBoundsException at get(0), so showDialog needs at least one stock.
        boolean anySelected = false;
        for (Stock stock : stocks) anySelected |= stock.isSelected();
        if (!anySelected) stocks.get(0).setSelected(true);
        list.setAdapter(new MyAdapter());

        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes even after state is saved; onDismiss still notifies the interface.
                dismissAllowingStateLoss();
            }
        });
        view.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectDanhaoInterface!=null){
                    // Only the first selected stock is sent; the loop stops there, so one pass
                    // delivers at most one.
                    for (Stock stock : stocks) {
                        if(stock.isSelected()){
                            selectDanhaoInterface.onDanhaoSelect(stock);
                            break;
                        }
                    }
                }
                dismissAllowingStateLoss();
            }
        });

        dialog.setContentView(view);
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        // Over 5 stocks the height is fixed at 400dp (1200px at density 3) so the list scrolls; 5
        // or fewer wrap their content.
        if(stocks.size()>5)
            attributes.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 400, getResources().getDisplayMetrics());
        else
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Screen width less 60dp; at density 3 on a 1080px screen that is 1080 - 180 = 900px.
        attributes.width = (int) (getResources().getDisplayMetrics().widthPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics()));
        dialog.getWindow().setAttributes(attributes);
        return dialog;
    }

    public void setSelectDanhaoInterface(SelectDanhaoInterface selectDanhaoInterface) {
        this.selectDanhaoInterface = selectDanhaoInterface;
    }

    /**
     * Returns the new instance so that the caller can attach the interface. Both transactions use
     * commitAllowingStateLoss, so they are allowed after the activity has saved its state.
     */
    public static SelectDanhaoDialog showDialog(FragmentActivity activity, ArrayList<Stock> list){
        SelectDanhaoDialog selectDanhaoDialog = (SelectDanhaoDialog) activity.getSupportFragmentManager().findFragmentByTag("selectdanhao");
        if(selectDanhaoDialog != null && selectDanhaoDialog.isAdded()){
            activity.getSupportFragmentManager().beginTransaction().remove(selectDanhaoDialog).commitAllowingStateLoss();
        }
        selectDanhaoDialog = new SelectDanhaoDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("data", list);
        selectDanhaoDialog.setArguments(bundle);
        activity.getSupportFragmentManager().beginTransaction().add(selectDanhaoDialog, "selectdanhao").commitAllowingStateLoss();
        return selectDanhaoDialog;
    }
}
