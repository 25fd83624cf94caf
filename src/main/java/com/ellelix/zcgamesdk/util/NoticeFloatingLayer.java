/*
 * Shows a one-off notice as a view added straight to the WindowManager, outside any activity
 * layout. The static mNotice must be set before construction: when it is null the constructor does
 * nothing and every field stays null. Otherwise the notice text is rendered as HTML in the
 * inflated layout, centered on screen, and its button removes the view.
 */
package com.ellelix.zcgamesdk.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class NoticeFloatingLayer {
	private Context mContext;
	private View mPopView;
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mLayoutParams;

	public static String mNotice;

	public NoticeFloatingLayer(final Context context) {

		if (mNotice != null) {
			mContext = context;

			mPopView = ((LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(Util.getIdByName(context, "layout",
							"youxun_notice"), null);
			((TextView) mPopView.findViewById(Util.getIdByName(context, "id",
							"youxun_notice_tv")))
					.setText(Html.fromHtml(mNotice));
			mPopView.findViewById(
					Util.getIdByName(context, "id", "youxun_notice_btn"))
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							close();
						}
					});

			mWindowManager = (WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE);

			// Sized to its content and not focusable, so key input still goes to the window below;
			// FLAG_LAYOUT_NO_LIMITS lets it extend past the screen edges.
			mLayoutParams = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG,
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
							| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					PixelFormat.TRANSLUCENT);
			mLayoutParams.gravity = Gravity.CENTER;
			mWindowManager.addView(mPopView, mLayoutParams);
		}

	}

	/**
	 * Exceptions are swallowed, so a second click after the view is already removed does not
	 * crash.
	 */
	private void close() {
		try {
			mWindowManager.removeViewImmediate(mPopView);
		} catch (Exception e) {
		}
	}
}
