/*
 * On loading-dialog cancel, cancels the held call when it is non-null and already executed; an
 * unexecuted call is left untouched.
 */
package com.ellelix.zcgamesdk.api.repository

import android.content.DialogInterface
import com.ellelix.zcgamesdk.widget.DialogLoading
import retrofit2.Call

internal class AnyCallbackNeedErrorCancelListener(private val call: Call<*>?) : DialogLoading.OnCancelListener {
    override fun onCancel(di: DialogInterface) {
        if (call != null && call.isExecuted) {
            call.cancel()
        }
    }
}
