/*
 * Builds the WindowManager layout parameters for the floating ball and its bottom hide strip, both
 * created as application-level windows that never take focus. The ball is a 44 dp square on the
 * left edge, roughly centred vertically, using the floater's screen height. The strip spans the
 * floater's screen width and is 80 dp tall at the bottom. Both pass through hookParams, which
 * tries by reflection to add a private flag that turns off the window move animation.
 */
package com.ellelix.zcgamesdk.floater;

import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

import com.ellelix.zcgamesdk.util.DensityUtil;

import java.lang.reflect.Field;

public class FloaterUtil {
    static WindowManager.LayoutParams createFloaterLayoutParams(PluginFloater floater) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Not focusable, so key and input-method events keep going to the game's window
        // underneath.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // TYPE_APPLICATION ties the window to the host activity's token instead of a system
        // overlay.
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.format = PixelFormat.RGBA_8888;
        params.x = 0;
        // Places the ball about 26.5 dp above the vertical middle; with a screen height of 1920 px
        // and dip2px(26.5) near 80 px, y is about 880.
        params.y = floater.mScreenHeight / 2 - DensityUtil.dip2px(26.5f);
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.width = DensityUtil.dip2px(44);
        params.height = DensityUtil.dip2px(44);
        hookParams(params);
        return params;
    }

    static WindowManager.LayoutParams createHiddenLayoutParams(PluginFloater floater) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.format = PixelFormat.RGBA_8888;
        params.x = 0;
        params.y = 0;
        // With BOTTOM gravity, y = 0 places the strip flush with the bottom edge, and x = 0 keeps
        // it horizontally centred.
        params.gravity = Gravity.BOTTOM;
        params.width = floater.mScreenWidth;
        params.height = DensityUtil.dip2px(80);
        hookParams(params);
        return params;
    }

    //通过反射为privateFlags加上PRIVATE_FLAG_NO_MOVE_ANIMATION

    private static void hookParams(WindowManager.LayoutParams params)
    {
        try{
            Class<?> layoutParamsCls = Class.forName("android.view.WindowManager$LayoutParams");
            Field privateFlags = layoutParamsCls.getField("privateFlags");
            // Both fields are public on the class but not in the public SDK, so lookup is by name;
            // on a platform without them the exception is printed and params keep their original
            // privateFlags.
            Field flagNoMoveAnim = layoutParamsCls.getField("PRIVATE_FLAG_NO_MOVE_ANIMATION");
            int originalFlagsValue = privateFlags.getInt(params);
            // The constant is static, so the params argument to getInt is ignored; the existing
            // private flags are kept and the new bit is ORed in.
            privateFlags.setInt(params,originalFlagsValue | flagNoMoveAnim.getInt(params));
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
