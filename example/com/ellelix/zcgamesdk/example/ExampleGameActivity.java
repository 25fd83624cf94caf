/*
 * Drives the SDK from a host game. The activity passes itself to init both as the launching
 * activity and as the event receiver, so every SDK event lands in the overrides below. init has to
 * run before login and pay, because both start SDK screens from the activity that init stores in
 * ZCProxy. Role info is filled in only after a login succeeds.
 */
package com.ellelix.zcgamesdk.example;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ellelix.zcgamesdk.ZCGameSdk;
import com.ellelix.zcgamesdk.ZCSDKEventReceiver;
import com.ellelix.zcgamesdk.model.PayInfo;
import com.ellelix.zcgamesdk.model.SubAccount;
import com.ellelix.zcgamesdk.stub.PlatformStandIn;

/**
 * The shortest game that uses the SDK: init and login at start, the role set after login, a pay call, and the
 * lifecycle forwarded. It prints every callback it receives.
 */
public class ExampleGameActivity extends FragmentActivity implements ZCSDKEventReceiver {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores this activity in ZCProxy for the login call below and for buyGems. Called before
        // init, login would hand startLogin a null context with no stored activity to fall back
        // on.
        ZCGameSdk.getInstance().init(this, PlatformStandIn.GAME_ID, PlatformStandIn.GAME_KEY, this);
        ZCGameSdk.getInstance().login();
    }

    /** Buys one item of the game's shop. */
    public void buyGems() {
        PayInfo payInfo = new PayInfo();
        // Every PayInfo field is a String, including the quantity and the amount, which is a
        // decimal string.
        payInfo.setProduct_name("60 钻石");
        payInfo.setProduct_id("gems60");
        payInfo.setProduct_quantity("1");
        payInfo.setOrder_amount("6.00");
        payInfo.setOrder("game-order-1");
        payInfo.setZone("一区");
        payInfo.setZone_id("1");
        payInfo.setRole("勇者");
        payInfo.setRole_id("r1");
        payInfo.setCallback("http://127.0.0.1/game/callback");
        // Opens the SDK pay screen with this PayInfo as the "payinfo" extra, launched from the
        // activity that init stored.
        ZCGameSdk.getInstance().pay(payInfo);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The SDK hook runs after super on resume, but before super on pause and destroy. So the
        // floater resumes after the activity and is paused or removed before it.
        ZCGameSdk.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        ZCGameSdk.getInstance().onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Only removes the registered floater, through ZCXF; nothing else in the SDK is released
        // here.
        ZCGameSdk.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onZCLoginSuccess(SubAccount subAccount) {
        System.out.println("[game] onZCLoginSuccess " + subAccount.getId() + " " + subAccount.getName());
        // Zone and role id match the ones sent with buyGems ("一区", "r1").
        ZCGameSdk.getInstance().setRoleInfo("示例游戏", "一区", "勇者", "r1");
    }

    @Override
    public void onZCLoginFailed(String msg) {
        System.out.println("[game] onZCLoginFailed " + msg);
    }

    @Override
    public void onZCLoginCancel(String msg) {
        System.out.println("[game] onZCLoginCancel " + msg);
    }

    @Override
    public void onZCPaySuccess() {
        System.out.println("[game] onZCPaySuccess");
    }

    @Override
    public void onZCPayFailed(String msg) {
        System.out.println("[game] onZCPayFailed " + msg);
    }

    @Override
    public void onZCPayCancel() {
        System.out.println("[game] onZCPayCancel");
    }
}
