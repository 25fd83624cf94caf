/*
 * Shows a message on a context through ToastView's makeText.
 */
package com.ellelix.zcgamesdk.api

import android.content.Context
import com.ellelix.zcgamesdk.util.ToastView

fun Context.toast(message: String) {
    ToastView.makeText(this, message)
}
