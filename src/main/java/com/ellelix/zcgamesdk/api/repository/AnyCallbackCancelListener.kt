/*
 * Dialog cancel listener that cancels the held Retrofit call, but only when the call is non-null
 * and already executed.
 */
package com.ellelix.zcgamesdk.api.repository

import android.content.DialogInterface
import com.ellelix.zcgamesdk.widget.DialogLoading
import retrofit2.Call

internal class AnyCallbackCancelListener(private val call: Call<*>?) : DialogLoading.OnCancelListener {
    override fun onCancel(di: DialogInterface) {
        if (call != null && call.isExecuted) {
            call.cancel()
        }
    }
}
