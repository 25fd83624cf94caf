/*
 * Drives the SDK's floating button through Robolectric after a demo login. It checks the button's
 * start position and half-hidden edge state, the snap to the nearer side after a drag, and what a
 * tap opens with and without a session. It also covers the long-press drag onto the hide target
 * with its confirm dialog, and the face-down-then-up accelerometer flip that toggles the button.
 * The helpers find the floater and the hide target among the views the shadow window manager holds
 * for the game, and send raw touch events. The clock is stepped in 50 ms slices so a paused
 * choreographer renders each animation frame. Each test starts from login(), which empties the
 * started-intent queue so later checks see only what the floater starts.
 */
package com.ellelix.zcgamesdk.floater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ellelix.zcgamesdk.SdkTestBase;
import com.ellelix.zcgamesdk.ZCGameSdk;
import com.ellelix.zcgamesdk.ZCLoginActivity;
import com.ellelix.zcgamesdk.ZCProxy;
import com.ellelix.zcgamesdk.util.ConfigUtil;
import com.ellelix.zcgamesdk.util.DensityUtil;
import com.ellelix.zcgamesdk.util.UserInfo;
import com.ellelix.zcgamesdk.util.Util;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The floating button the SDK puts over the game after login. */
public class FloaterTest extends SdkTestBase {

    /** The window of the given class added to the game's WindowManager, or null. */
    private <V extends View> V window(Class<V> cls) {
        // Scans every view the shadow WindowManager has added for the game and returns the first
        // instance of cls, so both the floater and the hide target are found this way.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews()) {
            if (cls.isInstance(v)) {
                return cls.cast(v);
            }
        }
        return null;
    }

    private static void touch(View v, int action, int x, int y) {
        // Builds a one-pointer event with zero down time, zero event time and zero meta state. x
        // and y go in as given, so callers offset from the window's layout-params x and y to aim
        // the touch.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Moves the clock on in small steps so the paused choreographer draws the frames in between. */
    private void frames(long millis) {
        // Works in whole 50 ms steps, rounding up: frames(1000) makes 20 advance calls and
        // frames(300) makes six.
        for (long t = 0; t < millis; t += 50) {
            advance(50);
        }
    }

    private static WindowManager.LayoutParams params(View v) {
        // The cast holds for any view added through a WindowManager, whose layout params are
        // WindowManager.LayoutParams; their x and y give the window's position.
        return (WindowManager.LayoutParams) v.getLayoutParams();
    }

    /** Logs the demo account in (the SDK then shows the floater and may open the day's announcement). */
    private FloaterView login() throws Exception {
        loginDemo();
        // Drains every intent started during login, including any announcement, so a test's first
        // nextStarted() sees only what the floater itself starts.
        while (nextStarted() != null) { }
        FloaterView floater = window(FloaterView.class);
        assertNotNull("floater shown after login", floater);
        return floater;
    }

    /** Holds the floater past the 1 s long press, drags it onto the hide target and drops it there. */
    private void dropOnHideTarget(FloaterView floater) throws Exception {
        // The down touch lands 5 px inside the window's origin, and the first move goes 15 px
        // further on from there.
        int startX = params(floater).x, startY = params(floater).y;
        touch(floater, MotionEvent.ACTION_DOWN, startX + 5, startY + 5);
        // Uses a wall-clock sleep of the full second, not the test clock, so the hold has lasted
        // the long-press length in real time before the first move arrives.
        Thread.sleep(1000);
        touch(floater, MotionEvent.ACTION_MOVE, startX + 20, startY + 20);
        FloaterHiddenView hidden = window(FloaterHiddenView.class);
        assertNotNull("hide target shown on a long drag", hidden);
        ImageView icon = view(hidden, "hiddenImageView");
        // On a long drag the hide target first shows the sdk_hide_1 drawable. getIdByName looks
        // the id up by type and name, so the check follows the SDK's own resources.
        assertEquals(Util.getIdByName("drawable", "sdk_hide_1"), shadowOf(icon.getDrawable()).getCreatedFromResId());
        idle();
        int[] target = new int[2];
        // Idling first lets the hide window lay out; the icon's screen position then gives the
        // drop point, 5 px into the icon.
        icon.getLocationOnScreen(target);
        // twice: the first move places the window, the second sees it over the target
        touch(floater, MotionEvent.ACTION_MOVE, target[0] + 5, target[1] + 5);
        idle();
        touch(floater, MotionEvent.ACTION_MOVE, target[0] + 5, target[1] + 5);
        // Once the floater is over the target, the icon changes to sdk_hide_2, and a release there
        // is what the caller's dialog checks follow.
        assertEquals(Util.getIdByName("drawable", "sdk_hide_2"), shadowOf(icon.getDrawable()).getCreatedFromResId());
        touch(floater, MotionEvent.ACTION_UP, target[0] + 5, target[1] + 5);
        idle();
        assertNull("hide target removed on drop", window(FloaterHiddenView.class));
    }

    @Test
    public void floaterStartsAtLeftEdgeHalfHidesAndSnapsToNearerSide() throws Exception {
        FloaterView floater = login();
        Point screen = new Point();
        game.getWindowManager().getDefaultDisplay().getSize(screen);
        // At rest the window sits at x 0, with y at half the screen height less 26.5 dp. The view
        // is shifted 26.5 dp left past the edge at 0.3 alpha, which is the half-hidden state.
        assertEquals(0, params(floater).x);
        assertEquals(screen.y / 2 - DensityUtil.dip2px(26.5f), params(floater).y);
        assertEquals(-DensityUtil.dip2px(26.5f), floater.getTranslationX(), 0);
        assertEquals(0.3f, floater.getAlpha(), 0.01f);

        // drag towards the right side: it snaps to the right edge, then half-hides there after a moment
        ShadowChoreographer.setPaused(true);
        // With the choreographer paused, animations only advance as frames() steps the clock. The
        // down touch alone already brings the floater fully back in, with translation 0.
        touch(floater, MotionEvent.ACTION_DOWN, 5, params(floater).y + 5);
        assertEquals(0, floater.getTranslationX(), 0);
        // The drop point is 80 px short of the right edge, which is nearer the right side, so the
        // floater snaps right and not back to the left.
        touch(floater, MotionEvent.ACTION_MOVE, screen.x - 80, params(floater).y + 5);
        touch(floater, MotionEvent.ACTION_UP, screen.x - 80, params(floater).y + 5);
        assertNull("a short drag opens nothing", nextStarted());
        frames(1000);
        // After one second the snap has set x to the screen width minus 44 dp, still fully shown.
        // Only after a second more does it shift 26.5 dp outwards and fade back to 0.3.
        assertEquals(screen.x - DensityUtil.dip2px(44), params(floater).x);
        assertEquals(0, floater.getTranslationX(), 0);
        frames(1000);
        assertEquals(DensityUtil.dip2px(26.5f), floater.getTranslationX(), 0);
        assertEquals(0.3f, floater.getAlpha(), 0.01f);
    }

    @Test
    public void tapOpensUserCenterWhenLoggedInAndLoginOtherwise() throws Exception {
        // A down and an up at the same point with no move counts as a tap. Logged in, it starts
        // the user center by class name, with FLAG_ACTIVITY_NEW_TASK set.
        FloaterView floater = login();
        touch(floater, MotionEvent.ACTION_DOWN, 10, 10);
        touch(floater, MotionEvent.ACTION_UP, 10, 10);
        Intent intent = nextStarted();
        assertEquals("com.ellelix.zcgamesdk.module.center.UserCenterActivity", intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // the session's token is gone: the tap asks for a login
        UserInfo.setUserInfo(ConfigUtil.ins(game), "", "");
        touch(floater, MotionEvent.ACTION_DOWN, 10, 10);
        touch(floater, MotionEvent.ACTION_UP, 10, 10);
        assertEquals(ZCLoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        // and without a receiver it only says so
        ZCProxy.zcsdkEventReceiver = null;
        touch(floater, MotionEvent.ACTION_DOWN, 10, 10);
        touch(floater, MotionEvent.ACTION_UP, 10, 10);
        // With no token and no event receiver, nothing is started; only the toast asks the player
        // to log in first.
        assertNull(nextStarted());
        assertEquals("请先登录", lastToast());
        idle(); // the tap's snap runs out before the floater is taken off
    }

    @Test
    public void droppingOnHideTargetAsksAndConfirmHidesCancelKeeps() throws Exception {
        dropOnHideTarget(login());
        // The drop opens an AlertDialog. In the first round the left button (btnl) cancels and
        // keeps the window; in the second round the right button (btnr) confirms and removes it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(Util.getIdByName("id", "zc_dialog_floater_btnl")).performClick();
        assertFalse(dialog.isShowing());
        assertNotNull("cancel keeps the floater", window(FloaterView.class));

        // The floater is looked up again rather than reused, so the second round acts on the
        // window registered after the cancel.
        dropOnHideTarget(window(FloaterView.class));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(Util.getIdByName("id", "zc_dialog_floater_btnr")).performClick();
        assertFalse(dialog.isShowing());
        assertNull("confirm hides the floater", window(FloaterView.class));
    }

    @Test
    public void faceDownThenUpTogglesAndGameLifecycleControlsListening() throws Exception {
        SensorManager sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is registered with the shadow SensorManager before login(), so it is
        // already present when the SDK asks for one.
        shadowSensors.addSensor(accelerometer);
        FloaterView floater = login();
        // a release starts the 200 ms snap; the flip takes the window away while it still runs
        touch(floater, MotionEvent.ACTION_DOWN, 10, 10);
        touch(floater, MotionEvent.ACTION_UP, 10, 10);
        flip(shadowSensors, accelerometer);
        assertNull("face down and up hides it", window(FloaterView.class));
        // Runs the clock past the 200 ms snap the tap started before flipping again, so the second
        // flip acts with no snap still pending.
        frames(300);
        flip(shadowSensors, accelerometer);
        assertNotNull("and again shows it", window(FloaterView.class));

        // After onPause the shadow holds no listeners, so a flip leaves the floater shown. After
        // onResume the next flip hides it again.
        ZCGameSdk.getInstance().onPause();
        assertTrue(shadowSensors.getListeners().isEmpty());
        flip(shadowSensors, accelerometer);
        assertNotNull("not listening while paused", window(FloaterView.class));
        ZCGameSdk.getInstance().onResume();
        flip(shadowSensors, accelerometer);
        assertNull(window(FloaterView.class));
        // This flip shows the floater again, so onDestroy has a window to remove.
        flip(shadowSensors, accelerometer);

        ZCGameSdk.getInstance().onDestroy();
        assertNull("onDestroy removes it", window(FloaterView.class));
        assertTrue(shadowSensors.getListeners().isEmpty());
    }

    private static void flip(ShadowSensorManager sensors, Sensor accelerometer) {
        // Sends z = -10 and then z = +10, with zero x and y: first gravity along negative z (face
        // down), then along positive z (face up). The pair is one flip, so each call toggles the
        // floater once.
        for (float z : new float[] {-10f, 10f}) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setTimestamp(1).setValues(new float[] {0f, 0f, z}).build());
        }
    }
}
