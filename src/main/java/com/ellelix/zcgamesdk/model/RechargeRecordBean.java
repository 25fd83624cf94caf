/*
 * Read-only record row: time, remarks and amount stay strings, while income_type is an int so
 * callers can compare it with zero.
 */
package com.ellelix.zcgamesdk.model;

/**
 * 充值/消费记录，income_type大于0为收入
 */
public class RechargeRecordBean {

    private String addtime;
    private String remarks;
    private String amount;
    private int income_type;

    public String getAddtime() {
        return addtime;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getAmount() {
        return amount;
    }

    public int getIncome_type() {
        return income_type;
    }
}
