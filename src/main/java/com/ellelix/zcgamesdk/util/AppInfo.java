/*
 * Reads the host app's versionName from its own package entry.
 */
package com.ellelix.zcgamesdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 宿主应用信息
 */
public class AppInfo {

    /**
     * 宿主的 versionName，取不到时返回 ""
     */
    public static String getAppVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Flag 0 requests no extra data; versionName can still be null when the manifest sets
            // none.
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
