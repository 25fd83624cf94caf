/*
 * A static facade that forwards every call to the AccountRepository singleton. The first call
 * triggers that class's initialisation, which needs ZCProxy.activity.
 */
package com.ellelix.zcgamesdk.model.data;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import java.util.List;

/**
 * 账号数据获取代理
 */

public final class ZCSDKRepository {

    private static final String TAG = "ZCSDKRepository";

    private ZCSDKRepository() {
    }

    /**
     * 获取记录账号列表
     */
    @WorkerThread
    public static List<LoggedUser> queryLoggedUsers() {
        return AccountRepository.getInstance().getLoggedUsers();
    }

    /**
     * 插入登录记录
     */
    @WorkerThread
    public static void insertLoggedUser(@NonNull LoggedUser loggedUser) {
        AccountRepository.getInstance().saveLoggedUser(loggedUser);
    }

    /**
     * 删除登录密码记录
     */
    public static void deleteLoggedUserPwd(String account) {
        AccountRepository.getInstance().deleteUserPassword(account);
    }

    /**
     * 删除登录账号记录
     */
    public static void deleteUserItem(String userid) {
        AccountRepository.getInstance().deleteUserItem(userid);
    }


}
