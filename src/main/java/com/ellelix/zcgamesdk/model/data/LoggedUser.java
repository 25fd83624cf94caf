/*
 * One remembered login: account, password, user id, app id, app name and add time. It is built
 * through the constructors, from the current row of a logged_user cursor, or from a Parcel.
 * Equality and hashCode use only userid, which lets AccountRepository drop duplicates across
 * stores. The Parcel constructor and writeToParcel must handle the six strings in the same order.
 */
package com.ellelix.zcgamesdk.model.data;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ellelix.zcgamesdk.util.DateCompat;

public class LoggedUser implements Parcelable{
    private String account;  // 账号
    private String pwd;  // 密码
    private String userid;  // 用户id
    private String addtime;  // 添加时间
    private String appid;
    private String appName;

    /**
     * Leaves every field null; fromCursor fills them afterwards.
     */
    public LoggedUser() {
    }

    /**
     * Stamps addtime with the current time from DateCompat.getTime().
     */
    public LoggedUser(String account, String pwd, String userid, String appId, String appname) {
        this(account, pwd, userid, appId, appname, DateCompat.getTime());
    }
    public LoggedUser(String account, String pwd, String userid, String appId, String appname,String addtime) {
        this.account = account;
        this.pwd = pwd;
        this.userid = userid;
        this.appid = appId;
        this.appName = appname;
        this.addtime = addtime;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    /**
     * Reads the cursor's current row by column name; the caller positions the cursor first.
     * password holds the stored, encrypted value when one was saved.
     */
    static LoggedUser fromCursor(@NonNull Cursor cursor) {
        LoggedUser user = new LoggedUser();
        user.setAccount(cursor.getString(cursor.getColumnIndex("account")));
        user.setPwd(cursor.getString(cursor.getColumnIndex("password")));
        user.setUserid(cursor.getString(cursor.getColumnIndex("uid")));
        user.setAppid(cursor.getString(cursor.getColumnIndex("app_id")));
        user.setAddtime(cursor.getString(cursor.getColumnIndex("addtime")));
        user.setAppName(cursor.getString(cursor.getColumnIndex("app_name")));
        return user;
    }

    /** One account record per user id, whichever store it comes from. */
    @Override
    public boolean equals(Object o) {
        // TextUtils.equals treats two null userids as equal.
        return o instanceof LoggedUser && TextUtils.equals(userid, ((LoggedUser) o).userid);
    }

    @Override
    public int hashCode() {
        // Matches equals: records with equal userids hash the same, and a null userid hashes to 0.
        return userid == null ? 0 : userid.hashCode();
    }

    @Override
    public String toString() {
        return "LoginRecord{" +
                "account='" + account + '\'' +
                ", pwd='" + pwd + '\'' +
                ", userid='" + userid + '\'' +
                ", appId=" + appid +
                "', addtime=" + addtime +
                "', appname=" + appName + '\'' +
                '}';
    }

    /**
     * Reads in exactly the order writeToParcel writes: account, pwd, userid, addtime, appid,
     * appName. Reordering one side without the other swaps fields.
     */
    protected LoggedUser(Parcel in) {
        account = in.readString();
        pwd = in.readString();
        userid = in.readString();
        addtime = in.readString();
        appid = in.readString();
        appName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(account);
        dest.writeString(pwd);
        dest.writeString(userid);
        dest.writeString(addtime);
        dest.writeString(appid);
        dest.writeString(appName);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flag value is 0.
        return 0;
    }

    /**
     * Parcelable requires a public static field named CREATOR to rebuild instances.
     */
    public static final Creator<LoggedUser> CREATOR = new Creator<LoggedUser>() {
        @Override
        public LoggedUser createFromParcel(Parcel in) {
            return new LoggedUser(in);
        }

        @Override
        public LoggedUser[] newArray(int size) {
            return new LoggedUser[size];
        }
    };
}
