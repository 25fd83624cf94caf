/*
 * Forwards the value it is invoked with to callback.onSuccess, and does nothing when callback is
 * null.
 */
package com.ellelix.zcgamesdk.api.repository

import com.ellelix.zcgamesdk.minterface.ResultCallBack

internal class AnyCallbackSuccessHandler(private val callback: ResultCallBack<Any?>?) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        callback?.onSuccess(p1)
    }
}
