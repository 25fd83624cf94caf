/*
 * Drives the SDK's window overlays through Robolectric. These are the welcome banner that a
 * subaccount pick puts up and then slides away, the notice layer built from static HTML text, and
 * the invite dialog reached by tapping the floater and then a user-center panel item. The helper
 * window searches the roots held by the game's shadowed WindowManager, so a null result means that
 * overlay's window is gone. Time moves only through the inherited advance and waitUntil, and
 * started intents are read in launch order through nextStarted.
 */
package com.ellelix.zcgamesdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellelix.zcgamesdk.SdkTestBase;
import com.ellelix.zcgamesdk.ZCProxy;
import com.ellelix.zcgamesdk.ZCSwitchSubaccountActivity;
import com.ellelix.zcgamesdk.floater.FloaterView;
import com.ellelix.zcgamesdk.module.center.UserCenterActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Welcome banner, notice overlay and invite dialog. */
public class OverlayTest extends SdkTestBase {

    /** The window holding a view with the given id, added to the game's WindowManager, or null. */
    private View window(String idName) {
        // findViewById also matches the root itself, so the view returned is always a window's
        // root, and the first window holding the id wins.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews()) {
            if (v.findViewById(Util.getIdByName(game, "id", idName)) != null) {
                return v;
            }
        }
        return null;
    }

    @Test
    public void welcomeBannerGreetsAfterLoginAndSlidesAway() throws Exception {
        // With no token from a login, loginSuccess raises no banner, even after a full second of
        // advanced time.
        ZCProxy.loginSuccess();
        advance(1000);
        assertNull("no token, no banner", window("youxun_account_hint_tv"));

        // the demo login, with frames held back: the banner slides on a real-time timer once it is up, so the
        // floater's animations must not move the clock past its 500 ms before the test looks
        ZCSwitchSubaccountActivity pick = loginToSubaccounts("demo01", "123456");
        // Frames are paused before the click, so the animations it sets off cannot move the clock,
        // as the comment above requires.
        ShadowChoreographer.setPaused(true);
        RecyclerView list = view(pick, "zc_switch_subaccount_recycler");
        // measure(0, 0) asks for the list's natural size with no limit, and the 1000 by 1000
        // layout makes the RecyclerView bind its rows, so the view holder for position 0 exists to
        // be clicked.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        view(list.findViewHolderForAdapterPosition(0).itemView, "zc_adapter_switch_subaccout_layout").performClick();
        // Right after the pick the banner is not up yet; it appears within the next 500 ms of
        // advanced time.
        assertNull(window("youxun_account_hint_tv"));
        advance(500);
        View banner = window("youxun_account_hint_tv");
        assertNotNull(banner);
        // The greeting is built from the picked account's username, demo01 here.
        assertEquals("demo01，欢迎进入游戏！", ((TextView) view(banner, "youxun_account_hint_tv")).getText().toString());
        // frames move on meanwhile, as on a device: the window's pending layout holds back the main thread's posts
        waitUntil(() -> {
            advance(20);
            return window("youxun_account_hint_tv") == null;
        });
        assertFalse(AccountFloatingLayer.isRun);
        assertNull("its window is released", banner.getParent());
        // The layout params keep their last position after removal: x ends at minus 220 dp in
        // pixels. The banner's natural width is measured afterwards, so x plus width at or below 0
        // means no pixel of the banner was left on screen.
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) banner.getLayoutParams();
        assertEquals(-DensityUtil.dip2px(220), lp.x);
        banner.measure(0, 0);
        assertTrue("wholly off screen", lp.x + banner.getMeasuredWidth() <= 0);
    }

    @Test
    public void noticeShowsHtmlTextAndClosesOnlyWhenSet() throws Exception {
        // mNotice is static and is read when the layer is constructed, so a null value must open
        // no window.
        NoticeFloatingLayer.mNotice = null;
        new NoticeFloatingLayer(game);
        assertNull(window("youxun_notice_tv"));

        NoticeFloatingLayer.mNotice = "<b>停服维护</b><br>周四凌晨";
        new NoticeFloatingLayer(game);
        // It is cleared again right after construction so the text does not reach layers made
        // later, while the open layer keeps showing it.
        NoticeFloatingLayer.mNotice = null;
        View notice = window("youxun_notice_tv");
        assertNotNull(notice);
        // The markup is rendered rather than shown: the bold tags drop out and the br tag becomes
        // a line break.
        assertEquals("停服维护\n周四凌晨", ((TextView) view(notice, "youxun_notice_tv")).getText().toString());
        // The close button takes the whole window away.
        view(notice, "youxun_notice_btn").performClick();
        assertNull(window("youxun_notice_tv"));
    }

    @Test
    public void inviteDialogShowsQrCopiesAndSharesByIntent() throws Exception {
        loginDemo();
        // Drains the intents started so far, so each later nextStarted call sees only what this
        // test's clicks start.
        while (nextStarted() != null) { }
        FloaterView floater = (FloaterView) window("floater").getRootView();
        // A down and an up at the same point with no move between them count as a tap, which opens
        // the user center.
        floater.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        floater.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        UserCenterActivity center = launchNext(UserCenterActivity.class);
        // The panel items appear later than the activity, so the test waits until a label view
        // exists.
        waitUntil(() -> center.findViewById(Util.getIdByName(center, "id", "zc_panel_text")) != null);
        clickPanelItem(center, "邀请好友");

        String url = UserInfo.getInstance().getInvite_url();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ImageView qr = dialog.findViewById(Util.getIdByName("id", "zc_dialog_invite_qrcode"));
        // The QR image is a bitmap exactly 90 dp wide in pixels.
        assertEquals(DensityUtil.dip2px(90), ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth());

        // The link button copies the share text, which ends with the invite URL placed after its
        // download-address label.
        dialog.findViewById(Util.getIdByName("id", "zc_dialog_invite_link")).performClick();
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.endsWith("下载地址：" + url));
        assertEquals("链接已复制到剪切板", lastToast());

        // QQ is installed, WeChat is not
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Registers QQ's JumpActivity as an installed activity accepting plain-text ACTION_SEND in
        // the default category, which is the filter a share intent has to match.
        ComponentName qq = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("text/plain");
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(qq);
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(qq, send);
        dialog.findViewById(Util.getIdByName("id", "zc_dialog_invite_qq")).performClick();
        advance(1000);
        // The share reaches QQ as an explicit ACTION_SEND carrying the same text that the link
        // button copied.
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.tencent.mobileqq", share.getComponent().getPackageName());
        assertEquals(copied, share.getStringExtra(Intent.EXTRA_TEXT));

        // WeChat has no registered activity, so after the waiting toast and a second of advanced
        // time nothing is started and a failure toast follows.
        dialog.findViewById(Util.getIdByName("id", "zc_dialog_invite_wx")).performClick();
        assertEquals("正在唤起微信，请稍等..", lastToast());
        advance(1000);
        assertNull(nextStarted());
        assertEquals("分享失败", lastToast());

        dialog.findViewById(Util.getIdByName("id", "zc_dialog_invite_close")).performClick();
        assertFalse(dialog.isShowing());
    }

    /** Clicks the user center's panel item with the given label (the pager makes its pages as they come near). */
    private static void clickPanelItem(UserCenterActivity center, String label) {
        android.support.v4.view.ViewPager pager = view(center, "pager");
        // Each page is made current without scrolling so that the pager builds it. getTouchables
        // then yields the clickable items of every page the pager holds, and the first item whose
        // label matches is clicked.
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page, false);
            for (View v : pager.getTouchables()) {
                TextView text = v.findViewById(Util.getIdByName(center, "id", "zc_panel_text"));
                if (text != null && label.equals(text.getText().toString())) {
                    v.performClick();
                    return;
                }
            }
        }
        // Reached only when no page holds an item with that label.
        throw new AssertionError("no panel item " + label);
    }
}
