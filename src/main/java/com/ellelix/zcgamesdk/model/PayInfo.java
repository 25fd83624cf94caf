/*
 * Serializable order details for one purchase, so the whole object can be put into an Intent or
 * Bundle extra. Every field, amount and quantity included, is a String with a plain getter and
 * setter; nothing here converts, validates or fills defaults, so unset fields stay null.
 */
package com.ellelix.zcgamesdk.model;

import java.io.Serializable;

/**
 * 游戏下单信息，以"payinfo"传给支付界面
 */
public class PayInfo implements Serializable {

    private String product_name;
    /**
     * A String, so a value such as "6.00" is passed on exactly as set, with no rounding or number
     * check here.
     */
    private String order_amount;
    private String zone;
    /**
     * Zone and role each have a separate id field beside them; the two are set independently and
     * nothing here keeps them consistent.
     */
    private String zone_id;
    private String role;
    private String role_id;
    private String order;
    private String product_id;
    private String product_quantity;
    private String callback;

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getOrder_amount() {
        return order_amount;
    }

    public void setOrder_amount(String order_amount) {
        this.order_amount = order_amount;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public String getZone_id() {
        return zone_id;
    }

    public void setZone_id(String zone_id) {
        this.zone_id = zone_id;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getProduct_quantity() {
        return product_quantity;
    }

    public void setProduct_quantity(String product_quantity) {
        this.product_quantity = product_quantity;
    }

    public String getCallback() {
        return callback;
    }

    public void setCallback(String callback) {
        this.callback = callback;
    }
}
