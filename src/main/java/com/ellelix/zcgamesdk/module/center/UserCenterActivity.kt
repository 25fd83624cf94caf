/*
 * Hosts the user center as one activity whose pages are fragments swapped into a single container,
 * and acts as the CenterHost that those fragments call to navigate, set the title bar and show
 * loading. Each start method builds a fragment and passes it to replaceFrag on the same container,
 * while handleBack reads the back stack count to decide whether to pop a page or close the
 * activity. Opening recharge narrows the root panel in landscape, and popping back to the main
 * page restores its width and title. The refresh flags are shared state: they are set here or
 * through the host methods and read back through forceRefreshAmount.
 */
package com.ellelix.zcgamesdk.module.center

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.PersistableBundle
import android.support.annotation.Px
import android.support.v4.app.Fragment
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.ellelix.zcgamesdk.api.HomeKeyHandleAct
import com.ellelix.zcgamesdk.ext.replaceFrag
import com.ellelix.zcgamesdk.module.center.recharge.RechargeFrag
import com.ellelix.zcgamesdk.module.center.recharge.RechargeRecordFrag
import com.ellelix.zcgamesdk.module.center.safe.AccountSafetyFrag
import com.ellelix.zcgamesdk.module.center.safe.AuthFrag
import com.ellelix.zcgamesdk.module.center.safe.BindMobileFrag
import com.ellelix.zcgamesdk.module.center.safe.BindMobileStep1Frag
import com.ellelix.zcgamesdk.module.center.safe.ModifyPwdFrag
import com.ellelix.zcgamesdk.util.DensityUtil
import com.ellelix.zcgamesdk.util.Logger
import com.ellelix.zcgamesdk.util.Util
import com.ellelix.zcgamesdk.widget.DialogLoading

/**
 * Description : 用户中心主页面
 */
class UserCenterActivity : HomeKeyHandleAct(), CenterHost, DialogLoading.OnCancelListener {
    /**
     * CONTAINER_ID is looked up by resource name once, when the companion is first used, and every
     * page swap goes into that same container.
     */
    companion object {
        private const val TAG = "UserCenterActivity"
        private var CONTAINER_ID: Int = Util.getIdByName("id", "zc_center_container")

        /**
         * RC_ALTER_AVATAR is the request code that onActivityResult matches before it marks the
         * amount for refresh.
         */
        const val RC_ALTER_AVATAR = 233
        const val RC_MANAGE_SUBACCOUNT = 234
    }

    private lateinit var back: ImageView
    private lateinit var backToGame: TextView
    private lateinit var center_title_layout: RelativeLayout
    private lateinit var center_title_divider: View
    private lateinit var pluginCenterTitle: TextView
    private lateinit var center_stub: FrameLayout
    private lateinit var zc_center_root: FrameLayout

    /**
     * This is converted to pixels when the activity is constructed. It is applied only when
     * recharge opens, and only in landscape.
     */
    private val SMALL_WIDTH = DensityUtil.dip2px(335f)

    //刷新标志
    var mRefreshAmount: Boolean = false
    /**
     * These flags are only set here; nothing in this class clears them except a call to
     * refreshAmount(false). Pages read mRefreshAmount through forceRefreshAmount.
     */
    var mRefreshMessage: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout and every view below are resolved by name at runtime, so a renamed resource
        // fails here rather than at compile time.
        setContentView(Util.getIdByName(this, "layout", "zc_act_center"))
        back = findViewById(Util.getIdByName("id", "back"))
        backToGame = findViewById(Util.getIdByName("id", "backToGame"))
        center_title_layout = findViewById(Util.getIdByName("id", "center_title_layout"))
        center_title_divider = findViewById(Util.getIdByName("id", "center_title_divider"))
        pluginCenterTitle = findViewById(Util.getIdByName("id", "pluginCenterTitle"))
        center_stub = findViewById(Util.getIdByName("id", "center_stub"))
        zc_center_root = findViewById(Util.getIdByName("id", "zc_center_root"))

        // The on-screen back arrow takes the same path as the system back key, so title and width
        // restoration stay consistent.
        back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                handleBack()
            }
        })
        // This closes the whole center at once, whatever pages are on the back stack.
        backToGame.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                //结束自己
                finish()
            }
        })
        // No state is saved (onSaveInstanceState below is empty), so a recreation restores no
        // fragments and the main page is added every time.
        showCenterMainFrag()
    }

    override fun onSaveInstanceState(outState: Bundle?) {

    }

    override fun onSaveInstanceState(outState: Bundle?, outPersistentState: PersistableBundle?) {

    }

    //切换头像回调
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both conditions must hold. A cancelled avatar change, or a result for another request
        // code, leaves the flag unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == RC_ALTER_AVATAR) {
            Logger.d(TAG, "onActivityResult: 修改头像成功，刷新平台币数据")
            mRefreshAmount = true
        }
    }

    override fun onBackPressed() {
        handleBack()
    }

    /**
     * Example with three entries: handleBack pops to two. The recursive call then hits the
     * two-entry branch, which pops to one and restores the title and width, and the next call
     * stops.
     */
    override fun startCenter() {
        val fm = supportFragmentManager
        // Each handleBack pops one entry at once, so this recurses until only the main page
        // remains. An empty stack has nothing to pop and stops it too.
        if (fm.backStackEntryCount > 1) { //当前控件不在栈顶
            handleBack()
            startCenter()
        } //当前页面即在中心页 无需处理
    }

    override fun finishActivity() {
        finish()
    }

    override fun goback() {
        handleBack()
    }

    //设置标题头布局可见性
    override fun setTitleVisiable(visiable: Int) {
        // The title bar and its divider are always toggled together; visiable is expected to be a
        // View visibility constant.
        center_title_layout.setVisibility(visiable)
        center_title_divider.setVisibility(visiable)
    }

    override fun setCenterTitle(title: String) {
        pluginCenterTitle.setText(title)
    }

    override fun setCenterTitle(res: Int) {
        pluginCenterTitle.setText(res)
    }

    /**
     * Custom views accumulate in the stub until removeCustomView clears all of them and shows the
     * text title again, so these two calls are meant to be paired.
     */
    override fun addCustomView(view: View) {
        pluginCenterTitle.setVisibility(View.GONE)
        center_stub.addView(view)
    }

    override fun removeCustomView() {
        center_stub.removeAllViews()
        pluginCenterTitle.setVisibility(View.VISIBLE)
    }

    override fun startManageSubAccount() {
        val frag = ManageSubAccountFrag.newInstance()
        replaceFrag(CONTAINER_ID, frag, true)
    }

    override fun startRechargeRecord() {
        val frag = RechargeRecordFrag.newInstance()
        replaceFrag(CONTAINER_ID, frag, true)
    }

    override fun startMessage() {
        val frag = MessageFrag.newInstance()
        replaceFrag(CONTAINER_ID, frag, true)
    }

    override fun startCoupon() {
        val frag = CouponFrag.newInstance()
        replaceFrag(CONTAINER_ID, frag, true)
    }

    override fun startSafety() {
        val frag = AccountSafetyFrag.newInstance()
        replaceFrag(CONTAINER_ID, frag, true)
    }

    override fun startContactService() {
        val frag = ContactServiceFrag.newInstance()
        replaceFrag(CONTAINER_ID, frag, true)
    }

    /**
     * The narrowed width is only undone in handleBack's two-entry branch, that is, when recharge
     * is popped directly back to the main page.
     */
    override fun startRecharge() {
        val frag = RechargeFrag.newInstance()
        replaceFrag(CONTAINER_ID, frag, true)
        adjustCenterRootWidth(SMALL_WIDTH)
    }

    override fun startModifyPwd() {
        val frag = ModifyPwdFrag.newInstance()
        replaceFrag(CONTAINER_ID, frag, true)
    }

    override fun startBindMobile() {
        // The first argument selects the mode of BindMobileFrag; binding passes 1 with an empty
        // token.
        val frag = BindMobileFrag.newInstance(1, "")
        replaceFrag(CONTAINER_ID, frag, true)
    }

    override fun startChargeMobile(token: String) {
        // The same fragment is reused in mode 2, with the caller's token passed through.
        val frag = BindMobileFrag.newInstance(2, token)
        replaceFrag(CONTAINER_ID, frag, true)
    }

    override fun startBindMobileStep1() {
        val frag = BindMobileStep1Frag.newInstance()
        replaceFrag(CONTAINER_ID, frag, true)
    }

    override fun startAuth() {
        val frag = AuthFrag.newInstance()
        replaceFrag(CONTAINER_ID, frag, true)
    }

    override fun startGift() {
        val frag = GiftFrag.newInstance()
        replaceFrag(CONTAINER_ID, frag, true)
    }

    override fun startWebview(url: String) {
        val frag = WebviewFrag.newInstance(url)
        replaceFrag(CONTAINER_ID, frag, true)
    }

    override fun refreshUserinfo() {
        mRefreshAmount = true
    }

    override fun refreshMessage() {
        mRefreshMessage = true
    }

    override fun refreshAmount(refresh: Boolean) {
        mRefreshAmount = refresh
    }

    /**
     * Returns the flag without resetting it, so it stays true until refreshAmount(false) is
     * called.
     */
    override fun forceRefreshAmount(): Boolean {
        return mRefreshAmount
    }

    override fun showLoadIndicator() {
        // A new dialog is built on every call but is shown only when no fragment is found under
        // DialogLoading.TAG, so repeated calls do not stack dialogs.
        val dialog = DialogLoading.newInstance()
        dialog.setCancelable(false)
        if (supportFragmentManager.findFragmentByTag(DialogLoading.TAG) == null)
            dialog.show(supportFragmentManager)
    }

    override fun dismissLoadIndicator() {
        val fm = supportFragmentManager
        val fragment: Fragment? = fm.findFragmentByTag(DialogLoading.TAG)
        // Does nothing when no loading dialog is present, so it can be called freely.
        if (fragment != null && fragment is DialogLoading) {
            fragment.dismiss()
        }
    }

    override fun onCancel(dialog: DialogInterface) {

    }

    /**
     * The decision depends on the count: 1 finishes the activity; 2 pops the page and resets the
     * title to the main page's; more than 2 only pops; 0 does nothing.
     */
    private fun handleBack() {
        val fm = supportFragmentManager
        val fragCount = fm.backStackEntryCount

        if (fragCount == 1) finish() //最后一个fg了,关掉自己
        else if (fragCount == 2) { //进入充值后会有两个Fg
            super.onBackPressed()
            // Reads the normal width from the zc_center_width dimen, which undoes the SMALL_WIDTH
            // set by startRecharge.
            val normalWidth = resources.getDimensionPixelSize(Util.getIdByName(this, "dimen", "zc_center_width"))
            setCenterTitle("用户中心")
            setTitleVisiable(View.VISIBLE)
            adjustCenterRootWidth(normalWidth)
        } else if (fragCount > 1) super.onBackPressed()
    }

    //显示用户中心主页面
    private fun showCenterMainFrag() {
        val frag = UserCenterFrag.newInstance()
        replaceFrag(CONTAINER_ID, frag, true)
    }

    //调整用户中心日标宽度
    private fun adjustCenterRootWidth(@Px newWidth: Int) {
        // In portrait the root keeps its layout width, so recharge and back navigation change
        // nothing there.
        val config = resources.configuration
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏
            val params = zc_center_root.layoutParams
            params.width = newWidth
            zc_center_root.layoutParams = params
        }
    }

    //调整用户中心日标宽度
    private fun adjustCenterRootWidth() {
        val config = resources.configuration
        when (config.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                // 横屏
                val params = zc_center_root.layoutParams
                val newHeight = Util.screenHeight() - DensityUtil.dip2px(60f)
                val newWidth = (newHeight * 1.698f).toInt()
                params.width = newWidth
                params.height = newHeight
                zc_center_root.layoutParams = params
            }
            else -> {
                // 竖屏
                val params = zc_center_root.layoutParams
                val newHeight = Util.screenWidth() - DensityUtil.dip2px(60f)
                val newWidth = (newHeight * 0.752f).toInt()
                params.width = newWidth
                params.height = newHeight
                zc_center_root.layoutParams = params
            }
        }
    }


}
