/*
 * Shows a welcome banner with the stored username in a window tied to an activity, slides it left
 * until it is off screen, then removes it. show() schedules the attach for 500 ms later; a Timer
 * task then moves x one pixel per tick and posts each layout update, and finally the removal, to
 * the Handler. The static isRun flag stays true while the banner runs and is cleared by close() or
 * by a failed layout update.
 */
package com.ellelix.zcgamesdk.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class AccountFloatingLayer {
	/**
	 * Bound to the thread that constructs this object; attaching, updating and removing the view
	 * are all posted to it.
	 */
	protected Handler				mHander				= new Handler();
	private WindowManager			mWindowManager;
	private LayoutParams			mLayoutParams;
	private View					mPopView;
	private int						mWidth;
	private int						mHeight;
	private Timer					mAnimationTimer;
	/**
	 * Timer period in milliseconds; at one pixel per tick this is a nominal 500 pixels a second.
	 */
	private int						mAnimatonPeriodTime	= 2;
	private AnimationTimerTask		mAnimationTask;
	private Context					mContext;
	private GetTokenRunnable		mGetTokenRunnable;

	private ConfigUtil cfg;

	public static boolean isRun;

	@SuppressLint("InflateParams")
	public AccountFloatingLayer(Context context) {
		mContext = context;
		// 获取浮动窗口视图所在布局
		mPopView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(Util.getIdByName(
				mContext, "layout", "youxun_account_hint"), null);
		TextView tv = mPopView.findViewById(Util.getIdByName(mContext, "id", "youxun_account_hint_tv"));
		if(cfg == null){
			cfg = ConfigUtil.ins(mContext);
		}
		tv.setText(UserInfo.getUsername(cfg)+"，欢迎进入游戏！");

		mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		mWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		mHeight = mContext.getResources().getDisplayMetrics().heightPixels;
		mLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG,
				LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				PixelFormat.TRANSLUCENT);
		mLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		// x starts at the screen width, just past the right edge; y is a tenth of the height, for
		// example 192 on a screen 1920 pixels tall.
		mLayoutParams.x = mWidth;
		mLayoutParams.y = (mHeight / 10) * 1;
	}

	public void show(Activity activity) {
		try {
			if (TextUtils.isEmpty(UserInfo.getToken(cfg))) {
				return;
			}
			isRun = true;
			mGetTokenRunnable = new GetTokenRunnable(activity);
			// The delay lets the activity's window attach first, because getWindowToken() returns
			// null until the view is attached to a window.
			mHander.postDelayed(mGetTokenRunnable, 500);
		} catch (Exception e) {
			isRun = false;
			return;
		}
	}

	private class GetTokenRunnable implements Runnable {
		private Activity	mActivity;

		public GetTokenRunnable(Activity activity) {
			mActivity = activity;
		}

		@Override
		public void run() {
			try {
				IBinder token = mActivity.getWindow().getDecorView().getWindowToken();
				mLayoutParams.token = token;
				mWindowManager.addView(mPopView, mLayoutParams);
				mAnimationTimer = new Timer();
				mAnimationTask = new AnimationTimerTask();
				mAnimationTimer.schedule(mAnimationTask, 0, mAnimatonPeriodTime);
			} catch (Exception e) {
			}
		}
	}

	private void close() {
		isRun = false;
		try {
			mWindowManager.removeViewImmediate(mPopView);
		} catch (Exception e) {
		}
	}
	private class AnimationTimerTask extends TimerTask {
		private float	mStepX	= -1;
		private int		mDestX	= -DensityUtil.dip2px(mContext, 220.0F);

		public AnimationTimerTask() {
		}

		@Override
		public void run() {
			try {
				// Snaps to mDestX when the remaining gap is at most one step, so the equality test
				// below can match: with mDestX at -660 and x at -659 the gap is 1, and x becomes
				// -660.
				if (mLayoutParams.x < 0 && (Math.abs(mDestX) - Math.abs(mLayoutParams.x)) <= Math.abs(mStepX)) {
					mLayoutParams.x = mDestX;
				} else {
					mLayoutParams.x += mStepX;
				}
				mHander.post(new Runnable() {
					@Override
					public void run() {
						try {
							mWindowManager.updateViewLayout(mPopView, mLayoutParams);
						} catch (Exception e) {
							isRun = false;
						}
					}
				});

				// This stops on reaching mDestX, or once isRun was cleared, for example by a
				// failed updateViewLayout. close() then removes the view on the Handler's thread,
				// the one that added it.
				if (mLayoutParams.x == mDestX || !isRun) {
					mAnimationTask.cancel();
					mAnimationTimer.cancel();
					mHander.post(new Runnable() {
						@Override
						public void run() {
							close();
						}
					});
				}
			} catch (Exception e) {

			}
		}
	}
}
