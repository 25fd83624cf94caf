/*
 * runOnDiskIo queues work on one background thread, so disk tasks run one at a time in submission
 * order; runOnUiThread posts to the main looper even when the caller is already on it.
 */
package com.ellelix.zcgamesdk.util

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * 磁盘读写放到单线程执行，界面更新回到主线程
 */
object PluginExecutors {

    private val diskIo: Executor = Executors.newSingleThreadExecutor()

    private val mainHandler = Handler(Looper.getMainLooper())

    fun runOnDiskIo(block: () -> Unit) {
        diskIo.execute { block() }
    }

    fun runOnUiThread(block: () -> Unit) {
        mainHandler.post { block() }
    }
}
