/*
 * Keeps only the most recently saved account, as separate string keys in a private
 * SharedPreferences file. Saving overwrites every key, storing the password in
 * ApiCrypter-encrypted form. Reading rebuilds that single record as a one-item list. The delete
 * methods blank keys, and only when the argument matches what is stored. Each edit ends with
 * apply(), so later reads in the process see the change at once while the disk write happens in
 * the background.
 */
package com.ellelix.zcgamesdk.model.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.ellelix.zcgamesdk.util.ApiCrypter;
import com.ellelix.zcgamesdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用 sharedPrefs 存取账号数据
 */

public class AccountPrefsDataSource implements AccountDataSource {
    private static final String PREFS_NAME = "ky_accounts";
    private static final String TAG = "AccountPrefsDataSource";
    private final SharedPreferences prefs;

    private static final String KEY_A_UID = "A_UID";
    private static final String KEY_A_ACCOUNT = "A_ACCOUNT";
    private static final String KEY_A_PASSWORD = "A_PASSWORD";
    private static final String KEY_A_ADDTIME = "A_ADDTIME";
    private static final String KEY_A_APP_ID = "A_APP_ID";
    private static final String KEY_A_APP_NAME = "A_APP_NAME";

    AccountPrefsDataSource(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public List<LoggedUser> getLoggedUsers() {
        Logger.d(TAG, "getLoggedUsers: 获取Prefs已登录账号记录");
        String userid = prefs.getString(KEY_A_UID, null);
        String account = prefs.getString(KEY_A_ACCOUNT, null);
        String pwd = prefs.getString(KEY_A_PASSWORD, null);
        String appname = prefs.getString(KEY_A_APP_NAME, null);
        String appId = prefs.getString(KEY_A_APP_ID, null);
        // The "" default makes a missing add time fail the isEmpty test just as null would.
        String addtime = prefs.getString(KEY_A_ADDTIME, "");
        if (!TextUtils.isEmpty(userid) && !TextUtils.isEmpty(account) && !TextUtils.isEmpty(appname) && !TextUtils.isEmpty(addtime)) {
            List<LoggedUser> list = new ArrayList<>();
            LoggedUser loggedUser = new LoggedUser(account, pwd, userid, appId, appname);
            list.add(loggedUser);
            return list;
        }
        return null;
    }

    @Override
    public void saveLoggedUser(@NonNull LoggedUser user) {
        Log.d(TAG, "saveLoggedUser: 保存登录用户到Prefs");
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_A_UID, user.getUserid());
        editor.putString(KEY_A_ACCOUNT, user.getAccount());
        // An empty or null password writes nothing, so any previously stored password remains
        // under KEY_A_PASSWORD.
        if (!TextUtils.isEmpty(user.getPwd())){
            editor.putString(KEY_A_PASSWORD, ApiCrypter.encryptPwd(user.getPwd()));
        }
        editor.putString(KEY_A_APP_NAME, user.getAppName());
        editor.putString(KEY_A_APP_ID, user.getAppid());
        editor.putString(KEY_A_ADDTIME, user.getAddtime());
        editor.apply();
    }

    @Override
    public void deleteUserPassword(String account) {
        // TextUtils.equals is null-safe; when the stored account differs, nothing changes.
        if (!TextUtils.equals(account, prefs.getString(KEY_A_ACCOUNT, null))) return;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_A_PASSWORD, "");
        editor.apply();
    }

    @Override
    public void deleteUserItem(String userid) {
        // The keys are set to "" rather than removed; the blank uid alone is enough to make
        // getLoggedUsers return null afterwards.
        if (!TextUtils.equals(userid, prefs.getString(KEY_A_UID, null))) return;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_A_UID, "");
        editor.putString(KEY_A_ACCOUNT, "");
        editor.putString(KEY_A_PASSWORD, "");
        editor.putString(KEY_A_APP_NAME, "");
        editor.putString(KEY_A_APP_ID, "");
        editor.putString(KEY_A_ADDTIME, "");
        editor.apply();
    }
}
