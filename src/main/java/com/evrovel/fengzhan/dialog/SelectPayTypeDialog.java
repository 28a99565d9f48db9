/*
 * Builds and shows an AlertDialog at the bottom of the screen that offers three payment rows,
 * marks the tapped row as selected and reports its numeric code to a SelectPayTypeListener. init
 * inflates the layout and wires every row and the close button to this object's onClick. It must
 * run before any click arrives, because onClick reads the views and the dialog that init stores.
 * Each call to init inflates fresh views and replaces the stored references.
 */
package com.evrovel.fengzhan.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.evrovel.fengzhan.R;

public class SelectPayTypeDialog implements View.OnClickListener {
    ImageView zhifubao,saoma,saoma2;
    View zhifubao_ll,saoma_ll,wx_saoma_ll;
    AlertDialog dialog;
    Context context;
    public SelectPayTypeDialog(Context context) {
        this.context=context;
    }

    public AlertDialog init() {
        View inflate = LayoutInflater.from(context).inflate(R.layout.paytype, null);
        inflate.findViewById(R.id.close).setOnClickListener(this);
        this.zhifubao=inflate.findViewById(R.id.zhifubao);
        this.saoma=inflate.findViewById(R.id.saoma);
        this.saoma2=inflate.findViewById(R.id.saoma2);
        this.zhifubao_ll=inflate.findViewById(R.id.zhifubao_ll);
        this.wx_saoma_ll=inflate.findViewById(R.id.wx_saoma_ll);
        this.saoma_ll=inflate.findViewById(R.id.saoma_ll);
        zhifubao_ll.setOnClickListener(this);
        saoma_ll.setOnClickListener(this);
        wx_saoma_ll.setOnClickListener(this);
        // The saoma row starts out marked, matching code 3, before the user picks anything.
        saoma.setSelected(true);
        dialog=new AlertDialog.Builder(context).setView(inflate).create();
        dialog.show();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Screen width minus 16dp; for example, 1080px at density 3 gives 1032px.
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics()));
        lp.width = width;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        lp.verticalMargin = 0.02f;
        dialog.getWindow().setAttributes(lp);
        // A transparent window background and zero decor padding leave only the inflated layout's
        // own drawing, without the default dialog background or inset.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        dialog.setCanceledOnTouchOutside(true);
        return dialog ;
    }

    SelectPayTypeListener selectPayTypeListener;

    public void setPayTypeListener(SelectPayTypeListener selectPayTypeListener) {
        this.selectPayTypeListener=selectPayTypeListener;
    }

    public interface SelectPayTypeListener{
        public void onPayTypeSelect(int type);//1 支付宝，2 微信扫码，3 扫码
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity. The close button matches no branch, so it only dismisses,
        // and each branch leaves exactly one image selected.
        if (v==zhifubao_ll){
            zhifubao.setSelected(true);
            saoma.setSelected(false);
            saoma2.setSelected(false);
            if (selectPayTypeListener!=null){
                    selectPayTypeListener.onPayTypeSelect(1);
            }

        }else if (v==saoma_ll){
            zhifubao.setSelected(false);
            saoma.setSelected(true);
            saoma2.setSelected(false);
            if (selectPayTypeListener!=null){
                selectPayTypeListener.onPayTypeSelect(3);
            }
        }else if (v==wx_saoma_ll){
            zhifubao.setSelected(false);
            saoma.setSelected(false);
            saoma2.setSelected(true);
            if (selectPayTypeListener!=null){
                selectPayTypeListener.onPayTypeSelect(2);
            }
        }
        // Runs for every click, so the dialog closes right after a choice is reported; because
        // init inflates new views, the marks do not carry over to the next init.
        dialog.dismiss();
    }
}
