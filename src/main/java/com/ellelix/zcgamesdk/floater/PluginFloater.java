/*
 * Owns one floating-button session: it creates the button and its hidden drop target against the
 * current activity's window manager, relays drag state from the button to the target, and removes
 * both on hide. An accelerometer listener registered in show toggles the button when the phone is
 * turned face down and back up. Callers must call show before the button uses the target helpers,
 * because those use the target view and window manager without null checks. onPause and onResume
 * stop and restart the sensor.
 */
package com.ellelix.zcgamesdk.floater;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.support.annotation.NonNull;
import android.view.WindowManager;

import com.ellelix.zcgamesdk.ZCProxy;

public class PluginFloater implements ZCFloater {

    private static final String TAG = "PluginFloater";

    /**
     * Single shared instance, created on the first newInstance call and never cleared in this
     * class.
     */
    private static PluginFloater pluginFloater;

    private FloaterView mFloaterView;
    private FloaterHiddenView mFloaterHiddenView;

    /**
     * Display size captured at show time; FloaterView reads the width to choose the edge to snap
     * to.
     */
    int mScreenWidth;
    int mScreenHeight;

    public static PluginFloater newInstance() {
        if (pluginFloater == null) pluginFloater = new PluginFloater();
        return pluginFloater;
    }

    @Override
    public void show(@NonNull Activity activity) {

        wm = activity.getWindowManager();
        computeScreenSize();

        mFloaterView = new FloaterView(activity, this);

        mFloaterView.attachToWindow(wm);

        // The target view is created here but only added to the window while a drag is held, via
        // showHidden.
        mFloaterHiddenView = new FloaterHiddenView(activity, this);

        mSensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager != null) {
            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mSensorManager.registerListener(sensorEventListener, mSensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    public void onResume() {
        if (mSensorManager != null) {
            mSensorManager.registerListener(sensorEventListener, mSensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    public void onPause() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(sensorEventListener);
        }
    }

    @Override
    public void toggle() {
        // Whether the button is shown is judged only by mFloaterView being non-null, which hide
        // resets.
        if (mFloaterView != null) {
            hide();
        } else {
            show(ZCProxy.activity);
        }
    }

    @Override
    public void removed() {
        hide();
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(sensorEventListener);
        }
        // Nulling the manager keeps onResume from registering the listener again until the next
        // show.
        mSensorManager = null;
    }

    @Override
    public void hide() {
        if (mFloaterView != null && wm != null) {
            mFloaterView.detachFromWindow(wm);
        }
        if (mFloaterHiddenView != null && wm != null) {
            mFloaterHiddenView.detachFromWindow(wm);
        }
        // References are dropped even when wm was null, so a later show starts from new views.
        mFloaterView = null;
        mFloaterHiddenView = null;
        wm = null;
    }

    Rect getHiddenImageLocation() {
        return mFloaterHiddenView.getLocationRect();
    }

    void showHidden() {
        mFloaterHiddenView.attachToWindow(wm);
    }

    void hideHidden() {
        mFloaterHiddenView.detachFromWindow(wm);
    }

    void activeHidden() {
        mFloaterHiddenView.active();
    }

    void inactiveHidden() {
        mFloaterHiddenView.inactive();
    }

    private WindowManager wm;

    private void computeScreenSize() {
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);

        mScreenWidth = point.x;
        mScreenHeight = point.y;
    }

    /**
     * Set when the phone lies face down; a later face-up reading consumes it and toggles, so one
     * full flip gives one toggle.
     */
    private boolean mFlipPhone = false;

    private SensorManager mSensorManager;
    private Sensor mSensor;

    private final SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // 获取手机翻转方向
            if (event.values[2] > SensorManager.GRAVITY_EARTH) {
                // Example: z readings of -9.9 and then 9.9 m/s² set the flag and then toggle; a
                // face-up reading without a prior face-down does nothing. Only readings beyond
                // Earth gravity (about 9.81) in either direction count.
                if (mFlipPhone) {
                    mFlipPhone = false;
                    toggle();
                }
            } else if (event.values[2] < -SensorManager.GRAVITY_EARTH) {
                mFlipPhone = true;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

}
