/*
 * Robolectric tests of ZCLoginActivity that reach its views by resource name through inherited
 * helpers, type and click, then wait with waitUntil for the asynchronous login. They then check
 * UserInfo, the saved accounts in ZCSDKRepository, the token that server issued and the entries in
 * callbacks, written as name:message. Screens opened by a click are taken from the started intents
 * with nextStarted or launchNext. The two private helpers lay out the saved-accounts RecyclerView
 * so its rows have views before they are read.
 */
package com.ellelix.zcgamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ellelix.zcgamesdk.model.data.LoggedUser;
import com.ellelix.zcgamesdk.model.data.ZCSDKRepository;
import com.ellelix.zcgamesdk.stub.PlatformStandIn;
import com.ellelix.zcgamesdk.util.ApiCrypter;
import com.ellelix.zcgamesdk.util.ConfigUtil;
import com.ellelix.zcgamesdk.util.SPUtil;
import com.ellelix.zcgamesdk.util.UserInfo;
import com.ellelix.zcgamesdk.util.Util;
import com.ellelix.zcgamesdk.widget.DialogLoading;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The login screen: config, password login, saved accounts, SMS login. */
public class LoginTest extends SdkTestBase {

    @Test
    public void initLoadsTheConfigShownOnLoginAndForget() throws Exception {
        ZCLoginActivity login = openLogin();
        // Each label is the configured value after a fixed prefix, so the expected text follows
        // server.config.
        assertEquals("客服电话：" + server.config.service_tel, text(login, "zc_login_contact_mobile"));
        assertEquals("QQ：" + server.config.service_qq, text(login, "zc_login_contact_qq"));
        // the service number opens the dialer, though the screen hands it the application context
        click(login, "zc_login_contact_mobile");
        // The dial intent carries the number as a tel: URI.
        assertEquals("tel:" + server.config.service_tel, nextStarted().getDataString());
        click(login, "zc_login_forget");
        // The forget-password screen started by the click shows the same two config values.
        ZCForgetPwdActivity forget = launchNext(ZCForgetPwdActivity.class);
        assertEquals("客服电话：" + server.config.service_tel, text(forget, "zc_forget_service"));
        assertEquals("QQ：" + server.config.service_qq, text(forget, "zc_forget_qq"));
    }

    @Test
    public void passwordLoginRefusesBadInputReportsFailureAndStoresTheAccount() throws Exception {
        ZCLoginActivity login = openLogin();
        // With both fields empty, the account check fails first and no request is sent.
        click(login, "zc_login_btn");
        assertEquals("请输入用户名或手机号", lastToast());
        type(login, "zc_login_account", "demo01");
        type(login, "zc_login_pwd", "12345");
        click(login, "zc_login_btn");
        // Five characters fail the length check before any request is made, which makes exactly
        // two toasts so far.
        assertEquals("请输入6-20位登录密码", lastToast());
        assertEquals(2, ShadowToast.shownToastCount());

        type(login, "zc_login_pwd", "654321");
        click(login, "zc_login_btn");
        // The wrong password reaches the server, so the result is waited for rather than read at
        // once.
        waitUntil(() -> !callbacks.isEmpty());
        assertEquals("[loginFailed:账号或密码错误]", callbacks.toString());
        assertEquals("账号或密码错误", lastToast());

        type(login, "zc_login_pwd", "123456");
        click(login, "zc_login_btn");
        waitUntil(() -> "demo01".equals(UserInfo.getInstance().getUsername()));
        String token = UserInfo.getToken(ConfigUtil.ins(login));
        // The token is stored with a "Bearer " prefix; stripping those seven characters must leave
        // a token that server issued to demo01.
        assertEquals("demo01", server.tokens.get(token.substring("Bearer ".length())));
        // The account is saved after the login completes, so its row is waited for too.
        waitUntil(() -> ZCSDKRepository.queryLoggedUsers().size() == 1);
        LoggedUser saved = ZCSDKRepository.queryLoggedUsers().get(0);
        assertEquals("demo01", saved.getAccount());
        // The saved password differs from what was typed, yet ApiCrypter.decryptPwd turns it back
        // into the typed value.
        assertFalse("123456".equals(saved.getPwd()));
        assertEquals("123456", ApiCrypter.decryptPwd(saved.getPwd()));
        // verified demo01 on its first login goes straight to the subaccounts
        launchNext(ZCSwitchSubaccountActivity.class);
        // the login's loading dialog, left up for the user-info request, is gone with it
        idle();
        // After idle, no fragment remains under DialogLoading.TAG in the login's manager.
        assertNull(login.getSupportFragmentManager().findFragmentByTag(DialogLoading.TAG));
    }

    @Test
    public void backCancelsTheLogin() throws Exception {
        ZCLoginActivity login = openLogin();
        login.onBackPressed();
        assertTrue(login.isFinishing());
        assertEquals("[loginCancel:取消登录]", callbacks.toString());
    }

    @Test
    public void savedAccountsListNewestFirstDeleteAndTapToLogIn() throws Exception {
        // The last argument grows with each insert, and the list below expects the largest first,
        // the reverse of insertion.
        ZCSDKRepository.insertLoggedUser(new LoggedUser("zc222222", "pw2222", "9002", PlatformStandIn.GAME_ID, "g", "1700000001"));
        ZCSDKRepository.insertLoggedUser(new LoggedUser("zc111111", "pw1111", "9001", PlatformStandIn.GAME_ID, "g", "1700000002"));
        ZCSDKRepository.insertLoggedUser(new LoggedUser("demo01", "123456", "100001", PlatformStandIn.GAME_ID, "g", "1700000003"));
        UserInfo.getInstance().setFirst(false);
        ZCLoginActivity login = openLogin();
        // The newest account and its password fill the fields on open.
        assertEquals("demo01", text(login, "zc_login_account"));
        assertEquals("123456", text(login, "zc_login_pwd"));

        click(login, "zc_login_arrow");
        RecyclerView list = view(login, "zc_login_account_recycler");
        assertEquals(View.VISIBLE, list.getVisibility());
        // Row names in adapter order.
        assertEquals("[demo01, zc111111, zc222222]", rows(list).toString());

        // the delete dialog of the last row removes it from the list and the store
        view(row(list, 2), "zc_adapter_account_close").performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The confirm button lives in the dialog's window and is found through Util.getIdByName.
        dialog.getWindow().findViewById(Util.getIdByName("id", "zc_dialog_delete_btnr")).performClick();
        assertEquals("[demo01, zc111111]", rows(list).toString());
        // The removal reaches the repository without any waiting.
        assertEquals(2, ZCSDKRepository.queryLoggedUsers().size());

        // tapping a row fills it in and logs in
        type(login, "zc_login_account", "");
        row(list, 0).performClick();
        assertEquals("demo01", text(login, "zc_login_account"));
        waitUntil(() -> "demo01".equals(UserInfo.getInstance().getUsername()));
        launchNext(ZCSwitchSubaccountActivity.class);
    }

    @Test
    public void firstStartLogsTheLastAccountInWhenAutoLoginIsOn() throws Exception {
        ZCSDKRepository.insertLoggedUser(new LoggedUser("demo01", "123456", "100001", PlatformStandIn.GAME_ID, "g"));
        SPUtil.setAutoLogin(game, false);
        openLogin();
        // With auto-login off, the pause and idle give any login time to run, so neither a user
        // nor a started screen may appear.
        Thread.sleep(200);
        idle();
        assertNull(UserInfo.getInstance().getUsername());
        assertNull(nextStarted());

        SPUtil.setAutoLogin(game, true);
        // Same saved account with auto-login on: opening the screen logs demo01 in without any
        // input.
        openLogin();
        waitUntil(() -> "demo01".equals(UserInfo.getInstance().getUsername()));
        launchNext(ZCSwitchSubaccountActivity.class);
    }

    @Test
    public void smsLoginChecksTheMobileCountsDownAndLogsIn() throws Exception {
        ZCLoginActivity login = openLogin();
        click(login, "zc_login_switch");
        assertEquals("短信验证登录", text(login, "zc_login_title"));
        assertEquals(View.VISIBLE, view(login, "zc_login_encrypt_lay").getVisibility());
        // Ten digits are refused before any code is sent; the eleven-digit number below is
        // accepted.
        type(login, "zc_login_mobile", "1380000000");
        click(login, "zc_login_send_encrypt");
        assertEquals("请输入正确的手机号码", lastToast());

        type(login, "zc_login_mobile", "13800000001");
        click(login, "zc_login_send_encrypt");
        // After sending, the button is disabled and counts down from 60s.
        waitUntil(() -> view(login, "zc_login_send_encrypt").isEnabled() == false
                && text(login, "zc_login_send_encrypt").equals("重新发送 60s"));
        // 61 seconds is one past the 60 shown, so the countdown has run out and the button is
        // usable again.
        advance(61000);
        assertTrue(view(login, "zc_login_send_encrypt").isEnabled());
        assertEquals("重新获取", text(login, "zc_login_send_encrypt"));

        // The code is the one server holds for this number.
        type(login, "zc_login_encrypt", server.smsCode("13800000001", "3"));
        click(login, "zc_login_btn");
        waitUntil(() -> "demo01".equals(UserInfo.getInstance().getUsername()));
        launchNext(ZCSwitchSubaccountActivity.class);
    }

    private static View row(RecyclerView list, int position) {
        // Measuring and laying out at 1000 by 1000 makes the RecyclerView create and bind holders;
        // without it, findViewHolderForAdapterPosition finds none.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        View v = list.findViewHolderForAdapterPosition(position).itemView;
        assertNotNull(v);
        return v;
    }

    private static List<String> rows(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // The count comes from the adapter, and each row is laid out again through row.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) view(row(list, i), "zc_adapter_account")).getText().toString());
        }
        return names;
    }
}
