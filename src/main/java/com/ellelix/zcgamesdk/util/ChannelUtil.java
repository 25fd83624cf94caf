/*
 * Reads the channel string from the host app's manifest meta-data and falls back to the caller's
 * default.
 */
package com.ellelix.zcgamesdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 渠道号：application 的 meta-data "CHANNEL"，没有时返回默认值
 */
public class ChannelUtil {

    private static final String KEY_CHANNEL = "CHANNEL";

    public static String getChannel(Context context, String defaultValue) {
        try {
            // GET_META_DATA is required; without it metaData is null and the default would always
            // be returned.
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // 纯数字的 meta-data 值会被解析成数字，统一转成字符串
            if (info.metaData != null && info.metaData.get(KEY_CHANNEL) != null) {
                // For example, a value of 1001 comes back as an Integer and becomes "1001".
                return String.valueOf(info.metaData.get(KEY_CHANNEL));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return defaultValue;
    }
}
