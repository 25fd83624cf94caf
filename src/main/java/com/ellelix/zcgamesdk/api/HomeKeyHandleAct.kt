/*
 * A base activity that finishes itself when a close-system-dialogs broadcast carries the reason
 * "homekey" or "lock". The receiver is registered in onCreate and must be unregistered in
 * onDestroy.
 */
package com.ellelix.zcgamesdk.api

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle

import com.ellelix.zcgamesdk.util.Util

open class HomeKeyHandleAct:BaseCallerAct() {
    private val mHomeKeyReceiver = HomeKeyReceiver()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Android 8.0 上透明或悬浮主题的页面需先修正屏幕方向
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && Util.isTranslucentOrFloating(this)) {
            // This runs before super.onCreate, because on API 26 the platform rejects a fixed
            // orientation for translucent or floating activities inside Activity.onCreate.
            Util.fixOrientation(this)
        }
        super.onCreate(savedInstanceState)
        registerReceiver(mHomeKeyReceiver, IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
    }

    override fun onDestroy() {
        // This pairs with the registration in onCreate; unregistering a receiver that was never
        // registered throws.
        unregisterReceiver(mHomeKeyReceiver)
        super.onDestroy()
    }

    private inner class HomeKeyReceiver:BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val reason = intent.getStringExtra("reason")
            // Any other reason, or none at all, leaves the activity open.
            if (reason != null) {
                when (reason) {
                    "homekey", "lock" -> finish()
                }
            }
        }
    }
}
