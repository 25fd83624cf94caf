/*
 * Base for user-center fragments. Subclasses hand network calls to manageCall, and onDestroyView
 * clears that container before the framework destroys the view. getCenterHost returns the activity
 * cast to CenterHost, or null when there is no activity or it is of another type.
 */
package com.ellelix.zcgamesdk.module.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.ellelix.zcgamesdk.api.CallContainer;
import com.ellelix.zcgamesdk.module.center.CenterHost;

import retrofit2.Call;

/**
 * 用户中心Fragment基类
 */
public abstract class BaseCenterFrag extends Fragment {

    /**
     * Calls passed to manageCall are held here until the view is destroyed.
     */
    private CallContainer callContainer = new CallContainer();

    /**
     * 宿主activity，未依附或不是CenterHost时为null
     */
    public CenterHost getCenterHost() {
        FragmentActivity activity = getActivity();
        if (activity instanceof CenterHost) {
            return (CenterHost) activity;
        }
        return null;
    }

    /**
     * 自动管理Call，视图销毁时执行clear方法
     *
     * @param call network call
     */
    protected void manageCall(Call<?> call) {
        callContainer.add(call);
    }

    @Override
    public void onDestroyView() {
        // The same container object is kept, so calls added by the next view go into the emptied
        // container.
        callContainer.clear();
        super.onDestroyView();
    }
}
