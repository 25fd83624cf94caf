/*
 * Holds one saved login; account, password and user id come from the constructor, and setAddtime
 * returns this so a timestamp can be chained onto the new object.
 */
package com.ellelix.zcgamesdk.model;

/**
 * 本地保存的登录账号(由AccountParse转为json存储)
 */
public class Account {

    private String account;
    private String pwd;
    private String userid;
    private String addtime;

    public Account(String account, String pwd, String userid) {
        this.account = account;
        this.pwd = pwd;
        this.userid = userid;
    }

    public String getAccount() {
        return account;
    }

    public String getPwd() {
        return pwd;
    }

    public Account setAddtime(String addtime) {
        this.addtime = addtime;
        return this;
    }
}
