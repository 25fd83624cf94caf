/*
 * Same lifecycle base as BaseActivity but without call management. Each instance joins
 * Util.getActivityList() in onCreate and leaves it in onDestroy. Translucent or floating screens
 * get the API 26 orientation workaround, and no instance state is saved.
 */
package com.ellelix.zcgamesdk.module.base;

import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.FragmentActivity;

import com.ellelix.zcgamesdk.util.Util;

/**
 * FragmentActivity基类
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && Util.isTranslucentOrFloating(this)) {
            // sdk26 处理透明界面如纯透明、Dialog 时抛出的异常
            Util.fixOrientation(this);
        }

        super.onCreate(savedInstanceState);

        Util.getActivityList().add(this);

    }

    /**
     * Because super is never called, the bundle gets no view or fragment state.
     */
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
        super.onDestroy();

        Util.getActivityList().remove(this);

    }
}
