/*
 * Test helpers that drive the user center through its UI. openCenter logs in, finds the floater
 * among the views held by the shadow of the game window's manager, and taps it with a down/up pair
 * to launch UserCenterActivity. The other helpers find the center's current fragment, a labelled
 * item in the main page's pager, and the clipboard text, so tests can assert on them. Most helpers
 * take the activity that openCenter returns, so tests call openCenter first.
 */
package com.ellelix.zcgamesdk.module.center;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellelix.zcgamesdk.SdkTestBase;
import com.ellelix.zcgamesdk.floater.FloaterView;
import com.ellelix.zcgamesdk.util.Util;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Opens the user center as a player does: a demo login, then a tap on the floater. */
public abstract class CenterTestBase extends SdkTestBase {

    protected UserCenterActivity openCenter() throws Exception {
        loginDemo();
        View floater = floater();
        assertNotNull("no floater after login", floater);
        // Clearing the started-activity queue first means launchNext sees the activity that the
        // floater tap starts, not one queued during login.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // A down at time 0 and an up at 50 ms, both at point (10,10), form a short press with no
        // movement between the two events.
        floater.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        floater.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
        UserCenterActivity center = launchNext(UserCenterActivity.class);
        idle();
        return center;
    }

    /** The floater button in the game's window, or null when hidden. */
    protected View floater() {
        // The floater is found by type among all views added to the game's window manager, so null
        // means none was added or it was removed again.
        ShadowWindowManagerImpl wm = Shadow.extract(game.getWindowManager());
        for (View v : wm.getViews()) {
            if (v instanceof FloaterView) {
                return v;
            }
        }
        return null;
    }

    /** The page showing in the center's container. */
    protected static Fragment top(UserCenterActivity center) {
        return center.getSupportFragmentManager().findFragmentById(Util.getIdByName(center, "id", "zc_center_container"));
    }

    /** The main page's panel item labelled zc_panel_{name} (both pager pages are built). */
    protected static View panelItem(UserCenterActivity center, String name) {
        ViewPager pager = view(center, "pager");
        // The pager has no parent layout here, so it is measured and laid out at a fixed 1000x200;
        // its pages only exist as child views after this pass.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1000, 200);
        // Items are matched by their shown text: for name "contact", string zc_panel_contact is
        // compared with each item's zc_panel_text.
        String label = center.getString(Util.getIdByName(center, "string", "zc_panel_" + name));
        for (int p = 0; p < pager.getChildCount(); p++) {
            ViewGroup page = (ViewGroup) pager.getChildAt(p);
            for (int i = 0; i < page.getChildCount(); i++) {
                View item = page.getChildAt(i);
                if (label.equals(((TextView) view(item, "zc_panel_text")).getText().toString())) {
                    return item;
                }
            }
        }
        // Reached only when no item on any pager page shows the label.
        throw new AssertionError("no panel item " + label);
    }

    /**
     * Idling after the click lets the page change it triggers run before the caller checks top().
     */
    protected void openPanelItem(UserCenterActivity center, String name) throws Exception {
        panelItem(center, name).performClick();
        idle();
    }

    protected static String clipboard() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Assumes something was copied earlier in the test, and reads the first item of the
        // primary clip as text.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }
}
