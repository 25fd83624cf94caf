/*
 * Shows a simple alert through one shared object whose title and description are set by chained
 * calls before showDialog.
 */
package com.ellelix.zcgamesdk.util;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 提示框：标题、说明和一个“确定”按钮
 */
public class DialogUtil {

    private static DialogUtil dialogUtil;

    /**
     * Title and desc stay on the shared instance between dialogs, so set both before each
     * showDialog.
     */
    private String title;
    private String desc;

    private DialogUtil() {
    }

    public static DialogUtil getInstance() {
        if (dialogUtil == null) {
            dialogUtil = new DialogUtil();
        }
        return dialogUtil;
    }

    public DialogUtil setTitle(String title) {
        this.title = title;
        return this;
    }

    public DialogUtil setDesc(String desc) {
        this.desc = desc;
        return this;
    }

    /**
     * 仅作提醒，点“确定”关闭
     */
    public void showDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(desc)
                .setPositiveButton("确定", null)
                .show();
    }
}
