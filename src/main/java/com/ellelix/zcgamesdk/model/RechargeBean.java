/*
 * Read-only order result: an order number, an int need_pay flag and a signature string, each with
 * a getter only.
 */
package com.ellelix.zcgamesdk.model;

/**
 * 下单结果：need_pay为1时需用signature拉起第三方支付
 * (微信为json字符串，支付宝为订单串)
 */
public class RechargeBean {

    private String order_no;
    private int need_pay;
    private String signature;

    public String getOrder_no() {
        return order_no;
    }

    public int getNeed_pay() {
        return need_pay;
    }

    public String getSignature() {
        return signature;
    }
}
