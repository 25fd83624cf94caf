/*
 * Shows a two-button confirm dialog for hiding the floating ball. The left button only dismisses
 * it; the right button first calls the registered OnHideListener, if any, and then dismisses.
 * getInstance builds a fresh object on every call, so the listener must be set on the same
 * instance whose dialog is shown. Because the listener is read at click time, it may be set before
 * or after showDialog.
 */
package com.ellelix.zcgamesdk.floater;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ellelix.zcgamesdk.util.Util;

public class DialogFloater {
    private android.app.AlertDialog mDialog ;

    private OnHideListener listener;

    private DialogFloater(){
    }

    public static DialogFloater getInstance(){
        return new DialogFloater();
    }

    public void showDialog(Context mContext){
        // Closes a dialog still showing from an earlier call on this instance before replacing the
        // reference.
        if(mDialog != null && mDialog.isShowing()){
            mDialog.dismiss();
        }
        mDialog = new android.app.AlertDialog.Builder(mContext).create();
        // The dialog is shown before its custom layout is set, so the layout is not overwritten
        // when the dialog builds its content.
        mDialog.show();
        mDialog.getWindow().setContentView(Util.getIdByName( "layout", "zc_dialog_hide_floater"));
        TextView btnL = mDialog.getWindow().findViewById(Util.getIdByName( "id", "zc_dialog_floater_btnl"));
        TextView btnR = mDialog.getWindow().findViewById(Util.getIdByName( "id", "zc_dialog_floater_btnr"));
        btnL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mDialog != null && mDialog.isShowing()){
                    mDialog.dismiss();
                }
            }
        });

        btnR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    // The hide action runs before the dismiss, so the listener still sees the
                    // dialog as open.
                    listener.onHide();
                }
                if(mDialog != null && mDialog.isShowing()){
                    mDialog.dismiss();
                }
            }
        });
    }

    interface OnHideListener{
        void onHide();
    }

    public void setOnHideListener(OnHideListener lis){
        listener = lis;
    }
}
