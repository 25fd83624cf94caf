package com.ellelix.zcgamesdk.api.repository

import android.app.Activity
import android.support.v4.app.FragmentActivity
import com.ellelix.zcgamesdk.api.asyncCall
import com.ellelix.zcgamesdk.minterface.ResultCallBack
import com.ellelix.zcgamesdk.widget.DialogLoading
import retrofit2.Call

/**
 * Runs a service call and reports it to a ResultCallBack: body -> onSuccess, error message ->
 * onFailure, onComplete after every answer. Given a FragmentActivity it shows a DialogLoading
 * while the call runs; cancelling that dialog cancels the call.
 */
object LoginRepository {
    /**
     * Dialog of the latest call that showed one. A NeedError call with dismiss = false leaves it
     * up until closeDialog(), the next dialog or the completion of its follow-up NeedError call.
     */
    private var mDialog: DialogLoading? = null

    /** Dialog left up by the latest NeedError call with dismiss = false, for its follow-up to close. */
    private var mKeptDialog: DialogLoading? = null

    fun <T> anyCallback(call: Call<T>, callback: ResultCallBack<T>?) {
        anyCallback(null, call, callback)
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> anyCallback(activity: Activity?, call: Call<T>, callback: ResultCallBack<T>?) {
        val dialog = showDialog(activity, AnyCallbackCancelListener(call))
        val onSuccess = AnyCallbackSuccessHandler(callback as ResultCallBack<Any?>?)
        call.asyncCall(
            error = { callback?.onFailure(it) },
            complete = {
                dismissDialog(dialog)
                callback?.onComplete()
            },
            success = { onSuccess(it) })
    }

    fun <T> anyCallbackNeedError(call: Call<T>, callback: ResultCallBack<T>?) {
        anyCallbackNeedError(null, call, true, callback)
    }

    /**
     * With dismiss = false the dialog stays up after the answer, for a follow-up request: the
     * next NeedError call closes it when that completes, or the caller with closeDialog().
     */
    @JvmOverloads
    @Suppress("UNCHECKED_CAST")
    fun <T> anyCallbackNeedError(activity: Activity?, call: Call<T>, dismiss: Boolean = true, callback: ResultCallBack<T>?) {
        val cancelListener: DialogLoading.OnCancelListener =
            if (dismiss) AnyCallbackNeedErrorCancelListener(call) else ShowDialogCancelListener(call)
        val dialog = showDialog(activity, cancelListener)
        val kept = mKeptDialog
        mKeptDialog = if (dismiss) null else dialog
        val onSuccess = AnyCallbackNeedErrorSuccessHandler(callback as ResultCallBack<Any?>?)
        call.asyncCall(
            error = { callback?.onFailure(it) },
            complete = {
                if (dismiss) {
                    dismissDialog(dialog)
                    dismissDialog(kept)
                }
                callback?.onComplete()
            },
            success = { onSuccess(it) })
    }

    /**
     * Dismisses the dialog left up by a dismiss = false call.
     */
    fun closeDialog() {
        dismissDialog(mDialog)
    }

    private fun showDialog(activity: Activity?, cancelListener: DialogLoading.OnCancelListener): DialogLoading? {
        val fragmentActivity = activity as? FragmentActivity ?: return null
        // 同一时间只保留一个加载框
        closeDialog()
        val dialog = DialogLoading.newInstance()
        dialog.setOnCancelListener(cancelListener)
        dialog.show(fragmentActivity.supportFragmentManager)
        mDialog = dialog
        return dialog
    }

    private fun dismissDialog(dialog: DialogLoading?) {
        if (dialog == null) {
            return
        }
        // A dialog destroyed with its activity has no manager left, and dismissing it would throw
        if (dialog.fragmentManager != null) {
            dialog.dismissAllowingStateLoss()
        }
        if (mDialog === dialog) {
            mDialog = null
        }
    }
}
