/*
 * Retrofit description of the server API, with paths relative to PluginApi's base URL. GET methods
 * put their arguments in the query string, FormUrlEncoded POSTs send them as form fields, and Gson
 * turns each answer into the declared type. PluginApi.service() builds the implementation with the
 * header interceptor and main-thread callbacks, and LoginRepository runs the calls it returns.
 */
package com.ellelix.zcgamesdk.api;

import com.ellelix.zcgamesdk.model.CouponBean;
import com.ellelix.zcgamesdk.model.MessageBean;
import com.ellelix.zcgamesdk.model.SubAccount;
import com.ellelix.zcgamesdk.model.AnnounceBean;
import com.ellelix.zcgamesdk.model.ChangeMobileBean;
import com.ellelix.zcgamesdk.model.ConfigBean;
import com.ellelix.zcgamesdk.model.GiftCodeBean;
import com.ellelix.zcgamesdk.model.RandomUsernameBean;
import com.ellelix.zcgamesdk.model.RechargeBean;
import com.ellelix.zcgamesdk.model.RechargeRecordBean;
import com.ellelix.zcgamesdk.model.TokenBean;
import com.ellelix.zcgamesdk.util.UserInfo;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface PluginService {

    /**
     * Parsed into ConfigBean, which ZCGameSdk.init stores on success.
     */
    @GET("api/config")
    Call<ConfigBean> getConfig();

    @FormUrlEncoded
    @POST("api/sms_code")
    Call<Object> smsCode(@Field("mobile") String mobile, @Field("type") String type);

    @FormUrlEncoded
    @POST("api/login")
    Call<TokenBean> login(@Field("account") String account, @Field("password") String password);

    /**
     * SMS login answers with the same TokenBean as password login.
     */
    @FormUrlEncoded
    @POST("api/sms_login")
    Call<TokenBean> smsLogin(@Field("mobile") String mobile, @Field("sms_code") String smsCode);

    /**
     * UserInfo doubles as the response model here.
     */
    @GET("api/user_info")
    Call<UserInfo> getUserinfo();

    @GET("api/random_username")
    Call<RandomUsernameBean> getRandomUsername();

    @FormUrlEncoded
    @POST("api/mobile_register")
    Call<TokenBean> mobileRegist(@Field("mobile") String mobile, @Field("password") String password,
                                 @Field("code") String code);

    /**
     * The password is sent twice, as password and repassword.
     */
    @FormUrlEncoded
    @POST("api/username_register")
    Call<TokenBean> usernameRegister(@Field("username") String username, @Field("password") String password,
                                     @Field("repassword") String repassword);

    @FormUrlEncoded
    @POST("api/forget_password")
    Call<Object> forget(@Field("mobile") String mobile, @Field("password") String password,
                        @Field("code") String code);

    @FormUrlEncoded
    @POST("api/switch_sub_account")
    Call<Object> reportSwitchSubaccount(@Field("sub_account_id") String subAccountId);

    @GET("api/announce")
    Call<AnnounceBean> getAnnounce();

    /**
     * The duration travels as a long form field; the answer is read as a String.
     */
    @FormUrlEncoded
    @POST("api/signout")
    Call<String> signout(@Field("duration") long duration);

    /**
     * Each map entry becomes one form field, so the field names are chosen by the caller.
     */
    @FormUrlEncoded
    @POST("api/pay")
    Call<RechargeBean> pay(@FieldMap Map<String, String> fields);

    /**
     * Both values go into the query string, and second is passed as a String.
     */
    @GET("api/pay_result")
    Call<Object> queryPayResult(@Query("order_no") String orderNo, @Query("second") String second);

    @FormUrlEncoded
    @POST("api/auth")
    Call<Object> auth(@Field("realname") String realname, @Field("idcard") String idcard);

    @FormUrlEncoded
    @POST("api/bind_mobile")
    Call<Object> bindMobile(@Field("mobile") String mobile, @Field("code") String code);

    /**
     * Besides mobile and code, this also sends a token field.
     */
    @FormUrlEncoded
    @POST("api/change_mobile")
    Call<Object> changeMobile(@Field("mobile") String mobile, @Field("code") String code,
                              @Field("token") String token);

    /**
     * Unlike the other mobile calls, unbinding answers with a ChangeMobileBean.
     */
    @FormUrlEncoded
    @POST("api/unbind_mobile")
    Call<ChangeMobileBean> unbind(@Field("mobile") String mobile, @Field("code") String code);

    @FormUrlEncoded
    @POST("api/modify_password")
    Call<Object> modifyPwd(@Field("old_password") String oldPassword, @Field("new_password") String newPassword,
                           @Field("repassword") String repassword);

    /**
     * Record lists page by offset, as do messages, gifts and coupons below; the offset is sent as
     * given.
     */
    @GET("api/consume_record")
    Call<List<RechargeRecordBean>> getConsumeRecord(@Query("offset") int offset);

    @GET("api/income_record")
    Call<List<RechargeRecordBean>> getIncomeRecord(@Query("offset") int offset);

    @FormUrlEncoded
    @POST("api/obtain_gift")
    Call<GiftCodeBean> obtainGift(@Field("gift_id") String giftId);

    @FormUrlEncoded
    @POST("api/obtain_coupon")
    Call<Object> obtainCoupon(@Field("coupon_id") String couponId);

    /**
     * Answers with the created SubAccount, which ZCAddSubaccountActivity appends to the UserInfo
     * list.
     */
    @FormUrlEncoded
    @POST("api/add_sub_account")
    Call<SubAccount> addSubAccount(@Field("name") String name);

    @GET("api/messages")
    Call<List<MessageBean>> getMessages(@Query("offset") int offset);

    /** Gift groups: [{"name": …, "gifts": [gift, …]}, …], read with org.json through GiftBean.setJson. */
    @GET("api/gifts")
    Call<ResponseBody> getGifts(@Query("offset") int offset);

    @GET("api/coupons")
    Call<List<CouponBean>> getCoupons(@Query("offset") int offset);

    /**
     * The amount is sent as a string, like the amounts in PayInfo.
     */
    @FormUrlEncoded
    @POST("api/recharge")
    Call<RechargeBean> recharge(@Field("amount") String amount, @Field("pay_type") String payType);
}
