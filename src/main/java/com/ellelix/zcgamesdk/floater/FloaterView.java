/*
 * Draws a draggable floating button in its own window, snaps it to the nearer side edge when
 * released, and tucks it partly off-screen and fades it after a pause. Its owning PluginFloater
 * supplies the window parameters, the screen width and a hidden drop-target view. Touch-down
 * cancels any tuck. Moves drag the window through the WindowManager and, after a one-second hold,
 * show and light up that target. Release either offers to hide the button, when it is dropped on
 * the target, or treats an unmoved tap as a request to open the user center or log in.
 */
package com.ellelix.zcgamesdk.floater;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import com.ellelix.zcgamesdk.ZCProxy;
import com.ellelix.zcgamesdk.util.ConfigUtil;
import com.ellelix.zcgamesdk.util.DensityUtil;
import com.ellelix.zcgamesdk.util.Logger;
import com.ellelix.zcgamesdk.util.ToastView;
import com.ellelix.zcgamesdk.util.UserInfo;
import com.ellelix.zcgamesdk.util.Util;

@SuppressLint("ViewConstructor")
public class FloaterView extends FrameLayout {

    private static final String TAG = "FloaterView";

    /**
     * Owner that supplies the screen width and drives the hidden-target view; set once in the
     * constructor.
     */
    private PluginFloater mFloater;
    /**
     * Window position of the button; x and y are rewritten by dragging and by the snap animation,
     * then pushed to the window with updateViewLayout.
     */
    private WindowManager.LayoutParams mLayoutParams;
    /**
     * Distance in pixels that either axis must move from the touch-down point before the gesture
     * stops counting as a tap.
     */
    private int mTouchSlop = DensityUtil.dip2px(5);
    private int mDownX, mDownY;
    private long mDownTimestamp;
    /**
     * Side of the square used both for snapping to the right edge and for the hit rectangle tested
     * against the hidden target.
     */
    private int mFloaterSize = DensityUtil.dip2px(44);
    /**
     * How far the button slides past the edge when tucked; applied as a view translation, not a
     * window move.
     */
    private int mHalfWidth = DensityUtil.dip2px(26.5f);
    /**
     * Window x and y at touch-down; each move adds the raw finger offset to these.
     */
    private float startX, startY;
    private boolean moved = false;
    private boolean xZone = false;

    /**
     * Held only while attached; null afterwards, so animator callbacks stop updating a removed
     * view.
     */
    private WindowManager windowManager;

    private View mBadgeView;

    @SuppressLint("InflateParams")
    FloaterView(@NonNull Context context, PluginFloater floater) {
        super(context);
        mFloater = floater;

        mLayoutParams = FloaterUtil.createFloaterLayoutParams(floater);

        View floaterView = createFloaterView(context);

        addView(floaterView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    }

    @SuppressLint("InflateParams")
    private View createFloaterView(Context context) {
        return LayoutInflater.from(context)
                .inflate(Util.getIdByName("layout", "zc_floater"), null);
    }

    /**
     * Guards against adding the view twice or removing it when it was never added.
     */
    private boolean attached = false;

    void attachToWindow(WindowManager manager) {
        if (!attached) {
            windowManager = manager;
            manager.addView(this, mLayoutParams);
            attached = true;
            // Attaching also starts the first tuck, 1.5 s after the button appears.
            autoHalfHide();
        }
    }

    void detachFromWindow(WindowManager manager) {
        if (attached) {
            manager.removeView(this);
            attached = false;
        }
        // Cleared even when not attached, so any running animator skips its layout update.
        windowManager = null;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                onDown();
                mDownTimestamp = System.currentTimeMillis();
                // Raw coordinates are screen-based, so the offset stays correct while the window
                // itself moves under the finger.
                mDownX = (int) event.getRawX();
                mDownY = (int) event.getRawY();
                startX = mLayoutParams.x;
                startY = mLayoutParams.y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onTouchUp();
                // A cancelled gesture is not a tap.
                if (moved || event.getAction() == MotionEvent.ACTION_CANCEL) return true;
                // A tap opens the user center only when both a stored token and a user id are
                // non-empty; otherwise it starts login if an event receiver is registered, or
                // shows a toast asking the user to log in.
                if (!TextUtils.isEmpty(UserInfo.getToken(ConfigUtil.ins(getContext()))) && !TextUtils.isEmpty(UserInfo.getInstance().getId())) {
                    Intent intent = new Intent();
                    intent.setClassName(ZCProxy.activity, "com.ellelix.zcgamesdk.module.center.UserCenterActivity");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ZCProxy.activity.startActivity(intent);
                } else {

                    if (ZCProxy.zcsdkEventReceiver != null) {
                        ZCProxy.startLogin(Util.getFragmentActivity(this.getContext()));
                    } else {
                        ToastView.makeText(getContext(), "请先登录");
                    }

                }
                break;
            case MotionEvent.ACTION_MOVE:
                // moved latches true once either axis reaches the slop and stays true until the
                // next down, so a drag that returns to its start is still not a tap.
                if (Math.abs(event.getRawX() - mDownX) >= mTouchSlop || Math.abs(event.getRawY() - mDownY) >= mTouchSlop) {
                    moved = true;
                }
                // Example: down at raw (500, 400) with the window at (0, 200), then a move to
                // (530, 410), places the window at (30, 210). Position follows the finger even
                // inside the slop.
                onMove((int) (event.getRawX() - mDownX + startX), (int) (event.getRawY() - mDownY + startY));
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Stops both pending tuck animations and undoes their translation and fade, so a drag always
     * starts from the fully shown button.
     */
    private void onDown() {

        if (halfHideAnim != null) {
            halfHideAnim.cancel();
            halfHideAnim = null;
        }
        if (autoHalfAnim != null) {
            autoHalfAnim.cancel();
            autoHalfAnim = null;
        }
        this.setTranslationX(0);
        this.setTranslationY(0);
        this.setAlpha(1);
    }

    private void onMove(int x, int y) {
        // The hidden target appears only after the finger has been down for at least one second,
        // and is lit while the button overlaps it.
        if (System.currentTimeMillis() - mDownTimestamp >= 1000) {
            mFloater.showHidden();
            if (intersectWithHidden()) {
                mFloater.activeHidden();
            } else {
                mFloater.inactiveHidden();
            }
        }
        mLayoutParams.x = x;
        mLayoutParams.y = y;
        if (windowManager != null) {
            windowManager.updateViewLayout(this, mLayoutParams);
        }
    }

    /**
     * Runs on both up and cancel: removes the target, asks to hide the button if it was dropped on
     * the target, and snaps the button to the nearer side.
     */
    private void onTouchUp() {
        mFloater.hideHidden();
        if (intersectWithHidden()) {
            Logger.d(TAG, "onTouchUp: 隐藏悬浮球");
            final Activity activity = ZCProxy.activity;
            if (activity != null) {
                Logger.d(TAG, "onTouchUp: find game act.");
                final DialogFloater dialogFloater = DialogFloater.getInstance();
                dialogFloater.setOnHideListener(new DialogFloater.OnHideListener() {
                    @Override
                    public void onHide() {
                        // Confirming toggles the floater through the proxy and hides this view.
                        ZCProxy.floaterToggle();
                        setVisibility(GONE);
                    }
                });
                dialogFloater.showDialog(activity);
            }
        }
        int left = mLayoutParams.x;
        int top = mLayoutParams.y;


        // Gap between the button's right side and the screen edge. Example with a 1080 px screen
        // and a 132 px button: left 300 gives right 648, so it snaps to x 0 and tucks left; left
        // 800 gives right 148, so it snaps to 948 and tucks right. Equal gaps go left.
        final int right = mFloater.mScreenWidth - left - mFloaterSize;
        // xZone 是左右
        xZone = true;
        final ValueAnimator valueAnimator;
        if (left < right) {
            valueAnimator = ValueAnimator.ofInt(left, 0);
            halfHideAnim = ValueAnimator.ofInt(0, -mHalfWidth);
        } else if (right < left) {
            valueAnimator = ValueAnimator.ofInt(left, mFloater.mScreenWidth - mFloaterSize);
            halfHideAnim = ValueAnimator.ofInt(0, mHalfWidth);

        } else {
            valueAnimator = ValueAnimator.ofInt(left, 0);
            halfHideAnim = ValueAnimator.ofInt(0, -mHalfWidth);
        }

        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.setDuration(200);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (int) animation.getAnimatedValue();
                if (xZone) {
                    mLayoutParams.x = val;
                } else {
                    mLayoutParams.y = val;
                }
                // The floater may have been detached while the snap runs.
                if (windowManager != null) {
                    windowManager.updateViewLayout(FloaterView.this, mLayoutParams);
                }
            }
        });
        valueAnimator.start();


        // The tuck waits 1.5 s after release, then moves the content by translation while the
        // window stays at the edge; when it ends, the button fades to 30% opacity.
        halfHideAnim.setDuration(150);
        halfHideAnim.setStartDelay(1500);
        halfHideAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (int) animation.getAnimatedValue();
                if (xZone) {
                    setTranslationX(val);
                } else {
                    setTranslationY(val);
                }
            }
        });
        halfHideAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                FloaterView.this.setAlpha(0.3f);
            }
        });
        halfHideAnim.start();

    }

    private ValueAnimator autoHalfAnim;
    private ValueAnimator halfHideAnim;

    private void autoHalfHide() {
        // Tucks toward the left only, with the same 1.5 s delay, 150 ms slide and fade as the tuck
        // after release.
        autoHalfAnim = ValueAnimator.ofInt(0, -mHalfWidth);
        autoHalfAnim.setDuration(150);
        autoHalfAnim.setStartDelay(1500);
        autoHalfAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (int) animation.getAnimatedValue();
                setTranslationX(val);
            }
        });
        autoHalfAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                FloaterView.this.setAlpha(0.3f);
            }
        });
        autoHalfAnim.start();
    }

    private boolean intersectWithHidden() {
        Rect hidden = mFloater.getHiddenImageLocation();
        Rect current = getLocationRect();

        // A target rectangle whose left or top is zero counts as not placed and never matches.
        // Rect.intersect also shrinks current to the overlap, which does no harm because current
        // is a fresh rectangle.
        return hidden.left != 0 && hidden.top != 0 && current.intersect(hidden);

    }

    private Rect getLocationRect() {
        int[] location = new int[2];
        getLocationOnScreen(location);

        // Uses the fixed button size rather than the measured view size, anchored at the view's
        // position on screen.
        return new Rect(location[0], location[1], location[0] + mFloaterSize, location[1] + mFloaterSize);
    }
}
