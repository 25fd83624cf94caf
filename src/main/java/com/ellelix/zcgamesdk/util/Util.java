/*
 * Static helpers used across the SDK. init must run first: getContext, the two-argument
 * getIdByName, getAppName, the screen-size and status-bar lookups, and the fallbacks in
 * DensityUtil and ToastView all read the stored application context. The other helpers use the
 * context or activity passed in. They cover resource ids by name, phone-number checks and masking,
 * theme and orientation handling, network and permission checks, and launching the dialer, QQ,
 * WeChat or a payment URL. Each launcher turns a missing handler into a toast or a false result.
 */
package com.ellelix.zcgamesdk.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * SDK通用工具
 */
public class Util {

    /** 全局 Application Context，由 init 设置 */
    @SuppressLint("StaticFieldLeak")
    private static Context mContext;

    /** SDK 打开的界面，退出时逐个 finish */
    private static final ArrayList<Activity> activityList = new ArrayList<>();

    public static void init(Context c) {
        // Keeps the application context, so the static field does not hold an Activity.
        mContext = c.getApplicationContext();
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * 按名称查找资源id
     */
    public static int getIdByName(Context context, String type, String name) {
        // getIdentifier returns 0 when no resource of that type and name exists in the host
        // package.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getIdByName(String type, String name) {
        return getIdByName(mContext, type, name);
    }

    /**
     * 11位、以1开头的手机号
     */
    public static boolean checkMobile(String mobile) {
        // matches needs the whole string: "13800138000" passes, while "23800138000" and 12-digit
        // strings fail.
        return mobile != null && mobile.matches("1\\d{10}");
    }

    /**
     * sdk26 透明/悬浮界面固定方向会抛异常，把方向改为未指定
     */
    public static void fixOrientation(Activity activity) {
        try {
            // Reflection on Activity's private mActivityInfo; any failure is only logged and the
            // orientation stays as it was.
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo info = (ActivityInfo) field.get(activity);
            info.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 主题是否为透明或悬浮窗口
     */
    public static boolean isTranslucentOrFloating(Activity activity) {
        // 属性按id升序：windowIsFloating(0x01010057) < windowIsTranslucent(0x0101005e)
        TypedArray ta = activity.obtainStyledAttributes(new int[]{
                android.R.attr.windowIsFloating, android.R.attr.windowIsTranslucent});
        // Indices follow the array order: 0 is floating and 1 is translucent. recycle returns the
        // array to the pool.
        boolean floating = ta.getBoolean(0, false);
        boolean translucent = ta.getBoolean(1, false);
        ta.recycle();
        return translucent || floating;
    }

    public static List<Activity> getActivityList() {
        // Returns the live list, so changes made through it affect the shared registry.
        return activityList;
    }

    /**
     * 宿主应用名称
     */
    public static String getAppName() {
        PackageManager pm = mContext.getPackageManager();
        return mContext.getApplicationInfo().loadLabel(pm).toString();
    }

    /**
     * 沿 ContextWrapper 链找到 FragmentActivity，没有返回 null
     */
    public static FragmentActivity getFragmentActivity(Context context) {
        // A ContextThemeWrapper around a FragmentActivity unwraps to that activity; a plain
        // Activity or the application context ends at null.
        while (context instanceof ContextWrapper) {
            if (context instanceof FragmentActivity) {
                return (FragmentActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * 设备标识(ANDROID_ID)，不需要 READ_PHONE_STATE
     */
    @SuppressLint("HardwareIds")
    public static String getIMEI(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null value becomes "".
        return id == null ? "" : id;
    }

    /**
     * 当前时间，单位秒(10位)
     */
    public static String getTimeSeconds() {
        // Integer division truncates, so 1999 ms gives "1".
        return String.valueOf(System.currentTimeMillis() / 1000L);
    }

    public static boolean hasPermissions(Context context, String... perms) {
        // Stops at the first permission that is not granted; with no permissions passed it returns
        // true.
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 当前网络是否为 wifi (需 ACCESS_NETWORK_STATE)
     */
    @SuppressLint("MissingPermission")
    public static boolean isWifiConnect(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // false with no active network, or when the active network is mobile data or any other
        // non-wifi type.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 138****5678
     */
    public static String replaceMobile(String mobile) {
        if (mobile == null || mobile.length() != 11) {
            return mobile;
        }
        // Keeps the first three and last four digits; null and strings of any other length come
        // back unchanged.
        return mobile.substring(0, 3) + "****" + mobile.substring(7);
    }

    public static int screenWidth() {
        return mContext.getResources().getDisplayMetrics().widthPixels;
    }

    public static int screenHeight() {
        return mContext.getResources().getDisplayMetrics().heightPixels;
    }

    public static int statusBarHeight() {
        Resources res = mContext.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // 0 when the system dimen is absent.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * 用 uri 打开对应客户端
     */
    public static void startKPApp(Context context, String uri) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            // NEW_TASK lets this launch work from a non-Activity context such as the one stored by
            // init.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastView.toastInfo(context, "请先安装客户端");
        }
    }

    /**
     * 打开拨号界面
     */
    public static void startPhone(Context context, String tel) {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastView.toastInfo(context, "无法拨号");
        }
    }

    /**
     * 打开QQ聊天
     */
    public static void startQQ(Context context, String qq) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastView.toastInfo(context, "请先安装QQ");
        }
    }

    /**
     * 复制微信号后打开微信
     */
    public static void startWx(Context context, String wx) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The ID is copied before the launch attempt, so it stays on the clipboard even when
        // WeChat is not installed.
        cm.setPrimaryClip(ClipData.newPlainText(null, wx));
        // 微信的启动页(MAIN/LAUNCHER)，未安装时抛 ActivityNotFoundException
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage("com.tencent.mm");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastView.toastInfo(context, "请先安装微信");
        }
    }

    /**
     * 打开微信H5支付地址，成功启动返回 true
     */
    public static boolean startWXPay(Activity activity, String mwebUrl) {
        if (TextUtils.isEmpty(mwebUrl)) {
            return false;
        }
        try {
            // No NEW_TASK here because an Activity starts it; RechargeFrag uses the returned flag
            // to decide whether to query the order on resume.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mwebUrl)));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
