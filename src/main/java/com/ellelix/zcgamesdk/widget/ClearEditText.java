/*
 * Shows a 16dp light-grey circle as the right compound drawable while the field is focused and has
 * text, and otherwise puts back the right drawable the layout gave it. Text changes and focus
 * changes both call updateClearButton, which swaps the drawable and compares it by identity.
 * onTouchEvent treats a release over that drawable's strip as a clear tap: it empties the text,
 * tells the listener, then cancels the gesture so no click follows.
 */
package com.ellelix.zcgamesdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * EditText with a clear button at its end, shown while it has focus and text. Touching the button
 * empties the text and notifies OnClearBtnClick.
 */
public class ClearEditText extends EditText {

    public interface OnClearBtnClick {
        void onClick(View clearView);
    }

    private Drawable mClearDrawable;
    // 布局里原有的右侧图标，清除按钮隐藏时还原
    private Drawable mRightDrawable;
    private OnClearBtnClick mOnClearBtnClick;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 16dp in pixels, truncated by the cast; at density 2.0 this is 32.
        int size = (int) (16 * getResources().getDisplayMetrics().density);
        ShapeDrawable clear = new ShapeDrawable(new OvalShape());
        clear.getPaint().setColor(Color.LTGRAY);
        clear.setIntrinsicWidth(size);
        clear.setIntrinsicHeight(size);
        // setCompoundDrawables draws with the bounds already set, so without these the circle
        // would have no size.
        clear.setBounds(0, 0, size, size);
        mClearDrawable = clear;
        // Read once, after super has applied the XML attributes; every hide restores this
        // snapshot.
        mRightDrawable = getCompoundDrawables()[2];

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Text set from XML arrived in super before the watcher existed, so the drawable is
        // brought in line once here.
        updateClearButton();
    }

    public void setOnClearBtnClick(OnClearBtnClick onClearBtnClick) {
        mOnClearBtnClick = onClearBtnClick;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearButton();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the release is checked, so the press and moves still reach the EditText. The strip
        // runs from the start of the right drawable to the right padding: with width 300, padding
        // 10, a 32px drawable and no drawable padding, x from 258 to 290 counts.
        if (event.getAction() == MotionEvent.ACTION_UP && isClearShown()
                && event.getX() >= getWidth() - getTotalPaddingRight()
                && event.getX() <= getWidth() - getPaddingRight()) {
            // This fires the watcher, which hides the circle because the length is now 0.
            setText("");
            if (mOnClearBtnClick != null) {
                mOnClearBtnClick.onClick(this);
            }
            // 结束本次触摸但不触发点击事件
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return super.onTouchEvent(event);
    }

    private boolean isClearShown() {
        // Identity check, which holds because updateClearButton installs this exact instance.
        return getCompoundDrawables()[2] == mClearDrawable;
    }

    private void updateClearButton() {
        boolean show = hasFocus() && length() > 0;
        Drawable[] drawables = getCompoundDrawables();
        Drawable right = show ? mClearDrawable : mRightDrawable;
        // Unchanged drawables are skipped, so ordinary typing does not re-set them each time;
        // left, top and bottom are kept as they are.
        if (drawables[2] != right) {
            setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
        }
    }
}
