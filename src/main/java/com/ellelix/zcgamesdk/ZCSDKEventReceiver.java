/*
 * Callbacks the game implements and hands to init. Login success carries the SubAccount, the two
 * failures and the login cancel carry a message, and pay success and pay cancel carry nothing.
 */
package com.ellelix.zcgamesdk;

import com.ellelix.zcgamesdk.model.SubAccount;

/**
 * 游戏方接收SDK事件的回调
 */
public interface ZCSDKEventReceiver {

    void onZCLoginSuccess(SubAccount subAccount);

    void onZCLoginFailed(String msg);

    void onZCLoginCancel(String msg);

    void onZCPaySuccess();

    void onZCPayFailed(String msg);

    void onZCPayCancel();
}
