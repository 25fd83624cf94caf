/*
 * Runs one Alipay payment. doPay calls the blocking PayTask.payV2 with the order string on a new
 * background thread, then posts the result map to the main looper. There handleResult turns
 * resultStatus into exactly one outcome callback, followed by onComplete. Callers therefore get
 * every callback on the main thread and can update views from them; each doPay call starts its own
 * thread.
 */
package com.ellelix.zcgamesdk.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * 支付宝支付：在后台线程调起 PayTask，结果在主线程回调。
 */
public class Alipay {

    public interface AlipayResultCallBack {
        void onSuccess();

        void onDealing();

        /**
         * @param error 1 结果解析错误, 2 支付失败(4000), 3 网络错误(6002), 其他为支付宝返回码
         */
        void onError(int error);

        void onCancel();

        void onComplete();
    }

    private final Activity mActivity;
    private final String mOrderInfo;
    private final AlipayResultCallBack mCallBack;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public Alipay(Activity activity, String orderInfo, AlipayResultCallBack callBack) {
        mActivity = activity;
        mOrderInfo = orderInfo;
        mCallBack = callBack;
    }

    public void doPay() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask(mActivity);
                // payV2 blocks until the Alipay flow ends, which is why it runs off the main
                // thread.
                final Map<String, String> result = payTask.payV2(mOrderInfo, true);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleResult(result);
                    }
                });
            }
        }).start();
    }

    /**
     * A null map or a missing or non-numeric resultStatus makes parseInt throw, which maps to
     * onError(1). For example, "9000" gives onSuccess, "6002" gives onError(3) and "5000" gives
     * onError(5000); onComplete follows in every case.
     */
    void handleResult(Map<String, String> result) {
        String status = result == null ? null : result.get("resultStatus");
        int code;
        try {
            code = Integer.parseInt(status);
        } catch (NumberFormatException e) {
            // 没有或无法解析的 resultStatus
            mCallBack.onError(1);
            mCallBack.onComplete();
            return;
        }
        switch (code) {
            case 9000:
                mCallBack.onSuccess();
                break;
            case 8000:
                mCallBack.onDealing();
                break;
            case 6001:
                mCallBack.onCancel();
                break;
            case 6002:
                mCallBack.onError(3);
                break;
            case 4000:
                mCallBack.onError(2);
                break;
            default:
                mCallBack.onError(code);
                break;
        }
        mCallBack.onComplete();
    }
}
