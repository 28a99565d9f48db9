/*
 * Declares the Retrofit endpoints the app uses to talk to its backend. Almost every method sends a
 * form-encoded POST to the relative path "app" with one field named "body". Most also carry a
 * "token" header and a "tag" header, and the reply is decoded into an HttpResponse wrapper around
 * the type in the method's signature. Methods that return Call run once, through execute or
 * enqueue. Methods that return RxJava 2 Observable send a request on each subscription, which
 * needs an RxJava 2 call adapter on the Retrofit instance. A few methods break the pattern: a
 * dynamic URL, a streamed ranged download, a QR image request and one raw-body reply.
 */
package com.evrovel.fengzhan.retrofit;

import com.evrovel.fengzhan.bean.AccountInfoBean;
import com.evrovel.fengzhan.bean.BarcodeDetailBean;
import com.evrovel.fengzhan.bean.BatchResponse;
import com.evrovel.fengzhan.bean.BillInfoResponse;
import com.evrovel.fengzhan.bean.BlockRuleResponse;
import com.evrovel.fengzhan.bean.ChaoshiResponse;
import com.evrovel.fengzhan.bean.Company;
import com.evrovel.fengzhan.bean.CompanyRes;
import com.evrovel.fengzhan.bean.Customer;
import com.evrovel.fengzhan.bean.CustomerListBean;
import com.evrovel.fengzhan.bean.CustomerResponse;
import com.evrovel.fengzhan.bean.EmployeeListResult;
import com.evrovel.fengzhan.bean.ExpressCompanyAccountListBean;
import com.evrovel.fengzhan.bean.ExpressInOutStorageDetailBean;
import com.evrovel.fengzhan.bean.FiledDataBean;
import com.evrovel.fengzhan.bean.HomePageData;
import com.evrovel.fengzhan.bean.InStockNum;
import com.evrovel.fengzhan.bean.InventoryPageData;
import com.evrovel.fengzhan.bean.KcResponse;
import com.evrovel.fengzhan.bean.KcResponse2;
import com.evrovel.fengzhan.bean.KuCunCountBean;
import com.evrovel.fengzhan.bean.LoginResponse;
import com.evrovel.fengzhan.bean.MessageCaseBean;
import com.evrovel.fengzhan.bean.ModelResponse;
import com.evrovel.fengzhan.bean.NotifyData;
import com.evrovel.fengzhan.bean.NotifyInfo;
import com.evrovel.fengzhan.bean.NotifyResponse;
import com.evrovel.fengzhan.bean.NotifySearchResponse;
import com.evrovel.fengzhan.bean.NotifyTongjiResponse;
import com.evrovel.fengzhan.bean.OperateRecordBean;
import com.evrovel.fengzhan.bean.PankuResponse;
import com.evrovel.fengzhan.bean.PhoneInfo;
import com.evrovel.fengzhan.bean.PhoneResponse;
import com.evrovel.fengzhan.bean.RechargeListResponse;
import com.evrovel.fengzhan.bean.SettingResponse;
import com.evrovel.fengzhan.bean.SotreInfoDetailBean;
import com.evrovel.fengzhan.bean.Stock;
import com.evrovel.fengzhan.bean.StoreInfoBean;
import com.evrovel.fengzhan.bean.SyncDataResponse;
import com.evrovel.fengzhan.bean.UploadDataResponse;
import com.evrovel.fengzhan.bean.UserInfoBean;
import com.evrovel.fengzhan.bean.VersionInfo;
import com.evrovel.fengzhan.bean.Xieyi;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Retrofit.create builds the implementation from these annotations. Relative paths such as "app"
 * and "createQRCode" resolve against the base URL set on the builder, so moving the backend only
 * changes that base URL.
 */
public interface GeekRetrofitService {

    /**
     * Sent before the user has a token, so only the tag header goes out. Retrofit leaves out a
     * header whose value is null, so passing null for tag sends the request with no tag at all.
     */
    @FormUrlEncoded
    @POST("app")
    Call<HttpResponse<Object>> getCode(@Field("body") String body, @Header("tag") String tag);

    /**
     * Another call without a token. The LoginResponse it returns is decoded from the reply;
     * nothing in this interface keeps it, so the caller must pass the token it gets to each later
     * method that takes one.
     */
    @FormUrlEncoded
    @POST("app")
    Call<HttpResponse<LoginResponse>> login(@Field("body") String body, @Header("tag") String tag);


    /**
     * Shows the usual shape of a call: the request data goes in the body form field and the
     * session goes in the token header. The body string is URL-encoded by Retrofit, so callers
     * pass it unencoded.
     */
    @FormUrlEncoded
    @POST("app")
    Call<HttpResponse<ChaoshiResponse>> getChaoshi(@Field("body") String body, @Header("token") String token, @Header("tag") String tag);

    @FormUrlEncoded
    @POST("app")
    Call<HttpResponse<HomePageData>> getHomePageData(@Field("body") String body, @Header("token") String token, @Header("tag") String tag);

    @FormUrlEncoded
    @POST("app")
    Call<HttpResponse<List<Company>>> getCompanyList(@Field("body") String body, @Header("token") String token, @Header("tag") String tag);

    @FormUrlEncoded
    @POST("app")
    Call<HttpResponse<List<NotifyInfo>>> getNotifyInfo(@Field("body") String body, @Header("token") String token, @Header("tag") String tag);

    @FormUrlEncoded
    @POST("app")
    Call<HttpResponse<Boolean>> isNewUser(@Field("body") String body, @Header("token") String token, @Header("tag") String tag);

    @FormUrlEncoded
    @POST("app")
    Call<HttpResponse<InStockNum>> getInStockNum(@Field("body") String body, @Header("token") String token, @Header("tag") String tag);

    @FormUrlEncoded
    @Headers({"CONNECT_TIMEOUT:2000", "READ_TIMEOUT:2000", "WRITE_TIMEOUT:2000"})
    @POST("app")
    Call<HttpResponse<CompanyRes>> getCompanyByBill(@Field("body") String body, @Header("token") String token, @Header("tag") String tag);

    /**
     * Same endpoint shape and result type as getPhoneByBill below, but it returns a Call and
     * carries the timeout headers, while the Observable version carries none. Callers choosing
     * between them get different timeout behaviour, not just a different async style.
     */
    @FormUrlEncoded
    @Headers({"CONNECT_TIMEOUT:2000", "READ_TIMEOUT:2000", "WRITE_TIMEOUT:2000"})
    @POST("app")
    Call<HttpResponse<PhoneResponse>> getPhoneByBill2(@Field("body") String body, @Header("token") String token, @Header("tag") String tag);

    /**
     * Cold Observable: nothing is sent until subscription, and each subscriber or retry sends a
     * new POST.
     */
    @FormUrlEncoded
    @POST("app")
    Observable<HttpResponse<PhoneResponse>> getPhoneByBill(@Field("body") String body, @Header("token") String token, @Header("tag") String tag);

    @FormUrlEncoded
    @POST("app")
    Observable<HttpResponse<List<PhoneInfo>>> getPhoneByWeihao(@Field("body") String body, @Header("token") String token, @Header("tag") String tag);

    @FormUrlEncoded
    @POST("app")
    Call<HttpResponse<BillInfoResponse>> getBillInfo(@Field("body") String body, @Header("token") String token, @Header("tag") String tag);

    @FormUrlEncoded
    @POST("app")
    Call<HttpResponse<Object>> dealError(@Field("body") String body, @Header("token") String token, @Header("tag") String tag);

    @FormUrlEncoded
    @POST("app")
    Call<HttpResponse<KcResponse>> getBillInfo2(@Field("body") String body, @Header("token") String token, @Header("tag") String tag);

    @FormUrlEncoded
    @POST("app")
    Call<HttpResponse<KcResponse2>> errorPushList(@Field("body") String body, @Header("token") String token, @Header("tag") String tag);

    /**
     * Parameters come in a different order here, token first and then body. The annotations map
     * each argument to the right place in the request. But callers pass two Strings by position,
     * so swapping token and body still compiles and sends the token as the form body.
     */
    @FormUrlEncoded
    @POST("app")
    Observable<HttpResponse<CustomerListBean>> getCustomerList(@Header("token") String token, @Field("body") String body, @Header("tag") String tag);

    @FormUrlEncoded
    @POST("app")
    Call<HttpResponse<CustomerResponse>> getCustomers(@Field("body") String body, @Header("token") String token, @Header("tag") String tag);

    @FormUrlEncoded
    @POST("app")
    Call<HttpResponse<Object>> delCustomer(@Field("body") String body, @Header("token") String token, @Header("tag") String tag);

    /**
     * No token and no tag header, only the form field. The server sees this request without the
     * session or tag that the other "app" calls carry.
     */
    @FormUrlEncoded
    @POST("app")
    Observable<HttpResponse<Object>> getVerifyCode(@Field("body") String body);

    @FormUrlEncoded
    @POST
    Observable<HttpResponse<Xieyi>> getXieyiInfo(@Url String url, @Field("logistics") String logistics);

    @FormUrlEncoded
    @POST("app")
    Call<HttpResponse<SyncDataResponse>> syncdata(@Field("body") String body, @Header("token") String token, @Header("tag") String tag);

    @FormUrlEncoded
    @POST("app")
    Call<HttpResponse<Object>> changeCompany(@Field("body") String body, @Header("token") String token, @Header("tag") String tag);

    @FormUrlEncoded
    @POST("app")
    Call<HttpResponse<UploadDataResponse>> uploadData(@Field("body") String body, @Header("token") String token, @Header("tag") String tag);

    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String url, @Header("Range") String range);

    /**
     * Posts the data to encode plus width and height as form fields to the createQRCode path, not
     * "app". The reply is raw bytes, not an HttpResponse, so the caller decodes the image from the
     * stream and closes it.
     */
    @FormUrlEncoded
    @Streaming
    @POST("createQRCode")
    Call<ResponseBody> createQRCode(@Field("data") String data, @Field("width") int width, @Field("height") int height, @Header("tag") String tag);

    /**
     * Token first again, like getCustomerList. The three getBarcodeDetail variants use the same
     * argument layout but decode the reply into KcResponse2, BarcodeDetailBean or a List of Stock,
     * so each must match what the server returns for its body.
     */
    @FormUrlEncoded
    @POST("app")
    Call<HttpResponse<KcResponse2>> getBarcodeDetail2(@Header("token") String token, @Field("body") String body, @Header("tag") String tag);

    @FormUrlEncoded
    @POST("app")
    Observable<HttpResponse<BarcodeDetailBean>> getBarcodeDetail(@Header("token") String token, @Field("body") String body, @Header("tag") String tag);

    @FormUrlEncoded
    @POST("app")
    Call<HttpResponse<List<Stock>>> getBarcodeDetail3(@Header("token") String token, @Field("body") String body, @Header("tag") String tag);

    /**
     * Returns the raw ResponseBody instead of an HttpResponse. The caller must parse and close the
     * body itself, and no wrapper decoding happens.
     */
    @FormUrlEncoded
    @POST("app")
    Call<ResponseBody> recharge(@Field("body") String body, @Header("token") String token, @Header("tag") String tag);

    @FormUrlEncoded
    @POST("app")
    Call<HttpResponse<RechargeListResponse>> getRechargeList(@Field("body") String body, @Header("token") String token, @Header("tag") String tag);

    @FormUrlEncoded
    @POST("app")
    Call<HttpResponse<ModelResponse>> getModelList(@Field("body") String body, @Header("token") String token, @Header("tag") String tag);

    /**
     * An overload of getCode with neither token nor tag. Java picks between the two by argument
     * count, so the one-argument form never sends a tag header.
     */
    @FormUrlEncoded
    @POST("app")
    Call<HttpResponse<Object>> getCode(@Field("body") String body);

    /**
     * Observable without a token, so it can run before login. Each subscription sends a new check.
     */
    @FormUrlEncoded
    @POST("app")
    Observable<HttpResponse<VersionInfo>> checkUpdate(@Field("body") String body, @Header("tag") String tag);

    @FormUrlEncoded
    @POST("app")
    Call<HttpResponse<PankuResponse>> getPankuList(@Field("body") String body, @Header("token") String token, @Header("tag") String tag);

    @FormUrlEncoded
    @POST("app")
    Call<HttpResponse<NotifyData>> getNotifyData(@Field("body") String body, @Header("token") String token, @Header("tag") String tag);

    @FormUrlEncoded
    @POST("app")
    Call<HttpResponse<List<SettingResponse>>> getSettingList(@Field("body") String body, @Header("token") String token, @Header("tag") String tag);

    @FormUrlEncoded
    @POST("app")
    Call<HttpResponse<Object>> saveNotifySetting(@Field("body") String body, @Header("token") String token, @Header("tag") String tag);

    /**
     * Asks for a single Stock. getBarcodeDetail3 above returns a List of Stock from the same "app"
     * path.
     */
    @FormUrlEncoded
    @POST("app")
    Call<HttpResponse<Stock>> getStockById(@Field("body") String body, @Header("token") String token, @Header("tag") String tag);

    @FormUrlEncoded
    @POST("app")
    Call<HttpResponse<BlockRuleResponse>> getBlockRule(@Field("body") String body, @Header("token") String token, @Header("tag") String tag);

    @FormUrlEncoded
    @POST("app")
    Call<HttpResponse<NotifyResponse>> getNotifyInfo2(@Field("body") String body, @Header("token") String token, @Header("tag") String tag);

    @FormUrlEncoded
    @POST("app")
    Call<HttpResponse<SettingResponse>> getNotifySetting(@Field("body") String body, @Header("token") String token, @Header("tag") String tag);

    /**
     * Unlike addCustomer and delCustomer, which decode to Object, this one returns a list of
     * Customer. The caller gets the decoded customers back from the server.
     */
    @FormUrlEncoded
    @POST("app")
    Call<HttpResponse<List<Customer>>> updateCustomers(@Field("body") String body, @Header("token") String token, @Header("tag") String tag);

    @FormUrlEncoded
    @POST("app")
    Call<HttpResponse<Object>> addCustomer(@Field("body") String body, @Header("token") String token, @Header("tag") String tag);

    @FormUrlEncoded
    @POST("app")
    Call<HttpResponse<Object>> checkRecharge(@Field("body") String body, @Header("token") String token, @Header("tag") String tag);

    @FormUrlEncoded
    @POST("app")
    Call<HttpResponse<NotifySearchResponse>> notifySearch(@Field("body") String body, @Header("token") String token, @Header("tag") String tag);

    @FormUrlEncoded
    @POST("app")
    Call<HttpResponse<Object>> cjsc(@Field("body") String body, @Header("token") String token, @Header("tag") String tag);

    @FormUrlEncoded
    @POST("app")
    Call<HttpResponse<Object>> cq(@Field("body") String body, @Header("token") String token, @Header("tag") String tag);

    /**
     * Batch form of uploadData, with its own BatchResponse result type. Which one the server
     * treats the body as depends on what the caller puts in the body string, since both post the
     * same form field to the same path.
     */
    @FormUrlEncoded
    @POST("app")
    Call<HttpResponse<BatchResponse>> batchuploadData(@Field("body") String body, @Header("token") String token, @Header("tag") String tag);

    @FormUrlEncoded
    @POST("app")
    Call<HttpResponse<NotifyTongjiResponse>> notifyTongji(@Field("body") String body, @Header("token") String token, @Header("tag") String tag);

    /**
     * Takes only token and body, so no tag header is sent. The other partner edit and delete calls
     * below follow the same two-argument shape.
     */
    @FormUrlEncoded
    @POST("app")
    Observable<HttpResponse<Object>> editCustomerPartener(@Header("token") String token, @Field("body") String body);

    @FormUrlEncoded
    @POST("app")
    Observable<HttpResponse<Object>> editBarcode(@Header("token") String token, @Field("body") String body, @Header("tag") String tag);

    @FormUrlEncoded
    @POST("app")
    Observable<HttpResponse<UserInfoBean>> getUserInfo(@Header("token") String token, @Field("body") String body);

    @FormUrlEncoded
    @POST("app")
    Observable<HttpResponse<Object>> addExpressPartener(@Header("token") String token, @Field("body") String body);

    @FormUrlEncoded
    @POST("app")
    Observable<HttpResponse<Object>> editExpressPartener(@Header("token") String token, @Field("body") String body);

    @FormUrlEncoded
    @POST("app")
    Observable<HttpResponse<Object>> deleteExpressPartener(@Header("token") String token, @Field("body") String body);

    @FormUrlEncoded
    @POST("app")
    Observable<HttpResponse<Object>> sendEmail(@Header("token") String token, @Field("body") String body, @Header("tag") String tag);

    /**
     * The data payload is decoded as a plain String, not a bean. Callers get whatever text the
     * server puts there and parse it themselves.
     */
    @FormUrlEncoded
    @POST("app")
    Observable<HttpResponse<String>> buyMessage(@Header("token") String token, @Field("body") String body, @Header("tag") String tag);

    @FormUrlEncoded
    @POST("app")
    Observable<HttpResponse<FiledDataBean>> getFiledDataPartener(@Header("token") String token, @Field("body") String body, @Header("tag") String tag);

    @FormUrlEncoded
    @POST("app")
    Observable<HttpResponse<InventoryPageData>> getTodayStock(@Header("token") String token, @Field("body") String body, @Header("tag") String tag);

    /**
     * Reply data is a List, so Gson builds it from a JSON array in the wrapper's payload. A JSON
     * object there would fail to decode.
     */
    @FormUrlEncoded
    @POST("app")
    Observable<HttpResponse<List<ExpressCompanyAccountListBean>>> getExComAccountList(@Header("token") String token, @Field("body") String body, @Header("tag") String tag);

    @FormUrlEncoded
    @POST("app")
    Observable<HttpResponse<List<ExpressInOutStorageDetailBean>>> expressDetail(@Header("token") String token, @Field("body") String body, @Header("tag") String tag);

    @FormUrlEncoded
    @POST("app")
    Observable<HttpResponse<Object>> addNewFiled(@Header("token") String token, @Field("body") String body, @Header("tag") String tag);

    @FormUrlEncoded
    @POST("app")
    Observable<HttpResponse<EmployeeListResult>> getEmployeeList(@Header("token") String token, @Field("body") String body, @Header("tag") String tag);

    /**
     * The employee add, delete and edit calls take token and body only. getEmployeeList above also
     * sends tag.
     */
    @FormUrlEncoded
    @POST("app")
    Observable<HttpResponse<Object>> addNewEmployee(@Header("token") String token, @Field("body") String body);

    @FormUrlEncoded
    @POST("app")
    Observable<HttpResponse<Object>> deleteEmployee(@Header("token") String token, @Field("body") String body);

    @FormUrlEncoded
    @POST("app")
    Observable<HttpResponse<Object>> editEmployee(@Header("token") String token, @Field("body") String body);

    @FormUrlEncoded
    @POST("app")
    Observable<HttpResponse<Object>> editFiled(@Header("token") String token, @Field("body") String body, @Header("tag") String tag);

    @FormUrlEncoded
    @POST("app")
    Observable<HttpResponse<Object>> removeFiled(@Header("token") String token, @Field("body") String body, @Header("tag") String tag);

    /**
     * Password and phone changes send the session token but no tag. The new values travel inside
     * the body string.
     */
    @FormUrlEncoded
    @POST("app")
    Observable<HttpResponse<Object>> changePass(@Header("token") String token, @Field("body") String body);

    @FormUrlEncoded
    @POST("app")
    Observable<HttpResponse<Object>> changePhone(@Header("token") String token, @Field("body") String body);

    /**
     * Observable version of uploadData with the same UploadDataResponse result. Here the token
     * comes first and the body second, the reverse of uploadData.
     */
    @FormUrlEncoded
    @POST("app")
    Observable<HttpResponse<UploadDataResponse>> uploadData1(@Header("token") String token, @Field("body") String body, @Header("tag") String tag);

    @FormUrlEncoded
    @POST("app")
    Observable<HttpResponse<StoreInfoBean>> getStoreInfo(@Header("token") String token, @Field("body") String body, @Header("tag") String tag);

    @FormUrlEncoded
    @POST("app")
    Observable<HttpResponse<SotreInfoDetailBean>> getStoreInfoDetailPartener(@Header("token") String token, @Field("body") String body, @Header("tag") String tag);

    @FormUrlEncoded
    @POST("app")
    Observable<HttpResponse<AccountInfoBean>> getAccountInfo(@Header("token") String token, @Field("body") String body, @Header("tag") String tag);

    @FormUrlEncoded
    @POST("app")
    Observable<HttpResponse<KuCunCountBean>> kuCunCount(@Header("token") String token, @Field("body") String body, @Header("tag") String tag);

    @FormUrlEncoded
    @POST("app")
    Observable<HttpResponse<List<OperateRecordBean>>> queryOperateRecord(@Header("token") String token, @Field("body") String body, @Header("tag") String tag);

    @FormUrlEncoded
    @POST("app")
    Observable<HttpResponse<MessageCaseBean>> getMessage(@Header("token") String token, @Field("body") String body, @Header("tag") String tag);

    /**
     * Decodes to the same SotreInfoDetailBean as getStoreInfoDetailPartener. This one returns a
     * Call that runs once, not an Observable, so it can be executed synchronously on a background
     * thread.
     */
    @FormUrlEncoded
    @POST("app")
    Call<HttpResponse<SotreInfoDetailBean>> getMdInfo(@Header("token") String token, @Field("body") String body, @Header("tag") String tag);

}
