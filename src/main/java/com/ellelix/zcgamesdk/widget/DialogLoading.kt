/*
 * Shows a title-less dialog that holds only a spinning ProgressBar on a transparent window, added
 * under TAG by show(fm). A tap outside does nothing, but cancelling it, for example with back,
 * runs onCancel, which passes the dialog on to the listener set with setOnCancelListener.
 */
package com.ellelix.zcgamesdk.widget

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.Window
import android.widget.ProgressBar

/**
 * Loading indicator shown as a dialog: a spinning ProgressBar on a transparent window.
 */
class DialogLoading : DialogFragment() {
    private var mOnCancelListener: OnCancelListener? = null

    interface OnCancelListener {
        fun onCancel(dialog: DialogInterface)
    }

    fun setOnCancelListener(l: OnCancelListener?) {
        mOnCancelListener = l
    }

    /**
     * Shows the dialog under TAG; the transaction allows state loss, so showing after onStop
     * does not throw.
     */
    fun show(fm: FragmentManager) {
        fm.beginTransaction().add(this, TAG).commitAllowingStateLoss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(ProgressBar(requireContext()))
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Runs after the fragment's own cancel handling; with no listener set, nothing more
        // happens.
        mOnCancelListener?.onCancel(dialog)
    }

    companion object {
        /**
         * Used by show and by any lookup of the fragment with findFragmentByTag.
         */
        const val TAG = "DialogLoading"

        @JvmStatic
        fun newInstance(): DialogLoading {
            return DialogLoading()
        }
    }
}
