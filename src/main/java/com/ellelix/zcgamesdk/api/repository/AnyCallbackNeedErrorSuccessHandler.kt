/*
 * Function object that passes a request result to the callback's onSuccess; with a null callback
 * the result is dropped.
 */
package com.ellelix.zcgamesdk.api.repository

import com.ellelix.zcgamesdk.minterface.ResultCallBack

internal class AnyCallbackNeedErrorSuccessHandler(private val callback: ResultCallBack<Any?>?) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        callback?.onSuccess(p1)
    }
}
