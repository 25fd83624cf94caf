/*
 * Collects Retrofit calls so that clear() can cancel the executed, uncanceled ones and then forget
 * them all.
 */
package com.ellelix.zcgamesdk.api

import retrofit2.Call

class CallContainer {
    private val mCalls = ArrayList<Call<*>>()

    fun add(call: Call<*>) {
        mCalls.add(call)
    }

    fun clear() {
        try {
            for (call in mCalls) {
                if (!call.isCanceled) {
                    // Calls that were never executed are not cancelled, but they are still dropped
                    // from the list.
                    if (call.isExecuted) {
                        call.cancel()
                    }
                }
            }
            mCalls.clear()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
