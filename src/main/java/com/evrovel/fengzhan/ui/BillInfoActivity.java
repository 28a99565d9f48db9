/*
 * Edits one stock entry passed in under "data": its courier, recipient mobile or landline, and
 * shelf code. On save it derives the pickup code and returns the changed entry. The caller gets
 * either result 200, with the edited stock under "data" and the original waybill code and courier
 * under "olddata", or result 300, with that original under "data" when the user confirms deletion.
 * The courier can change through SelectCompanyDialog2 or through the JsrkDialog callback, and both
 * update the same fields. The pickup-code rule depends on a per-user setting read in initData, so
 * initData must complete before save.
 */
package com.evrovel.fengzhan.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.base.BaseActivity;
import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.bean.Company;
import com.evrovel.fengzhan.bean.Stock;
import com.evrovel.fengzhan.dialog.DeleteDialog;
import com.evrovel.fengzhan.dialog.JsrkDialog;
import com.evrovel.fengzhan.dialog.SelectCompanyDialog2;
import com.evrovel.fengzhan.utils.PhoneNumberUtil;
import com.evrovel.fengzhan.utils.SPUtils;
import com.evrovel.fengzhan.utils.ToastUtil;

public class BillInfoActivity extends BaseActivity implements JsrkDialog.SelectCompanyListener {

    TextView company_name,danhao_edit, qujianma_rule;
    EditText phone_edit, huojia_edit;
    EditText zj_edit;
    ImageView company_img;
    AlertDialog selectCompanyDialog;


    Stock stock;
    Stock oldstock;
    int qujianma_mode;

    @Override
    public void initData() {
        overrideAnimation = false;
        initRegex();
        stock = getIntent().getParcelableExtra("data");
        // With no stock there is nothing to edit, so the screen closes at once.
        if (stock == null) {
            finish();
            return;
        }
        // Snapshot of the original waybill code and courier id, taken before any edit, so the
        // caller can find the entry even after the user changes the courier.
        oldstock = new Stock();
        oldstock.setWaybillCode(stock.getWaybillCode());
        oldstock.setExpressId(stock.getExpressId());

        qujianma_rule = findViewById(R.id.qujianma_rule);
        danhao_edit = findViewById(R.id.danhao_edit);


        // The waybill and shelf fields accept only ASCII letters and digits; the shelf field also
        // allows '-'.
        danhao_edit.setKeyListener(DigitsKeyListener.getInstance("0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM"));
        danhao_edit.setText(stock.getWaybillCode());
        company_name = findViewById(R.id.company_name);
        huojia_edit = findViewById(R.id.huojia_edit);
        huojia_edit.setKeyListener(DigitsKeyListener.getInstance("0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM-"));
        zj_edit = findViewById(R.id.zuoji_edit);
        phone_edit = findViewById(R.id.phone_edit_back);
        company_img = findViewById(R.id.company_img);

        // An unknown courier id also closes the screen, through the else branch below.
        Company company = FzApplication.getInstance().getCompanyById(stock.getExpressId());
        if (company != null) {
            Glide.with(this)
                    .load(company.getExpressIcon())
                    .into(company_img);
            company_name.setText(company.getExpressName());
            // A number that passes the mobile check goes into the mobile field; anything else,
            // such as a landline, goes into the landline field. save reads whichever field is
            // visible.
            boolean phone = PhoneNumberUtil.isPhoneWithoutToast(stock.getUserPhone());
            if (phone) {
                findViewById(R.id.zj_edit).setVisibility(View.GONE);
                findViewById(R.id.phone_edit).setVisibility(View.VISIBLE);

                phone_edit.setText(stock.getUserPhone());
                phone_edit.setSelection(phone_edit.getText().length());
            } else {
                findViewById(R.id.zj_edit).setVisibility(View.VISIBLE);
                findViewById(R.id.phone_edit).setVisibility(View.GONE);

                zj_edit.setText(stock.getUserPhone());
                zj_edit.setSelection(zj_edit.getText().length());
            }


            huojia_edit.setText(stock.getShelfCode());

            String currentUser = (String) SPUtils.get(this, "currentUser", "");
            // The mode is stored per user under currentUser + "qujianma_mode". The default 0 takes
            // the waybill tail; any other value takes the phone tail.
            qujianma_mode = (int) SPUtils.get(getContext(), currentUser + "qujianma_mode", 0);
            if (qujianma_mode == 0) {
                qujianma_rule.setText("运单尾号");
            } else {
                qujianma_rule.setText("手机尾号");
            }

        } else {
            finish();
        }

    }

    public void remove(View view) {
        DeleteDialog.showDialog(this)
                .setDeleteListener(new DeleteDialog.DeleteListener() {
                    @Override
                    public void onConfirm() {
                        Intent intent = new Intent();
                        intent.putExtra("data", oldstock);
                        setResult(300, intent);
                        finish();
                    }
                });
    }

    public void save(View view) {
        // The visible field decides which number is checked and saved.
        if (findViewById(R.id.zj_edit).getVisibility() == View.VISIBLE) {
            // A landline must have at least 5 characters and also match guhua_regex.
            if (zj_edit.getText().length() < 5) {
                ToastUtil.getInstance().showCenter("请输入正确的座机号");
                return;
            }

            if (!zj_edit.getText().toString().matches(guhua_regex)) {
                ToastUtil.getInstance().showCenter("请输入正确的座机号");
                return;
            }

            stock.setUserPhone(zj_edit.getText().toString());
        } else {
            boolean phoneWithoutToast = PhoneNumberUtil.isPhoneWithoutToast(phone_edit.getText().toString());
            if (!phoneWithoutToast) {
                ToastUtil.getInstance().showCenter("请输入正确的手机号");
                return;
            }
            stock.setUserPhone(phone_edit.getText().toString());
        }
        if (TextUtils.isEmpty(huojia_edit.getText().toString())) {
            ToastUtil.getInstance().showCenter("请输入货架号");
            return;
        }
        // The stock object is changed in place; the changes reach the caller only through the
        // result intent below.
        stock.setShelfCode(huojia_edit.getText().toString());

        //获取取件码，拼接为 a-b 格式字符串
        String qjm = getQujianma(stock.getWaybillCode(), huojia_edit.getText().toString(),stock.getUserPhone());
        stock.setPickCode(qjm);

        Intent intent = new Intent();
        intent.putExtra("data", stock);
        intent.putExtra("olddata", oldstock);
        // 200 signals an edit, while remove uses 300 to signal deletion.
        setResult(200, intent);
        finish();
    }

    /**
     * Builds "shelf-tail", where tail is the last four characters (or fewer, if shorter) of the
     * waybill in mode 0 or of the phone otherwise. Example: shelf "A1", waybill "YT12345678-",
     * mode 0: the trailing '-' is dropped to give "YT12345678", the tail is "5678", and the result
     * is "A1-5678". In phone mode, phone "13800001234" gives "A1-1234".
     */
    public String getQujianma(String danhao, String huojia,String phone) {


        if (danhao.endsWith("-")) {//以"-"结尾的运单号只取"-"前的部分
            // split keeps only the text before the first '-', so "AB-12-" becomes "AB", not
            // "AB-12".
            danhao = danhao.split("-")[0];
        }
        int len;
        String s = "";
        if (qujianma_mode == 0) {//运单尾号
            len = Math.min(4, danhao.length());
            s = danhao.substring(danhao.length() - len);
        } else {//手机尾号
            len = Math.min(4, phone.length());
            s = phone.substring(phone.length() - len);
        }
        return huojia + "-" + s;
    }

    public void showCompanySelect(View view) {
        // The dialog is built once, with the courier id at that moment, and the same one is shown
        // on later taps.
        if (selectCompanyDialog == null) {
            SelectCompanyDialog2 dialog = new SelectCompanyDialog2(getContext());
            dialog.setSelectCompanyListener(new SelectCompanyDialog2.SelectCompanyListener() {
                @Override
                public void onCompanySelect(Company company) {
                    Glide.with(getContext())
                            .load(company.getExpressIcon())
                            .into(company_img);
                    company_name.setText(company.getExpressName());
                    stock.setExpressId(company.getExpressId());
                    stock.setExpressName(company.getExpressName());
                    stock.setExpressIcon(company.getExpressIcon());

                }
            });

            selectCompanyDialog = dialog.init(stock.getExpressId());
        }
        selectCompanyDialog.show();
    }

    @Override
    public int getResID() {
        return R.layout.bill_info;
    }

    @Override
    public void handleScanData(String code) {
        super.handleScanData(code);

        // The base class handles the code first; a scan then fills the shelf field only if it
        // matches shelfCode_regex.
        if (code.matches(shelfCode_regex)) {
            huojia_edit.setText(code);
            huojia_edit.setSelection(huojia_edit.getText().length());
        } else {
            ToastUtil.getInstance().showCenter("货架号不正确");
        }
    }



    @Override
    public void onCompanySelected(Company company) {
        Glide.with(this)
                .load(company.getExpressIcon())
                .into(company_img);
        company_name.setText(company.getExpressName());
        stock.setExpressId(company.getExpressId());
        stock.setExpressName(company.getExpressName());
        stock.setExpressIcon(company.getExpressIcon());
    }
}
