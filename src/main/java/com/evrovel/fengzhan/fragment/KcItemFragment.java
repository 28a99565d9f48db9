/*
 * Shows a paged, filterable list of stock rows whose main layout sits behind a ViewStub that is
 * inflated on the first onResume. List queries run on MyThreadPool as RunWithPriority tasks and
 * post their results into MediatorLiveData fields. Observers on the main thread then replace the
 * adapter's rows for page 1 or append rows for later pages. The filter fields (dates, companyId,
 * type, and in search mode the query text) are read when the task runs, so reload and reload2 set
 * them before queuing page 1. The batch actions cq and chuku send the adapter's selected rows and
 * report back through errorMsg or chukuFinish.
 */
package com.evrovel.fengzhan.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.adapter.KcItemAdapter;
import com.evrovel.fengzhan.base.BaseActivity;
import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.bean.BarcodeDetailBean;
import com.evrovel.fengzhan.bean.BatchResponse;
import com.evrovel.fengzhan.bean.Company;
import com.evrovel.fengzhan.bean.KcResponse2;
import com.evrovel.fengzhan.bean.Stock;
import com.evrovel.fengzhan.customview.MyLinearLayoutManager;
import com.evrovel.fengzhan.customview.OptionPopupwindow;
import com.evrovel.fengzhan.dialog.CkResultDialog;
import com.evrovel.fengzhan.dialog.SelectCompanyDialog;
import com.evrovel.fengzhan.dialog.SelectTimeDialog2;
import com.evrovel.fengzhan.retrofit.HttpResponse;
import com.evrovel.fengzhan.retrofit.RetrofitClient;
import com.evrovel.fengzhan.utils.KeyBoardUtils;
import com.evrovel.fengzhan.utils.Logger;
import com.evrovel.fengzhan.utils.MyThreadPool;
import com.evrovel.fengzhan.utils.RunWithPriority;
import com.evrovel.fengzhan.utils.SPUtils;
import com.evrovel.fengzhan.utils.ToastUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class KcItemFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, CompoundButton.OnCheckedChangeListener, KcItemAdapter.OnCheckChangeListener, View.OnClickListener, SelectTimeDialog2.OnTimeSelectListener, SelectCompanyDialog.SelectCompanyListener, ViewStub.OnInflateListener {

    /**
     * Read once in onCreate from SPUtils under "token", with "" as the default, and sent with
     * every list query.
     */
    private String token;

    /**
     * Type 1 starts with a 30-day range and is the only type that shows cq_ll. updateNum sends the
     * total to a different parent counter for 1, 2, -1 and any other value.
     */
    private int type;//1是代出库，2为出仓

    /**
     * Date bounds in yyyy-MM-dd form, set in onCreateView and onTimeSelected and read later by the
     * query tasks on the pool thread.
     */
    private String beginDate;

    private String endDate;

    /**
     * Stays 0 until a company is picked, matching the default Company whose express id is "0".
     */
    private int companyId = 0;

    /**
     * Page shown or being loaded. The scroll listener raises it, errorMsg2 lowers it after a
     * failed later page, and the data observer drops any reply whose page number differs.
     */
    private int pageNum = 1;

    /**
     * The number of the latest list request; an older request's reply is dropped, so a page 1 for
     * earlier filters cannot replace the list after it.
     */
    private volatile int latestRequest = 0;

    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Formats the notice time stamped onto rows after a successful cq; it is called on the pool
     * thread.
     */
    private SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * True until the first onResume inflates the stub; onDestroyView sets it again so a recreated
     * view inflates anew.
     */
    private boolean first = true;

    private boolean first2 = true;

    private SwipeRefreshLayout swipeRefreshLayout;

    private RecyclerView list;

    private KcItemAdapter adapter;

    /**
     * Results of cq and chuku; its observer also dismisses the progress dialog that those actions
     * show.
     */
    private MediatorLiveData<String> errorMsg;

    /**
     * List replies posted from pool threads; the observer applies them on the main thread.
     */
    private MediatorLiveData<KcResponse2> data;

    private CheckBox selectAll;

    private TextView num;

    /**
     * Lets unchecking the select-all box clear every row only when the box itself selected them.
     * onCheckChange sets it false before unchecking the box, so the remaining row selections
     * survive.
     */
    private boolean allSelected = false;

    /**
     * Bar for the batch actions; only type 1 toggles it, showing it when page 1 has rows.
     */
    private View cq_ll;

    OptionPopupwindow window;

    private View pop_ll;

    private Company company;

    private TextView company_tv;

    AlertDialog selectTimeDialog;

    AlertDialog selectCompanyDialog;

    private TextView time;

    private EditText query_text;

    private View search_ll, rl, search, cancel;

    private boolean loadMore = false;

    /**
     * Copied from the latest reply. The observer resets it before each reply, and errorMsg2 closes
     * the footer as if it were false.
     */
    private boolean isHasNextPage = false;

    /**
     * Last visible adapter position, refreshed on every scroll and compared with getItemCount when
     * scrolling stops.
     */
    private int lastVisibleItem = 0;

    /**
     * Chooses reload2 and queryBarcodeDetail2 over reload and queryBarcodeDetail for refresh,
     * resume, paging and scans.
     */
    private boolean isSearchMode = false;

    /**
     * Failures of the list queries, from the server message, the query rules or the network.
     */
    private MediatorLiveData<String> errorMsg2;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be built with arguments; Bundle.getInt returns 0 when "type" is
        // missing.
        type = getArguments().getInt("type");
        token = (String) SPUtils.get(FzApplication.getInstance(), "token", "");
    }

    /**
     * Scanned content is used only in search mode: it replaces the query, moves the cursor to the
     * end, and reruns the search from page 1. Outside search mode the scan is ignored.
     */
    public void handleScanData(String content) {

        if (isSearchMode){
            query_text.setText(content);
            query_text.setSelection(query_text.getText().length());
            reload2();
        }

    }

    /**
     * Holds the list layout; inflating it in onResume triggers onInflate, which calls initView.
     */
    private ViewStub viewStub;

    /**
     * Set by initView; onResume reloads only once it is true, so no reload runs against views that
     * were never wired.
     */
    private boolean inflated;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Only the shell is inflated here (search bar, time and company views); the list and its
        // controls come later from the stub.
        View view = inflater.inflate(R.layout.viewstub_kc, container, false);

        viewStub = view.findViewById(R.id.fragmentViewStub);

        viewStub.setOnInflateListener(this);

        query_text = view.findViewById(R.id.query_text);

        // Limits typed characters to ASCII letters, digits and the hyphen.
        query_text.setKeyListener(DigitsKeyListener.getInstance("0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM-"));

        search_ll = view.findViewById(R.id.search_ll);

        rl = view.findViewById(R.id.rl);

        search = view.findViewById(R.id.search);

        cancel = view.findViewById(R.id.cancel);

        time = view.findViewById(R.id.time);

        company_tv = view.findViewById(R.id.company);

        if (type == 1){

            // The long literal keeps the product in range: 30 × 86,400,000 ms = 2,592,000,000,
            // which exceeds Integer.MAX_VALUE (2,147,483,647) and would overflow as an int.
            beginDate = sdf.format(System.currentTimeMillis() - 30L * 1000 * 60 * 60 * 24);
            endDate = sdf.format(System.currentTimeMillis());

        }else{

            beginDate = sdf.format(System.currentTimeMillis());
            endDate = sdf.format(System.currentTimeMillis());

            time.setText(beginDate);


        }




        return view;

    }

    /**
     * Wires the stub's views, registers the LiveData observers, creates the adapter, then queues
     * page 1. The query is the last step, so the adapter and cq_ll exist before any reply is
     * applied.
     */
    public void initView(View view){

        // Below CREATED the lifecycle is destroyed, so nothing is registered and inflated stays
        // false.
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
            return;
        }

        inflated = true;

        cancel.setOnClickListener(this);
        time.setOnClickListener(this);
        search.setOnClickListener(this);
        company_tv.setOnClickListener(this);
        query_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                // The search key runs a search only with non-empty text. Returning true consumes
                // every editor action, including a search with an empty query.
                if (i == EditorInfo.IME_ACTION_SEARCH && query_text.getText().length() > 0){

                    reload2();

                }

                return true;

            }
        });

        pop_ll = view.findViewById(R.id.pop_ll);

        pop_ll.setOnClickListener(this);

        swipeRefreshLayout = view.findViewById(R.id.refresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        selectAll = view.findViewById(R.id.selectAll);
        num = view.findViewById(R.id.num);
        selectAll.setOnCheckedChangeListener(this);
        list = view.findViewById(R.id.list);
        MyLinearLayoutManager myLinearLayoutManager = new MyLinearLayoutManager(getContext());
        // Children go back to the recycled pool when the list detaches; getPoll exposes that pool.
        myLinearLayoutManager.setRecycleChildrenOnDetach(true);
        list.setLayoutManager(myLinearLayoutManager);

        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // While a page request is in flight, further idle events are ignored, so one page
                // is never requested twice. The flag is cleared when a page > 1 reply reaches
                // the data observer, when a request fails, or on a reload.
                if (loadMore) return;
                // Fires when scrolling stops on the last position: with getItemCount 11,
                // lastVisibleItem must be 10.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount()) {

                    Logger.e("onloadmore==" + (lastVisibleItem + 1) + "  " + adapter.getItemCount());

                    if (!isHasNextPage) {
                        adapter.loadMoreFinish(false);
                        return;
                    }
                    // Raised before the request so that the reply's page number equals pageNum and
                    // passes the observer's stale check.
                    pageNum++;
                    Logger.e("页数"+pageNum);
                    loadMore = true;
                    adapter.setLoadMore();
                    if (isSearchMode){
                        queryBarcodeDetail2(pageNum);
                    }else{
                        queryBarcodeDetail(pageNum);
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition();
            }
        });
        errorMsg = new MediatorLiveData<>();
        errorMsg.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String error) {

                ToastUtil.getInstance().showCenter(error);

                // Every message ends the operation's progress dialog; the cq success message also
                // refreshes the rows.
                ((BaseActivity)getActivity()).dismissProgress();
                if (TextUtils.equals(error, "催取成功")){

                    adapter.notifyDataSetChanged();

                }

            }
        });

        data = new MediatorLiveData<>();
        data.observe(this, new Observer<KcResponse2>() {
            @Override
            public void onChanged(KcResponse2 stocks) {

                // Drops replies for a page that is no longer current. For example, if a reload
                // resets pageNum to 1 while page 3 is in flight, the page 3 reply is ignored. A
                // null reply passes this check.
                if (stocks != null && stocks.getPageNum() != pageNum) return;

                if (swipeRefreshLayout.isRefreshing()) swipeRefreshLayout.setRefreshing(false);

                isHasNextPage = false;

                // Page 1 replaces the rows, takes the server total, and pushes it to the parent
                // through updateNum; a null reply clears the rows.
                if (pageNum == 1){

                    total = 0;

                    if (stocks != null) {

                        total = stocks.getTotal();

                        isHasNextPage = stocks.isHasNextPage();

                        adapter.setNewData(stocks.getList());

                        if (adapter.getItemCount() > 0 && type == 1){

                            cq_ll.setVisibility(View.VISIBLE);

                        } else if (type == 1){

                            cq_ll.setVisibility(View.GONE);

                        }

                    } else {

                        adapter.clearData();

                    }

                    updateNum();

                } else {

                    // Appended rows arrive unselected, so select-all is reset before they are
                    // added.
                    loadMore = false;

                    if (stocks != null) {

                    allSelected = false;
                    selectAll.setChecked(false);

                        isHasNextPage = stocks.isHasNextPage();
                        adapter.addData(stocks.getList());

                    }
                }

                // Tells the footer whether more pages exist, after either branch.
                adapter.loadMoreFinish(isHasNextPage);


            }
        });

        adapter = new KcItemAdapter(getActivity(), new ArrayList<>(), list, type);
        adapter.setListener(this);
        list.setAdapter(adapter);
        // Default "0" company, matching companyId 0; selectCompany passes its id to the dialog as
        // the current choice.
        company = new Company();
        company.setExpressId("0");
        cq_ll = view.findViewById(R.id.cq_ll);

        errorMsg2 = new MediatorLiveData<>();

        errorMsg2.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {

                if (swipeRefreshLayout.isRefreshing()) swipeRefreshLayout.setRefreshing(false);

                ToastUtil.getInstance().showCenter(s);

                // On a failed page the footer is closed with no further pages. The loadMore flag
                // is reset here, and the failed page is asked again on the next scroll.
                if (loadMore) {
                    loadMore = false;
                    if (pageNum > 1) pageNum -= 1;
                }
                adapter.loadMoreFinish(false);

            }
        });

        pageNum = 1;
        // The initial page-1 load; later loads go through reload, reload2 or the scroll listener.
        queryBarcodeDetail(1);

    }

    /**
     * Forwards a barcode update to the adapter. It does nothing before the stub is inflated,
     * because the adapter is still null then, or once the lifecycle is below CREATED.
     */
    public void updateStock(BarcodeDetailBean.ListDTO item, String content){

        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {

            return;

        }

        if (adapter != null){

            adapter.updateStock(item, content);

        }

    }

    /**
     * Pushes total to the matching counter of the parent fragment. A KcFragment parent gets it
     * only for type 1; a KcFragment2 parent gets it for every type.
     */
    public void updateNum(){

        if (getParentFragment() != null){

            if (getParentFragment() instanceof KcFragment){

                KcFragment kcFragment = (KcFragment) getParentFragment();

                if (type == 1){

                    kcFragment.changeDckNum(total);

                }

            }else if (getParentFragment() instanceof KcFragment2){

                KcFragment2 kcFragment2 = (KcFragment2) getParentFragment();

                if (type == 1){

                    kcFragment2.changeDckNum(total);

                }else if (type == 2){

                    kcFragment2.changeCkNum(total);

                }else if (type == -1){

                    kcFragment2.changeThNum(total);

                } else {

                    kcFragment2.changeRkNum(total);

                }

            }

        }

    }

    /**
     * The first resume inflates the stub, which loads page 1 through initView. Later resumes
     * reload page 1 of the current mode, but only after inflation.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (first){
            first = false;
            viewStub.inflate();
        } else if (inflated){
            if (isSearchMode){

                reload2();

            }else{

                reload();

            }

        }
    }

    /**
     * Resets first and inflated so the next view inflates its stub again; the adapter object
     * itself is kept.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (adapter != null) adapter.destory();

        first = true;
        inflated = false;

    }

    /**
     * The request number is taken on the calling thread before the task is queued, so a later
     * reload makes this reply stale. Page size is fixed at 10.
     */
    public void queryBarcodeDetail(int pageNum){
        int request = ++latestRequest;
        RunWithPriority runnable = new RunWithPriority(System.currentTimeMillis(), () -> {
            String params2 = RetrofitClient.getClient().getBarcodeDetailParams2(pageNum, 10, companyId, beginDate, endDate, type);
            Call<HttpResponse<KcResponse2>> call = RetrofitClient.getClient().getService().getBarcodeDetail2(token, params2, "FZ_STOCK_QUERY");
            try {

                Response<HttpResponse<KcResponse2>> response = call.execute();
                if (request != latestRequest) return;

                // Blocks the pool thread while the parent is moving, before any result is posted.
                waitforScroll();

                if (response.isSuccessful() && response.body() != null){

                    if (response.body().getCode() == 200){
                        //成功

                        if (response.body().getData() != null){

                            data.postValue(response.body().getData());

                        } else {

                            // An empty success still posts an object carrying the requested page
                            // number, so the observer does not drop it as stale.
                            KcResponse2 kcData = new KcResponse2();

                            kcData.setPageNum(pageNum);

                            data.postValue(kcData);

                        }

                    } else {

                        errorMsg2.postValue(response.body().getMsg());

                    }

                    return;

                }

            } catch (IOException e) {

                e.printStackTrace();
            }

            // Reached after an IOException, an HTTP failure or a null body, since every handled
            // reply returns above.
            errorMsg2.postValue("网络异常");

        });
        MyThreadPool.getInstance().addTask(runnable);
    }

    /**
     * Same flow as queryBarcodeDetail, plus the query text, read on the pool thread. A query the
     * params builder rejects is reported without a network call, and unlike queryBarcodeDetail
     * this method does not call waitforScroll.
     */
    public void queryBarcodeDetail2(int pageNum){
        int request = ++latestRequest;
        RunWithPriority runnable = new RunWithPriority(System.currentTimeMillis(), () -> {
            String params3 = RetrofitClient.getClient().getBarcodeDetailParams3(pageNum, 10, companyId, beginDate, endDate, type, query_text.getText().toString(), false);

            if (TextUtils.equals(params3, "error")) {

                errorMsg2.postValue("不符合查询规则");
                return;

            }

            Call<HttpResponse<KcResponse2>> call = RetrofitClient.getClient().getService().getBarcodeDetail2(token, params3, "FZ_STOCK_QUERY");
            try {

                Response<HttpResponse<KcResponse2>> response = call.execute();
                if (request != latestRequest) return;

                if (response.isSuccessful() && response.body() != null){

                    if (response.body().getCode() == 200){

                        if (response.body().getData() != null){

                            data.postValue(response.body().getData());

                        } else {

                            KcResponse2 kcData = new KcResponse2();

                            kcData.setPageNum(pageNum);

                            data.postValue(kcData);

                        }

                    } else {

                        errorMsg2.postValue(response.body().getMsg());

                    }

                    return;

                }

            } catch (IOException e) {

                e.printStackTrace();
            }

            errorMsg2.postValue("网络异常");

        });
        MyThreadPool.getInstance().addTask(runnable);
    }

    /**
     * Pull-to-refresh reloads page 1 in the current mode; the observers stop the spinner.
     */
    @Override
    public void onRefresh() {

        if (isSearchMode){

            reload2();

        }else{

            reload();

        }

    }

    /**
     * Clears the selection and its counter, returns to page 1 and the top, and clears loadMore so
     * paging can start again. A page still in flight is dropped by latestRequest and the page
     * check.
     */
    public void reload(){

        allSelected = false;
        selectAll.setChecked(false);
        num.setText("已选0个");

        pageNum = 1;
        loadMore = false;
        list.scrollToPosition(0);
        queryBarcodeDetail(pageNum);

    }

    /**
     * Same as reload, but it closes the keyboard and queries with the search text.
     */
    public void reload2(){

        KeyBoardUtils.closeKeybord(query_text);

        allSelected = false;
        selectAll.setChecked(false);
        num.setText("已选0个");

        pageNum = 1;
        loadMore = false;
        list.scrollToPosition(0);
        queryBarcodeDetail2(pageNum);
    }

    /**
     * Checking the box selects every row. Unchecking it clears rows only when select-all chose
     * them. The counter is rewritten either way.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (adapter == null) return;

        if (b){

            allSelected = true;

            adapter.selectAll();

        } else {

            if (allSelected) adapter.clearAll();

        }

        int selectCount = adapter.getSelectCount();

        num.setText("已选" + selectCount + "个");
    }

    /**
     * A row that is unchecked clears allSelected before the box is unchecked, so onCheckedChanged
     * does not clear the other rows.
     */
    @Override
    public void onCheckChange(boolean b) {
        if (adapter == null) return;

        if (!b){

            allSelected = false;
            selectAll.setChecked(false);

        }

        int selectCount = adapter.getSelectCount();

        num.setText("已选" + selectCount + "个");

    }

    @Override
    public void onClick(View view) {
        // Dispatch by view id. tv1 and tv2 live in the popup, and any id not listed, such as the
        // company view, opens the company dialog.
        if (view.getId() == R.id.time){
            if (selectTimeDialog == null){
                SelectTimeDialog2 selectTimeDialog2 = new SelectTimeDialog2(getContext());
                selectTimeDialog2.setListener(this);
                selectTimeDialog = selectTimeDialog2.init(type);
            }
            selectTimeDialog.show();
        }else if (view.getId() == R.id.pop_ll){

            selectOperation(view);

        } else if (view.getId() == R.id.tv1){

            cq(null);

        } else if (view.getId() == R.id.tv2){

            chuku(null);

        } else if (view.getId() == R.id.search){

            // Only switches to the search bar; nothing is queried until the search key or a scan.
            search_ll.setVisibility(View.VISIBLE);
            rl.setVisibility(View.GONE);

            isSearchMode = true;

        } else if (view.getId() == R.id.cancel){

            // Leaves search mode, clears the query, and reloads the unfiltered list.
            isSearchMode = false;

            query_text.getText().clear();

            KeyBoardUtils.closeKeybord(query_text);

            search_ll.setVisibility(View.GONE);
            rl.setVisibility(View.VISIBLE);

            reload();

        }
        else{
            selectCompany();
        }
    }

    /**
     * Shows the action popup above pop_ll. The dp offsets are converted to pixels: at density 2.0,
     * 85dp becomes 170px and 4dp becomes 8px, so for a 100px-high view the popup is placed at (-8,
     * -270) from the anchor's bottom-left.
     */
    public void selectOperation(View view) {
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.kc_popup, null, false);

        int yOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 85, getResources().getDisplayMetrics());
        int xOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());

        inflate.findViewById(R.id.tv1).setOnClickListener(this);
        inflate.findViewById(R.id.tv2).setOnClickListener(this);

        window = new OptionPopupwindow(inflate, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true, getContext());
        window.init(false);
        window.showAsDropDown(pop_ll, -xOffset, -(yOffset + view.getHeight()));
    }

    /**
     * The dialog is built once with the company id current at that time, then reused on later
     * calls.
     */
    public void selectCompany() {
        if (selectCompanyDialog == null) {
            SelectCompanyDialog selectCompanyDialog = new SelectCompanyDialog(getContext());
            this.selectCompanyDialog = selectCompanyDialog.init(company.getExpressId());
            selectCompanyDialog.setSelectCompanyListener(this);
        }
        this.selectCompanyDialog.show();
    }

    /**
     * Maps the two preset labels to ranges; any other string is used as both bounds. Every choice
     * reloads page 1.
     */
    @Override
    public void onTimeSelected(String date) {
        time.setText(date);
        if (TextUtils.equals(date, "所有日期")) {
            beginDate = "2018-01-01";
            endDate = sdf.format(System.currentTimeMillis());
        } else if (TextUtils.equals(date, "最近一个月")) {
            beginDate = sdf.format(System.currentTimeMillis() - 30L * 1000 * 60 * 60 * 24);
            endDate = sdf.format(System.currentTimeMillis());
        }else{
            beginDate = date;
            endDate = date;
        }

        reload();
    }

    @Override
    public void onCompanySelect(Company company) {
        this.company = company;
        // Integer.valueOf throws NumberFormatException unless the express id is a decimal integer
        // string.
        companyId = Integer.valueOf(company.getExpressId());
        company_tv.setText(company.getExpressName());

        reload();
    }

    /**
     * Requires rows and at least one selected row; otherwise it returns, the second case with a
     * toast. On code 200 each selected row gets the current time and "已催取" before the success
     * message, whose observer redraws the rows.
     */
    public void cq(View view){

        if (window != null) window.dismiss();

        if (adapter.getItemCount() == 0) return;

        if (adapter.getSelectCount() == 0){

            ToastUtil.getInstance().showCenter("无选中运单");
            return;

        }

        ((BaseActivity)getActivity()).showProgress("正在操作中。。。", false);

        RunWithPriority runnable = new RunWithPriority(System.currentTimeMillis(), () -> {

            List<Stock> selectList = adapter.getSelectList();

            Call<HttpResponse<Object>> call = RetrofitClient.getClient().cq(selectList);

            try {

                Response<HttpResponse<Object>> response = call.execute();

                if (response.isSuccessful() && response.body() != null){

                    if (response.body().getCode() == 200){

                        for (Stock bean : selectList){

                            bean.setNoticeTime(sdf2.format(System.currentTimeMillis()));

                            bean.setErrorMsg("已催取");

                        }

                        errorMsg.postValue("催取成功");

                    } else {

                        errorMsg.postValue(response.body().getMsg());

                    }

                } else{

                    errorMsg.postValue(response.message());

                }

            } catch (IOException e) {

                e.printStackTrace();

                errorMsg.postValue("网络异常");
            }

            selectList.clear();

        });
        MyThreadPool.getInstance().addTask(runnable);

    }

    /**
     * Returns null until the stub has been inflated and the list exists.
     */
    public RecyclerView.RecycledViewPool getPoll(){
        if (list == null) return null;
        return list.getRecycledViewPool();
    }

    /**
     * Sends the selected rows as one batch. Only a 200 reply with data reaches chukuFinish; every
     * other outcome posts "网络异常" to errorMsg, whose observer dismisses the progress dialog.
     */
    public void chuku(View view){

        if (window != null) window.dismiss();

        if (adapter.getItemCount() == 0) return;

        if (adapter.getSelectCount() == 0){

            ToastUtil.getInstance().showCenter("无选中运单");
            return;

        }

        ((BaseActivity)getActivity()).showProgress("正在操作中。。。", false);

        RunWithPriority runnable = new RunWithPriority(System.currentTimeMillis(), () -> {

            List<Stock> selectList = adapter.getSelectList();

            Call<HttpResponse<BatchResponse>> call = RetrofitClient.getClient().plck(selectList);

            try {

                Response<HttpResponse<BatchResponse>> response = call.execute();

                if (response.isSuccessful() && response.body() != null){

                    if (response.body().getCode() == 200){

                        if (response.body().getData() != null){

                            BatchResponse batchResponse = response.body().getData();

                            List<Stock> ll = batchResponse.getErrorList();

                            // This walks the adapter's own list on the main thread. Each
                            // selected row that is not in the error list was processed, so it is
                            // removed. A row in the error list stays, with the server's message
                            // attached. An empty or null error list removes every selected row.
                            // The match relies on Stock.equals via indexOf.
                            FragmentActivity activity = getActivity();
                            if (activity != null) activity.runOnUiThread(() -> {
                            Iterator<Stock> iterator = adapter.mList.iterator();
                            while (iterator.hasNext()){

                                Stock stock = iterator.next();

                                if (stock.isSelected()){

                                    if (ll != null && ll.size() > 0){

                                        int index = ll.indexOf(stock);

                                        if (index >= 0){
                                            Stock stock1 = ll.get(index);
                                            stock.setErrorMsg(stock1.getErrorMsg());
                                        } else {
                                            iterator.remove();
                                        }

                                    }else{

                                        iterator.remove();

                                    }

                                }

                            }
                            });

                            // Both the row removal and chukuFinish are posted to the main thread
                            // from this pool thread, so the removal runs first.
                            chukuFinish(batchResponse.getTotalNum(), batchResponse.getSuccessNum(), batchResponse.getFailNum());

                            return;

                        }

                        errorMsg.postValue("网络异常");

                    } else {

                        errorMsg.postValue("网络异常");
                    }

                } else{

                    errorMsg.postValue("网络异常");
                }

            } catch (IOException e) {

                e.printStackTrace();
                errorMsg.postValue("网络异常");
            }

            selectList.clear();

        });
        MyThreadPool.getInstance().addTask(runnable);

    }

    /**
     * Shows the batch result and lowers total by the success count, for example 25 − 3 = 22, then
     * sends it to the parent. With no activity it returns, leaving the progress dialog shown.
     */
    public void chukuFinish(int total, int success, int fail){

        if (getActivity() == null) return;

            getActivity().runOnUiThread(new RunWithPriority(System.currentTimeMillis(), () -> {

                if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
                    return;
                }

                ((BaseActivity)getActivity()).dismissProgress();
                CkResultDialog.showDialog(getActivity(), total, success, fail);
                adapter.notifyDataSetChanged();

                // After any success the select-all box is reset, since the rows it covered may
                // have been removed.
                if (success > 0){
                    allSelected = false;
                    selectAll.setChecked(false);
                }

                int selectCount = adapter.getSelectCount();
                num.setText("已选" + selectCount + "个");

                this.total = this.total - success;

                updateNum();

            }));

    }

    /**
     * Polls the parent's isMoving every 50 ms on the calling thread. It returns at once for a
     * parent of another kind or no parent, and an interrupt is logged while the loop keeps
     * polling.
     */
    public void waitforScroll(){

        if (getParentFragment() != null && getParentFragment() instanceof KcFragment){

            KcFragment kcFragment = (KcFragment) getParentFragment();

            while(kcFragment.isMoving()){
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        } else if (getParentFragment() != null && getParentFragment() instanceof KcFragment2){

            KcFragment2 kcFragment = (KcFragment2) getParentFragment();

            while(kcFragment.isMoving()){
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * Server total from page 1, lowered by chukuFinish and passed to the parent by updateNum.
     */
    int total = 0;

    /**
     * Called by viewStub.inflate in onResume with the inflated layout.
     */
    @Override
    public void onInflate(ViewStub viewStub, View view) {
        initView(view);
    }

}
