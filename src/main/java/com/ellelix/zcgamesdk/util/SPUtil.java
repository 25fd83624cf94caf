/*
 * Typed accessors for single SDK settings; each reads or writes one key in the ConfigUtil store
 * with its own default. The Context methods go through ConfigUtil.ins, while the pay-method pair
 * takes an existing ConfigUtil.
 */
package com.ellelix.zcgamesdk.util;

import android.content.Context;

/**
 * 本地开关与记录(公告时间、自动登录、登录次数、支付方式)
 */
public class SPUtil {

    private static final String KEY_ANNOUNCE_TIME = "zc_announce_time";
    private static final String KEY_AUTO_LOGIN = "zc_auto_login";
    private static final String KEY_LOGIN_NUM = "zc_login_num_";
    private static final String KEY_WX_PAY_METHOD = "zc_wx_pay_method";

    /**
     * 上次显示公告的时间(秒)，未显示过为""
     */
    public static String getAnnounceTime(Context context) {
        return ConfigUtil.ins(context).getString(KEY_ANNOUNCE_TIME, "");
    }

    public static void setAnnounceTime(Context context, String timeSeconds) {
        ConfigUtil.ins(context).putString(KEY_ANNOUNCE_TIME, timeSeconds);
    }

    /**
     * 自动登录，默认开启，可在用户中心关闭
     */
    public static boolean getAutoLogin(Context context) {
        return ConfigUtil.ins(context).getBoolean(KEY_AUTO_LOGIN, true);
    }

    public static void setAutoLogin(Context context, boolean autoLogin) {
        ConfigUtil.ins(context).putBoolean(KEY_AUTO_LOGIN, autoLogin);
    }

    /**
     * 按用户名记录的登录次数
     */
    public static int getLoginNum(Context context, String username) {
        // The key includes the username, so "alice" reads zc_login_num_alice; each account keeps
        // its own count, starting at 0.
        return ConfigUtil.ins(context).getInt(KEY_LOGIN_NUM + username, 0);
    }

    public static void setLoginNum(Context context, int loginNum, String username) {
        ConfigUtil.ins(context).putInt(KEY_LOGIN_NUM + username, loginNum);
    }

    /**
     * 上次选择的支付方式，true为微信(默认)，false为支付宝
     */
    public static boolean isWxPayMethod(ConfigUtil cfg) {
        return cfg.getBoolean(KEY_WX_PAY_METHOD, true);
    }

    public static void setWxPayMethod(ConfigUtil cfg, boolean wxPay) {
        cfg.putBoolean(KEY_WX_PAY_METHOD, wxPay);
    }
}
