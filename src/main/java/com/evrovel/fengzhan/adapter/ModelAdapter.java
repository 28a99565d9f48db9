/*
 * Lists message templates (Model), with each row's text rendered by NotifySettingActivity.initTag
 * and two action views per row. Both views carry the row position as a tag and share this adapter
 * as their click listener. onClick sends tv1 clicks to MyListener.yulan and clicks on any other
 * tagged view to confirm, passing the Model at that position.
 */
package com.evrovel.fengzhan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.bean.Model;
import com.evrovel.fengzhan.ui.NotifySettingActivity;

import java.util.List;

public class ModelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    Context context;
    public List<Model> models;
    MyListener myListener;

    public ModelAdapter(List<Model> msgs, Context context) {
        this.context = context;
        models = msgs;
    }

    public MyListener getMyListener() {
        return myListener;
    }

    public void setMyListener(MyListener myListener) {
        this.myListener = myListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.model_item,parent,false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyHolder h = (MyHolder)holder;

        Model msg = models.get(position);

        NotifySettingActivity.initTag(h.content,msg.getTemplateContent());

        h.tv1.setTag(position);
        h.tv2.setTag(position);

        h.tv1.setOnClickListener(this);
        h.tv2.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return models != null ? models.size() : 0;
    }

    @Override
    public void onClick(View v) {
        // Untagged views are ignored; tags are set only on tv1 and tv2, in onBindViewHolder.
        if (v.getTag() == null) return;
        int position = (int)v.getTag();
        // A position that no longer exists in the list throws inside the try block, and the error
        // is only printed.
        try {
            Model model = models.get(position);
            if (v.getId() == R.id.tv1){
                if (myListener != null) {
                    myListener.yulan(model);
                }
            }else {
                if (myListener != null){
                    myListener.confirm(model);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class MyHolder extends RecyclerView.ViewHolder{
        TextView tv1,tv2,content;

        public MyHolder(View itemView) {
            super(itemView);
            tv1 = itemView.findViewById(R.id.tv1);
            tv2 = itemView.findViewById(R.id.tv2);
            content = itemView.findViewById(R.id.content);
        }
    }

    /**
     * Callbacks for the two row actions: yulan for tv1, confirm for tv2; both are skipped while no
     * listener is set.
     */
    public interface MyListener{
        void yulan(Model model);
        void confirm(Model model);
    }
}
