/*
 * setSubAccount copies id and name from another object into the shared instance, so all
 * getInstance holders see the change; a null argument throws NullPointerException.
 */
package com.ellelix.zcgamesdk.model;

/**
 * 小号；getInstance()为当前登录的小号
 */
public class SubAccount {

    private static final SubAccount instance = new SubAccount();

    private String id;
    private String name;

    public static SubAccount getInstance() {
        return instance;
    }

    public void setSubAccount(SubAccount subAccount) {
        this.id = subAccount.id;
        this.name = subAccount.name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
