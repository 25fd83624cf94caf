package com.ellelix.zcgamesdk.module.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import com.ellelix.zcgamesdk.ZCLoginActivity;
import com.ellelix.zcgamesdk.module.center.safe.AccountSafetyFrag;
import com.ellelix.zcgamesdk.module.center.safe.AuthFrag;
import com.ellelix.zcgamesdk.module.center.safe.BindMobileFrag;
import com.ellelix.zcgamesdk.module.center.safe.BindMobileStep1Frag;
import com.ellelix.zcgamesdk.module.center.safe.ModifyPwdFrag;
import com.ellelix.zcgamesdk.stub.PlatformStandIn;
import com.ellelix.zcgamesdk.util.ConfigUtil;
import com.ellelix.zcgamesdk.util.UserInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class AccountSafetyTest extends CenterTestBase {

    private PlatformStandIn.Account demo() {
        return server.accounts.get("demo01");
    }

    /** The center opened on the account-safety page. */
    private UserCenterActivity openSafety() throws Exception {
        UserCenterActivity center = openCenter();
        // Opens the panel entry named safety and asserts the safety fragment is on top, so each
        // caller starts from the same page.
        openPanelItem(center, "safety");
        assertTrue(top(center) instanceof AccountSafetyFrag);
        return center;
    }

    @Test
    public void realNameRefusesEmptyFieldsThenVerifiesAndShowsItMasked() throws Exception {
        UserCenterActivity center = openCenter();
        synchronized (server) { // an unverified account (at login it would be sent to real-name first)
            demo().is_verify_realname = 0;
            demo().realname = "";
            demo().idcard = "";
        }
        // The center was opened before the account changed, so a refresh is needed before it shows
        // the account as unverified.
        click(center, "userRefresh");
        waitUntil(() -> "刷新成功".equals(lastToast()));
        assertEquals("未实名", text(center, "haveIdentity"));
        openPanelItem(center, "safety");
        assertEquals("去认证", text(center, "idNum"));
        assertEquals("修改手机", text(center, "mobile_action_text"));
        assertEquals("138****0001", text(center, "mobile"));

        click(center, "auth");
        idle();
        assertTrue(top(center) instanceof AuthFrag);
        // Empty fields are refused one at a time, name first and then ID number, each with its own
        // toast.
        click(center, "zc_auth_btn");
        assertEquals("真实姓名不能为空", lastToast());
        type(center, "zc_auth_name", "李四");
        click(center, "zc_auth_btn");
        assertEquals("身份证号不能为空", lastToast());
        type(center, "zc_auth_idcard", "11010519491231002X");
        click(center, "zc_auth_btn");
        waitUntil(() -> "实名认证成功".equals(lastToast()));
        idle();
        assertTrue(top(center) instanceof AccountSafetyFrag);
        assertEquals("已认证", text(center, "idNum"));
        assertEquals(1, demo().is_verify_realname);

        click(center, "auth");
        idle();
        // Once verified, the page shows the stored values masked, keeping the name's first
        // character and the ID's first six and last four characters. The submit button is gone.
        assertEquals("李*", text(center, "zc_auth_name"));
        assertEquals("110105********002X", text(center, "zc_auth_idcard"));
        assertEquals(View.GONE, view(center, "zc_auth_btn").getVisibility());
    }

    @Test
    public void bindMobileRefusesABadNumberThenBindsWithTheSmsCode() throws Exception {
        synchronized (server) {
            // Cleared before openCenter, so the center's first screen already shows the mobile as
            // unbound.
            demo().mobile = "";
        }
        UserCenterActivity center = openCenter();
        assertEquals("手机号：未绑定", text(center, "userMobile"));
        openPanelItem(center, "safety");
        assertEquals("绑定手机", text(center, "mobile_action_text"));
        assertEquals("去绑定", text(center, "mobile"));

        click(center, "bindMobile");
        idle();
        assertTrue(top(center) instanceof BindMobileFrag);
        assertEquals("当前账号：demo01", text(center, "zc_fr_bind_text"));
        // A seven-digit number is refused with a toast. The eleven-digit one starts the SMS send
        // and its countdown, which disables the button while its label starts with 重新获取.
        type(center, "zc_fr_bind_mobile", "1390000");
        click(center, "zc_fr_bind_encrypt_btn");
        assertEquals("手机号错误", lastToast());
        type(center, "zc_fr_bind_mobile", "13900000002");
        click(center, "zc_fr_bind_encrypt_btn");
        waitUntil(() -> text(center, "zc_fr_bind_encrypt_btn").startsWith("重新获取 "));
        assertFalse(view(center, "zc_fr_bind_encrypt_btn").isEnabled());

        type(center, "zc_fr_bind_encrypt", server.smsCode("13900000002", "101"));
        click(center, "zc_fr_bind_btn");
        waitUntil(() -> "绑定成功".equals(lastToast()));
        idle();
        assertEquals("13900000002", demo().mobile);
        assertTrue(top(center) instanceof UserCenterFrag);
        assertEquals("手机号：139****0002", text(center, "userMobile"));
    }

    @Test
    public void changeMobileVerifiesTheOldNumberThenBindsTheNewOneWithTheToken() throws Exception {
        UserCenterActivity center = openSafety();
        click(center, "bindMobile");
        idle();
        assertTrue(top(center) instanceof BindMobileStep1Frag);
        assertEquals("您的手机号：138****0001", text(center, "zc_fr_step_1_mobile"));
        click(center, "zc_fr_step_1_encrypt_btn");
        waitUntil(() -> server.smsCode("13800000001", "103") != null);
        type(center, "zc_fr_step_1_encrypt", server.smsCode("13800000001", "103"));
        click(center, "zc_fr_step_1_btn");
        waitUntil(() -> top(center) instanceof BindMobileFrag);
        idle();
        assertEquals("换绑手机第二步", text(center, "pluginCenterTitle"));
        assertEquals(1, server.changeTokens.size());

        type(center, "zc_fr_bind_mobile", "13900000003");
        click(center, "zc_fr_bind_encrypt_btn");
        waitUntil(() -> server.smsCode("13900000003", "104") != null);
        type(center, "zc_fr_bind_encrypt", server.smsCode("13900000003", "104"));
        click(center, "zc_fr_bind_btn");
        waitUntil(() -> "绑定成功".equals(lastToast()));
        idle();
        assertEquals("13900000003", demo().mobile);
        assertTrue(server.changeTokens.isEmpty());
        assertEquals("13900000003", UserInfo.getInstance().getMobile());
        assertTrue(top(center) instanceof UserCenterFrag);
    }

    @Test
    public void modifyPasswordWarnsRefusesBadInputThenSignsOut() throws Exception {
        UserCenterActivity center = openSafety();
        click(center, "alterPwd");
        idle();
        assertTrue(top(center) instanceof ModifyPwdFrag);
        // Opening the page first shows a warning dialog; it is dismissed so the form can be filled
        // in.
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(warning.isShowing());
        assertEquals("密码修改成功后将会退出当前游戏！", shadowOf(warning).getMessage().toString());
        warning.dismiss();

        // Checks run old password, then new password, then the repeat: five characters fail each
        // length check, six pass, and a mismatched repeat is refused.
        type(center, "zc_modify_pwd_old", "12345");
        click(center, "zc_modify_pwd_btn");
        assertEquals("请输入6-20位旧密码", lastToast());
        type(center, "zc_modify_pwd_old", "123456");
        type(center, "zc_modify_pwd_new", "65432");
        click(center, "zc_modify_pwd_btn");
        assertEquals("请输入6-20位新密码", lastToast());
        type(center, "zc_modify_pwd_new", "654321");
        type(center, "zc_modify_pwd_repwd", "654320");
        click(center, "zc_modify_pwd_btn");
        assertEquals("新密码不一致", lastToast());

        type(center, "zc_modify_pwd_repwd", "654321");
        click(center, "zc_modify_pwd_btn");
        waitUntil(() -> "密码修改成功".equals(lastToast()));
        assertTrue(PlatformStandIn.md5("654321").equalsIgnoreCase(demo().password));
        // A successful change finishes the center, clears the stored token to the empty string and
        // starts the login activity.
        assertTrue(center.isFinishing());
        assertEquals("", UserInfo.getToken(ConfigUtil.ins(center)));
        assertEquals(ZCLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
