/*
 * Game-facing entry over the shared ZCProxy state. init stores the host activity, game id, key and
 * receiver there and starts the config fetch; login, pay and the lifecycle hooks then work from
 * that stored state, so init must come first. setRoleInfo only writes into the GameRoleInfo
 * singleton.
 */
package com.ellelix.zcgamesdk;

import android.app.Activity;
import android.content.Intent;

import com.ellelix.zcgamesdk.api.PluginApi;
import com.ellelix.zcgamesdk.api.repository.LoginRepository;
import com.ellelix.zcgamesdk.minterface.ResultCallBack;
import com.ellelix.zcgamesdk.model.ConfigBean;
import com.ellelix.zcgamesdk.model.GameRoleInfo;
import com.ellelix.zcgamesdk.model.PayInfo;
import com.ellelix.zcgamesdk.util.Util;

/**
 * 游戏方调用的SDK入口
 */
public class ZCGameSdk {

    /**
     * Created lazily by the first getInstance call.
     */
    private static ZCGameSdk instance;

    private ZCGameSdk() {
    }

    public static ZCGameSdk getInstance() {
        if (instance == null) instance = new ZCGameSdk();
        return instance;
    }

    /**
     * 初始化：保存游戏信息并加载配置
     */
    public void init(Activity activity, String gameId, String gameKey, ZCSDKEventReceiver receiver) {
        ZCProxy.activity = activity;
        ZCProxy.mGameId = gameId;
        ZCProxy.mGameKey = gameKey;
        ZCProxy.zcsdkEventReceiver = receiver;
        // Must come before the service() call below, which reads the application to resolve the
        // base URL when none is set.
        PluginApi.INSTANCE.setApplication(activity.getApplication());
        Util.init(activity);
        // No activity is passed, so LoginRepository shows no loading dialog. ConfigBean is
        // replaced only when the request succeeds, as only onSuccess is handled here.
        LoginRepository.INSTANCE.anyCallback(PluginApi.service().getConfig(), new ResultCallBack<ConfigBean>() {
            @Override
            public void onSuccess(ConfigBean bean) {
                ConfigBean.setInstance(bean);
            }
        });
    }

    public void login() {
        ZCProxy.startLogin(ZCProxy.activity);
    }

    public void pay(PayInfo payInfo) {
        // ZCProxy.activity is set by init, so pay needs init to have run.
        Intent intent = new Intent(ZCProxy.activity, ZCPayActivity.class);
        intent.putExtra("payinfo", payInfo);
        ZCProxy.activity.startActivity(intent);
    }

    /**
     * 游戏角色信息(联系客服时上报)
     */
    public void setRoleInfo(String gameName, String zone, String role, String roleId) {
        GameRoleInfo info = GameRoleInfo.getInstance();
        info.setGame_name(gameName);
        info.setZone(zone);
        info.setRole(role);
        info.setRole_id(roleId);
    }

    public void onResume() {
        ZCProxy.onResume();
    }

    public void onPause() {
        ZCProxy.onPause();
    }

    public void onDestroy() {
        ZCXF.onDestroy();
    }

    /**
     * 宿主应用的包名
     */
    public String getApplicationId() {
        // Before init stores an activity, this falls back to the application's package name.
        // PluginApi.application is also set only by init, so that fallback needs init as well.
        if (ZCProxy.activity != null) {
            return ZCProxy.activity.getPackageName();
        }
        return PluginApi.INSTANCE.getApplication().getPackageName();
    }
}
