/*
 * Shows a checkout screen for an in-game purchase described by a PayInfo passed in the launch
 * intent, works out the amount to pay and submits the order. The price comes from the order
 * amount, an optional coupon picked in ZCCouponActivity and the game-wide discount from
 * ConfigBean. updateLockState then applies the account balance and stores the final figure in
 * actual. recharge sends that figure with the order details to the server, which either settles
 * the order at once or returns a signature for a WeChat or Alipay payment. After an external
 * payment, queryPayResult confirms the order by order_no and reports the outcome to ZCProxy's
 * event receiver.
 */
package com.ellelix.zcgamesdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellelix.zcgamesdk.api.PluginApi;
import com.ellelix.zcgamesdk.api.repository.LoginRepository;
import com.ellelix.zcgamesdk.minterface.ResultCallBack;
import com.ellelix.zcgamesdk.model.ConfigBean;
import com.ellelix.zcgamesdk.model.CouponBean;
import com.ellelix.zcgamesdk.model.GameBean;
import com.ellelix.zcgamesdk.model.PayInfo;
import com.ellelix.zcgamesdk.model.RechargeBean;
import com.ellelix.zcgamesdk.model.RechargeSignatureBean;
import com.ellelix.zcgamesdk.model.SubAccount;
import com.ellelix.zcgamesdk.module.base.BaseActivity;
import com.ellelix.zcgamesdk.pay.alipay.Alipay;
import com.ellelix.zcgamesdk.util.ConfigUtil;
import com.ellelix.zcgamesdk.util.GsonUtils;
import com.ellelix.zcgamesdk.util.SPUtil;
import com.ellelix.zcgamesdk.util.ToastView;
import com.ellelix.zcgamesdk.util.UserInfo;
import com.ellelix.zcgamesdk.util.Util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;

/**
 * 充值界面
 */
public class ZCPayActivity extends BaseActivity {
    private static final int GET_USERINFO_REQUEST_CODE = 0xc9;
    private static final int QUERY_PAY_RESULT_REQUEST_CODE = 0xca;
    private static final int PAY_REQUEST_CODE = 0xcb;

    /**
     * Whether the account balance is deducted. It mirrors the checkbox and is forced back to false
     * while the account is locked.
     */
    private boolean isUseSurplus = false;

    private CheckBox zc_pay_surplus_box;
    private ImageView zc_pay_back;
    private TextView zc_pay_product_name;
    private TextView zc_pay_coupon, zc_pay_coupon_value, zc_pay_amount, zc_pay_discount, zc_pay_surplus, zc_pay_surplus_subtract, zc_pay_actual;
    private Button zc_pay_btn;

    //充值方式布局
    private View zc_pay_wechat_layout;
    private ImageView zc_pay_wechat_check;
    private View zc_pay_alipay_layout;
    private ImageView zc_pay_alipay_check;

    //优惠券布局
    private View zc_pay_coupon_layout;
    private View zc_pay_surplus_layout;

    //产品名称\价格
    private TextView zc_pay_product_value;


    private Context mContext;
    private ConfigUtil cfg;

    private PayInfo payInfo;
    private CouponBean coupon;

    /**
     * Final amount to pay online, as a two-decimal string set by updateLockState and sent as
     * online_pay, so updateLockState must have run before recharge.
     */
    private String actual;
    /**
     * Written by getAmount each time it runs, as a side effect of computing the discounted price.
     */
    private double amount;

    /**
     * 请求参数
     */
    private Map<String, String> input = null;
    /**
     * Holds the result of Util.startWXPay. While it and isWxPay are true, each onResume asks the
     * server for the order result.
     */
    private boolean recallWxSuccess = false; //是否微信回调

    /**
     * Read from preferences in onCreate and written back on each payment-method tap, so the last
     * choice is preselected next time.
     */
    private boolean isWxPay = true;//是否是微信支付

    /**
     * Order number from the last pay response. queryPayResult does nothing while it is empty and
     * empties it once a query is sent.
     */
    private String order_no = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        // Layout and view ids are resolved by resource name at runtime through Util.getIdByName,
        // so the names must match the packaged resources.
        setContentView(Util.getIdByName(mContext, "layout", "zc_pay"));
        if (cfg == null) {
            cfg = ConfigUtil.ins(mContext);
        }
        final Intent intent = getIntent();
        if (intent != null) {
            // The intent must carry a PayInfo under "payinfo", because init dereferences payInfo
            // without a null check.
            this.payInfo = (PayInfo) intent.getSerializableExtra("payinfo");
        }
        if (cfg == null) cfg = ConfigUtil.ins(mContext);
        isWxPay = SPUtil.isWxPayMethod(cfg);
        init();
    }

    private void init() {
        zc_pay_surplus_layout = findViewById(Util.getIdByName(mContext, "id", "zc_pay_surplus_layout"));
        zc_pay_surplus_box = findViewById(Util.getIdByName(mContext, "id", "zc_pay_surplus_box"));

        zc_pay_back = findViewById(Util.getIdByName(mContext, "id", "zc_pay_back"));
        zc_pay_product_name = findViewById(Util.getIdByName(mContext, "id", "zc_pay_product_name"));
        zc_pay_coupon = findViewById(Util.getIdByName(mContext, "id", "zc_pay_coupon"));
        zc_pay_coupon_value = findViewById(Util.getIdByName(mContext, "id", "zc_pay_coupon_value"));
        zc_pay_amount = findViewById(Util.getIdByName(mContext, "id", "zc_pay_amount"));
        zc_pay_discount = findViewById(Util.getIdByName(mContext, "id", "zc_pay_discount"));
        zc_pay_surplus = findViewById(Util.getIdByName(mContext, "id", "zc_pay_surplus"));
        zc_pay_surplus_subtract = findViewById(Util.getIdByName(mContext, "id", "zc_pay_surplus_subtract"));
        zc_pay_actual = findViewById(Util.getIdByName(mContext, "id", "zc_pay_actual"));
        zc_pay_btn = findViewById(Util.getIdByName(mContext, "id", "zc_pay_btn"));

        zc_pay_wechat_layout = findViewById(Util.getIdByName(mContext, "id", "zc_pay_wechat_layout"));
        zc_pay_wechat_check = findViewById(Util.getIdByName(mContext, "id", "zc_pay_wechat_check"));
        zc_pay_alipay_layout = findViewById(Util.getIdByName(mContext, "id", "zc_pay_alipay_layout"));
        zc_pay_alipay_check = findViewById(Util.getIdByName(mContext, "id", "zc_pay_alipay_check"));
        zc_pay_coupon_layout = findViewById(Util.getIdByName(mContext, "id", "zc_pay_coupon_layout"));

        zc_pay_product_value = findViewById(Util.getIdByName(mContext, "id", "zc_pay_product_value"));
        zc_pay_surplus_box.setChecked(isUseSurplus);
        this.initListener();

        zc_pay_product_name.setText("(" + payInfo.getProduct_name() + ")");
        // Round-trips through two-decimal formatting, and the text then shows the double's own
        // form. For example, an order amount of "6" gives 6.00, parsed back to 6.0, shown as
        // "￥6.0". A non-numeric amount throws NumberFormatException here.
        double temp = Double.valueOf(payInfo.getOrder_amount());
        DecimalFormat df = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
        temp = Double.valueOf(df.format(temp));
        zc_pay_product_value.setText("￥" + temp);
        // All three steps read the current coupon, discount and payment method. updateLockState
        // also fills actual, which the pay button later sends.
        setZc_pay_amount();
        updateLockState();
        updatePayStatus();

    }

    /**
     * Shows the game discount in 折 form (percent divided by ten) together with the amount it
     * saves. For example, a discount of 80 gives "(8.0折)". A discount of zero or less, or no game,
     * leaves the label empty.
     */
    private void setZc_pay_amount() {
        double temp = 0;
        String discount = "";
        GameBean gameBean = ConfigBean.getInstance().getGame();
        if (gameBean != null && gameBean.getDiscount() > 0) {
            DecimalFormat df = new DecimalFormat("#0.0");
            temp = gameBean.getDiscount() / 10.0;
            discount = "(" + df.format(temp) + "折)";
        }
        zc_pay_discount.setText(discount);
        zc_pay_amount.setText("-" + getDiscount());
    }


    /**
     * 获取折扣
     */
    private double getDiscount() {
        // Returns the money saved by the game discount on the order amount after the coupon. For
        // example, with order 100, coupon 10 and discount 80: 90 × (1 − 0.8) = 18.00. Without a
        // positive discount it returns 0.
        double amount = 0;
        double discount = 0;

        if (payInfo != null) {
            amount = Double.valueOf(payInfo.getOrder_amount());
        }
        if (coupon != null) {
            amount -= Double.valueOf(coupon.getValue());
        }

        GameBean gameBean = ConfigBean.getInstance().getGame();
        if (gameBean != null && gameBean.getDiscount() > 0) {
            discount = amount * (1 - gameBean.getDiscount() / 100.0);
            // A coupon worth more than the order makes the base negative, so the saving is clamped
            // to zero.
            if (discount < 0) {
                discount = 0;
            }
        }
        //保留两位小数
        DecimalFormat df = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
        // Rounds by formatting to two decimals with US symbols, so the dot separator parses back
        // regardless of device locale.
        discount = Double.valueOf(df.format(discount));
        return discount;
    }

    /**
     * Price before the balance is applied: order amount minus coupon, then scaled by the discount
     * percent, clamped at zero and rounded to two decimals. For example, with order 100, coupon 10
     * and discount 80: 90 × 80 / 100 = 72.0.
     */
    private double getAmount() {
        double amount = 0;

        if (payInfo != null) {
            amount = Double.valueOf(payInfo.getOrder_amount());
        }

        if (coupon != null) {
            amount -= Double.valueOf(coupon.getValue());
        }

        GameBean gameBean = ConfigBean.getInstance().getGame();
        if (gameBean != null && gameBean.getDiscount() > 0) {
            amount = amount * gameBean.getDiscount() / 100.0;
        }
        if (amount < 0) {
            amount = 0;
        }
        //保留两位小数
        DecimalFormat df = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
        amount = Double.valueOf(df.format(amount));
        this.amount = amount;
        return amount;
    }

    private void updateLockState() {
        // A value of 1 disables both coupon and balance deduction. Any other value lets the user
        // choose them.
        int lockNum = UserInfo.getInstance().getIs_lock_user_payment_deduction();

        if (lockNum == 1) {
            zc_pay_coupon.setText("不可用");
            zc_pay_coupon_value.setText("-0.00");
            // Clearing clickable after the listener was attached stops taps from opening the
            // coupon picker while locked.
            zc_pay_coupon_layout.setClickable(false);

            zc_pay_surplus.setText("不可用");
            zc_pay_surplus_subtract.setText("-0.00");
            zc_pay_surplus_box.setChecked(false);
            isUseSurplus = zc_pay_surplus_box.isChecked();
            zc_pay_surplus_layout.setClickable(false);
            // The price still subtracts a previously chosen coupon, since coupon is not cleared in
            // this branch.
            double temp = getAmount();
            if (temp < 0) {
                temp = 0;
            }

            actual = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US)).format(temp);
            setZc_pay_amount();
            zc_pay_actual.setText("￥" + actual);
        } else {
            zc_pay_coupon_layout.setClickable(true);
            // Shows a zero deduction when coupons exist, then the chosen coupon's value overwrites
            // it if one is selected.
            if (UserInfo.getInstance().getCouponBeans().size() > 0) {
                zc_pay_coupon_value.setText("-0.00");
            }
            if (coupon != null) {
                zc_pay_coupon_value.setText("-" + coupon.getValue());
            }
            int number = 0;
            // Counts coupons whose condition is at most the original order amount. For example,
            // conditions 50, 100 and 200 on a 100 order give "(2张可用）".
            for (int i = 0; i < UserInfo.getInstance().getCouponBeans().size(); i++) {
                //优惠券条件
                float couponNum = Float.valueOf(UserInfo.getInstance().getCouponBeans().get(i).getCondition());
                float amount = Float.valueOf(this.payInfo.getOrder_amount());//实际消费金额
                if (couponNum <= amount) {
                    number = number + 1;
                }
            }
            zc_pay_coupon.setText("(" + number + "张可用）");

            zc_pay_surplus.setText("(余额" + UserInfo.getInstance().getBalance() + "元)");
            double temp = getAmount();
            if (isUseSurplus) {
                // The balance string is parsed as float and widened, so it may carry float
                // rounding before the subtraction.
                double balance = Float.valueOf(UserInfo.getInstance().getBalance());
                //减去账户余额
                temp -= balance;
                // For example, a price of 72 with a balance of 50 leaves 22.00 to pay and shows
                // "-" plus the balance. With a balance of 100 the result is ≤ 0, so the deduction
                // shows the full price and the online amount becomes 0.00.
                if (temp <= 0) {
                    //余额足够支付时，余额抵扣金额即为当前价格
                    if (getAmount() != 0) {
                        zc_pay_surplus_subtract.setText("-" + getAmount());
                    } else {
                        zc_pay_surplus_subtract.setText("-0.00");
                    }
                    temp = 0;
                } else {
                    zc_pay_surplus_subtract.setText("-" + UserInfo.getInstance().getBalance());
                }
            } else {
                zc_pay_surplus_subtract.setText("-0.00");
            }

            actual = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US)).format(temp);
            setZc_pay_amount();
            zc_pay_actual.setText("￥" + actual);
        }
    }

    private void updatePayStatus() {
        // Only the check icons change here. The chosen method is read from isWxPay when recharge
        // builds the request.
        if (isWxPay) {
            zc_pay_wechat_check.setImageResource(Util.getIdByName(mContext, "drawable", "recharge_selection"));
            zc_pay_alipay_check.setImageResource(Util.getIdByName(mContext, "drawable", "recharge_unselected"));
        } else {
            zc_pay_wechat_check.setImageResource(Util.getIdByName(mContext, "drawable", "recharge_unselected"));
            zc_pay_alipay_check.setImageResource(Util.getIdByName(mContext, "drawable", "recharge_selection"));
        }
    }

    private void initListener() {
        zc_pay_surplus_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole row toggles the box, then the totals are recomputed with or without
                // the balance.
                zc_pay_surplus_box.toggle();
                isUseSurplus = zc_pay_surplus_box.isChecked();
                updateLockState();
            }
        });

        zc_pay_wechat_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isWxPay = true;
                if (cfg == null) {
                    cfg = ConfigUtil.ins(mContext);
                }
                // Persists the choice so onCreate restores it the next time the screen opens.
                SPUtil.setWxPayMethod(cfg, true);
                updatePayStatus();
            }
        });

        zc_pay_alipay_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isWxPay = false;
                if (cfg == null) {
                    cfg = ConfigUtil.ins(mContext);
                }
                SPUtil.setWxPayMethod(cfg, false);
                updatePayStatus();
            }
        });

        zc_pay_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing via the back icon reports a cancel to the game before finishing.
                if (ZCProxy.zcsdkEventReceiver != null) {
                    ZCProxy.zcsdkEventReceiver.onZCPayCancel();
                }
                finish();
            }
        });

        zc_pay_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //防止重复点击
                zc_pay_btn.setClickable(false);
                recharge();
            }
        });

        zc_pay_coupon_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ZCPayActivity.this, ZCCouponActivity.class);
                intent.putExtra("amount", Float.valueOf(payInfo.getOrder_amount()));
                // Request code 1111 is matched in onActivityResult. The picker receives the
                // undiscounted order amount as a float.
                startActivityForResult(intent, 1111);
            }
        });

    }

    private Map<String, String> getBaseMap() {
        return new HashMap<>();
    }

    private void recharge() {
        // Starts from a fresh map on each tap, so no field from an earlier attempt is carried
        // over.
        this.input = this.getBaseMap();
        input.put("account_id", SubAccount.getInstance().getId());
        // Pay type "2" selects WeChat and "1" selects Alipay.
        input.put("pay_type", isWxPay ? "2" : "1");
        input.put("coupon_receive_id", coupon == null ? "0" : coupon.getId());
        input.put("amount", payInfo.getOrder_amount());//实际消费金额（折扣前）
        // Sends the client-computed actual amount, which is why updateLockState must reflect the
        // current coupon and balance choices.
        input.put("online_pay", actual);//在线充值面额
        input.put("game_zone", payInfo.getZone());
        input.put("game_zone_id", payInfo.getZone_id());
        input.put("game_role", payInfo.getRole());
        input.put("game_role_id", payInfo.getRole_id());
        input.put("game_order", payInfo.getOrder());
        input.put("game_order_amount", payInfo.getOrder_amount());
        input.put("game_product_id", payInfo.getProduct_id());
        input.put("game_product_name", payInfo.getProduct_name());
        input.put("game_product_quantity", payInfo.getProduct_quantity());
        input.put("game_callback_url", payInfo.getCallback());

        Call call = PluginApi.service().pay(input);
        // The activity-bound overload is used here. onComplete re-enables the pay button whichever
        // way the call ends.
        LoginRepository.INSTANCE.anyCallbackNeedError(ZCPayActivity.this, call, new ResultCallBack<RechargeBean>() {
            @Override
            public void onComplete() {
                zc_pay_btn.setClickable(true);
            }

            @Override
            public void onSuccess(RechargeBean r) {
                order_no = r.getOrder_no();
                // need_pay of 1 means money is still owed online. Any other value means the coupon
                // or balance covered the order and the server already settled it.
                if (r.getNeed_pay() == 1) {
                    if (isWxPay) {
                        RechargeSignatureBean signatureBean = GsonUtils.INSTANCE.parserJsonToBean(r.getSignature(), RechargeSignatureBean.class);
                        // The signature is JSON whose mweb_url is opened through the proxy
                        // activity. The returned flag arms the result query in onResume.
                        recallWxSuccess = Util.startWXPay(ZCProxy.activity, signatureBean.getMweb_url());
                    } else {
                        doAlipay(r.getSignature());
                    }
                } else {
                    ToastView.toastInfo(mContext, "支付成功");
                    // Refreshes balance and coupons before finishing, so the shared UserInfo
                    // matches the server after the deduction.
                    getUserinfo();
                    if (ZCProxy.zcsdkEventReceiver != null) {
                        ZCProxy.zcsdkEventReceiver.onZCPaySuccess();
                    }
                    finish();
                }
            }

            @Override
            public void onFailure(String msg) {
                if (ZCProxy.zcsdkEventReceiver != null) {
                    ZCProxy.zcsdkEventReceiver.onZCPayFailed(msg);
                }
            }
        });
    }

    /**
     * Replaces the shared UserInfo with the server copy, then recomputes the totals so the balance
     * and lock state shown stay current.
     */
    private void getUserinfo() {
        Call call = PluginApi.service().getUserinfo();
        LoginRepository.INSTANCE.anyCallbackNeedError(call, new ResultCallBack<UserInfo>() {
            @Override
            public void onSuccess(UserInfo u) {
                UserInfo.getInstance().setUserinfo(u);
                zc_pay_surplus.setText(UserInfo.getInstance().getBalance() + "元");
                updateLockState();
            }
        });
    }

    private void queryPayResult() {
        if (TextUtils.isEmpty(order_no)) {
            return;
        }

        // Checks the order by number with an empty second argument. The server's answer decides
        // success or failure, not the payment SDK's callback.
        Call call = PluginApi.service().queryPayResult(order_no, "");
        LoginRepository.INSTANCE.anyCallbackNeedError(call, new ResultCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                getUserinfo();
                if (ZCProxy.zcsdkEventReceiver != null) {
                    ZCProxy.zcsdkEventReceiver.onZCPaySuccess();
                }
                ToastView.makeText(mContext, "支付成功");
                finish();
            }

            @Override
            public void onFailure(String msg) {
                if (ZCProxy.zcsdkEventReceiver != null) {
                    ZCProxy.zcsdkEventReceiver.onZCPayFailed(msg);
                }
                ToastView.makeText(mContext, msg);
                getUserinfo();
            }

        });
        // Cleared right after the request is queued rather than in the callbacks, so repeated
        // onResume calls do not query the same order again.
        order_no = "";
    }

    /**
     * 支付宝支付
     */
    private void doAlipay(String data) {
        // The signature string from the pay response is handed to the Alipay wrapper unchanged.
        // The result callbacks route back into queryPayResult.
        Alipay alipay = new Alipay(ZCPayActivity.this, data, new Alipay.AlipayResultCallBack() {
            @Override
            public void onSuccess() {
                queryPayResult();
            }

            @Override
            public void onDealing() {
                ToastView.toastInfo(mContext, "支付处理中...");
            }

            @Override
            public void onError(int error) {
                // The order is still queried after an SDK error, so an order that the server
                // settled anyway is reported as paid.
                queryPayResult();

                if (ZCProxy.zcsdkEventReceiver != null) {
                    // Error codes 1, 2 and 3 map to specific messages, and any other code gets a
                    // generic one. The query above may also report its own result.
                    switch (error) {
                        case 1:
                            ZCProxy.zcsdkEventReceiver.onZCPayFailed("支付失败:" + "支付结果解析错误");
                            break;
                        case 2:
                            ZCProxy.zcsdkEventReceiver.onZCPayFailed("支付错误:" + "支付码支付失败");
                            break;
                        case 3:
                            ZCProxy.zcsdkEventReceiver.onZCPayFailed("支付失败:" + "网络连接错误");
                            break;
                        default:
                            ZCProxy.zcsdkEventReceiver.onZCPayFailed("支付错误");
                            break;
                    }
                }
            }

            @Override
            public void onCancel() {
                ToastView.toastInfo(mContext, "已取消支付");
            }

            @Override
            public void onComplete() {

            }
        });
        alipay.doPay();
    }


    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed return from the coupon picker is handled. A false or missing
        // "userCoupon" clears the coupon, then all totals are recomputed.
        if (requestCode == 1111 && resultCode == RESULT_OK) {
            boolean userCoupon = data.getBooleanExtra("userCoupon", false);
            if (userCoupon) {
                CouponBean coupon = (CouponBean) data.getSerializableExtra("coupon");
                this.coupon = coupon;
            } else {
                this.coupon = null;
            }
            updateLockState();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the WeChat page resumes this activity, and that is the point where the
        // order result is checked.
        if (isWxPay && recallWxSuccess) {
            queryPayResult();
        }
    }

    /**
     * Left empty without calling super, so no view state is written when the system saves this
     * activity.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {

    }

    @Override
    public void onBackPressed() {
        // super finishes the activity, and the cancel event is sent after that, just as with the
        // back icon.
        super.onBackPressed();
        if (ZCProxy.zcsdkEventReceiver != null) {
            ZCProxy.zcsdkEventReceiver.onZCPayCancel();
        }
    }
}
