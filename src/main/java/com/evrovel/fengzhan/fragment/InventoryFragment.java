/*
 * Shows a paged list of barcode records for one of three stock tabs, filtered by a date range and
 * a courier company, with tab titles showing counts from a separate today-stock query. initData
 * wires the views, builds the tabs, spinner, company radio buttons and list, then creates the view
 * model, registers LiveData observers and fires the first queries. Each list query goes through
 * checkData and getBarcode, which read the selected tab, expressID, pageNum and the
 * startDate/endDate fields. Results come back through the queryResult observer, which replaces or
 * appends rows depending on the loadMore flag. The search box filters only the rows already held
 * in listDTOS, with no server call. The drawer's save button, a tab change and a swipe refresh
 * each restart from page 1.
 */
package com.evrovel.fengzhan.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.contrarywind.view.WheelView;
import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.adapter.BarcodeDetailListAdapter;
import com.evrovel.fengzhan.base.BaseFragment;
import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.bean.BarcodeDetailBean;
import com.evrovel.fengzhan.bean.Company;
import com.evrovel.fengzhan.bean.InventoryPageData;
import com.evrovel.fengzhan.customview.MyLinearLayoutManager;
import com.evrovel.fengzhan.customview.OptionPopupwindow;
import com.evrovel.fengzhan.customview.VerticalSpaceItemDecoration;
import com.evrovel.fengzhan.db.MySqliteDao;
import com.evrovel.fengzhan.ui.BarcodeInfoActivity;
import com.evrovel.fengzhan.ui.ExpressCompanyReportActivity;
import com.evrovel.fengzhan.ui.InOutStorageActivity;
import com.evrovel.fengzhan.ui.KuCunReportActivity;
import com.evrovel.fengzhan.ui.QueryDetailActivity;
import com.evrovel.fengzhan.ui.ZhiliujianActivity;
import com.evrovel.fengzhan.utils.DateUtils;
import com.evrovel.fengzhan.utils.DisplayUtils;
import com.evrovel.fengzhan.utils.KeyBoardUtils;
import com.evrovel.fengzhan.utils.Logger;
import com.evrovel.fengzhan.utils.SPUtils;
import com.evrovel.fengzhan.utils.ToastUtil;
import com.evrovel.fengzhan.view.FlowRadioGroup;
import com.evrovel.fengzhan.viewmodel.InventoryPageViewModel;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Acts as the click listener for every clickable view and as the swipe refresh listener, so
 * onClick tells views apart by comparing the clicked view with the stored fields.
 */
public class InventoryFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "InventoryFragment";
    private TabLayout tabLayout;
    /**
     * Tab order matters: getBarcode maps positions 0, 1 and 2 to the query types 1, 2 and -1, and
     * the today-stock observer writes counts into tabs 0 to 2 in this same order.
     */
    private String[] titles = {"入库", "签收出库", "退回"};
    private LinearLayout ll_inven_notice_list, ll_kc_storage_report, ll_kc_zhiliujian, ll_kc_express_report;
    private InventoryPageViewModel viewModel;
    private TextView outStock;
    private TextView backStock;
    private TextView inStock;
    private TextView time;
    private TimePickerView timePickerView;
    private Date startDate = null;
    private Date endDate = null;
    private DrawerLayout drawer_layout;
    private TextView tvChoose;
    private TextView save;
    private TextView cancel;
    private RadioButton rbEndTime;
    private RadioButton rbStartTime;
    private FlowRadioGroup radioGroupPar;
    private String expressStr = "全部";
    /**
     * The company filter chosen in the drawer; 0 is the tag of the prepended all-companies button
     * and is what the first query sends, before any button is checked by the user.
     */
    private int expressID = 0;
    private RecyclerView recyclerView;
    private CheckBox selectAll;
    private EditText query_text;
    private Spinner choose_spinner;
    private List<String> chooseList;
    private BarcodeDetailListAdapter adapter;
    /**
     * pageNum is 1-based and is sent with pageSize 20; load-more raises it, and a failed load-more
     * request steps it back so the same page is requested again next time.
     */
    private int pageNum = 1;
    private int pageSize = 20;
    private SwipeRefreshLayout refresh;
    /**
     * True from the moment a next-page request is sent until its response or error arrives; while
     * set, the scroll listener ignores idle events, and the result observer appends rows instead
     * of replacing them.
     */
    private boolean loadMore = false;
    /**
     * Copied from each non-null response; when false, reaching the end of the list only tells the
     * adapter that loading is finished.
     */
    private boolean isHasNextPage = false;
    private TextView recentinfo;
    /**
     * Position of the last visible row, refreshed on every scroll so the idle check can compare it
     * with the adapter's item count.
     */
    private int lastVisibleItem = 0;
    private TextView num;
    /**
     * Rows held for the local search; queryBarcode filters this list, so it has to follow every
     * page that is loaded or replaced.
     */
    private List<BarcodeDetailBean.ListDTO> listDTOS;
    private ImageView search;
    private LinearLayout pop_ll;
    private TextView tvoperate;
    private TextView tv_query_set;
    float slideOffset;

    /**
     * Puts the given string into the fragment arguments under the key "type"; the framework keeps
     * arguments when it recreates the fragment.
     */
    public static InventoryFragment newInstance(String str) {
        InventoryFragment inventoryFragment = new InventoryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", str);
        inventoryFragment.setArguments(bundle);
        return inventoryFragment;
    }

    @Override
    public void initData(View view) {
        tabLayout = view.findViewById(R.id.tabLayout);
        // Tabs are added before the selection listener is registered in initTabLayout, so adding
        // them starts no query; this matters because the view model does not exist yet at this
        // point.
        initTabLayout();
        choose_spinner = view.findViewById(R.id.choose_spinner);
        initSpAdapter();
        tv_query_set =  view.findViewById(R.id.tv_query_set);
        ll_inven_notice_list = view.findViewById(R.id.ll_inven_notice_list);
        ll_kc_storage_report = view.findViewById(R.id.ll_kc_storage_report);
        ll_kc_zhiliujian = view.findViewById(R.id.ll_kc_zhiliujian);
        ll_kc_express_report = view.findViewById(R.id.ll_kc_express_report);
        outStock = view.findViewById(R.id.outStock);
        inStock = view.findViewById(R.id.inStock);
        backStock = view.findViewById(R.id.backStock);

        tvChoose = view.findViewById(R.id.tvChoose);
        drawer_layout = view.findViewById(R.id.drawer_layout);
        time = view.findViewById(R.id.time);
        // Default range is the last 30 days: endDate is now and startDate is the same clock time
        // 30 days earlier, e.g. an end on the 31st at 10:00 gives a start on the 1st of that month
        // at 10:00.
        Calendar calendar = Calendar.getInstance();
        endDate = calendar.getTime();
        calendar.add(Calendar.DAY_OF_MONTH, -30);
        startDate = calendar.getTime();
        time.setText(DateUtils.getTime(startDate) + " ~ " + DateUtils.getTime(endDate));
        num = view.findViewById(R.id.num);
        radioGroupPar = view.findViewById(R.id.radioGroupPar);
        // The buttons are added before the change listener below exists, so checking the first one
        // inside addCompanys does not run it; expressStr and expressID keep their field defaults
        // for the first query.
        addCompanys();
        radioGroupPar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Button ids are list indexes set in addCompanys, so the checked id finds its
                // button within the group; the tag, 0 for the all entry or the company's express
                // id, is parsed into expressID, which getBarcode sends.
                RadioButton temp = (RadioButton) group.findViewById(checkedId);
                expressStr = temp.getText().toString();
                expressID = Integer.parseInt(temp.getTag().toString());
            }
        });
        refresh = view.findViewById(R.id.refresh);
        refresh.setOnRefreshListener(this);
        recyclerView = view.findViewById(R.id.recycleView);
        initAdapter();
        save = view.findViewById(R.id.save);
        cancel = view.findViewById(R.id.cancel);
        recentinfo = view.findViewById(R.id.recentinfo);
        pop_ll = view.findViewById(R.id.pop_ll);
        tvoperate = view.findViewById(R.id.tvoperate);
        search = view.findViewById(R.id.search);
        search.setOnClickListener(this);
        pop_ll.setOnClickListener(this);
        save.setOnClickListener(this);
        cancel.setOnClickListener(this);
        time.setOnClickListener(this);

        ll_kc_zhiliujian.setOnClickListener(this);
        ll_kc_storage_report.setOnClickListener(this);
        ll_inven_notice_list.setOnClickListener(this);
        tv_query_set.setOnClickListener(this);
        ll_kc_express_report.setOnClickListener(this);
        tvChoose.setOnClickListener(this);
        // The view model is scoped to this fragment and built by the no-argument factory; it has
        // to exist before initLiveData and the queries below, which all use it.
        viewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(InventoryPageViewModel.class);
        initLiveData();
        String token = (String) SPUtils.get(getActivity(), "token", "");
        // Fetches the counts shown in the tab titles; the barcode list itself is loaded by
        // checkData for the selected tab, page 1 and the default date range.
        viewModel.queryTodayStock(token);
        checkData();
        selectAll = view.findViewById(R.id.selectAll);
        selectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking asks the adapter to select every row and relabels the button with the
                // count, e.g. 20 selected rows give 批量出库(20); unchecking clears the selection and
                // restores the plain label only if nothing remains selected.
                if (isChecked) {
                    adapter.selectAll();
                    List<BarcodeDetailBean.ListDTO> selectList = adapter.getSelectedList();
                    if (selectList != null && selectList.size() > 0) {
                        num.setText("批量出库(" + selectList.size() + ")");
                    }
                } else {
                    adapter.clearAll();
                    List<BarcodeDetailBean.ListDTO> selectList = adapter.getSelectedList();
                    if (selectList == null || selectList.size() <= 0) {
                        num.setText("批量出库");
                    }
                }
            }
        });
        query_text = view.findViewById(R.id.query_text);
        query_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action runs a search: empty input shows a toast and
                // returns false, while every other case, including other actions, returns true.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //搜索事件
                    String text = query_text.getText().toString();//获取EditText的值
                    KeyBoardUtils.closeKeybord(query_text);
                    if (TextUtils.isEmpty(text)) {
                        ToastUtil.getInstance().showCenter("请输入信息");
                        return false;
                    }
                    queryBarcode(text);
                }
                return true;
            }
        });
    }

    /**
     * Filters the rows in listDTOS by the field named in the spinner and shows the matches;
     * nothing changes when no rows are held or the label matches no branch. Full-field modes need
     * an exact match, while the tail modes match by suffix, e.g. text 5678 in 手机尾号 mode keeps a
     * row whose phone ends in 5678. Each branch also clears the select-all box and resets the
     * counter label.
     */
    private void queryBarcode(String text) {
        if ("运单号".equals(choose_spinner.getSelectedItem().toString())) {
            if (listDTOS != null && listDTOS.size() > 0) {
                List<BarcodeDetailBean.ListDTO> temp = new ArrayList<>();
                for (BarcodeDetailBean.ListDTO item : listDTOS) {
                    if (text.equals(item.getWaybillCode())) {
                        temp.add(item);
                    }
                }
                adapter.setNewData(temp);
                // If the box was checked, unchecking it runs its listener, which clears the
                // adapter selection and sets the label to 批量出库; the next line then overwrites that
                // label with 已选0个.
                selectAll.setChecked(false);
                num.setText("已选0个");
            }
        } else if ("手机号".equals(choose_spinner.getSelectedItem().toString())) {
            if (listDTOS != null && listDTOS.size() > 0) {
                List<BarcodeDetailBean.ListDTO> temp = new ArrayList<>();
                for (BarcodeDetailBean.ListDTO item : listDTOS) {
                    if (text.equals(item.getUserPhone())) {
                        temp.add(item);
                    }
                }
                adapter.setNewData(temp);
                selectAll.setChecked(false);
                num.setText("已选0个");
            }
        } else if ("取件码".equals(choose_spinner.getSelectedItem().toString())) {
            if (listDTOS != null && listDTOS.size() > 0) {
                List<BarcodeDetailBean.ListDTO> temp = new ArrayList<>();
                for (BarcodeDetailBean.ListDTO item : listDTOS) {
                    if (text.equals(item.getPickCode())) {
                        temp.add(item);
                    }
                }
                adapter.setNewData(temp);
                selectAll.setChecked(false);
                num.setText("已选0个");
            }
        } else if ("运单尾号".equals(choose_spinner.getSelectedItem().toString())) {
            if (listDTOS != null && listDTOS.size() > 0) {
                List<BarcodeDetailBean.ListDTO> temp = new ArrayList<>();
                for (BarcodeDetailBean.ListDTO item : listDTOS) {
                    if (item.getWaybillCode().endsWith(text)) {
                        temp.add(item);
                    }
                }
                adapter.setNewData(temp);
                selectAll.setChecked(false);
                num.setText("已选0个");
            }
        } else if ("手机尾号".equals(choose_spinner.getSelectedItem().toString())) {
            if (listDTOS != null && listDTOS.size() > 0) {
                List<BarcodeDetailBean.ListDTO> temp = new ArrayList<>();
                for (BarcodeDetailBean.ListDTO item : listDTOS) {
                    if (item.getUserPhone().endsWith(text)) {
                        temp.add(item);
                    }
                }
                adapter.setNewData(temp);
                selectAll.setChecked(false);
                num.setText("已选0个");
            }
        }
    }

    public void initAdapter() {
        // The adapter starts with the same list object as listDTOS; later results reassign
        // listDTOS and pass lists to the adapter through setNewData and addData.
        listDTOS = new ArrayList<>();
        adapter = new BarcodeDetailListAdapter(getActivity(), listDTOS);
        MyLinearLayoutManager linearlayout = new MyLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearlayout);
        // 80 dp converted to pixels for the current screen density, passed with a spacing value of
        // 10 to the item decoration.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(10, padding));
        recyclerView.setAdapter(adapter);
        adapter.addOnItemClickListener(new BarcodeDetailListAdapter._OnItemClickListener() {
            @Override
            public void _onClick(int position, BarcodeDetailBean.ListDTO obj) {
                // Opens the detail screen with the tapped row passed under the key barcodeinfo.
                startActivity(BarcodeInfoActivity.class, false, "barcodeinfo", obj);
            }

            @Override
            public void _onSelected(int position, BarcodeDetailBean.ListDTO obj) {
                // Runs when a row's selection changes; the label shows the adapter's current
                // selected count, e.g. 3 selected rows give 已选3个.
                List<BarcodeDetailBean.ListDTO> temp = adapter.getSelectedList();
                if (temp != null && temp.size() > 0) {
                    num.setText("已选" + temp.size() + "个");
                } else {
                    num.setText("已选0个");
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {


            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A page request is already in flight, so another one is not started until the
                // result or error observer clears loadMore.
                if (loadMore) {
                    return;
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Loads the next page when the last or second-to-last adapter position is
                    // visible once scrolling stops. Example: with 20 items, a last visible
                    // position of 19 or 18 matches; the two checks cannot both hold for one
                    // position, so at most one request starts per idle event.
                    if (lastVisibleItem + 1 == adapter.getItemCount()) {
                        Logger.e("onloadmore==" + (lastVisibleItem + 1) + "  " + adapter.getItemCount());

                        // With no further page, the adapter is told loading is finished and no
                        // request is sent.
                        if (!isHasNextPage) {
                            adapter.loadMoreFinish(false);
                            return;
                        }
                        // pageNum is raised before checkData so getBarcode sends the next page
                        // number; the error observer undoes this if the request fails.
                        pageNum++;
                        Logger.e("页数" + pageNum);
                        loadMore = true;
                        adapter.setLoadMore();
                        checkData();
                    }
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

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = linearlayout.findLastVisibleItemPosition();

            }
        });
    }

    /**
     * Builds one radio button per company stored in the local database, with an all entry
     * prepended at index 0; when the database returns null or an empty list, no buttons are added,
     * so the all entry appears only alongside real companies.
     */
    public void addCompanys() {
        List<Company> company = MySqliteDao.getInstance().getCompanys();
        if (company != null && company.size() > 0) {
            Company allCompany = new Company();
            allCompany.setExpressName("全部");
            company.add(0, allCompany);
        }
        if (company != null && company.size() > 0) {
            for (int i = 0; i < company.size(); i++) {
                // Each button's id is its index in the list, which the group listener in initData
                // relies on to find the checked button; the tag holds the express id, or 0 for the
                // all entry.
                RadioButton radioButton = new RadioButton(FzApplication.getInstance());
                radioButton.setText(company.get(i).getExpressName());
                // Removing the button drawable drops the standard radio circle, leaving only the
                // background drawable and the text to show each option.
                radioButton.setButtonDrawable(null);
                radioButton.setBackground(getActivity().getResources().getDrawable(R.drawable.radio_selector));
                radioButton.setPadding(5, 5, 5, 5);
                radioButton.setGravity(Gravity.CENTER);
                radioButton.setId(i);
                radioButton.setTextAppearance(getContext(), R.style.radio_text);
                if (i == 0) {
                    radioButton.setChecked(true);
                    radioButton.setTag(Integer.valueOf(0));
                } else {
                    radioButton.setTag(company.get(i).getExpressId());
                }
                // Margins and padding here are raw pixels, not dp.
                ViewGroup.LayoutParams lp = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ((RadioGroup.LayoutParams) lp).setMargins(5, 5, 5, 5);
                radioGroupPar.addView(radioButton, lp);
            }
        }
    }

    /**
     * The spinner's labels are also the strings queryBarcode compares against, so renaming an
     * entry in initSPData without changing queryBarcode leaves that mode matching no branch.
     */
    public void initSpAdapter() {
        initSPData();
        // The drop-down opens 32 dp, converted to pixels, below the spinner's top and 20 px to its
        // left.
        choose_spinner.setDropDownVerticalOffset(DisplayUtils.dp2px(getActivity(), 32f));
        choose_spinner.setDropDownHorizontalOffset(-20);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.item_select, chooseList);
        adapter.setDropDownViewResource(R.layout.item_drop);
        choose_spinner.setAdapter(adapter);
        // A selection change needs no immediate work; queryBarcode reads the selected item each
        // time a search runs.
        choose_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * The order here is the order shown in the spinner, so 运单尾号 at position 0 is the default
     * selection.
     */
    public void initSPData() {
        chooseList = new ArrayList<>();
        chooseList.add("运单尾号");
        chooseList.add("运单号");
        chooseList.add("手机尾号");
        chooseList.add("手机号");
        chooseList.add("取件码");
    }

    public void initLiveData() {
        // Observers are bound to the fragment's lifecycle, so LiveData delivers values only while
        // it is at least started.
        viewModel.result.observe(this, new Observer<InventoryPageData>() {
            @Override
            public void onChanged(InventoryPageData inventoryPageData) {
                if (inventoryPageData != null) {
                    // Tab indexes 0 to 2 exist here because initTabLayout adds all three before
                    // this observer is registered.
                    tabLayout.getTabAt(0).setText("入库" + "(" + inventoryPageData.getInStockScan() + ")");
                    tabLayout.getTabAt(1).setText("签收出库" + "(" + inventoryPageData.getOutStockScan() + ")");
                    tabLayout.getTabAt(2).setText("退回" + "(" + inventoryPageData.getBackStockCount() + ")");
                }
            }
        });
        // Every error is shown as a toast. If it came from a next-page request, the flag is
        // cleared and pageNum stepped back, e.g. a failed page 3 leaves pageNum at 2, so the next
        // scroll to the end asks for page 3 again; the adapter gets the flag from the last
        // successful response.
        viewModel.error.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String error) {
                ToastUtil.getInstance().showCenter(error);
                if (loadMore) {
                    loadMore = false;
                    if (pageNum > 1) pageNum--;
                    adapter.loadMoreFinish(isHasNextPage);
                }
            }
        });
        viewModel.queryResult.observe(this, new Observer<BarcodeDetailBean>() {
            @Override
            public void onChanged(BarcodeDetailBean barcodeDetailBean) {
                // Runs for every list response, first page or appended page: it closes the dialog
                // opened in checkData, resets the selection state and recomputes the day count
                // from the current startDate and endDate.
                dissmissDialog();
                num.setText("已选0个");
                selectAll.setChecked(false);
                int diff = DateUtils.getDatePoor(startDate.getTime(), endDate.getTime());
                recentinfo.setText("最近" + diff + "天内的全部数据");

                if (refresh.isRefreshing()) {
                    refresh.setRefreshing(false);
                }
                // A null response empties the adapter and clears loadMore, but leaves
                // isHasNextPage and listDTOS as they were.
                if (barcodeDetailBean == null) {
                    ToastUtil.getInstance().showCenter("无数据");
                    loadMore = false;
                    adapter.clearData();
                    return;
                }
                isHasNextPage = barcodeDetailBean.isHasNextPage();
                // An empty page during load-more only ends the loading state; an empty first page
                // empties listDTOS, so local searches find nothing, and passes the empty or null
                // list to the adapter.
                if ((barcodeDetailBean.getList() == null || barcodeDetailBean.getList().size() <= 0)) {
                    ToastUtil.getInstance().showCenter("无最新数据");
                    if (loadMore) {
                        loadMore = false;
                        adapter.loadMoreFinish(isHasNextPage);
                    } else {
                        listDTOS = new ArrayList<>();
                        adapter.setNewData(barcodeDetailBean.getList());
                    }

                    return;
                }
                // Appended rows go both into listDTOS, for the local search, and into the adapter.
                if (loadMore) {
                    //列表加载更多
                    listDTOS.addAll(barcodeDetailBean.getList());
                    loadMore = false;
                    adapter.loadMoreFinish(isHasNextPage);
                    adapter.addData(barcodeDetailBean.getList());
                    return;
                }
                // A first page replaces listDTOS with the response list, so later load-more pages
                // append to that list.
                listDTOS = barcodeDetailBean.getList();
                adapter.loadMoreFinish(isHasNextPage);
                adapter.setNewData(barcodeDetailBean.getList());
            }
        });
    }


    /**
     * Tabs follow the order of titles; selecting any tab restarts at page 1 with the new type,
     * while reselecting the current tab does nothing.
     */
    public void initTabLayout() {
        for (String title : titles) {
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                pageNum = 1;
                checkData();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    public void checkData() {
        // Dates are formatted by DateUtils.getDate for the request; the progress dialog shown here
        // is closed in the queryResult observer.
        String start = DateUtils.getDate(startDate);
        String end = DateUtils.getDate(endDate);
        showProgressDialog("正在查询中...");
        getBarcode(start, end);
    }

    public void getBarcode(String start, String end) {
        // Maps the selected tab to the request type: position 0 gives 1, position 1 gives 2,
        // position 2 gives -1, and no selection, which TabLayout reports as -1, sends null.
        Integer type = null;
        if (tabLayout.getSelectedTabPosition() == 0) {
            type = 1;
        } else if (tabLayout.getSelectedTabPosition() == 1) {
            type = 2;
        } else if (tabLayout.getSelectedTabPosition() == 2) {
            type = -1;
        } else
            type = null;
        String token = (String) SPUtils.get(getActivity(), "token", "");
        // The token is read from preferences on each call, defaulting to an empty string; the
        // other filters are passed as null.
        viewModel.queryBarcodeDetail(token, pageNum, pageSize, expressID, start, end, null, null, type, null, null, null, null);
    }

    @Override
    public int getFragmentID() {
        return R.layout.fragment_inventory;
    }

    @Override
    public void onClick(View view) {
        // Clicks are matched by identity against the stored views, and only one branch runs per
        // click.
        if (view == tv_query_set) {
            startActivity(QueryDetailActivity.class, false);
        } else if (view == ll_inven_notice_list) {
            startActivity(KuCunReportActivity.class, false);
        } else if (view == ll_kc_storage_report) {
            startActivity(InOutStorageActivity.class, false);
        } else if (view == ll_kc_zhiliujian) {
            startActivity(ZhiliujianActivity.class, false);
        } else if (view == ll_kc_express_report) {
            startActivity(ExpressCompanyReportActivity.class, false);
        } else if (view == tvChoose) {
            KeyBoardUtils.closeKeybord(view);
            drawer_layout.openDrawer(Gravity.END);
        } else if (view == save) {
            drawer_layout.closeDrawers();
            pageNum = 1;
            checkData();
        } else if (view == cancel) {
            drawer_layout.closeDrawers();
        } else if (view == search) {
            String text = query_text.getText().toString();//获取EditText的值
            KeyBoardUtils.closeKeybord(query_text);
            if (TextUtils.isEmpty(text)) {
                ToastUtil.getInstance().showCenter("请输入信息");
                return;
            }
            queryBarcode(text);
        } else if (view == pop_ll) {
            // The popup holds three choices, and each one only sets the operation label and
            // dismisses the popup.
            View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.piling_operate, null, false);
            // Offsets in dp are converted to pixels: the popup is shifted 4 dp left, and its y
            // offset of minus 125 dp minus the anchor's height places it above pop_ll instead of
            // below it.
            int yOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 125, getResources().getDisplayMetrics());
            int xOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
            final OptionPopupwindow popupWindow = new OptionPopupwindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true, getContext());
            popupWindow.init(false);

            TextView tv1 = contentView.findViewById(R.id.tv1);
            TextView tv2 = contentView.findViewById(R.id.tv2);
            TextView tv3 = contentView.findViewById(R.id.tv3);
            tv1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tvoperate.setText("发送催取短信");
                    popupWindow.dismiss();
                }
            });
            tv2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tvoperate.setText("签收出库");
                    popupWindow.dismiss();
                }
            });
            tv3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tvoperate.setText("退回出库");
                    popupWindow.dismiss();
                }
            });
            popupWindow.showAsDropDown(pop_ll, -xOffset, -yOffset - pop_ll.getHeight());
        } else if (view == this.time) {
            //时间选择器
            Calendar calendar = Calendar.getInstance();
            // The wheels open at the current startDate, or at the present moment if startDate is
            // null.
            if (startDate != null) {
                calendar.setTime(startDate);
            }

            // Calendar months are 0-based, so 0 is the first month and 11 the last; these two
            // calendars bound the selectable range of the wheels.
            Calendar startDate1 = Calendar.getInstance();
            startDate1.set(2020, 0, 1, 0, 0);
            Calendar endDate1 = Calendar.getInstance();
            endDate1.set(2030, 11, 31, 23, 59);

            // The range before opening is kept so the cancel button can restore it, because the
            // change listener writes startDate and endDate while the wheels turn.
            final Date prevStart = startDate;
            final Date prevEnd = endDate;
            // The builder bounds the wheels by the two calendars above and starts them at
            // calendar. setType shows five wheels, year through minute, with seconds hidden.
            // setTextXOffset shifts only the hour column by 40 and the seconds column by -40. The
            // picker attaches to the activity's content view.
            timePickerView = new TimePickerBuilder(getActivity(), new OnTimeSelectListener() {
                // The selection is finished by the custom confirm button in the layout below, so
                // nothing happens here.
                @Override
                public void onTimeSelect(Date date, View v) {

                }
            }).setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                @Override
                public void onTimeSelectChanged(Date date) {
                    // The dates change while the wheel turns, not on confirm. The radio button
                    // that is checked decides whether the start or the end date follows the wheel.
                    // Cancel closes the picker and restores the earlier values.
                    if (rbStartTime.isChecked()) {
                        rbStartTime.setText(DateUtils.getTime(date.getTime()));
                        startDate = date;
                    } else if (rbEndTime.isChecked()) {
                        rbEndTime.setText(DateUtils.getTime(date.getTime()));
                        endDate = date;
                    }
                }
            })
                    .setDate(calendar)
                    .setRangDate(startDate1, endDate1)
                    .setLayoutRes(R.layout.pick_time3, new CustomListener() {
                        @Override
                        public void customLayout(View v) {
                            final WheelView year1 = (WheelView) v.findViewById(R.id.year);
                            WheelView month1 = (WheelView) v.findViewById(R.id.month);
                            WheelView day1 = (WheelView) v.findViewById(R.id.day);

                            year1.setTypeface(Typeface.DEFAULT);
                            month1.setTypeface(Typeface.DEFAULT);
                            day1.setTypeface(Typeface.DEFAULT);
                            year1.setGravity(Gravity.CENTER);
                            TextView tvCurrentTime = v.findViewById(R.id.currentTime);
                            tvCurrentTime.setText("当前时间 " + DateUtils.getDate1(new Date()));
                            // These buttons are read by the change listener above, so they are
                            // assigned here, when the layout is built, before any wheel moves.
                            rbStartTime = v.findViewById(R.id.start);
                            rbEndTime = v.findViewById(R.id.end);
                            if (startDate != null) {
                                rbStartTime.setText(DateUtils.getTime(startDate.getTime()));
                            }
                            if (endDate != null) {
                                rbEndTime.setText(DateUtils.getTime(endDate.getTime()));
                            }
                            TextView tvConfirm = v.findViewById(R.id.confirm);
                            tvConfirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Confirm requires the start strictly before the end, so equal
                                    // times are rejected. It dismisses the picker and updates the
                                    // range label but starts no query; the new dates are used by
                                    // the next checkData call.
                                    if (startDate != null && endDate != null) {
                                        if (startDate.getTime() >= endDate.getTime()) {
                                            ToastUtil.getInstance().showCenter("结束时间要大于开始时间");
                                            return;
                                        }
                                        timePickerView.dismiss();
                                        time.setText(DateUtils.getTime(startDate.getTime()) + "~" + DateUtils.getTime(endDate.getTime()));
                                    } else {
                                        ToastUtil.getInstance().showCenter("请选择时间");
                                    }


                                }
                            });
                            TextView tvCancel = v.findViewById(R.id.cancel);
                            tvCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    startDate = prevStart;
                                    endDate = prevEnd;
                                    timePickerView.dismiss();

                                }
                            });
                        }
                    })
                    .setTextColorCenter(ContextCompat.getColor(getContext(), R.color.gray_525252))
                    .setTextColorOut(ContextCompat.getColor(getContext(), R.color.gray_A6A6A6))
                    .setContentTextSize(14)
                    .setType(new boolean[]{true, true, true, true, true, false})
                    .setLabel("年", "月", "日", "时", "分", "秒")
                    .setLineSpacingMultiplier(1.6f)
                    .setGravity(Gravity.CENTER)
                    .setTextXOffset(0, 0, 0, 40, 0, -40)
                    .isCenterLabel(true)
                    .setDividerColor(0xFFEFEFEF)
                    .setDecorView((ViewGroup) getActivity().getWindow().getDecorView().findViewById(android.R.id.content))
                    .build();
            timePickerView.show();
        }
    }

    @Override
    public void onRefresh() {
        pageNum = 1;
        checkData();
    }


}
