/*
 * Turns arguments into request bodies and dispatches them through GeekRetrofitService. Each call
 * method builds a JSON string with json() and passes an operation name such as FZ_STOCK_IN, most
 * also pass the saved token, and each returns the Call without running it so the caller picks
 * execute or enqueue. checkUpdate alone subscribes an Rx observer itself. The getXxxParams
 * builders return body strings without sending anything. Because getService compares the saved URL
 * on each call, a caller that keeps an old service reference keeps talking to the old server.
 */
package com.evrovel.fengzhan.retrofit;

import android.content.pm.PackageInfo;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.bean.BatchResponse;
import com.evrovel.fengzhan.bean.BlockRuleResponse;
import com.evrovel.fengzhan.bean.ChaoshiResponse;
import com.evrovel.fengzhan.bean.Company;
import com.evrovel.fengzhan.bean.CompanyRes;
import com.evrovel.fengzhan.bean.Customer;
import com.evrovel.fengzhan.bean.HomePageData;
import com.evrovel.fengzhan.bean.KcResponse;
import com.evrovel.fengzhan.bean.KcResponse2;
import com.evrovel.fengzhan.bean.LoginResponse;
import com.evrovel.fengzhan.bean.ModelResponse;
import com.evrovel.fengzhan.bean.Notify;
import com.evrovel.fengzhan.bean.NotifyData;
import com.evrovel.fengzhan.bean.NotifyInfo;
import com.evrovel.fengzhan.bean.NotifyResponse;
import com.evrovel.fengzhan.bean.NotifySearchResponse;
import com.evrovel.fengzhan.bean.NotifySetting;
import com.evrovel.fengzhan.bean.NotifyTongjiResponse;
import com.evrovel.fengzhan.bean.PankuResponse;
import com.evrovel.fengzhan.bean.PhoneResponse;
import com.evrovel.fengzhan.bean.RechargeListResponse;
import com.evrovel.fengzhan.bean.SettingResponse;
import com.evrovel.fengzhan.bean.SotreInfoDetailBean;
import com.evrovel.fengzhan.bean.Stock;
import com.evrovel.fengzhan.bean.SyncDataResponse;
import com.evrovel.fengzhan.bean.UploadDataResponse;
import com.evrovel.fengzhan.bean.VersionInfo;
import com.evrovel.fengzhan.utils.SPUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Singleton over GeekRetrofitService. The base URL is the "server_url" setting (default
 * R.string.server_url); the Retrofit instance is built on first use and rebuilt when the setting
 * changes. Every "app" request carries a JSON object in the form field "body".
 */
public class RetrofitClient {
    private static RetrofitClient client;
    /**
     * One Gson builds every body; Gson instances can be shared across threads.
     */
    private final Gson gson = new Gson();
    private GeekRetrofitService service;
    /**
     * The normalized URL the current service was built with; it is read and written together with
     * service under the getService lock.
     */
    private String baseUrl;

    // Query rules of the search boxes: phone (at least the last 4 digits), waybill (at least 4
    // characters) and pick code (parts joined by "-", e.g. "8-8888").
    private static final String[] QUERY_RULES = {"\\d{4,}", "[0-9A-Za-z]{4,}", "[0-9A-Za-z]+(-[0-9A-Za-z]+)+"};

    /**
     * Lazy singleton; synchronized, so simultaneous first calls build only one client.
     */
    public static synchronized RetrofitClient getClient() {
        if (client == null) {
            client = new RetrofitClient();
        }
        return client;
    }

    public synchronized GeekRetrofitService getService() {
        FzApplication app = FzApplication.getInstance();
        String url = (String) SPUtils.get(app, "server_url", app.getString(R.string.server_url));
        // Retrofit rejects a base URL without a trailing '/', so one is added; normalizing before
        // the compare also keeps a saved URL with or without its slash from forcing a rebuild.
        if (!url.endsWith("/")) {
            url = url + "/";
        }
        // Rebuilds only on first use or when the normalized URL differs from baseUrl; each rebuild
        // gets a new OkHttpClient with applyTimeouts as an application interceptor.
        if (service == null || !url.equals(baseUrl)) {
            OkHttpClient okHttpClient = new OkHttpClient.Builder().addInterceptor(this::applyTimeouts).build();
            service = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(GeekRetrofitService.class);
            baseUrl = url;
        }
        return service;
    }

    // The CONNECT_TIMEOUT/READ_TIMEOUT/WRITE_TIMEOUT headers (milliseconds) of some service methods
    // set that request's limits; they are not sent on.
    private okhttp3.Response applyTimeouts(Interceptor.Chain chain) throws java.io.IOException {
        Request request = chain.request();
        String connect = request.header("CONNECT_TIMEOUT");
        String read = request.header("READ_TIMEOUT");
        String write = request.header("WRITE_TIMEOUT");
        // A limit changes only when its header is present; Integer.parseInt throws
        // NumberFormatException for a non-numeric value, which fails the call.
        if (connect != null) {
            chain = chain.withConnectTimeout(Integer.parseInt(connect), TimeUnit.MILLISECONDS);
        }
        if (read != null) {
            chain = chain.withReadTimeout(Integer.parseInt(read), TimeUnit.MILLISECONDS);
        }
        if (write != null) {
            chain = chain.withWriteTimeout(Integer.parseInt(write), TimeUnit.MILLISECONDS);
        }
        // The headers are stripped from a rebuilt copy of the request, so the server never sees
        // them.
        return chain.proceed(request.newBuilder().removeHeader("CONNECT_TIMEOUT")
                .removeHeader("READ_TIMEOUT").removeHeader("WRITE_TIMEOUT").build());
    }

    private String token() {
        // The empty string when no token is saved; it is sent as is.
        return (String) SPUtils.get(FzApplication.getInstance(), "token", "");
    }

    // JSON object of key/value pairs; null values are left out.
    private String json(Object... pairs) {
        // Arguments alternate key and value, and LinkedHashMap keeps their order: json("mode", 0,
        // "phone", p) gives {"mode":0,"phone":p}. An odd count throws
        // ArrayIndexOutOfBoundsException and a non-String key throws ClassCastException; json()
        // with no arguments gives {}.
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return gson.toJson(map);
    }

    private static List<String> stockIds(List<Stock> stocks) {
        List<String> ids = new ArrayList<>();
        for (Stock stock : stocks) {
            // Ids in list order; a stock without an id adds null.
            ids.add(stock.getStockId());
        }
        return ids;
    }

    // ---- login ----

    public Call<HttpResponse<Object>> getCode(String phone) {
        // The login requests pass no token argument.
        return getService().getCode(json("phone", phone), "FZ_LOGIN_SMS_CODE");
    }

    public Call<HttpResponse<LoginResponse>> loginByCode(String phone, String code) {
        // Mode 0 logs in by SMS code, and mode 1, in loginByPass, by account and password; both
        // use FZ_LOGIN on the same service method.
        return getService().login(json("mode", 0, "phone", phone, "code", code), "FZ_LOGIN");
    }

    public Call<HttpResponse<LoginResponse>> loginByPass(String account, String pass) {
        return getService().login(json("mode", 1, "account", account, "pass", pass), "FZ_LOGIN");
    }

    public void checkUpdate(Observer<HttpResponse<VersionInfo>> observer) {
        String versionName = null;
        Integer versionCode = null;
        // A failed package lookup is only logged; versionName and versionCode then stay null and
        // json leaves them out of the body.
        try {
            FzApplication app = FzApplication.getInstance();
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs the request on the io scheduler and delivers results to the observer on the main
        // thread, so the observer may touch views.
        getService().checkUpdate(json("versionName", versionName, "versionCode", versionCode), "FZ_APP_VERSION")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    // ---- home page, configuration and local data sync ----

    public Call<HttpResponse<HomePageData>> getHomePageData() {
        // Calls without parameters still send '{}' as the body.
        return getService().getHomePageData(json(), token(), "FZ_HOME_DATA");
    }

    public Call<HttpResponse<NotifyData>> getNotifyData() {
        return getService().getNotifyData(json(), token(), "FZ_NOTICE_SUMMARY");
    }

    public Call<HttpResponse<List<SettingResponse>>> getSettingList() {
        return getService().getSettingList(json(), token(), "FZ_CONFIG_LIST");
    }

    public Call<HttpResponse<BlockRuleResponse>> getBlockRule() {
        return getService().getBlockRule(json(), token(), "FZ_CUSTOMER_RULE");
    }

    public Call<HttpResponse<List<Company>>> getCompanyList() {
        return getService().getCompanyList(json(), token(), "FZ_EXPRESS_LIST");
    }

    public Call<HttpResponse<List<Company>>> getMyCompanyList() {
        // Same service method as getCompanyList; only the operation name differs.
        return getService().getCompanyList(json(), token(), "FZ_MY_EXPRESS_LIST");
    }

    public Call<HttpResponse<List<Customer>>> updateCustomers(String since) {
        return getService().updateCustomers(json("since", since), token(), "FZ_CUSTOMER_SYNC");
    }

    public Call<HttpResponse<Object>> saveNotifySetting(NotifySetting setting) {
        // NotifySetting has no id getter, so the id is read back from its JSON tree; a null id is
        // absent there, which gives a null configId that json drops. The whole setting also goes
        // as a JSON string inside configValue.
        JsonElement id = gson.toJsonTree(setting).getAsJsonObject().get("id");
        return getService().saveNotifySetting(json("configId", id == null ? null : id.getAsString(), "configType", "notify",
                "configValue", gson.toJson(setting)), token(), "FZ_CONFIG_SAVE");
    }

    public Call<HttpResponse<Object>> saveModelSetting(SettingResponse setting) {
        // Reuses the same save call with the setting's own id, type and value.
        return getService().saveNotifySetting(json("configId", setting.getConfigId(), "configType", setting.getConfigType(),
                "configValue", setting.getConfigValue()), token(), "FZ_CONFIG_SAVE");
    }

    public Call<HttpResponse<ModelResponse>> getModelList() {
        return getService().getModelList(json(), token(), "FZ_SMS_TEMPLATE_LIST");
    }

    public Call<HttpResponse<SotreInfoDetailBean>> getMdInfo(String token) {
        // Uses the token passed in rather than the saved one, and the service method takes it
        // before the body.
        return getService().getMdInfo(token, json(), "FZ_STORE_INFO");
    }

    // ---- inbound, outbound and other stock operations ----

    public Call<HttpResponse<CompanyRes>> getCompanyByBill(String waybillCode) {
        return getService().getCompanyByBill(json("waybillCode", waybillCode), token(), "FZ_WAYBILL_BRAND");
    }

    public Call<HttpResponse<PhoneResponse>> getPhoneByBill2(String expressId, String waybillCode) {
        return getService().getPhoneByBill2(json("expressId", expressId, "waybillCode", waybillCode), token(), "FZ_WAYBILL_PHONE");
    }

    public Call<HttpResponse<KcResponse>> getBillInfo2(String waybillCode) {
        return getService().getBillInfo2(json("waybillCode", waybillCode), token(), "FZ_WAYBILL_STOCK");
    }

    public Call<HttpResponse<PankuResponse>> getPankuList(String shelfCode) {
        return getService().getPankuList(json("shelfCode", shelfCode), token(), "FZ_SHELF_STOCK");
    }

    public Call<HttpResponse<Stock>> getStockById(String stockId) {
        return getService().getStockById(json("stockId", stockId), token(), "FZ_STOCK_DETAIL");
    }

    public Call<HttpResponse<UploadDataResponse>> ruku(String waybillCode, String expressId, String expressName,
                                                      String userPhone, String pickCode, String shelfCode) {
        return getService().uploadData(json("waybillCode", waybillCode, "expressId", expressId, "expressName", expressName,
                "userPhone", userPhone, "pickCode", pickCode, "shelfCode", shelfCode), token(), "FZ_STOCK_IN");
    }

    public Call<HttpResponse<UploadDataResponse>> rukuWithNotice(String waybillCode, String expressId, String expressName,
                                                                String userPhone, String pickCode, String shelfCode, int status) {
        // Same as ruku plus status; ruku leaves status out of the body.
        return getService().uploadData(json("waybillCode", waybillCode, "expressId", expressId, "expressName", expressName,
                "userPhone", userPhone, "pickCode", pickCode, "shelfCode", shelfCode, "status", status), token(), "FZ_STOCK_IN");
    }

    public Call<HttpResponse<UploadDataResponse>> chuku(String waybillCode, String expressId) {
        // Outbound, move and return share uploadData with inbound; only the operation name and the
        // fields differ.
        return getService().uploadData(json("waybillCode", waybillCode, "expressId", expressId), token(), "FZ_STOCK_OUT");
    }

    public Call<HttpResponse<UploadDataResponse>> yiku(String waybillCode, String pickCode, String shelfCode, String expressId) {
        return getService().uploadData(json("waybillCode", waybillCode, "pickCode", pickCode, "shelfCode", shelfCode,
                "expressId", expressId), token(), "FZ_STOCK_MOVE");
    }

    public Call<HttpResponse<UploadDataResponse>> thck(String waybillCode, String expressId, String reason) {
        return getService().uploadData(json("waybillCode", waybillCode, "expressId", expressId, "reason", reason),
                token(), "FZ_STOCK_RETURN");
    }

    public Call<HttpResponse<BatchResponse>> plrk(List<Stock> stocks) {
        // Gson serializes each Stock whole, as a nested object under 'stocks'.
        return getService().batchuploadData(json("stocks", stocks), token(), "FZ_STOCK_IN_BATCH");
    }

    public Call<HttpResponse<BatchResponse>> plck(List<Stock> stocks) {
        return getService().batchuploadData(json("stocks", stocks), token(), "FZ_STOCK_OUT_BATCH");
    }

    public Call<HttpResponse<Object>> cq(List<Stock> stocks) {
        return getService().cq(json("stocks", stocks), token(), "FZ_NOTICE_REMIND");
    }

    public Call<HttpResponse<Object>> cjsc(boolean notify, String reason, List<Stock> stocks) {
        // Sends only stock ids, unlike plrk and plck, which send whole stocks.
        return getService().cjsc(json("notify", notify, "reason", reason, "stockIds", stockIds(stocks)), token(), "FZ_STOCK_DELETE");
    }

    // The service has no method of its own for these two; changeCompany is a (body, token, tag)
    // call with the same result type.
    public Call<HttpResponse<Object>> repush(List<Stock> stocks, int scene) {
        return getService().changeCompany(json("stockIds", stockIds(stocks), "scene", scene), token(), "FZ_SYNC_REPUSH");
    }

    public Call<HttpResponse<Object>> changePhone(Stock stock, boolean notify, boolean callback) {
        // The whole Stock goes in the body together with the notify and callback flags.
        return getService().changeCompany(json("stock", stock, "notify", notify, "callback", callback), token(), "FZ_STOCK_CHANGE_PHONE");
    }

    public Call<HttpResponse<ChaoshiResponse>> getChaoshijian(String expressId, String begin, String end, int pageNum, int pageSize) {
        return getService().getChaoshi(json("expressId", expressId, "begin", begin, "end", end, "pageNum", pageNum,
                "pageSize", pageSize), token(), "FZ_STOCK_OVERDUE");
    }

    public Call<HttpResponse<KcResponse2>> errorPushList(String begin, String end, int pageNum, int pageSize) {
        return getService().errorPushList(json("begin", begin, "end", end, "pageNum", pageNum, "pageSize", pageSize),
                token(), "FZ_SYNC_FAIL_LIST");
    }

    public Call<HttpResponse<SyncDataResponse>> syncData(int type, int scene, String expressId, String pushStatus, String start, String end) {
        // The three sync-log queries share FZ_SYNC_LOG and differ in filters: this one sends
        // pushStatus as a string with start and end, syncData2 sends an int with begin, end and
        // paging, and syncData3 sends express id and waybill.
        return getService().syncdata(json("type", type, "scene", scene, "expressId", expressId, "pushStatus", pushStatus,
                "start", start, "end", end), token(), "FZ_SYNC_LOG");
    }

    public Call<HttpResponse<SyncDataResponse>> syncData2(int scene, String expressId, int pushStatus, String begin, String end,
                                                         int pageNum, int pageSize) {
        return getService().syncdata(json("scene", scene, "expressId", expressId, "pushStatus", pushStatus, "begin", begin,
                "end", end, "pageNum", pageNum, "pageSize", pageSize), token(), "FZ_SYNC_LOG");
    }

    public Call<HttpResponse<SyncDataResponse>> syncData3(String expressId, String waybillCode) {
        return getService().syncdata(json("expressId", expressId, "waybillCode", waybillCode), token(), "FZ_SYNC_LOG");
    }

    public Call<HttpResponse<List<NotifyInfo>>> getNotifyInfo(String waybillCode, String expressId) {
        return getService().getNotifyInfo(json("waybillCode", waybillCode, "expressId", expressId), token(), "FZ_STOCK_LOG");
    }

    // ---- notices ----

    public Call<HttpResponse<NotifyResponse>> getNotifyInfo2(String stockId) {
        return getService().getNotifyInfo2(json("stockId", stockId), token(), "FZ_NOTICE_LOG");
    }

    public Call<HttpResponse<Object>> dealError(List<Notify> notifies, boolean isDeal, String remark) {
        // Collects notice ids in list order; an empty list sends an empty array.
        List<String> noticeIds = new ArrayList<>();
        for (Notify notify : notifies) {
            noticeIds.add(notify.getNoticeId());
        }
        return getService().dealError(json("noticeIds", noticeIds, "isDeal", isDeal, "remark", remark), token(), "FZ_NOTICE_FAIL_DEAL");
    }

    public Call<HttpResponse<Object>> dealError2(String noticeId) {
        List<String> noticeIds = new ArrayList<>();
        noticeIds.add(noticeId);
        // Marks one notice as dealt with and sends no remark.
        return getService().dealError(json("noticeIds", noticeIds, "isDeal", true), token(), "FZ_NOTICE_FAIL_DEAL");
    }

    public Call<HttpResponse<NotifySearchResponse>> notifySearch(int searchType, String content, int status, String start, String end) {
        // notifySearch, notifySearch2 and notifySearch3 share FZ_NOTICE_QUERY: the first filters
        // by search type and content with start and end, the second by notice type with begin, end
        // and paging, and the third by a free query that must pass queryOk.
        return getService().notifySearch(json("searchType", searchType, "content", content, "status", status, "start", start,
                "end", end), token(), "FZ_NOTICE_QUERY");
    }

    public Call<HttpResponse<NotifySearchResponse>> notifySearch2(int status, int noticeType, String begin, String end, int pageNum, int pageSize) {
        return getService().notifySearch(json("status", status, "noticeType", noticeType, "begin", begin, "end", end,
                "pageNum", pageNum, "pageSize", pageSize), token(), "FZ_NOTICE_QUERY");
    }

    // Returns null when the query text is neither a phone/waybill (4 or more characters) nor a pick code.
    public Call<HttpResponse<NotifySearchResponse>> notifySearch3(int status, String begin, String end, int pageNum, int pageSize, String query) {
        // Kind -1 selects the combined rule; a null query throws NullPointerException before any
        // request is built.
        if (!queryOk(query, -1)) {
            return null;
        }
        return getService().notifySearch(json("status", status, "begin", begin, "end", end, "pageNum", pageNum,
                "pageSize", pageSize, "query", query), token(), "FZ_NOTICE_QUERY");
    }

    public Call<HttpResponse<NotifyTongjiResponse>> notifyTongji(String month) {
        return getService().notifyTongji(json("month", month), token(), "FZ_NOTICE_STAT");
    }

    // ---- customers ----

    public Call<HttpResponse<Object>> addCustomer(String name, String phone, String landline, int type, String tags, String remark) {
        return getService().addCustomer(json("name", name, "phone", phone, "landline", landline, "type", type, "tags", tags,
                "remark", remark), token(), "FZ_CUSTOMER_ADD");
    }

    public Call<HttpResponse<Object>> addCustomers(String phones, int type) {
        // Several phones go as one string, under the same operation as addCustomer.
        return getService().addCustomer(json("phones", phones, "type", type), token(), "FZ_CUSTOMER_ADD");
    }

    public Call<HttpResponse<Object>> deleteCustomer(String customerId) {
        return getService().delCustomer(json("customerId", customerId), token(), "FZ_CUSTOMER_DELETE");
    }

    // ---- payments ----

    public Call<ResponseBody> recharge(int payType, String amount, String accountId) {
        // Returns the raw ResponseBody rather than an HttpResponse envelope, so the caller parses
        // the reply itself.
        return getService().recharge(json("payType", payType, "amount", amount, "accountId", accountId), token(), "FZ_EXPRESS_RECHARGE");
    }

    public Call<ResponseBody> buyMsg(int count, String productId, int payType) {
        // Shares the recharge service method; only the fields and the operation name differ.
        return getService().recharge(json("count", count, "productId", productId, "payType", payType), token(), "FZ_MESSAGE_BUY");
    }

    public Call<HttpResponse<Object>> checkRecharge(String tradeNo) {
        return getService().checkRecharge(json("tradeNo", tradeNo), token(), "FZ_PAY_QUERY");
    }

    public Call<HttpResponse<RechargeListResponse>> getRechargeList(int type, String begin, String end, int pageNum, int pageSize, String accountId) {
        return getService().getRechargeList(json("type", type, "begin", begin, "end", end, "pageNum", pageNum,
                "pageSize", pageSize, "accountId", accountId), token(), "FZ_FINANCE_LIST");
    }

    // ---- body builders for the calls made through getService() ----
    // Where the service method sends no tag header, the operation name goes into the body as "tag".

    public String getCodeParams(String phone) {
        return json("tag", "getVerifyCode", "phone", phone);
    }

    public String getChangePhoneParams(String phone, String code) {
        return json("tag", "changePhone", "phone", phone, "code", code);
    }

    /**
     * Takes the token as an argument and puts it in the body instead of reading the saved one; the
     * other builders below that take a token do the same.
     */
    public String getChangePassParams(String newPass, String token) {
        return json("tag", "changePass", "newPass", newPass, "token", token);
    }

    public String getCustomerListParams(int pageNum, int pageSize, String keyword) {
        return json("pageNum", pageNum, "pageSize", pageSize, "keyword", keyword);
    }

    public String getEditCustomerParams(int customerId, String name, String remark, int customerType, String landline, String tags) {
        return json("tag", "editCustomerPartener", "customerId", customerId, "name", name, "remark", remark,
                "customerType", customerType, "landline", landline, "tags", tags);
    }

    /**
     * expressId is an Integer, so a null value is left out of the body; getEditExpressParams
     * identifies the partner by an int accountId instead.
     */
    public String getAddExpressParams(Integer expressId, String contactName, String contactPhone, int payType,
                                      String alertBalance, String unitPrice) {
        return json("tag", "addExpressPartener", "expressId", expressId, "contactName", contactName, "contactPhone", contactPhone,
                "payType", payType, "alertBalance", alertBalance, "unitPrice", unitPrice);
    }

    public String getEditExpressParams(int accountId, String contactName, String contactPhone, int payType,
                                       String alertBalance, String unitPrice) {
        return json("tag", "editExpressPartener", "accountId", accountId, "contactName", contactName, "contactPhone", contactPhone,
                "payType", payType, "alertBalance", alertBalance, "unitPrice", unitPrice);
    }

    public String getdeleteExpressParams(int accountId) {
        return json("tag", "deleteExpressPartener", "accountId", accountId);
    }

    public String getExComAccListParams(String token) {
        return json("token", token);
    }

    public String getAddEmployee(String name, String phone, int role, String password) {
        return json("tag", "addNewEmployee", "name", name, "phone", phone, "role", role, "password", password);
    }

    public String getEmployeeListParams(int pageNum, int pageSize) {
        return json("pageNum", pageNum, "pageSize", pageSize);
    }

    public String getUserInfoParams(int empId) {
        return json("tag", "getUserInfo", "empId", empId);
    }

    public String editEmployeeParams(int empId, String name, String phone, int role) {
        return json("tag", "editEmployee", "empId", empId, "name", name, "phone", phone, "role", role);
    }

    public String deleteEmployeeParams(int empId) {
        return json("tag", "deleteEmployee", "empId", empId);
    }

    public String editBarcodeParams(String token, int stockId, int expressId, String expressName, String phone, boolean notify) {
        return json("token", token, "stockId", stockId, "expressId", expressId, "expressName", expressName,
                "phone", phone, "notify", notify);
    }

    public String getKCCountParams(String token) {
        return json("token", token);
    }

    public String getOperateRecordParams(String token, String waybillCode) {
        return json("token", token, "waybillCode", waybillCode);
    }

    public String getExpressDetailParams(Integer expressId, String month) {
        return json("expressId", expressId, "month", month);
    }

    public String getSendEmailParams(Integer expressId, String month, String email) {
        return json("expressId", expressId, "month", month, "email", email);
    }

    public String getTodayStockParams(String token) {
        return json("token", token);
    }

    // The last three arguments are always null at the call sites and are not sent.
    public String getBarcodeDetailParams(String token, int pageNum, int pageSize, Integer expressId, String begin, String end,
                                         String pickCodeBegin, String pickCodeEnd, Integer operationType, Integer noticeStatus,
                                         String unused1, String unused2, String unused3) {
        return json("token", token, "pageNum", pageNum, "pageSize", pageSize, "expressId", expressId, "begin", begin,
                "end", end, "pickCodeBegin", pickCodeBegin, "pickCodeEnd", pickCodeEnd, "operationType", operationType,
                "noticeStatus", noticeStatus);
    }

    public String getBarcodeDetailParams2(int pageNum, int pageSize, int companyId, String begin, String end, int type) {
        return json("pageNum", pageNum, "pageSize", pageSize, "companyId", companyId, "begin", begin, "end", end, "type", type);
    }

    // "error" when the query is neither a phone/waybill (4 or more characters) nor a pick code.
    public String getBarcodeDetailParams3(int pageNum, int pageSize, int companyId, String begin, String end, int type,
                                          String query, boolean all) {
        // With kind -1 the query must be a waybill or phone of 4 or more characters, or a pick
        // code; the string "error" then replaces the JSON, so callers must check for it before
        // sending.
        if (!queryOk(query, -1)) {
            return "error";
        }
        return json("pageNum", pageNum, "pageSize", pageSize, "companyId", companyId, "begin", begin, "end", end,
                "type", type, "query", query);
    }

    // "error" when the query does not fit its tab: 0 phone, 1 waybill, 2 pick code.
    public String getBarcodeDetailParams4(int pageNum, int pageSize, int companyId, String begin, String end, int type,
                                          String query, boolean all, int tabPos) {
        // tabPos 0 needs 4 or more digits, 1 needs 4 or more letters or digits, and 2 needs
        // dash-joined parts: '8-8888' passes tab 2 but fails tab 0. A tabPos outside 0 to 2 falls
        // back to the combined rule, and the tab is also sent in the body.
        if (!queryOk(query, tabPos)) {
            return "error";
        }
        return json("pageNum", pageNum, "pageSize", pageSize, "companyId", companyId, "begin", begin, "end", end,
                "type", type, "query", query, "tabPos", tabPos);
    }

    public String getBarcodeDetailParams5(String fullPhone) {
        return json("fullPhone", fullPhone);
    }

    public String getMessageParams(int pageNum, int pageSize, String keyword) {
        return json("pageNum", pageNum, "pageSize", pageSize, "keyword", keyword);
    }

    public String getRechargeParams(int goodsId, int count, int price) {
        return json("goodsId", goodsId, "count", count, "price", price);
    }

    public String getStoreInfoParams(String token) {
        return json("token", token);
    }

    public String getAccountInfoParams(String token) {
        return json("token", token);
    }

    public String getUploadData(String fzArea, String qty, String empId, String lot, String inOrOut, String status,
                                String sbarcodeRules, String fzRemark, String fzLatitude) {
        return json("fzArea", fzArea, "qty", qty, "empId", empId, "lot", lot, "inOrOut", inOrOut, "status", status,
                "sbarcodeRules", sbarcodeRules, "fzRemark", fzRemark, "fzLatitude", fzLatitude);
    }

    /**
     * Builds the same body as editStoreParams; only the method name differs.
     */
    public String addNewFiledParams(String pickAddress, String phone, String start, String end) {
        return json("pickAddress", pickAddress, "phone", phone, "start", start, "end", end);
    }

    public String editStoreParams(String pickAddress, String phone, String start, String end) {
        return json("pickAddress", pickAddress, "phone", phone, "start", start, "end", end);
    }

    // kind 0..2 checks one rule of QUERY_RULES; any other kind accepts a waybill/phone or a pick code.
    private static boolean queryOk(String query, int kind) {
        // matches needs the whole string to fit the rule, so '1234a' passes rule 1 but not rule 0.
        if (kind >= 0 && kind < QUERY_RULES.length) {
            return query.matches(QUERY_RULES[kind]);
        }
        // Rule 0 is not tried here because every string it accepts also fits rule 1. Example:
        // '5678' passes by rule 1, '8-8' passes by rule 2, and 'ab1' passes by neither.
        return query.matches(QUERY_RULES[1]) || query.matches(QUERY_RULES[2]);
    }
}
