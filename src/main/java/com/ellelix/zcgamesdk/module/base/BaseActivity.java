/*
 * Base class for SDK screens that keeps each instance in the shared list from
 * Util.getActivityList() while it is alive and ties Retrofit calls to its lifetime: calls passed
 * to manageCall sit in a CallContainer that is cleared in onDestroy. Instance state saving is
 * switched off.
 */
package com.ellelix.zcgamesdk.module.base;

import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.FragmentActivity;

import com.ellelix.zcgamesdk.api.CallContainer;
import com.ellelix.zcgamesdk.util.Util;

import retrofit2.Call;

/**
 * Activity基类
 */
public abstract class BaseActivity extends FragmentActivity {

    private CallContainer callContainer = new CallContainer();

    /**
     * 自动管理Call，Activity销毁时执行clear方法
     *
     * @param call network call
     */
    protected void manageCall(Call<Object> call) {
        callContainer.add(call);
    }

    /**
     * 获取 CallContainer
     */
    protected CallContainer getCallContainer() {
        return callContainer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only on API 26, translucent or floating screens get Util.fixOrientation, and it must run
        // before super.onCreate.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && Util.isTranslucentOrFloating(this)) {
            // sdk26 处理透明界面如纯透明、Dialog 时抛出的异常
            Util.fixOrientation(this);
        }

        super.onCreate(savedInstanceState);

        Util.getActivityList().add(this);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 不保存界面状态
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // 不保存界面状态
    }

    @Override
    protected void onDestroy() {
        // Pending calls are cleared first, while the screen's fields are still intact.
        callContainer.clear();

        super.onDestroy();

        Util.getActivityList().remove(this);

    }

}
