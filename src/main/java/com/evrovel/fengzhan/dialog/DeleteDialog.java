/*
 * Shows a confirmation dialog whose prompt can be replaced through a "msg" argument and whose
 * confirm button notifies a DeleteListener. A caller gets an instance from one of the showDialog
 * factories and then sets the listener on the returned object. onCreate reads the argument,
 * onCreateDialog builds the view from it, and both buttons end by dismissing the dialog.
 */
package com.evrovel.fengzhan.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.evrovel.fengzhan.R;

public class DeleteDialog extends DialogFragment {
    /**
     * Prompt from the "msg" argument; null when the one-argument factory was used, which leaves
     * the layout's own texts in place.
     */
    String msg;
    /**
     * Held only in this field, not in the arguments, so a recreated instance has no listener until
     * setDeleteListener is called again.
     */
    DeleteListener deleteListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            msg = getArguments().getString("msg");

        }
    }

    public void setDeleteListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.Translucent_NoTitle);
        View inflate = getActivity().getLayoutInflater().inflate(R.layout.delete, null);

        TextView textView24 = inflate.findViewById(R.id.textView24);
        TextView save = inflate.findViewById(R.id.save);
        // Only a custom prompt also replaces the confirm button's label; otherwise both texts stay
        // as the layout defines them.
        if (msg != null) {
            textView24.setText(msg);
            save.setText("确定");
        }

        inflate.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeleteDialog.this.dismissAllowingStateLoss();
            }
        });


        inflate.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, confirm just closes the dialog.
                if (deleteListener != null) {
                    deleteListener.onConfirm();
                }
                DeleteDialog.this.dismissAllowingStateLoss();

            }
        });
        dialog.setContentView(inflate);

        android.view.WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Width is the screen width minus 80dp; for example, 1080px at density 3 gives 1080 - 240
        // = 840px.
        lp.width = (int) (getResources().getDisplayMetrics().widthPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics()));
        dialog.getWindow().setAttributes(lp);

        return dialog;
    }


    /**
     * Removes any added dialog under the "delete" tag, then adds a new one. Both commits allow
     * state loss, so they may be lost if the activity is later restored. The instance is returned
     * before the transaction runs, so the caller can set its listener first.
     */
    public static DeleteDialog showDialog(FragmentActivity fragmentActivity) {
        DeleteDialog deleteDialog = (DeleteDialog) fragmentActivity.getSupportFragmentManager().findFragmentByTag("delete");
        if (deleteDialog != null && deleteDialog.isAdded()) {
            fragmentActivity.getSupportFragmentManager().beginTransaction().remove(deleteDialog).commitAllowingStateLoss();
        }
        deleteDialog = new DeleteDialog();
        fragmentActivity.getSupportFragmentManager().beginTransaction().add(deleteDialog, "delete").commitAllowingStateLoss();

        return deleteDialog;
    }

    /**
     * Works like the other factory but stores data under "msg" for onCreate to read; a null data
     * behaves like the other factory.
     */
    public static DeleteDialog showDialog(FragmentActivity fragmentActivity, String data) {
        DeleteDialog deleteDialog = (DeleteDialog) fragmentActivity.getSupportFragmentManager().findFragmentByTag("delete");
        if (deleteDialog != null) {
           if( deleteDialog.isAdded()){
               fragmentActivity.getSupportFragmentManager().beginTransaction().remove(deleteDialog)
                       .commitAllowingStateLoss();
           }

        }
        deleteDialog = new DeleteDialog();
        Bundle bundle = new Bundle();
        bundle.putString("msg", data);
        deleteDialog.setArguments(bundle);
        fragmentActivity.getSupportFragmentManager().beginTransaction().add(deleteDialog, "delete").commitAllowingStateLoss();

        return deleteDialog;
    }

    public interface DeleteListener {
        void onConfirm();
    }

}
