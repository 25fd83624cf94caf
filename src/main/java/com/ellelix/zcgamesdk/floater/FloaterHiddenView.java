/*
 * A bottom strip view that serves as the drop target for hiding the floating ball. It inflates its
 * layout into itself, takes window parameters from FloaterUtil sized to the floater's screen
 * width, and is added to or removed from a WindowManager. The attached flag makes repeated attach
 * or detach calls no-ops. PluginFloater can query the target's screen rectangle and switch its
 * icon between an active and an inactive drawable.
 */
package com.ellelix.zcgamesdk.floater;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ellelix.zcgamesdk.util.DensityUtil;
import com.ellelix.zcgamesdk.util.Util;

public class FloaterHiddenView extends LinearLayout {

    /**
     * Side length in pixels of the target square used by getLocationRect, not read from the view's
     * measured size.
     */
    private int                         mHiddenImageSize = DensityUtil.dip2px(44) ;  //隐藏悬浮球图标尺寸

    private WindowManager.LayoutParams  mLayoutParams ;
    private WindowManager               windowManager;
    private ImageView                   mHiddenImageView ;                   //悬浮球隐藏视图
    private boolean                     attached = false;

    private PluginFloater               floater;

    FloaterHiddenView(@NonNull Context context, PluginFloater floater) {
        super(context);
        this.floater = floater;
        // Layout parameters are built once here, using the floater's mScreenWidth at construction
        // time.
        mLayoutParams = FloaterUtil.createHiddenLayoutParams(floater); //初始化Floater的布局参数
        View view = createFloaterView(context);
        // Since inflate attaches to this with attachToRoot true, view is this layout itself and
        // the lookup searches its children.
        mHiddenImageView = view.findViewById(Util.getIdByName( "id","hiddenImageView"));
    }

    @SuppressLint("InflateParams")
    private View createFloaterView(Context context){
        return LayoutInflater.from(context).inflate(Util.getIdByName( "layout","zc_floater_hidden"), this, true);
    }

    /**
     * 添加View到WindowManager
     */
    void attachToWindow(WindowManager windowManager){
        if(!attached){
            this.windowManager = windowManager ;
            // Adds this view as its own window; attached is set only after addView returns, so an
            // exception leaves the flag false.
            this.windowManager.addView(this, mLayoutParams);
            attached = true ;
        }
    }

    /**
     * 从WindowManager中移除
     */
    void detachFromWindow(WindowManager windowManager){
        if(attached){
            this.windowManager = null ;
            // Removes through the manager passed in, not the stored one, which is cleared first.
            windowManager.removeView(this);
            attached = false ;
        }

    }

    /**
     * 获取原始位置
     */
    Rect getLocationRect(){
        Rect rect = null ;
        int[] location = new int[2];
        mHiddenImageView.getLocationOnScreen(location);
        // Builds a square from the icon's top-left screen position; if the icon is at (300, 1800)
        // and the size is 132 px, the rect is (300, 1800, 432, 1932).
        rect = new Rect(location[0], location[1], location[0]+mHiddenImageSize, location[1]+mHiddenImageSize);
        return rect ;
    }

    /**
     * 激活显示
     */
    void active(){
        // The two drawables mark whether the ball is over the target; active and inactive only
        // swap the image.
        mHiddenImageView.setImageResource(Util.getIdByName( "drawable","sdk_hide_2"));
    }

    /**
     * 取消激活显示
     */
    void inactive(){
        mHiddenImageView.setImageResource(Util.getIdByName( "drawable","sdk_hide_1"));
    }

}
