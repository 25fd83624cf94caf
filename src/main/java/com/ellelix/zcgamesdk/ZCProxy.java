/*
 * Holds SDK-wide static state that ZCGameSdk.init sets (host activity, receiver, game id and key)
 * together with a single registered floater. It also offers the screen-level actions run on that
 * state. Floater calls do nothing while no floater is registered. clearLoginInfo tears the login
 * state down and reopens login; kill finishes the activities and ends the process.
 */
package com.ellelix.zcgamesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ellelix.zcgamesdk.floater.ZCFloater;
import com.ellelix.zcgamesdk.model.SubAccount;
import com.ellelix.zcgamesdk.util.AccountFloatingLayer;
import com.ellelix.zcgamesdk.util.ConfigUtil;
import com.ellelix.zcgamesdk.util.DownTimer;
import com.ellelix.zcgamesdk.util.UserInfo;
import com.ellelix.zcgamesdk.util.Util;

/**
 * SDK内部共享的状态与入口
 */
public class ZCProxy {

    public static Activity activity;
    public static ZCSDKEventReceiver zcsdkEventReceiver;
    public static String mGameId;
    public static String mGameKey;

    /**
     * At most one floater; registering a new one removes the old one first.
     */
    private static ZCFloater floater;

    /**
     * 打开登录界面，context为空时用游戏的activity
     */
    public static void startLogin(Context context) {
        // Falls back to the stored game activity, so a null context before init leaves nothing to
        // start from.
        Context ctx = context != null ? context : activity;
        ctx.startActivity(new Intent(ctx, ZCLoginActivity.class));
    }

    /**
     * 注册悬浮球实现，之前注册的先移除
     */
    public static void registerFloaterImpl(ZCFloater zcFloater) {
        // The previous floater gets its removed() call before being replaced.
        removeFloater();
        floater = zcFloater;
    }

    /**
     * 登录成功：显示悬浮球和欢迎提示
     */
    public static void loginSuccess() {
        if (floater != null) {
            floater.show(activity);
        }
        // The welcome layer is shown even when no floater is registered.
        new AccountFloatingLayer(activity).show(activity);
    }

    public static void floaterToggle() {
        if (floater != null) {
            floater.toggle();
        }
    }

    public static void onResume() {
        if (floater != null) {
            floater.onResume();
        }
    }

    public static void onPause() {
        if (floater != null) {
            floater.onPause();
        }
    }

    public static void removeFloater() {
        if (floater != null) {
            floater.removed();
            floater = null;
        }
    }

    /**
     * 切换账号(含修改密码后)：清除登录信息并重新打开登录界面
     */
    public static void clearLoginInfo(Context context) {
        // Clears the stored credentials, then the in-memory user and subaccount, so nothing of the
        // old account remains when the login screen opens at the end.
        UserInfo.setUserInfo(ConfigUtil.ins(context), "", "", "", "");
        UserInfo.getInstance().setUserinfo(new UserInfo());
        SubAccount.getInstance().setSubAccount(new SubAccount());
        // The timer and floater go before the login screen opens for the next account.
        DownTimer.stop();
        removeFloater();
        startLogin(context);
    }

    /**
     * 关闭所有界面并结束进程
     */
    public static void kill() {
        if (activity != null) {
            activity.finish();
        }
        for (int i = 0; i < Util.getActivityList().size(); i++) {
            Util.getActivityList().get(i).finish();
        }
        // Ends the whole process, host game included, after every activity was asked to finish.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
