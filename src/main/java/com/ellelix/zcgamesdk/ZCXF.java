/*
 * Removes the registered floater through ZCProxy when the game's activity is destroyed.
 */
package com.ellelix.zcgamesdk;

/**
 * 悬浮球的销毁入口
 */
public class ZCXF {

    public static void onDestroy() {
        ZCProxy.removeFloater();
    }
}
