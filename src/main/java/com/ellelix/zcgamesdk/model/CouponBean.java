/*
 * Serializable coupon data: id, value, condition and the start and end times are kept as strings,
 * and games holds GameBean entries. received is the only field with a setter, so a coupon's
 * claimed flag can change in place without rebuilding the object.
 */
package com.ellelix.zcgamesdk.model;

import java.io.Serializable;
import java.util.List;

/**
 * 优惠券：满condition减value，games为适用的游戏，received为1表示已领取
 */
public class CouponBean implements Serializable {

    private String id;
    private String value;
    private String condition;
    private String start_time;
    private String end_time;
    private int received;
    private List<GameBean> games;

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public String getCondition() {
        return condition;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public int getReceived() {
        return received;
    }

    public void setReceived(int received) {
        this.received = received;
    }

    public List<GameBean> getGames() {
        return games;
    }
}
