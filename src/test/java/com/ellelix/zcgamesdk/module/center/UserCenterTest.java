/*
 * Robolectric tests of the user center, each starting from openCenter. They cover the main page's
 * account fields and controls, each panel item with the page or dialog it opens, the unread badge,
 * the pager dots, the switch-account dialog and the sign-out it sends, the contact page's channels
 * and role-info copy, and closing on a system-dialogs broadcast. Test server state is changed
 * inside synchronized (server) blocks before the UI is used. Within a test, later checks depend on
 * the state left by earlier steps.
 */
package com.ellelix.zcgamesdk.module.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellelix.zcgamesdk.ZCGameSdk;
import com.ellelix.zcgamesdk.ZCLoginActivity;
import com.ellelix.zcgamesdk.module.center.recharge.RechargeRecordFrag;
import com.ellelix.zcgamesdk.module.center.safe.AccountSafetyFrag;
import com.ellelix.zcgamesdk.stub.PlatformStandIn;
import com.ellelix.zcgamesdk.util.ConfigUtil;
import com.ellelix.zcgamesdk.util.DownTimer;
import com.ellelix.zcgamesdk.util.SPUtil;
import com.ellelix.zcgamesdk.util.UserInfo;
import com.ellelix.zcgamesdk.util.Util;
import com.ellelix.zcgamesdk.widget.DialogLoading;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class UserCenterTest extends CenterTestBase {

    @Test
    public void mainPageShowsTheAccountAndItsControlsWork() throws Exception {
        UserCenterActivity center = openCenter();
        assertEquals("用户中心", text(center, "pluginCenterTitle"));
        assertEquals("用户名：demo01", text(center, "userAccount"));
        assertEquals("手机号：138****0001", text(center, "userMobile"));
        assertEquals("平台币：50.00", text(center, "userBalance"));
        assertEquals("已实名", text(center, "haveIdentity"));
        // Only the prefix is checked, so the version text after it does not matter.
        assertTrue(text(center, "plugin_version").startsWith("可盘游戏 V"));

        click(center, "userAccount");
        assertEquals("demo01", clipboard());
        assertEquals("用户名已复制", lastToast());

        // Raising the balance from 50.00 to 80.00 on the server lets the refresh below prove it
        // fetched fresh data.
        synchronized (server) {
            server.accounts.get("demo01").balance = "80.00";
        }
        click(center, "userRefresh");
        // The refresh finishes later, so the test polls for the success toast before checking the
        // balance.
        waitUntil(() -> "刷新成功".equals(lastToast()));
        assertEquals("平台币：80.00", text(center, "userBalance"));
        assertTrue(view(center, "userRefresh").isClickable());

        // Reading the stored flag first makes the check hold either way: if it was true, one click
        // must leave both the flag and the checkbox false.
        boolean auto = SPUtil.getAutoLogin(center);
        click(center, "autoLoginSwitch");
        assertEquals(!auto, SPUtil.getAutoLogin(center));
        assertEquals(!auto, ((CheckBox) view(center, "autoLoginBox")).isChecked());

        // Two clicks first remove the floater from the game window, then add it back.
        click(center, "floater_switch");
        assertNull(floater());
        click(center, "floater_switch");
        assertNotNull(floater());

        // two overlapping requests share one loading dialog, which one dismiss closes
        center.showLoadIndicator();
        // Idling after each call lets the dialog's fragment transaction run before the next call.
        idle();
        center.showLoadIndicator();
        idle();
        center.dismissLoadIndicator();
        idle();
        // No fragment under the loading tag after the single dismiss means no dialog is left
        // showing.
        assertNull(center.getSupportFragmentManager().findFragmentByTag(DialogLoading.TAG));

        click(center, "backToGame");
        assertTrue(center.isFinishing());
    }

    @Test
    public void panelItemsOpenTheirPagesAndBackClosesTheCenter() throws Exception {
        // Messages 0 and 1 are set unread and the rest read before the center opens, so the
        // message badge should read 2.
        synchronized (server) {
            List<PlatformStandIn.Message> messages = server.accounts.get("demo01").messages;
            for (int i = 0; i < messages.size(); i++) {
                messages.get(i).is_read = i < 2 ? 0 : 1;
            }
        }
        UserCenterActivity center = openCenter();
        // names and pages are parallel arrays: item i must open pages[i]. The null entry marks the
        // invite item, which shows a dialog instead of a page. Index 3 is the message item.
        String[] names = {"subaccount", "safety", "record", "message", "gift", "coupon", "invite", "contact"};
        Class<?>[] pages = {ManageSubAccountFrag.class, AccountSafetyFrag.class, RechargeRecordFrag.class,
                MessageFrag.class, GiftFrag.class, CouponFrag.class, null, ContactServiceFrag.class};
        for (int i = 0; i < names.length; i++) {
            View item = panelItem(center, names[i]);
            ImageView icon = view(item, "zc_panel_icon");
            // The icon must come from drawable zc_panel_{name}, the same suffix as the label's
            // string.
            assertEquals(Util.getIdByName(center, "drawable", "zc_panel_" + names[i]),
                    shadowOf(icon.getDrawable()).getCreatedFromResId());
            // only the message item has an unread badge, with the count
            TextView badge = view(item, "zc_panel_badge");
            assertEquals(names[i], i == 3 ? View.VISIBLE : View.GONE, badge.getVisibility());
            item.performClick();
            idle();
            if (i == 3) {
                // The badge is read after opening the message page and still shows 2, because
                // neither message has been opened yet.
                assertEquals("2", badge.getText().toString());
                for (int row = 0; row < 2; row++) { // read both: each opens its page, back returns to the list
                    RecyclerView list = view(top(center).getView(), "recyclerView");
                    // The list fills later, so the test waits for more than two rows, which
                    // guarantees that rows 0 and 1 (the unread ones) exist.
                    waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 2);
                    // The list is laid out so that view holders exist for the positions clicked
                    // below.
                    list.measure(0, 0);
                    list.layout(0, 0, 1000, 1000);
                    list.findViewHolderForAdapterPosition(row).itemView.performClick();
                    idle();
                    // Back from a message returns to the list, so the next pass finds recyclerView
                    // in top() again.
                    center.onBackPressed();
                    idle();
                }
            }
            if (pages[i] == null) { // the invite item: its dialog over the main page
                Dialog invite = ShadowDialog.getLatestDialog();
                assertTrue(invite.isShowing());
                assertNotNull(((ImageView) invite.findViewById(Util.getIdByName(center, "id", "zc_dialog_invite_qrcode"))).getDrawable());
                invite.dismiss();
                assertTrue(top(center) instanceof UserCenterFrag);
                continue;
            }
            // names[i] is the failure message, so a failing check names the item that broke.
            assertEquals(names[i], pages[i], top(center).getClass());
            center.onBackPressed();
            idle();
            assertTrue(top(center) instanceof UserCenterFrag);
        }

        // Opening both unread messages must bring the count to 0 and hide the badge.
        assertEquals(0, UserInfo.getInstance().getUnread_msg());
        assertEquals(View.GONE, view(panelItem(center, "message"), "zc_panel_badge").getVisibility());

        ViewPager pager = view(center, "pager");
        LinearLayout dots = view(center, "panelIndicators");
        // There is one dot per pager page, and the current page's dot is disabled: moving to page
        // 1 enables dot 0 and disables dot 1.
        assertEquals(dots.getChildCount(), pager.getAdapter().getCount());
        assertFalse(dots.getChildAt(0).isEnabled());
        pager.setCurrentItem(1, false);
        assertTrue(dots.getChildAt(0).isEnabled());
        assertFalse(dots.getChildAt(1).isEnabled());

        // Back on the main page finishes the center itself.
        center.onBackPressed();
        assertTrue(center.isFinishing());
    }

    @Test
    public void switchAccountCancelKeepsTheSessionAndConfirmSignsOutWithThePlayTime() throws Exception {
        UserCenterActivity center = openCenter();
        // The check on DownTimer.duration below expects at least 3 after advancing 3000 ms here.
        advance(3000);
        click(center, "switchAccount");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // btn1 cancels: the dialog closes, nothing is started, and no sign-out reaches the server.
        dialog.findViewById(Util.getIdByName(center, "id", "zc_dialog_btn1")).performClick();
        assertFalse(dialog.isShowing());
        // The extra 100 ms gives any delayed work a chance to run before the test asserts that
        // nothing happened.
        advance(100);
        assertFalse(center.isFinishing());
        assertNull(nextStarted());
        assertTrue(server.signouts.isEmpty());

        click(center, "switchAccount");
        // The duration is captured before confirming, and the sign-out must carry exactly this
        // value as a string.
        long played = DownTimer.duration;
        assertTrue(played >= 3);
        ShadowDialog.getLatestDialog().findViewById(Util.getIdByName(center, "id", "zc_dialog_btn2")).performClick();
        // The sign-out is a server request, so the test waits until it is recorded, then advances
        // 50 ms for the work that follows it.
        waitUntil(() -> !server.signouts.isEmpty());
        advance(50);
        assertEquals(String.valueOf(played), server.signouts.get(0));
        assertTrue(center.isFinishing());
        // Confirming clears the token to empty, removes the floater and starts ZCLoginActivity.
        assertEquals("", UserInfo.getToken(ConfigUtil.ins(center)));
        assertNull(floater());
        assertEquals(ZCLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void contactServiceShowsTheConfigAndOpensEachChannel() throws Exception {
        // Role info starts null so that the first copy attempt fails; it is set before the second
        // attempt, which then succeeds.
        ZCGameSdk.getInstance().setRoleInfo(null, null, null, null);
        UserCenterActivity center = openCenter();
        openPanelItem(center, "contact");
        assertEquals("联系客服", text(center, "pluginCenterTitle"));
        // Each line is its label followed by the matching value from server.config.
        assertEquals("客服电话：" + server.config.service_tel, text(center, "zc_contact_phone_text"));
        assertEquals("微信公众号：" + server.config.service_wechat, text(center, "zc_contact_wx_text"));
        assertEquals("客服QQ：" + server.config.service_qq, text(center, "zc_contact_qq_text"));

        click(center, "zc_contact_phone");
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + server.config.service_tel, dial.getDataString());
        click(center, "zc_contact_qq");
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=" + server.config.service_qq, nextStarted().getDataString());
        click(center, "zc_contact_wx");
        // The wx channel starts an intent aimed at that package and also copies the configured id
        // to the clipboard.
        assertEquals("com.tencent.mm", nextStarted().getPackage());
        assertEquals(server.config.service_wechat, clipboard());
        click(center, "zc_contact_feedback_layout");
        assertEquals("kepan://intent/feedback", nextStarted().getDataString());
        // With checkActivities(true), Robolectric throws when no activity resolves the intent, so
        // the second feedback click takes the not-installed path and its toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(center, "zc_contact_feedback_layout");
        assertEquals("请先安装客户端", lastToast());

        click(center, "zc_contact_copy");
        assertEquals("自动获取失败，请进游戏查看", lastToast());
        ZCGameSdk.getInstance().setRoleInfo("星河远征", "S1", "远征者", "r1001");
        click(center, "zc_contact_copy");
        assertEquals("角色信息复制成功", lastToast());
        // The copied text holds the account line and ends with the role id line.
        assertTrue(clipboard().contains("账号：demo01"));
        assertTrue(clipboard().endsWith("角色id：r1001"));
    }

    @Test
    public void homeKeyClosesTheCenterButOtherReasonsDoNot() throws Exception {
        UserCenterActivity center = openCenter();
        // The same intent is sent twice; putExtra replaces the reason each time.
        Intent close = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        RuntimeEnvironment.getApplication().sendBroadcast(close.putExtra("reason", "recentapps"));
        idle();
        // A "recentapps" reason leaves the center open; only "homekey" finishes it.
        assertFalse(center.isFinishing());
        RuntimeEnvironment.getApplication().sendBroadcast(close.putExtra("reason", "homekey"));
        idle();
        assertTrue(center.isFinishing());
    }
}
