/*
 * Dialog cancel listener that cancels the call only when it is non-null and isExecuted is true;
 * otherwise nothing happens.
 */
package com.ellelix.zcgamesdk.api.repository

import android.content.DialogInterface
import com.ellelix.zcgamesdk.widget.DialogLoading
import retrofit2.Call

internal class ShowDialogCancelListener(private val call: Call<*>?) : DialogLoading.OnCancelListener {
    override fun onCancel(di: DialogInterface) {
        if (call != null && call.isExecuted) {
            call.cancel()
        }
    }
}
