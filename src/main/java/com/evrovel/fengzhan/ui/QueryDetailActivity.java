/*
 * Shows a paged list of barcode detail records fetched with user-chosen filters, and lets the user
 * narrow, select and upload them. Tapping the title opens ChooseQuerylDialog; its values are
 * stored in the m* fields, and getBarcode maps the text labels to numeric codes before calling the
 * view model. Results arrive through the LiveData observers set up in initLiveData, which either
 * replace or append to listDTOS and the adapter depending on loadMore. Reaching the list end bumps
 * pageNum and re-sends the stored filters through checkData, and the error observer rolls the page
 * back. Scanned codes filter the already loaded records locally, while the batch button uploads
 * each selected record.
 */
package com.evrovel.fengzhan.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.adapter.BarcodeDetailListAdapter;
import com.evrovel.fengzhan.base.BaseActivity;
import com.evrovel.fengzhan.bean.BarcodeDetailBean;
import com.evrovel.fengzhan.bean.UploadDataResponse;
import com.evrovel.fengzhan.customview.MyLinearLayoutManager;
import com.evrovel.fengzhan.customview.VerticalSpaceItemDecoration;
import com.evrovel.fengzhan.dialog.ChooseQuerylDialog;
import com.evrovel.fengzhan.utils.DisplayUtils;
import com.evrovel.fengzhan.utils.Logger;
import com.evrovel.fengzhan.utils.ToastUtil;
import com.evrovel.fengzhan.view.RightPopWindow;
import com.evrovel.fengzhan.viewmodel.QueryDetailViewModel;

import java.util.ArrayList;
import java.util.List;

public class QueryDetailActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "QueryDetailActivity";
    private LinearLayout ll_title;
    private TextView tvTitle;
    private ImageView imgMore;
    private RightPopWindow popWindow;
    private Spinner choose_spinner;
    private List<String> chooseList;
    private LinearLayout ll_contain_view, ll_choose, ll2;
    private TextView other_ruku;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refresh;
    private QueryDetailViewModel viewModel;
    /**
     * One-based page to request; reset to 1 by a new filter or a pull-to-refresh, raised on each
     * load-more, and lowered again when a load-more fails.
     */
    private int pageNum = 1;
    private int pageSize = 20;
    /**
     * True while a next-page request is pending; the result observer reads it to choose append
     * over replace, and the scroll listener ignores idle events while it is set.
     */
    private boolean loadMore = false;
    /**
     * Copied from the last successful response; when false, reaching the list end only closes the
     * footer instead of requesting another page.
     */
    private boolean isHasNextPage = false;
    private int lastVisibleItem = 0;
    /**
     * Every record loaded across pages. queryBarcode filters this list into a new one for the
     * adapter without changing it, so each scan searches all loaded records again.
     */
    private List<BarcodeDetailBean.ListDTO> listDTOS;
    private BarcodeDetailListAdapter adapter;
    private ImageView scan;
    private EditText scan_result;
    private String scanResultStr;
    private TextView other_barcode;
    private TextView chooseAll;
    private TextView clearAll;
    private TextView betchOutStock;
    private int index = 0;

    /**
     * Filter values from the last confirmed dialog, kept so refresh and load-more resend the same
     * query.
     */
    private String mT1, mT2, mT3, mbeginDate, mendDate, mpickBeginDate, mpickEndDate;
    /**
     * -10 marks that no filter has been confirmed yet; checkData refuses to query while it holds.
     */
    private int mExpressid = -10;
    @Override
    public void initData() {
        // Must run before initSpAdapter, which builds the spinner adapter from chooseList.
        initSPData();
        initPopWindow();
        refresh = findViewById(R.id.refresh);
        refresh.setOnRefreshListener(this);
        recyclerView = findViewById(R.id.recycleView);
        // recyclerView has to be found first, since initAdapter attaches the layout manager and
        // adapter to it.
        initAdapter();
        ll_title = findViewById(R.id.ll_title);
        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText("筛选查询");
        choose_spinner = findViewById(R.id.choose_spinner);
        initSpAdapter();
        ll_contain_view = findViewById(R.id.ll_contain_view);
        imgMore = findViewById(R.id.imgMore);
        scan = findViewById(R.id.scan);
        scan_result = findViewById(R.id.scan_result);
        scan_result.requestFocus();
        other_barcode = findViewById(R.id.other_barcode);
        other_ruku = findViewById(R.id.other_ruku);
        ll2 = findViewById(R.id.ll2);
        other_ruku.setOnClickListener(this);
        imgMore.setOnClickListener(this);
        ll_title.setOnClickListener(this);
        scan.setOnClickListener(this);
        ll_choose = findViewById(R.id.ll_choose);
        chooseAll = findViewById(R.id.chooseAll);
        clearAll = findViewById(R.id.clearAll);
        betchOutStock = findViewById(R.id.betchOutStock);
        chooseAll.setOnClickListener(this);
        clearAll.setOnClickListener(this);
        betchOutStock.setOnClickListener(this);
        // Created before initLiveData, which observes this instance's LiveData fields.
        viewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(QueryDetailViewModel.class);
        initLiveData();
    }

    public void initLiveData() {
        viewModel.result.observe(this, new Observer<BarcodeDetailBean>() {
            @Override
            public void onChanged(BarcodeDetailBean bean) {
                // Every response, empty or not, resets the batch label and hides both the
                // selection bar and the no-match row.
                dismissProgress();
                betchOutStock.setText("批量出库");

                ll_choose.setVisibility(View.GONE);
                ll2.setVisibility(View.GONE);
                if (refresh.isRefreshing()) {
                    refresh.setRefreshing(false);
                }
                // A null response clears loadMore so scrolling can request again, and leaves the
                // shown list as it was.
                if (bean == null) {
                    ToastUtil.getInstance().showCenter("无数据");
                    loadMore = false;
                    return;
                }
                isHasNextPage = bean.isHasNextPage();
                // An empty page during load-more keeps what is loaded; an empty first page clears
                // listDTOS and hands the response list to the adapter.
                if (bean.getList() == null || bean.getList().size() <= 0) {
                    ToastUtil.getInstance().showCenter("无最新数据");
                    if (loadMore) {
                        loadMore = false;
                    } else {
                        listDTOS = new ArrayList<>();
                        adapter.setNewData(bean.getList());
                    }
                } else {
                    // Append path: the page goes into both listDTOS and the adapter, so scan
                    // filtering also covers it.
                    if (loadMore) {
                        listDTOS.addAll(bean.getList());
                        loadMore = false;
                        adapter.loadMoreFinish(isHasNextPage);
                        adapter.addData(bean.getList());
                    } else {
                        // A fresh query replaces listDTOS with the response list itself.
                        listDTOS = bean.getList();
                        adapter.loadMoreFinish(isHasNextPage);
                        adapter.setNewData(bean.getList());
                    }
                }
            }
        });

        viewModel.error.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String err) {
                dismissProgress();
                ToastUtil.getInstance().showCenter(err);
                ll2.setVisibility(View.GONE);
                // Only a failed load-more rolls back; e.g. pageNum 3 fails and returns to 2, so
                // the next scroll to the end asks for page 3 again.
                if (loadMore) {
                    loadMore = false;
                    if (pageNum > 1) pageNum--;
                    adapter.loadMoreFinish(isHasNextPage);
                }
            }
        });

        // Each uploaded record triggers one of these two observers, so a batch of N shows N
        // toasts.
        viewModel.uploadData.observe(this, new Observer<UploadDataResponse>() {
            @Override
            public void onChanged(UploadDataResponse uploadDataResponse) {
                dismissProgress();
                ToastUtil.getInstance().showCenter("上传成功");
            }
        });
        viewModel.uploadError.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String err) {
                dismissProgress();
                ToastUtil.getInstance().showCenter(err);
            }
        });
    }

    public void initAdapter() {
        listDTOS = new ArrayList<>();

        adapter = new BarcodeDetailListAdapter(this, listDTOS);
        MyLinearLayoutManager manager = new MyLinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        // Converts 80 dp to pixels for the screen density, e.g. 160 px at density 2.0, before
        // passing it with 10 to the item decoration.
        int offset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(10, offset));
        recyclerView.setAdapter(adapter);
        adapter.addOnItemClickListener(new BarcodeDetailListAdapter._OnItemClickListener() {
            @Override
            public void _onClick(int position, BarcodeDetailBean.ListDTO bean) {
                // Opens BarcodeInfoActivity with the clicked record under the key "barcodeinfo".
                startActivity(BarcodeInfoActivity.class, false, "barcodeinfo", bean);
            }

            @Override
            public void _onSelected(int position, BarcodeDetailBean.ListDTO bean) {
                // Keeps the batch label in step with the selection, e.g. three selected records
                // give "批量出库(3)".
                List<BarcodeDetailBean.ListDTO> selectedList = adapter.getSelectedList();
                if (selectedList != null && selectedList.size() > 0) {
                    betchOutStock.setText("批量出库(" + selectedList.size() + ")");
                } else {
                    betchOutStock.setText("批量出库");
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Recorded on every scroll so the idle check below can see how far the list
                // reached.
                lastVisibleItem = manager.findLastVisibleItemPosition();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Blocks a second request for the same page while one is still pending.
                if (loadMore) {
                    return;
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    /** 滑动已经停止 */
                    if (lastVisibleItem + 1 == adapter.getItemCount()) {
                        Logger.e("onloadmore==" + (lastVisibleItem + 1) + "  " + adapter.getItemCount());
                        if (!isHasNextPage) {
                            adapter.loadMoreFinish(false);
                            return;
                        }
                        // pageNum and loadMore are set before checkData so the result observer
                        // appends the new page instead of replacing the list.
                        pageNum++;
                        Logger.e("页数" + pageNum);
                        loadMore = true;
                        adapter.setLoadMore();
                        checkData();
                    }
                    // Same trigger for the item before last, e.g. lastVisibleItem 18 with 20
                    // items; the two conditions cannot both hold, so at most one request starts
                    // per idle event.
                    if (lastVisibleItem + 2 == adapter.getItemCount()) {
                        Logger.e("onloadmore==" + (lastVisibleItem + 1) + "  " + adapter.getItemCount());
                        if (!isHasNextPage) {
                            adapter.loadMoreFinish(false);
                            return;
                        }
                        pageNum++;
                        loadMore = true;
                        adapter.setLoadMore();
                        checkData();
                    }
                }
            }
        });
    }


    public void addView(String str) {
        // Null or empty labels are skipped, so unset filter parts add no chip.
        if (!TextUtils.isEmpty(str)) {
            TextView textView = new TextView(this);
            textView.setText(str);
            textView.setBackground(getDrawable(R.drawable.add_tv_bg));
            textView.setPadding(10, 0, 10, 0);
            ll_contain_view.addView(textView);
        }
    }

    public void initPopWindow() {
        View inflate = LayoutInflater.from(this).inflate(R.layout.pop_window, null);
        popWindow = new RightPopWindow(this, inflate);
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores full window opacity, undoing the 0.8 applied when the popup was shown.
                backgroundAlpha(1f);
            }
        });
        TextView tv_1 = inflate.findViewById(R.id.tv_1);
        TextView tv_2 = inflate.findViewById(R.id.tv_2);
        TextView tv_3 = inflate.findViewById(R.id.tv_3);
        TextView tv_4 = inflate.findViewById(R.id.tv_4);
        tv_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                // The first popup item turns on selection mode: the adapter shows its selection
                // state, the label is synced and the select-all, clear and batch bar appears.
                adapter.showSelectedData();

                List<BarcodeDetailBean.ListDTO> selectedList = adapter.getSelectedList();
                if (selectedList != null && selectedList.size() > 0) {
                    betchOutStock.setText("批量出库(" + selectedList.size() + ")");
                } else {
                    betchOutStock.setText("批量出库");
                }
                ll_choose.setVisibility(View.VISIBLE);
            }
        });
        tv_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The other three popup items only show a toast.
                ToastUtil.getInstance().showCenter("1");
            }
        });
        tv_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.getInstance().showCenter("2");
            }
        });
        tv_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.getInstance().showCenter("3");
            }
        });
    }

    public void initSPData() {
        // queryBarcode compares the spinner's selected text with these exact labels, so changing
        // one here means changing it there too.
        chooseList = new ArrayList();
        chooseList.add("运单号");
        chooseList.add("手机号");
        chooseList.add("取件码");
    }

    public void initSpAdapter() {
        // Drops the list 32 dp below the spinner and shifts it 20 px left.
        choose_spinner.setDropDownVerticalOffset(DisplayUtils.dp2px(this, 32));
        choose_spinner.setDropDownHorizontalOffset(-20);
        ArrayAdapter arrayAdapter =
                new ArrayAdapter(this, R.layout.item_select, chooseList);
        arrayAdapter.setDropDownViewResource(R.layout.item_drop);
        choose_spinner.setAdapter(arrayAdapter);
        // The selection listener does nothing; queryBarcode reads the spinner's current item
        // directly at scan time.
        choose_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clicks are dispatched by comparing the view with the stored references.
        if (v == ll_title) {
            ChooseQuerylDialog querylDialog = ChooseQuerylDialog.showDialog(this);
            // Prefills the dialog with the current filters, which are null and -10 before the
            // first confirm.
            querylDialog.setData(mT1,mT2,mT3,mExpressid,mbeginDate,mendDate,mpickBeginDate,mpickEndDate);
            querylDialog.addListener(new ChooseQuerylDialog.OnConfirmListener() {
                @Override
                public void onConfirm(String type1, String type2, String type3, int expressid, String beginDate, String endDate, String pickCodeBegin, String pickCodeEnd) {
                    mT1 = type1;
                    mT2 = type2;
                    mT3 = type3;
                    mExpressid = expressid;
                    mbeginDate = beginDate;
                    mendDate = endDate;
                    mpickBeginDate = pickCodeBegin;
                    mpickEndDate = pickCodeEnd;

                    // Chips are rebuilt from the three type labels; type3 is stored and shown but
                    // getBarcode takes no parameter for it.
                    ll_contain_view.removeAllViews();
                    addView(type1);
                    addView(type2);
                    addView(type3);
                    // Starting again at page 1 means the result observer replaces the list rather
                    // than appending.
                    showProgress("正在查询中...", true);
                    // A new filter always starts from page 1.
                    pageNum = 1;
                    getBarcode(type1, type2, expressid, beginDate, endDate, pickCodeBegin, pickCodeEnd);
                }
            });
        } else if (v == imgMore) {
            popWindow.showAsDropDown(imgMore);
            backgroundAlpha(0.8f);
        } else if (v == scan) {
            Intent intent = new Intent(this, ScanActivity.class);
            // Request code 100 is the one onActivityResult checks for.
            startActivityForResult(intent, 100);
        } else if (v == chooseAll) {
            adapter.selectAll();
            List<BarcodeDetailBean.ListDTO> selectedList = adapter.getSelectedList();
            // After selectAll the label is only updated when something is selected.
            if (selectedList != null && selectedList.size() > 0) {
                betchOutStock.setText("批量出库(" + selectedList.size() + ")");
            }
        } else if (v == clearAll) {
            adapter.clearAll();
            List<BarcodeDetailBean.ListDTO> selectedList = adapter.getSelectedList();
            if (selectedList == null || selectedList.size() <= 0) {
                betchOutStock.setText("批量出库");
            }
        } else if (v == betchOutStock) {
            // Every selected item from position index onward is passed on; index is never
            // changed in this class, so each press sends all selected items.
            List<BarcodeDetailBean.ListDTO> selectedList = adapter.getSelectedList();
            if (selectedList != null && selectedList.size() > 0) {
                // Each call dismisses the previous progress dialog and opens a new one, so only
                // the last record's dialog stays up.
                for (int i = index; i < selectedList.size(); i++) {
                    uploadData(selectedList.get(i));
                }
            }
        }
    }

    public void getBarcode(String type1, String type2, int expressid, String beginDate, String endDate, String pickCodeBegin, String pickCodeEnd) {
        Integer operationType = null;
        // "全部" or any unmatched label leaves the code null, so the query sends no value for it;
        // e.g. "出库" maps to 2 and "退回出库" to -1.
        if (!"全部".equals(type1)) {
            if ("入库".equals(type1)) {
                operationType = 1;
            } else if ("出库".equals(type1)) {
                operationType = 2;
            } else if ("退回出库".equals(type1)) {
                operationType = -1;
            }
        }
        Integer status = null;
        // Same mapping for the notification status label, e.g. "已通知" gives 1.
        if (!"全部".equals(type2)) {
            if ("未通知".equals(type2)) {
                status = 0;
            } else if ("已通知".equals(type2)) {
                status = 1;
            } else if ("通知失败".equals(type2)) {
                status = -1;
            }
        }

        // The pick code range is sent only when both ends are set; a single end is dropped.
        if (!TextUtils.isEmpty(pickCodeEnd) && !TextUtils.isEmpty(pickCodeBegin)) {
            viewModel.queryBarcodeDetail(token, pageNum, pageSize, expressid, beginDate, endDate, pickCodeBegin, pickCodeEnd, operationType, status, null, null, null);
        } else {
            viewModel.queryBarcodeDetail(token, pageNum, pageSize, expressid, beginDate, endDate, null, null, operationType, status, null, null, null);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 200 for request 100 is handled, and the result intent must carry a
        // "scandata" string.
        if (requestCode == 100 && resultCode == 200) {
            scanResultStr = data.getStringExtra("scandata");
            scan_result.setText(scanResultStr);
            // Places the cursor after the scanned text.
            scan_result.setSelection(scanResultStr.length());
            queryBarcode(scanResultStr);
        }

    }

    @Override
    public void handleScanData(String code) {
        // Codes delivered through the BaseActivity hook take the same path as a ScanActivity
        // result.
        scan_result.setText(code);
        scan_result.setSelection(code.length());
        queryBarcode(code);
    }

    /**
     * 根据不同选择条件选择不同结果
     *
     * @param code
     */
    private void queryBarcode(String code) {
        // Matches only records already loaded, by exact equality on the field chosen in the
        // spinner; nothing changes when none are loaded.
        if ("运单号".equals(choose_spinner.getSelectedItem().toString())) {
            if (listDTOS != null && listDTOS.size() > 0) {
                List<BarcodeDetailBean.ListDTO> listDTOList = new ArrayList<>();
                for (BarcodeDetailBean.ListDTO listDTO : listDTOS) {
                    if (code.equals(listDTO.getWaybillCode())) {
                        listDTOList.add(listDTO);
                    }
                }
                // With no match the scanned code is shown in the ll2 row and the list becomes
                // empty; with a match the row is hidden and only the matching records stay.
                if (listDTOList.size() == 0) {
                    ll2.setVisibility(View.VISIBLE);
                    other_barcode.setText(code);
                } else {
                    other_barcode.setText("");
                    ll2.setVisibility(View.GONE);
                }
                adapter.setNewData(listDTOList);
            }
        } else if ("手机号".equals(choose_spinner.getSelectedItem().toString())) {
            if (listDTOS != null && listDTOS.size() > 0) {
                List<BarcodeDetailBean.ListDTO> listDTOList = new ArrayList<>();
                for (BarcodeDetailBean.ListDTO listDTO : listDTOS) {
                    if (code.equals(listDTO.getUserPhone())) {
                        listDTOList.add(listDTO);
                    }
                }
                if (listDTOList.size() == 0) {
                    ll2.setVisibility(View.VISIBLE);
                    other_barcode.setText(code);
                } else {
                    other_barcode.setText("");
                    ll2.setVisibility(View.GONE);
                }
                adapter.setNewData(listDTOList);
            }
        } else if ("取件码".equals(choose_spinner.getSelectedItem().toString())) {
            if (listDTOS != null && listDTOS.size() > 0) {
                List<BarcodeDetailBean.ListDTO> listDTOList = new ArrayList<>();
                for (BarcodeDetailBean.ListDTO listDTO : listDTOS) {
                    if (code.equals(listDTO.getPickCode())) {
                        listDTOList.add(listDTO);
                    }
                }
                if (listDTOList.size() == 0) {
                    ll2.setVisibility(View.VISIBLE);
                    other_barcode.setText(code);
                } else {
                    other_barcode.setText("");
                    ll2.setVisibility(View.GONE);
                }
                adapter.setNewData(listDTOList);
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        super.onCreateOptionsMenu(menu);
        // Adds four plain items in group 0 with ids 1 to 4; returning true lets the menu be shown.
        menu.add(0, 1, 0, "重新开始");
        menu.add(0, 2, 0, "游戏指南");
        menu.add(0, 3, 0, "关于游戏");
        menu.add(0, 4, 0, "不想玩了");
        return true;
    }


    /**
     * Sets the whole window's alpha, used to dim the screen while the popup is open.
     */
    private void backgroundAlpha(float bgAlpha) {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = bgAlpha;
        window.setAttributes(lp);
        // FLAG_DIM_BEHIND is added on every call and is not cleared in this class.
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    public void uploadData(BarcodeDetailBean.ListDTO listDTO) {
        // One dialog serves the whole batch, so an earlier one is not left open.
        dismissProgress();
        showProgress("正在上传...", false);
        // The record is identified to the upload call only by its waybill code.
        viewModel.uploadData(token, "1", null, null, "2", null, listDTO.getWaybillCode(), null, null);
    }

    @Override
    public int getResID() {
        return R.layout.activity_query_detail;
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads from page 1 with the saved filters.
        pageNum = 1;
        checkData();
    }

    public void checkData() {
        // A query needs an express id and both dates; the type labels and pick code range are
        // optional.
        if (mExpressid != -10 && !TextUtils.isEmpty(mbeginDate) && !TextUtils.isEmpty(mendDate)) {
            getBarcode(mT1, mT2, mExpressid, mbeginDate, mendDate, mpickBeginDate, mpickEndDate);
        } else {
            ToastUtil.getInstance().showCenter("请先选择条件");
            // Stops the refresh spinner, since no result will arrive to stop it.
            if (refresh.isRefreshing()) {
                refresh.setRefreshing(false);
            }
        }
    }
}
