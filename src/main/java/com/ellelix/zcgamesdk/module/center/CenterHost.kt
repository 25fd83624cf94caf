/*
 * Methods a page can call on its hosting activity: start-prefixed calls, two of which take a token
 * or url, setting the title from text or a resource id, refreshing shared data, and showing the
 * load indicator or a custom view. Fragments reach it through BaseCenterFrag.getCenterHost.
 */
package com.ellelix.zcgamesdk.module.center

import android.view.View

/**
 * 用户中心宿主，Fragment通过它切换页面和修改标题
 */
interface CenterHost {
    fun startCenter()

    fun finishActivity()

    fun goback()

    fun setTitleVisiable(visiable: Int)

    fun setCenterTitle(title: String)

    fun setCenterTitle(res: Int)

    fun addCustomView(view: View)

    fun removeCustomView()

    fun startManageSubAccount()

    fun startRechargeRecord()

    fun startMessage()

    fun startCoupon()

    fun startSafety()

    fun startContactService()

    fun startRecharge()

    fun startModifyPwd()

    fun startBindMobile()

    fun startChargeMobile(token: String)

    fun startBindMobileStep1()

    fun startAuth()

    fun startGift()

    fun startWebview(url: String)

    fun refreshUserinfo()

    fun refreshMessage()

    fun refreshAmount(refresh: Boolean)

    fun forceRefreshAmount(): Boolean

    fun showLoadIndicator()

    fun dismissLoadIndicator()
}
