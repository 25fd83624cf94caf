/*
 * setJson reads id, then name, and returns this; both reads share one try, so a missing id also
 * leaves name unread.
 */
package com.ellelix.zcgamesdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼包类型
 */
public class GiftTypeBean {

    private String id;
    private String name;

    public GiftTypeBean setJson(JSONObject jsonObject) {
        try {
            this.id = jsonObject.getString("id");
            this.name = jsonObject.getString("name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }
}
