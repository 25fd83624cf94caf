/*
 * Adds three children of its own in the constructor, all hidden: a centred ProgressBar, a
 * full-size error text whose clicks go to the reload listener, and a full-size empty text.
 * Children from XML are added by the inflater after the constructor and count as content.
 * setViewState walks every child and makes visible only those matching the state, hiding the rest
 * with GONE. Until its first call, content children keep whatever visibility they were given.
 */
package com.ellelix.zcgamesdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Switches between its content (the children from XML) and a loading, error or empty view.
 * States: 0 content, 1 loading, 2 error, 3 empty.
 */
public class MultiStateLayout extends FrameLayout {
    private static final int STATE_CONTENT = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_ERROR = 2;
    private static final int STATE_EMPTY = 3;

    private final View mLoadingView;
    private final View mErrorView;
    private final View mEmptyView;
    /**
     * Starts at content, matching the three views being hidden; getViewState returns only what was
     * last set, not what is visible.
     */
    private int mViewState = STATE_CONTENT;
    private View.OnClickListener mOnReloadClickListener;

    public MultiStateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLoadingView = new ProgressBar(context);
        addView(mLoadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        mErrorView = createTextView(context, "加载失败，点击重试");
        // The listener field is read at click time, so it may be set before or after this; while
        // it is null, the tap does nothing.
        mErrorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnReloadClickListener != null) {
                    mOnReloadClickListener.onClick(v);
                }
            }
        });
        // Full size, so a tap anywhere on the layout in the error state is a retry.
        addView(mErrorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mEmptyView = createTextView(context, "暂无数据");
        addView(mEmptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mLoadingView.setVisibility(GONE);
        mErrorView.setVisibility(GONE);
        mEmptyView.setVisibility(GONE);
    }

    private static TextView createTextView(Context context, String text) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.GRAY);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    public int getViewState() {
        return mViewState;
    }

    /**
     * Shows the view of the state; the content children are visible only in state 0.
     */
    public void setViewState(int viewState) {
        // The value is stored without a range check; one outside 0 to 3, such as 5, matches no
        // branch and hides every child, content included.
        mViewState = viewState;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean visible;
            if (child == mLoadingView) {
                visible = viewState == STATE_LOADING;
            } else if (child == mErrorView) {
                visible = viewState == STATE_ERROR;
            } else if (child == mEmptyView) {
                visible = viewState == STATE_EMPTY;
            } else {
                // Any child that is not one of the three, including one added later with addView,
                // counts as content.
                visible = viewState == STATE_CONTENT;
            }
            child.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setOnReloadClickListener(View.OnClickListener listener) {
        mOnReloadClickListener = listener;
    }
}
