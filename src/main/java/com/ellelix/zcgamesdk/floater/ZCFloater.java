/*
 * Contract for a floating ball tied to an activity: show it, follow resume and pause, toggle, hide
 * or remove.
 */
package com.ellelix.zcgamesdk.floater;

import android.app.Activity;
import android.support.annotation.NonNull;

/**
 * 悬浮球接口
 */
public interface ZCFloater {

    void show(@NonNull Activity activity);

    void onResume();

    void onPause();

    void toggle();

    void removed();

    void hide();
}
