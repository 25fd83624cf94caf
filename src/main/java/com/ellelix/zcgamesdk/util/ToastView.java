/*
 * Shows short toasts and falls back to Util's application context when none is given.
 */
package com.ellelix.zcgamesdk.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 短时 Toast；context 为空时用全局 Context，message 为空时不显示
 */
public class ToastView {

    public static void makeText(Context context, String message) {
        show(context, message);
    }

    public static void toastInfo(Context context, String message) {
        show(context, message);
    }

    private static void show(Context context, String message) {
        // Only null is skipped; an empty string still shows a toast.
        if (message == null) {
            return;
        }
        Context ctx = context != null ? context : Util.getContext();
        // With both contexts missing, for example before Util.init, no toast is shown.
        if (ctx == null) {
            return;
        }
        Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
    }
}
