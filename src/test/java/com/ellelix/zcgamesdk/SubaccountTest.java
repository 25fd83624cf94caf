/*
 * Drives demo01's password login past the screens that can follow it: real-name entry and its
 * forced-exit variant, and mobile binding. It then covers the subaccount pick with its welcome
 * banner, floater, play timer and once-a-day announcement, the sign-out switch button, and the add
 * screen with its limit of ten. Each test first edits the server's account or config while holding
 * the server's monitor, then logs in through loginTo. That helper waits until the login screen has
 * queued its next activity and builds it after checking its class. Results are checked on both
 * sides: the client's singletons and game callbacks, and the account fields, tokens and sign-outs
 * the server recorded.
 */
package com.ellelix.zcgamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ellelix.zcgamesdk.floater.FloaterView;
import com.ellelix.zcgamesdk.model.AnnounceBean;
import com.ellelix.zcgamesdk.model.ConfigBean;
import com.ellelix.zcgamesdk.model.SubAccount;
import com.ellelix.zcgamesdk.module.login.ZCLoginAuthActivity;
import com.ellelix.zcgamesdk.module.login.ZCLoginBindActivity;
import com.ellelix.zcgamesdk.stub.PlatformStandIn;
import com.ellelix.zcgamesdk.util.ConfigUtil;
import com.ellelix.zcgamesdk.util.DateCompat;
import com.ellelix.zcgamesdk.util.DownTimer;
import com.ellelix.zcgamesdk.util.SPUtil;
import com.ellelix.zcgamesdk.util.UserInfo;
import com.ellelix.zcgamesdk.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Real-name and bind mobile during login, the subaccount choice and its add / switch buttons. */
public class SubaccountTest extends SdkTestBase {

    /**
     * The seeded demo01 record on the server; edits to it change what the server answers on the
     * next login.
     */
    private PlatformStandIn.Account demo() {
        return server.accounts.get("demo01");
    }

    /** Password login of demo01 up to the screen it leads to. */
    private <T extends android.app.Activity> T loginTo(Class<T> next) throws Exception {
        ZCLoginActivity login = openLogin();
        type(login, "zc_login_account", "demo01");
        type(login, "zc_login_pwd", "123456");
        click(login, "zc_login_btn");
        // peekNextStartedActivity does not consume the intent, so launchNext can still take it and
        // check its class.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return launchNext(next);
    }

    /**
     * A RecyclerView creates view holders only after measure and layout; a 1000 by 1000 box is
     * laid out so that rows past the first get holders too.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Finds a button by its resource id inside the most recently shown AlertDialog's window, since
     * the dialogs use custom layouts.
     */
    private static void dialogClick(String idName) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getWindow().findViewById(Util.getIdByName("id", idName)).performClick();
    }

    @Test
    public void realNameDuringLoginChecksFieldsAndGoesOn() throws Exception {
        synchronized (server) {
            demo().is_verify_realname = 0;
        }
        ZCLoginAuthActivity auth = loginTo(ZCLoginAuthActivity.class);
        // With the default real-name model the back button offers to verify later; model 3, set in
        // the next test, makes it an exit button.
        assertEquals("稍后认证", text(auth, "zc_login_auth_back"));
        // The confirm button checks the name first and then the ID number, showing one toast per
        // missing field and sending nothing.
        click(auth, "zc_login_auth_confirm");
        assertEquals("姓名不能为空", lastToast());
        type(auth, "zc_login_realname", "李四");
        click(auth, "zc_login_auth_confirm");
        assertEquals("身份证号不能为空", lastToast());
        type(auth, "zc_login_idcard", "11010519491231002X");
        click(auth, "zc_login_auth_confirm");
        waitUntil(auth::isFinishing);
        // A successful verification updates both the client's UserInfo and the server's record
        // before login goes on to the subaccount screen.
        assertEquals(1, UserInfo.getInstance().getIs_verify_realname());
        assertEquals(1, demo().is_verify_realname);
        launchNext(ZCSwitchSubaccountActivity.class);
    }

    @Test
    public void forcedRealNameExitEndsTheGame() throws Exception {
        synchronized (server) {
            demo().is_verify_realname = 0;
            server.config.verify_realname_model = 3;
        }
        // Initialising again makes the SDK fetch the changed config; the wait ensures model 3 has
        // arrived before logging in.
        ZCGameSdk.getInstance().init(game, PlatformStandIn.GAME_ID, PlatformStandIn.GAME_KEY, receiver);
        waitUntil(() -> ConfigBean.getInstance().getVerify_realname_model() == 3);
        ZCLoginAuthActivity auth = loginTo(ZCLoginAuthActivity.class);
        assertEquals("退出游戏", text(auth, "zc_login_auth_back"));
        click(auth, "zc_login_auth_back");
        dialogClick("zc_dialog_btn1");
        // ZCProxy.kill(): every screen and the game finish (killProcess is a no-op here)
        assertTrue(auth.isFinishing());
        assertTrue(game.isFinishing());
        // After the kill, no further screen is started.
        assertNull(nextStarted());
    }

    @Test
    public void secondLoginWithoutMobileBindsOrSkipsToSubaccounts() throws Exception {
        synchronized (server) {
            demo().mobile = "";
        }
        // With an empty mobile the first login still goes straight to the subaccount screen; only
        // the second login started here shows the bind screen.
        loginTo(ZCSwitchSubaccountActivity.class);
        ZCLoginBindActivity bind = loginTo(ZCLoginBindActivity.class);
        type(bind, "zc_login_bind_mobile", "13900000003");
        click(bind, "zc_login_bind_encrypt_btn");
        waitUntil(() -> server.smsCode("13900000003", "101") != null);
        type(bind, "zc_login_bind_encrypt", server.smsCode("13900000003", "101"));
        click(bind, "zc_login_bind_confirm");
        waitUntil(bind::isFinishing);
        // The code request with this number and the confirm store the number on the server and in
        // UserInfo.
        assertEquals("13900000003", demo().mobile);
        assertEquals("13900000003", UserInfo.getInstance().getMobile());
        launchNext(ZCSwitchSubaccountActivity.class);

        // skipping goes on as well
        ZCLoginBindActivity again = Robolectric.buildActivity(ZCLoginBindActivity.class).setup().get();
        // Built directly without a login intent; its back button skips binding and still starts
        // the subaccount screen.
        click(again, "zc_login_bind_back");
        assertTrue(again.isFinishing());
        launchNext(ZCSwitchSubaccountActivity.class);
    }

    /**
     * Clicks the inner layout of the row, which is the view that carries the pick handler.
     */
    private static void pickRow(ZCSwitchSubaccountActivity pick, int position) {
        row(view(pick, "zc_switch_subaccount_recycler"), position)
                .findViewById(Util.getIdByName("id", "zc_adapter_switch_subaccout_layout")).performClick();
    }

    @Test
    public void pickingASubaccountLogsInAndShowsTheAnnouncementOncePerDay() throws Exception {
        pickRow(loginTo(ZCSwitchSubaccountActivity.class), 0);
        // A pick reports onZCLoginSuccess with the subaccount's name and makes it the current
        // SubAccount.
        assertEquals("[loginSuccess:小号1]", callbacks.toString());
        assertEquals("小号1", SubAccount.getInstance().getName());
        // the welcome banner comes 500 ms after the pick and a timer thread slides it out within a second:
        // run the main looper one message at a time and look after each
        String banner = null;
        boolean floater = false;
        // Running one task at a time and inspecting every window after each catches the banner
        // before its timer removes it; a full idle could run past it. The loop stops after 1000
        // tasks or once the banner is seen.
        for (int i = 0; i < 1000 && banner == null; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            for (View v : ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews()) {
                // The floater flag sticks once seen, since the floater may be looked for only
                // while the banner loop runs.
                floater |= v instanceof FloaterView;
                TextView hint = v.findViewById(Util.getIdByName("id", "youxun_account_hint_tv"));
                if (hint != null) {
                    banner = hint.getText().toString();
                }
            }
        }
        assertEquals("demo01，欢迎进入游戏！", banner);
        assertTrue(floater);
        // The pick is also reported to the server, which records it as demo01's current
        // subaccount.
        waitUntil(() -> SubAccount.getInstance().getId().equals(demo().currentSubAccount));
        // the play timer counts seconds from the pick
        long played = DownTimer.duration;
        // Moving the main looper's clock 3000 ms runs the timer's posts, adding at least 3 to its
        // seconds count.
        advance(3000);
        assertTrue(DownTimer.duration >= played + 3);

        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent shown = nextStarted();
        assertEquals(ZCAnnounceActivity.class.getName(), shown.getComponent().getClassName());
        // The announcement screen receives the server's AnnounceBean as a serializable extra.
        assertEquals(server.announce.url, ((AnnounceBean) shown.getSerializableExtra("announceBean")).getUrl());
        ZCAnnounceActivity announce = Robolectric.buildActivity(ZCAnnounceActivity.class, shown).setup().get();
        WebView page = view(announce, "zc_announce_webview");
        assertEquals(server.announce.url, shadowOf(page).getLastLoadedUrl());
        // The shown time is stored as today; this record is what suppresses a second announcement
        // on the same date.
        assertEquals(DateCompat.getCurrentDateString("yyyy-MM-dd"),
                DateCompat.getDateString(SPUtil.getAnnounceTime(game), "yyyy-MM-dd"));
        click(announce, "zc_announce_close");
        assertTrue(announce.isFinishing());

        // a second login the same day: no announcement
        pickRow(loginTo(ZCSwitchSubaccountActivity.class), 1);
        waitUntil(() -> callbacks.size() == 2);
        assertEquals("loginSuccess:小号2", callbacks.get(1));
        // Sleeping and idling gives the second pick time to start an announcement if it would;
        // none is queued.
        Thread.sleep(200);
        idle();
        assertNull(nextStarted());
    }

    @Test
    public void switchButtonSignsOutWithThePlayTimeAndOpensLogin() throws Exception {
        synchronized (server) {
            // With no announcement URL no announcement screen is queued, so launchNext finds the
            // login result.
            server.announce.url = null;
        }
        loginDemo();
        advance(5000);
        ZCSwitchSubaccountActivity pick = loginTo(ZCSwitchSubaccountActivity.class);
        // The saved token carries a "Bearer " prefix; it is stripped to match the keys of the
        // server's token map.
        String token = UserInfo.getToken(ConfigUtil.ins(game)).substring("Bearer ".length());
        long played = DownTimer.duration;
        assertTrue(played >= 5);
        click(pick, "zc_switch_subaccount_switchbtn");
        // The second dialog button confirms the sign-out, which sends the played seconds to the
        // server.
        dialogClick("zc_dialog_btn2");
        waitUntil(() -> !server.tokens.containsKey(token));
        // Exactly one sign-out was recorded, carrying the timer's value read just before the
        // click.
        assertEquals("[" + played + "]", server.signouts.toString());
        // The screen's finish and the login screen's start are posted to the main looper, so the
        // clock is moved on 50 ms first.
        advance(50);
        assertTrue(pick.isFinishing());
        assertNull(UserInfo.getInstance().getUsername());
        // Signing out clears the user and resets the play timer to 0.
        assertEquals(0, DownTimer.duration);
        launchNext(ZCLoginActivity.class);
    }

    @Test
    public void addScreenAddsASubaccountUntilTheLimitOfTen() throws Exception {
        synchronized (server) {
            // Adds ids 60003 to 60009, bringing demo01 from its two seeded subaccounts to nine,
            // one below the limit.
            for (int i = 3; i <= 9; i++) {
                PlatformStandIn.SubAccount s = new PlatformStandIn.SubAccount();
                s.id = "6000" + i;
                s.name = "小号" + i;
                demo().subaccounts.add(s);
            }
        }
        ZCLoginActivity login = openLogin();
        type(login, "zc_login_account", "demo01");
        type(login, "zc_login_pwd", "123456");
        click(login, "zc_login_btn");
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // The controller is kept so the screen can later be paused and resumed to reload its list.
        ActivityController<ZCSwitchSubaccountActivity> pick =
                Robolectric.buildActivity(ZCSwitchSubaccountActivity.class, nextStarted()).setup();
        // With nine subaccounts the add button is still enabled.
        assertTrue(view(pick.get(), "zc_switch_subaccount_add").isEnabled());

        click(pick.get(), "zc_switch_subaccount_add");
        ZCAddSubaccountActivity add = launchNext(ZCAddSubaccountActivity.class);
        // Back closes the add screen without sending anything.
        click(add, "zc_add_subaccount_back");
        assertTrue(add.isFinishing());

        click(pick.get(), "zc_switch_subaccount_add");
        add = launchNext(ZCAddSubaccountActivity.class);
        click(add, "zc_add_subaccount_confirm");
        // An empty name is refused with a toast before any request.
        assertEquals("请输入小号名称", lastToast());
        type(add, "zc_add_subaccount_name", "新小号");
        click(add, "zc_add_subaccount_confirm");
        waitUntil(add::isFinishing);
        // The new subaccount is appended as the tenth entry on both client and server.
        assertEquals(10, UserInfo.getInstance().getAccounts().size());
        assertEquals("新小号", UserInfo.getInstance().getAccounts().get(9).getName());
        assertEquals(10, demo().subaccounts.size());

        // Pausing and resuming reloads the list; at ten entries the add button is disabled.
        pick.pause().resume();
        assertEquals(10, ((RecyclerView) view(pick.get(), "zc_switch_subaccount_recycler")).getAdapter().getItemCount());
        assertFalse(view(pick.get(), "zc_switch_subaccount_add").isEnabled());
    }
}
