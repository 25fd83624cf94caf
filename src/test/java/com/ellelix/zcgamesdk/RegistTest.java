/*
 * Drives the registration and forgot-password screens end to end against the local platform
 * server, starting each flow from the login screen that openLogin opens. Every screen change is
 * followed with launchNext, which takes the activity the SDK started, checks its class and builds
 * it. SMS codes are never known in advance: the test reads the code the server recorded for the
 * number. Mobile and username registration end logged in with the real-name screen next. Forgot
 * password hands the account back to the login screen as an activity result, and a login with the
 * new password follows.
 */
package com.ellelix.zcgamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;

import com.ellelix.zcgamesdk.model.data.ZCSDKRepository;
import com.ellelix.zcgamesdk.module.login.ZCLoginAuthActivity;
import com.ellelix.zcgamesdk.util.UserInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Registration (mobile, username, agreement) and forgot password. */
public class RegistTest extends SdkTestBase {

    /**
     * Returns only once the username field is filled, because that value arrives after the screen
     * opens; a test reading it earlier would get an empty string.
     */
    private ZCRegistActivity openRegist() throws Exception {
        ZCLoginActivity login = openLogin();
        click(login, "zc_login_regist");
        ZCRegistActivity regist = launchNext(ZCRegistActivity.class);
        // the random username is asked for when the screen opens
        waitUntil(() -> !text(regist, "zc_username_regist_account").isEmpty());
        return regist;
    }

    @Test
    public void mobileRegistrationWithSmsCodeEndsLoggedIn() throws Exception {
        ZCRegistActivity regist = openRegist();
        type(regist, "zc_regist_mobile_edittext", "13900000002");
        click(regist, "zc_regist_mobile_sendcode_btn");
        // Waits until the send-code click has reached the server and the code exists there;
        // waitUntil gives up after 500 rounds of idle plus 10 ms.
        waitUntil(() -> server.smsCode("13900000002", "1") != null);
        type(regist, "zc_regist_code_edittext", server.smsCode("13900000002", "1"));
        type(regist, "zc_regist_mobile_pwd_edittext", "abc123");
        click(regist, "zc_regist_mobile_regbtn");
        waitUntil(() -> "13900000002".equals(UserInfo.getInstance().getMobile()));
        // The saved-accounts store is filled asynchronously after UserInfo, so it needs its own
        // wait; get(0) is the most recently inserted account.
        waitUntil(() -> !ZCSDKRepository.queryLoggedUsers().isEmpty());
        assertEquals("13900000002", ZCSDKRepository.queryLoggedUsers().get(0).getAccount());
        // a new account is not verified and the stand-in's model is 2: the real-name screen comes next
        launchNext(ZCLoginAuthActivity.class);
    }

    @Test
    public void usernameRegistrationSavesTheAccountScreenshotToPictures() throws Exception {
        // Granted before the screen opens so that writing the screenshot to the public Pictures
        // directory is permitted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ZCRegistActivity regist = openRegist();
        click(regist, "zc_regist_switch_btn");
        assertEquals("用户名注册", text(regist, "zc_regist_title"));
        String username = text(regist, "zc_username_regist_account");
        String pwd = text(regist, "zc_username_regist_pwd");
        // The generated password is six digits, e.g. "482913", and it forms part of the screenshot
        // file name checked below.
        assertTrue(pwd.matches("\\d{6}"));
        click(regist, "zc_regist_mobile_regbtn");
        waitUntil(() -> username.equals(UserInfo.getInstance().getUsername()));
        // The file name is built from the two values read before registering, e.g.
        // "name-482913.jpg"; a non-zero length shows the image was actually written.
        File shot = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                username + "-" + pwd + ".jpg");
        assertTrue(shot.length() > 0);
        assertEquals("您的账号已经保存，请到您的相册查看", lastToast());
        launchNext(ZCLoginAuthActivity.class);
    }

    @Test
    public void agreementMustBeAcceptedAndOpensThePrivacyScreen() throws Exception {
        ZCRegistActivity regist = openRegist();
        // The agreement row toggles acceptance, so one click here leaves it unaccepted and the
        // register button is refused with the accept-the-agreement toast.
        click(regist, "zc_regist_privacy_layout");
        click(regist, "zc_regist_mobile_regbtn");
        assertEquals("请先同意用户协议", lastToast());

        click(regist, "zc_mobile_privacy");
        ZCPrivacyActivity privacy = launchNext(ZCPrivacyActivity.class);
        WebView page = view(privacy, "zc_privacy_webview");
        // The privacy screen loads the agreement_url from the server's config into its WebView.
        assertEquals(server.config.agreement_url, shadowOf(page).getLastLoadedUrl());
        click(privacy, "zc_privacy_back");
        assertTrue(privacy.isFinishing());
    }

    @Test
    public void forgotPasswordSetsANewOneAndHandsTheAccountBack() throws Exception {
        ZCLoginActivity login = openLogin();
        click(login, "zc_login_forget");
        ZCForgetPwdActivity forget = launchNext(ZCForgetPwdActivity.class);
        type(forget, "zc_forget_mobile", "13800000001");
        click(forget, "zc_forget_send_code");
        waitUntil(() -> server.smsCode("13800000001", "2") != null);
        type(forget, "zc_forget_code", server.smsCode("13800000001", "2"));
        type(forget, "zc_forget_pwd", "newpw1");
        click(forget, "zc_forget_confirm");
        waitUntil(forget::isFinishing);
        assertEquals("修改密码成功", lastToast());
        assertEquals(Activity.RESULT_OK, shadowOf(forget).getResultCode());

        // Robolectric does not deliver the result by itself, so the test passes the finished
        // screen's result code and intent to the login screen, which then fills the account field
        // with the mobile number.
        shadowOf(login).receiveResult(new Intent(login, ZCForgetPwdActivity.class),
                shadowOf(forget).getResultCode(), shadowOf(forget).getResultIntent());
        assertEquals("13800000001", text(login, "zc_login_account"));
        type(login, "zc_login_pwd", "newpw1");
        click(login, "zc_login_btn");
        // The mobile number belongs to demo01 on the server, so logging in with it and the new
        // password yields that username.
        waitUntil(() -> "demo01".equals(UserInfo.getInstance().getUsername()));
        launchNext(ZCSwitchSubaccountActivity.class);
    }
}
