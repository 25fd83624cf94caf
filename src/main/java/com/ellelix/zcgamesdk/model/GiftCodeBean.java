/*
 * setJson copies code out of a JSON object and returns this for chaining; a missing key is only
 * logged, leaving code as it was.
 */
package com.ellelix.zcgamesdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼包激活码
 */
public class GiftCodeBean {

    private String code;

    public GiftCodeBean setJson(JSONObject jsonObject) {
        try {
            this.code = jsonObject.getString("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public String getCode() {
        return code;
    }
}
