/*
 * A gift record filled from a server JSON object. setJson copies the scalar fields by key and
 * builds the nested gift type and gift code through their own setJson calls, assigning whatever
 * those return. isTitle and gifts are never touched by setJson; they start at 0 and an empty list
 * and change only through their setters.
 */
package com.ellelix.zcgamesdk.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftBean {

    private String id;
    private String name;
    private String end_time;
    private double total;
    private double receive_count;
    private int received;
    private String des;
    private GiftTypeBean gift_type;
    private GiftCodeBean gift_code;
    /**
     * Starts at 0 and is not read from JSON, so it keeps that value unless setIsTitle is called.
     */
    private int isTitle = 0;
    /**
     * Starts as an empty mutable list, never null unless setGifts(null) is called; setJson does
     * not fill it.
     */
    private List<GiftBean> gifts = new ArrayList<>();

    /**
     * Keys are read in order and the first missing or mistyped one throws JSONException, which is
     * only printed. Fields read before it keep their new values and the rest keep their old ones.
     * For example, a missing "des" leaves id through received updated, but des, gift_type and
     * gift_code unchanged.
     */
    public void setJson(JSONObject jsonObject){
        try {
            this.id = jsonObject.getString("id");
            this.name = jsonObject.getString("name");
            this.end_time = jsonObject.getString("end_time");
            // total and receive_count are doubles but are read with getInt, so a JSON value of 3.7
            // is stored as 3.0.
            this.total = jsonObject.getInt("total");
            this.receive_count = jsonObject.getInt("receive_count");
            this.received = jsonObject.getInt("received");
            this.des = jsonObject.getString("des");
            this.gift_type = new GiftTypeBean().setJson(jsonObject.getJSONObject("gift_type"));
            this.gift_code = new GiftCodeBean().setJson(jsonObject.getJSONObject("gift_code"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public double getTotal() {
        return total;
    }

    /**
     * Java picks this overload for int arguments and setTotal(double) for double ones; both write
     * the same field.
     */
    public void setTotal(int total) {
        this.total = total;
    }

    public double getReceive_count() {
        return receive_count;
    }

    public void setReceive_count(int receive_count) {
        this.receive_count = receive_count;
    }

    public GiftTypeBean getGift_type() {
        return gift_type;
    }

    public void setGift_type(GiftTypeBean gift_type) {
        this.gift_type = gift_type;
    }

    public GiftCodeBean getGift_code() {
        return gift_code;
    }

    public void setGift_code(GiftCodeBean gift_code) {
        this.gift_code = gift_code;
    }

    public int getReceived() {
        return received;
    }

    public void setReceived(int received) {
        this.received = received;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public int getIsTitle() {
        return isTitle;
    }

    public void setIsTitle(int isTitle) {
        this.isTitle = isTitle;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public void setReceive_count(double receive_count) {
        this.receive_count = receive_count;
    }

    public List<GiftBean> getGifts() {
        return gifts;
    }

    public void setGifts(List<GiftBean> gifts) {
        this.gifts = gifts;
    }
}
