/*
 * Context helpers for checking and launching installed apps, starting an APK install and checking
 * permissions. The install path goes through getFileUriCompat, and both it and hasPermissions
 * choose their branch by comparing the app's target SDK and the device SDK against one threshold.
 */
package com.ellelix.zcgamesdk.ext

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.support.v4.content.PermissionChecker
import com.ellelix.zcgamesdk.ZCGameSdk
import java.io.File

/**
 * Computed once, on first use; it must match a FileProvider authority declared in the manifest, or
 * getUriForFile throws.
 */
private val FILE_PROVIDER_AUTHORITY by lazy { ZCGameSdk.getInstance().getApplicationId() + ".sdk.zcsdkprovider" }

/**
 * Any lookup exception, such as one for an unknown package, yields false.
 */
fun Context.installed(packageName: String): Boolean {
    return try {
        packageManager.getApplicationInfo(packageName, 0)
        true
    } catch (ignore: Exception) {
        false
    }
}

/**
 * When there is no launch intent, nothing happens; NEW_TASK lets a non-Activity context start the
 * app.
 */
fun Context.openApp(packageName: String) {
    packageManager.getLaunchIntentForPackage(packageName)?.run {
        flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(this)
    } ?: return
}

fun Context.startInstall(file: File) {
    val install = Intent()
    install.action = Intent.ACTION_VIEW
    install.setDataAndType(getFileUriCompat(file), "application/vnd.android.package-archive")
    install.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    startActivity(install)
}

/**
 * Falls back to 0 when the application info is null.
 */
val Context.targetSdkVersion: Int
    get() {
        val info = packageManager.getApplicationInfo(packageName, 0)
        return info?.targetSdkVersion ?: 0
    }

/**
 * An empty perms list returns true. Runtime checks apply only when the target and the device are
 * both Marshmallow or later.
 */
fun Context.hasPermissions(vararg perms: String): Boolean {
    if (targetSdkVersion >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        perms.forEach {
            val ret = ContextCompat.checkSelfPermission(this, it)
            if (ret == PackageManager.PERMISSION_DENIED) {
                return false
            }
        }
    } else {
        perms.forEach {
            val ret = PermissionChecker.checkSelfPermission(this, it)
            // Also not granted: PERMISSION_DENIED_APP_OP, a revoked app-op of a legacy-target app.
            if (ret != PermissionChecker.PERMISSION_GRANTED) {
                return false
            }
        }
    }
    return true
}

fun Context.getFileUriCompat(file: File): Uri {
    return if (targetSdkVersion >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, file)
    } else {
        Uri.fromFile(file)
    }
}
