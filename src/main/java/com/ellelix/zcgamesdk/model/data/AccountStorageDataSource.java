/*
 * Stores accounts as rows of the logged_user table from ZCSDKDatabase. Each public method opens
 * its own connection and closes it before returning. When no database can be opened, reads return
 * an empty list and writes do nothing. Saving is an upsert keyed by uid, and row values come from
 * createLoggedUserValues, which encrypts non-empty passwords.
 */
package com.ellelix.zcgamesdk.model.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ellelix.zcgamesdk.util.ApiCrypter;
import com.ellelix.zcgamesdk.util.DateCompat;
import com.ellelix.zcgamesdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用 SD卡存取账号数据
 */

public class AccountStorageDataSource implements AccountDataSource {
    private static final String TAG = "StorageDataSource";

    @Override
    public List<LoggedUser> getLoggedUsers() {
        List<LoggedUser> loggedUsers = new ArrayList<>();
        SQLiteDatabase db = ZCSDKDatabase.readableDatabase();
        if (db == null) {
            return loggedUsers;
        }
        // Sorting is on the addtime text column, so order follows string comparison of the stored
        // time strings.
        Cursor cursor = db.rawQuery("SELECT * FROM logged_user order by addtime DESC",null);

        if (cursor != null) {
            while (cursor.moveToNext()){
                loggedUsers.add(LoggedUser.fromCursor(cursor));
            }
        }
        closeCursor(cursor);
        closeDatabase(db);
        return loggedUsers;
    }

    @Override
    public void saveLoggedUser(@NonNull LoggedUser loggedUser) {
        SQLiteDatabase db = ZCSDKDatabase.writableDatabase();
        if (db == null) return;
        Logger.d(TAG, "insertLoggedUser: 开始插入登录用户数据 username = " + loggedUser.getAccount());
        // An existing uid row is updated in place; otherwise a new row is inserted. In both paths
        // the cursor is closed before the database.
        Cursor cursor = db.rawQuery("SELECT * FROM logged_user WHERE uid=?", new String[]{loggedUser.getUserid()});
        if (cursor != null && cursor.getCount() > 0) {
            Logger.d(TAG, "insertLoggedUser: 登录用户数据已存在，开始更新");
            updateLoggedUser(db, loggedUser);
            cursor.close();
            closeDatabase(db);
            return;
        }
        closeCursor(cursor);
        db.insert("logged_user", null, createLoggedUserValues(loggedUser, false));
        closeDatabase(db);
    }
    @Override
    public void deleteUserPassword(String account) {
        SQLiteDatabase db = ZCSDKDatabase.writableDatabase();
        if (db == null) return;
        Logger.d(TAG, "deleteLoggedUserPwd: 删除用户密码 username = " + account);
        ContentValues values = new ContentValues();
        values.put("password", "");
        db.update("logged_user", values,
                "account=?", new String[]{account});
        closeDatabase(db);
    }
    @Override
    public void deleteUserItem(String userid) {
        SQLiteDatabase db = ZCSDKDatabase.writableDatabase();
        if (db == null) return;
        Logger.d(TAG, "deleteLoggedUserPwd: 删除用户信息 userid = " + userid);
        db.delete("logged_user",
                "uid=?", new String[]{userid});
        closeDatabase(db);
    }

    /**
     * The uid is left out of the values, so the row keeps its key; addtime is reset to the current
     * time.
     */
    private void updateLoggedUser(SQLiteDatabase db, @NonNull LoggedUser loggedUser) {
        String uid = loggedUser.getUserid();
        String where = "uid=?";
        String[] whereArgs = new String[]{uid};
        db.update("logged_user",
                createLoggedUserValues(loggedUser, true), where, whereArgs);
    }


    /**
     * On insert the row takes the user's own addtime and uid. On update, uid is omitted and
     * addtime becomes DateCompat.getTime(). An empty password is left out, which keeps the
     * existing column on update and leaves it null on a new row.
     */
    private ContentValues createLoggedUserValues(@NonNull LoggedUser user, boolean isUpdate) {
        ContentValues values = new ContentValues();
        if (!isUpdate) {
            values.put("uid", user.getUserid());
        }
        values.put("account", user.getAccount());
        if (!TextUtils.isEmpty(user.getPwd())){
            values.put("password", ApiCrypter.encryptPwd(user.getPwd()));
        }
        values.put("app_id", user.getAppid());
        values.put("app_name", user.getAppName());
        values.put("addtime", isUpdate ? DateCompat.getTime() : user.getAddtime());
        return values;
    }

    /**
     * Null-safe, for a rawQuery result that may be null.
     */
    private static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    private static void closeDatabase(SQLiteDatabase sqLiteDatabase) {
        if (sqLiteDatabase != null) {
            sqLiteDatabase.close();
        }
    }
}
