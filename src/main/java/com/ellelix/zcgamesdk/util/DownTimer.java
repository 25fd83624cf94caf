/*
 * Counts elapsed seconds on the main looper with a Runnable that reschedules itself.
 */
package com.ellelix.zcgamesdk.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 在线时长计时：start() 后每秒加一，stop() 停止并归零
 */
public class DownTimer {

    /** start() 以来的整秒数 */
    public static long duration = 0;

    private static final Handler handler = new Handler(Looper.getMainLooper());

    private static final Runnable tick = new Runnable() {
        @Override
        public void run() {
            duration++;
            // Reposting from inside the tick keeps the count running until stop removes it.
            handler.postDelayed(this, 1000L);
        }
    };

    public static void start() {
        // Removing any pending tick first keeps a second start from running two chains that would
        // count twice as fast.
        handler.removeCallbacks(tick);
        duration = 0;
        handler.postDelayed(tick, 1000L);
    }

    public static void stop() {
        handler.removeCallbacks(tick);
        duration = 0;
    }
}
