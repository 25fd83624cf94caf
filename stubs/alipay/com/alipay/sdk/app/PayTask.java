package com.alipay.sdk.app;

/*
 * Stand-in for the Alipay SDK's PayTask, which no package registry serves. This is not the real
 * SDK and it never takes payment: every payV2 call answers unpaid, as a payment the user
 * cancelled (resultStatus 6001).
 */

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private final Activity mActivity;

    public PayTask(Activity activity) {
        mActivity = activity;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "用户取消");
        result.put("result", "");
        return result;
    }
}
