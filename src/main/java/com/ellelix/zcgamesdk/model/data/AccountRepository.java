/*
 * Combines the SQLite store on external storage with the single-record preferences store. Reads
 * merge both sources, and each write or delete is sent to both, preferences first. A holder class
 * creates the lone instance lazily. The static stores are created when this class is first
 * initialised, which reads ZCProxy.activity, so that field must already be set.
 */
package com.ellelix.zcgamesdk.model.data;

import android.support.annotation.NonNull;

import com.ellelix.zcgamesdk.ZCProxy;
import com.ellelix.zcgamesdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 账户数据获取代理
 */

final class AccountRepository implements AccountDataSource {
    private static final String TAG = "AccountRepository";
    private static AccountStorageDataSource storageDataSource = new AccountStorageDataSource();
    /**
     * Runs during class initialisation. If ZCProxy.activity is null at that moment, initialisation
     * fails and the class cannot be used.
     */
    private static AccountPrefsDataSource prefsDataSource = new AccountPrefsDataSource(ZCProxy.activity.getApplicationContext());

    private AccountRepository() {
    }

    private static class SingletonHolder {
        static final AccountRepository INSTANCE = new AccountRepository();
    }

    public static AccountRepository getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     *             获取登录账号列表
     */
    @Override
    public List<LoggedUser> getLoggedUsers() {
        // Storage records come first, newest addtime first. The preferences record is appended
        // only if no earlier entry has the same userid, which is how LoggedUser.equals compares.
        // Example: storage holds uids 7 and 3 and preferences holds 3, so the result is [7, 3]
        // using the storage copy of 3. Both sources empty gives an empty list, never null.
        List<LoggedUser> loggedUsersFromSD = storageDataSource.getLoggedUsers();
        List<LoggedUser> loggedUsersFromPrefs = prefsDataSource.getLoggedUsers();
        List<LoggedUser> list = new ArrayList<>();
        if (loggedUsersFromSD != null) {
            Logger.d(TAG, "getLoggedUsers: SD卡账号记录大小 = " + loggedUsersFromSD.size());
            for (LoggedUser l:loggedUsersFromSD){
                if (!list.contains(l)) {
                    list.add(l);
                }
            }
        }
        if (loggedUsersFromPrefs != null) {
            for (LoggedUser l : loggedUsersFromPrefs) {
                if (!list.contains(l)) {
                    list.add(l);
                }
            }
        }
        return list;
    }

    @Override
    public void saveLoggedUser(@NonNull LoggedUser loggedUser) {
        prefsDataSource.saveLoggedUser(loggedUser);
        storageDataSource.saveLoggedUser(loggedUser);

    }
    @Override
    public void deleteUserPassword(String account) {
        prefsDataSource.deleteUserPassword(account);
        storageDataSource.deleteUserPassword(account);
    }
    @Override
    public void deleteUserItem(String userid) {
        prefsDataSource.deleteUserItem(userid);
        storageDataSource.deleteUserItem(userid);
    }

}
