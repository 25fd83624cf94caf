/*
 * Holds two separate stores. The static methods read and write the saved login (account, password,
 * token, user id and account list) as strings in ConfigUtil. The single shared instance carries
 * the profile sent by the server. setUserinfo copies a parsed UserInfo into that instance field by
 * field instead of replacing it, so any code holding getInstance() sees the update, and the
 * in-memory first flag survives those copies.
 */
package com.ellelix.zcgamesdk.util;

import com.ellelix.zcgamesdk.model.CouponBean;
import com.ellelix.zcgamesdk.model.SubAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户信息
 * 静态方法：本地保存的登录信息(ConfigUtil)
 * 实例：服务器返回的用户信息，getInstance()为当前登录用户
 */
public class UserInfo {

    private static final String KEY_USERNAME = "zc_user_username";
    private static final String KEY_PWD = "zc_user_pwd";
    private static final String KEY_TOKEN = "zc_user_token";
    private static final String KEY_USERID = "zc_user_userid";
    private static final String KEY_ACCOUNT = "zc_user_account";

    /**
     * final, so every caller shares this one object for the whole process.
     */
    private static final UserInfo instance = new UserInfo();

    private String id;
    private String username;
    private String nickname;
    private String mobile;
    private String avatar;
    private String balance;
    private int is_verify_realname;
    private int is_lock_user_payment_deduction;
    private String realname;
    private String idcard;
    private String invite_url;
    private int unread_msg;
    /**
     * These start as empty lists, and setUserinfo keeps them non-null.
     */
    private List<SubAccount> accounts = new ArrayList<>();
    private List<CouponBean> coupons = new ArrayList<>();

    // 本次进程是否还未登录过(用于只自动登录一次)，不参与解析
    private transient boolean first = true;

    public static UserInfo getInstance() {
        return instance;
    }

    /**
     * 保存登录信息，account为用户输入的账号，token为完整的Authorization值；全传""即清空
     */
    public static void setUserInfo(ConfigUtil cfg, String account, String pwd, String token, String userid) {
        // pwd is stored exactly as given; this class does no encoding of its own.
        cfg.putString(KEY_USERNAME, account);
        cfg.putString(KEY_PWD, pwd);
        setUserInfo(cfg, token, userid);
    }

    /**
     * 只更新token和userid，不改变保存的账号密码
     */
    public static void setUserInfo(ConfigUtil cfg, String token, String userid) {
        cfg.putString(KEY_TOKEN, token);
        cfg.putString(KEY_USERID, userid);
    }

    public static String getToken(ConfigUtil cfg) {
        return cfg.getString(KEY_TOKEN, "");
    }

    public static String getUsername(ConfigUtil cfg) {
        return cfg.getString(KEY_USERNAME, "");
    }

    /**
     * 本地账号列表(json，见AccountParse)
     */
    public static String getAccount(ConfigUtil cfg) {
        return cfg.getString(KEY_ACCOUNT, "");
    }

    public static void setAccount(ConfigUtil cfg, String account) {
        cfg.putString(KEY_ACCOUNT, account);
    }

    /**
     * 用服务器返回的用户信息覆盖当前信息(first不变)；传new UserInfo()即清空，null不处理
     */
    public void setUserinfo(UserInfo u) {
        if (u == null) {
            return;
        }
        this.id = u.id;
        this.username = u.username;
        this.nickname = u.nickname;
        this.mobile = u.mobile;
        this.avatar = u.avatar;
        this.balance = u.balance;
        this.is_verify_realname = u.is_verify_realname;
        this.is_lock_user_payment_deduction = u.is_lock_user_payment_deduction;
        this.realname = u.realname;
        this.idcard = u.idcard;
        this.invite_url = u.invite_url;
        this.unread_msg = u.unread_msg;
        // New ArrayLists mean later changes to the source lists do not reach this instance, though
        // the elements themselves are shared; a null list becomes empty.
        this.accounts = u.accounts != null ? new ArrayList<>(u.accounts) : new ArrayList<SubAccount>();
        this.coupons = u.coupons != null ? new ArrayList<>(u.coupons) : new ArrayList<CouponBean>();
    }

    public boolean isFirst() {
        // true until setFirst(false); setUserinfo never touches it.
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getNickname() {
        return nickname;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getBalance() {
        return balance;
    }

    public int getIs_verify_realname() {
        return is_verify_realname;
    }

    public void setIs_verify_realname(int is_verify_realname) {
        this.is_verify_realname = is_verify_realname;
    }

    public int getIs_lock_user_payment_deduction() {
        return is_lock_user_payment_deduction;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public String getInvite_url() {
        return invite_url;
    }

    public int getUnread_msg() {
        return unread_msg;
    }

    public void setUnread_msg(int unread_msg) {
        this.unread_msg = unread_msg;
    }

    public List<SubAccount> getAccounts() {
        // Returns the live list, so changes made by the caller alter the shared profile.
        return accounts;
    }

    public List<CouponBean> getCouponBeans() {
        return coupons;
    }
}
