/*
 * Read-only holder for a single mweb_url string.
 */
package com.ellelix.zcgamesdk.model;

/**
 * 微信H5支付签名，mweb_url为支付页面地址
 */
public class RechargeSignatureBean {

    private String mweb_url;

    public String getMweb_url() {
        return mweb_url;
    }
}
