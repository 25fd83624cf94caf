/*
 * Handles a top-up: it checks the typed amount, asks the server to create an order for the chosen
 * channel, then opens the WeChat H5 payment page, passes the signature to Alipay, or reports
 * success at once when no payment is needed. order_no carries the order from recharge to
 * queryPayResult, which asks the server for the outcome and refreshes the balance shown by
 * centerHost. For WeChat the query waits until onResume sees recallWxSuccess; for Alipay it runs
 * from the SDK callback.
 */
package com.ellelix.zcgamesdk.module.center.recharge

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import com.ellelix.zcgamesdk.api.PluginApi
import com.ellelix.zcgamesdk.api.repository.LoginRepository
import com.ellelix.zcgamesdk.minterface.ResultCallBack
import com.ellelix.zcgamesdk.model.RechargeBean
import com.ellelix.zcgamesdk.model.RechargeSignatureBean
import com.ellelix.zcgamesdk.module.base.BaseCenterFrag
import com.ellelix.zcgamesdk.pay.alipay.Alipay
import com.ellelix.zcgamesdk.util.GsonUtils
import com.ellelix.zcgamesdk.util.ToastView
import com.ellelix.zcgamesdk.util.Util
import com.ellelix.zcgamesdk.widget.ClearEditText

/**
 * 平台币充值：输入金额，选微信或支付宝，下单后交给支付(同ZCPayActivity)
 */
class RechargeFrag : BaseCenterFrag() {
    private lateinit var zc_recharge_amount: ClearEditText
    private lateinit var zc_recharge_wechat: RadioButton
    private lateinit var zc_recharge_btn: TextView

    /**
     * Order number from the last recharge response; queryPayResult reads and then clears it, so
     * each stored order is queried at most once.
     */
    private var order_no = ""
    // 已拉起微信支付，回到页面时查询结果
    private var recallWxSuccess = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(Util.getIdByName("layout", "zc_fr_recharge"), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        zc_recharge_amount = view.findViewById(Util.getIdByName("id", "zc_recharge_amount"))
        zc_recharge_wechat = view.findViewById(Util.getIdByName("id", "zc_recharge_wechat"))
        zc_recharge_btn = view.findViewById(Util.getIdByName("id", "zc_recharge_btn"))

        zc_recharge_btn.setOnClickListener(View.OnClickListener {
            // The trimmed text is what gets sent: "abc" parses to null and counts as 0.0, "-5" is
            // refused, and " 10 " passes as "10".
            val amount = zc_recharge_amount.text.toString().trim()
            // 空或不大于0的金额不下单
            if ((amount.toDoubleOrNull() ?: 0.0) <= 0) {
                ToastView.makeText(context, "请输入充值金额")
                return@OnClickListener
            }
            recharge(amount)
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        centerHost.setCenterTitle("平台币充值")
    }

    override fun onResume() {
        super.onResume()
        // 从微信支付页面回来
        if (recallWxSuccess) {
            recallWxSuccess = false
            // The flag is cleared first so a later resume does not query again; queryPayResult
            // also returns early once order_no is empty.
            queryPayResult()
        }
    }

    private fun recharge(amount: String) {
        // Read once here so the success handler uses the channel the order was created for, even
        // if the radio selection changes while the request runs.
        val isWxPay = zc_recharge_wechat.isChecked
        // 防止重复点击
        zc_recharge_btn.isClickable = false
        // pay_type: "2" 微信, "1" 支付宝
        val call = PluginApi.service().recharge(amount, if (isWxPay) "2" else "1")
        LoginRepository.anyCallbackNeedError(activity, call, true, object : ResultCallBack<RechargeBean>() {
            override fun onComplete() {
                // This is the only place that makes the button clickable again after recharge
                // disabled it.
                zc_recharge_btn.isClickable = true
            }

            override fun onSuccess(r: RechargeBean?) {
                if (r == null) return
                order_no = r.order_no
                // need_pay 1 means a third-party payment follows; any other value counts as
                // already paid and only refreshes the balance.
                if (r.need_pay == 1) {
                    // For WeChat, signature is JSON parsed into RechargeSignatureBean to get its
                    // mweb_url; for Alipay it goes to the SDK unchanged as the order string.
                    if (isWxPay) {
                        val signatureBean = GsonUtils.parserJsonToBean(r.signature, RechargeSignatureBean::class.java)
                        // True only if an app accepted the URL, and that flag is what makes
                        // onResume query the order once the user comes back.
                        recallWxSuccess = Util.startWXPay(activity, signatureBean.mweb_url)
                        if (!recallWxSuccess) {
                            ToastView.makeText(context, "无法打开微信支付")
                        }
                    } else {
                        doAlipay(r.signature)
                    }
                } else {
                    // 无需第三方支付
                    ToastView.toastInfo(context, "充值成功")
                    // Same balance refresh that queryPayResult runs for paid orders.
                    centerHost?.refreshAmount(true)
                }
            }

            override fun onFailure(msg: String?) {
                ToastView.makeText(context, msg)
            }
        })
    }

    /**
     * Success and error both lead to the server query, so the result shown comes from the order
     * status; dealing and cancel only show a toast.
     */
    private fun doAlipay(data: String) {
        Alipay(activity, data, object : Alipay.AlipayResultCallBack {
            override fun onSuccess() {
                queryPayResult()
            }

            override fun onDealing() {
                ToastView.toastInfo(context, "支付处理中...")
            }

            override fun onError(error: Int) {
                queryPayResult()
            }

            override fun onCancel() {
                ToastView.toastInfo(context, "已取消支付")
            }

            override fun onComplete() {
                // 无论结果如何，回到用户中心时刷新余额
                centerHost?.refreshAmount(true)
            }
        }).doPay()
    }

    /**
     * 查询订单结果：成功提示充值成功，未支付时显示平台的原因
     */
    private fun queryPayResult() {
        // Nothing to query when no order is pending, for example when a second trigger arrives
        // after the first one cleared it.
        if (TextUtils.isEmpty(order_no)) {
            return
        }
        val call = PluginApi.service().queryPayResult(order_no, "")
        // Cleared before the request, so overlapping triggers on the main thread, such as the
        // Alipay callback and a resume, cannot query the same order twice.
        order_no = ""
        LoginRepository.anyCallbackNeedError(activity, call, true, object : ResultCallBack<Any>() {
            override fun onSuccess(data: Any?) {
                ToastView.makeText(context, "充值成功")
            }

            override fun onFailure(msg: String?) {
                ToastView.makeText(context, msg)
            }

            override fun onComplete() {
                centerHost?.refreshAmount(true)
            }
        })
    }

    companion object {
        @JvmStatic
        fun newInstance() = RechargeFrag()
    }
}
