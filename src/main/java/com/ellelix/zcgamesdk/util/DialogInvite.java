/*
 * Shows a single invite dialog whose custom layout shows a QR code of the current user's invite
 * URL and wires four buttons: two share the invite text to a fixed messaging app after a
 * one-second delay, one copies it to the clipboard, and one closes the dialog. The share text is
 * always the fixed DES prefix followed by the invite URL read at the moment of sharing. The dialog
 * is kept in a static field, so each showDialog call replaces the previous one.
 */
package com.ellelix.zcgamesdk.util;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class DialogInvite {

	/**
	 * Built once when the class is initialized, so the app name is captured then, while the invite
	 * URL is appended later at share time.
	 */
	private static String DES = "我在【示例平台】发现一款好玩的游戏《"+Util.getAppName()+"》，下载地址：";
	
	private static String desc;
	private static DialogInvite dialogInvite;
	private static AlertDialog mDialog;
	
	private DialogInvite(){}

	/**
	 * Lazily created on the first call and reused afterwards; the instance holds no state of its
	 * own.
	 */
	public static DialogInvite getInstance() {
		if(dialogInvite == null){
			dialogInvite = new DialogInvite();
		}
		
		return dialogInvite;
	}
	
	@SuppressWarnings("deprecation")
	public void showDialog(Context context){
		
		// Dismisses any dialog still showing before the static reference is overwritten, so an
		// older dialog is not left open.
		if(mDialog != null && mDialog.isShowing()){
			mDialog.dismiss();
		}

		mDialog = new AlertDialog.Builder(context).create();
		// The content view is set on the window after show(), replacing the default alert layout;
		// the views below are looked up in that window.
		mDialog.show();
		mDialog.getWindow().setContentView(Util.getIdByName("layout", "zc_dialog_invite"));

		TextView dialog_invite_qq = mDialog.getWindow().findViewById(Util.getIdByName("id", "zc_dialog_invite_qq"));
		TextView dialog_invite_wx = mDialog.getWindow().findViewById(Util.getIdByName("id", "zc_dialog_invite_wx"));
		ImageView dialog_invite_qrcode = mDialog.getWindow().findViewById(Util.getIdByName("id", "zc_dialog_invite_qrcode"));
		TextView dialog_invite_link = mDialog.getWindow().findViewById(Util.getIdByName("id", "zc_dialog_invite_link"));
		ImageView dialog_invite_close = mDialog.getWindow().findViewById(Util.getIdByName("id", "zc_dialog_invite_close"));
		
		// Encodes the invite URL as a QR bitmap sized at 90dp converted to pixels.
		dialog_invite_qrcode.setImageBitmap(QRCode.createQRCode(UserInfo.getInstance().getInvite_url(), DensityUtil.dip2px(90)));
		
		dialog_invite_qq.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sharedQQ(v.getContext());
			}
		});
		dialog_invite_wx.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sharedWX(v.getContext());
			}
		});
		
		dialog_invite_link.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sharedLinl(v.getContext());
			}
		});
		
		dialog_invite_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mDialog != null && mDialog.isShowing()){
					mDialog.dismiss();
				}
			}
		});
		
	}
	private void sharedWX(final Context context){
		ToastView.makeText(context, "正在唤起微信，请稍等..");
		// The no-argument Handler posts to the current thread's looper, delaying the launch by
		// 1000 ms after the toast appears.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					Intent intent = new Intent(Intent.ACTION_SEND);
				    intent.putExtra(Intent.EXTRA_TEXT, DES+UserInfo.getInstance().getInvite_url());
				    intent.setType("text/plain");
				    // An explicit class name targets one app's share activity directly, so no
				    // chooser is shown; if that app is missing, startActivity throws and the catch
				    // shows the failure toast.
				    intent.setClassName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
				    // Needed because the context may not be an Activity.
				    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} catch (Exception e) {
					ToastView.makeText(context, "分享失败");
				}
			}
		}, 1000);
	}
	private void sharedQQ(final Context context){
		ToastView.makeText(context, "正在唤起QQ，请稍等..");
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					Intent intent = new Intent(Intent.ACTION_SEND);
				    intent.putExtra(Intent.EXTRA_TEXT, DES+UserInfo.getInstance().getInvite_url());
				    intent.setType("text/plain");
				    intent.setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
				    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} catch (Exception e) {
					ToastView.makeText(context, "分享失败");
				}
			}
		}, 1000);
	}
	
	private void sharedLinl(Context context){
		ClipboardManager clipboard = (ClipboardManager) 
				context.getSystemService(Context.CLIPBOARD_SERVICE);
		// The label is null and the copied text is the same as the shared text.
		ClipData clip = ClipData.newPlainText(null ,DES+UserInfo.getInstance().getInvite_url());
		clipboard.setPrimaryClip(clip);
			
		ToastView.makeText(context, "链接已复制到剪切板");
	}
	
	
}
