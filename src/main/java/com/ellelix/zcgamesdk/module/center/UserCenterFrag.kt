/*
 * Shows the signed-in user's profile in the user center and sends each tap to the host screen
 * returned by getCenterHost(). onViewCreated binds the views and wires the click handlers.
 * onActivityCreated then fills the views from the cached UserInfo singleton through setupUserInfo.
 * getUserinfo fetches a fresh profile, stores it back into the singleton and renders again. The
 * isRefreshAmount flag links the manual refresh button to the success toast and to re-enabling the
 * button. onResume reads mRefreshAmount and mRefreshMessage on UserCenterActivity to decide
 * whether to fetch again or redraw the panel pager.
 */
package com.ellelix.zcgamesdk.module.center

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v4.view.animation.LinearOutSlowInInterpolator
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.ellelix.zcgamesdk.ZCProxy
import com.ellelix.zcgamesdk.ZCXF
import com.ellelix.zcgamesdk.api.PluginApi
import com.ellelix.zcgamesdk.api.repository.LoginRepository
import com.ellelix.zcgamesdk.ext.loadImage
import com.ellelix.zcgamesdk.minterface.ItemActionHandler
import com.ellelix.zcgamesdk.minterface.ResultCallBack
import com.ellelix.zcgamesdk.model.CenterFunc
import com.ellelix.zcgamesdk.module.base.BaseCenterFrag
import com.ellelix.zcgamesdk.module.center.panel.PanelPageAdapter
import com.ellelix.zcgamesdk.util.DialogInvite
import com.ellelix.zcgamesdk.util.DownTimer
import com.ellelix.zcgamesdk.util.Logger
import com.ellelix.zcgamesdk.util.SPUtil
import com.ellelix.zcgamesdk.util.ToastView
import com.ellelix.zcgamesdk.util.UserInfo
import com.ellelix.zcgamesdk.util.Util

/**
 * The lateinit views exist only after onViewCreated has run; reading any of them earlier throws
 * UninitializedPropertyAccessException.
 */
class UserCenterFrag : BaseCenterFrag() {

    private lateinit var userAccount : TextView
    private lateinit var userAvatar : ImageView
    private lateinit var center_recharge : TextView
    private lateinit var userRefresh : ImageView
    private lateinit var userMobile : TextView
    private lateinit var switchAccount : TextView

    private lateinit var autoLoginBox: CheckBox
    private lateinit var autoLoginSwitch: LinearLayout

    private lateinit var floater_box: CheckBox
    private lateinit var floater_switch: LinearLayout
    /**
     * Lives only in this instance and starts true, so each new fragment shows the floater box
     * checked; the switch handler flips it together with the box.
     */
    private var mFloaterShowing = true

    private lateinit var pager : ViewPager
    private lateinit var panelIndicators : LinearLayout

    private lateinit var userBalance : TextView
    private lateinit var haveIdentity : TextView

    /**
     * Separates the refresh button's fetch from fetches started by onResume; only while it is true
     * do the callbacks show a toast and re-enable the button.
     */
    private var isRefreshAmount : Boolean = false // 刷新余额时才置为true

    /**
     * Created in onViewCreated, which is why onResume checks isInitialized before touching it.
     */
    internal lateinit var panelPageAdapter : PanelPageAdapter



    companion object {
        private const val TAG = "UserCenterFrag"
        const val KEY_USER_EXTRA_PROFILE = "USER_EXTRA_PROFILE"

        fun newInstance(): UserCenterFrag {
            return UserCenterFrag()
        }

        // 默认的版本号
        private const val LAST_SDK_VERSION = "1.1.0"

    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The layout is looked up by name at runtime instead of an R constant, so this name must
        // match a layout resource that is packaged with the app.
        return inflater.inflate(Util.getIdByName("layout", "zc_fr_center"), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        userAccount = view.findViewById(Util.getIdByName("id", "userAccount"))
        userAvatar = view.findViewById(Util.getIdByName("id", "userAvatar"))
        center_recharge = view.findViewById(Util.getIdByName("id", "center_recharge"))
        userRefresh = view.findViewById(Util.getIdByName("id", "userRefresh"))
        userMobile = view.findViewById(Util.getIdByName("id", "userMobile"))
        switchAccount = view.findViewById(Util.getIdByName("id", "switchAccount"))

        autoLoginBox = view.findViewById(Util.getIdByName("id", "autoLoginBox"))
        autoLoginSwitch = view.findViewById(Util.getIdByName("id", "autoLoginSwitch"))

        floater_box = view.findViewById(Util.getIdByName("id", "floater_box"))
        floater_switch = view.findViewById(Util.getIdByName("id", "floater_switch"))

        pager = view.findViewById(Util.getIdByName("id", "pager"))
        panelIndicators = view.findViewById(Util.getIdByName("id", "panelIndicators"))

        userBalance = view.findViewById(Util.getIdByName("id", "userBalance"))
        haveIdentity = view.findViewById(Util.getIdByName("id", "haveIdentity"))
        val pluginVersion: TextView = view.findViewById(Util.getIdByName("id", "plugin_version"))

        val userInfo = UserInfo.getInstance()
        // Fixed at view creation: the copy handler always copies this value, while the label text
        // is rewritten later by setupUserInfo. An empty username falls back to the mobile number.
        val account = if (TextUtils.isEmpty(userInfo.username)) userInfo.mobile else userInfo.username
        userAccount.setOnClickListener{
            val cm = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            cm.primaryClip = ClipData.newPlainText(null, account)
            ToastView.makeText(context, "用户名已复制")
        }

        // The appended query asks the image server for a 100×100 fill-cropped thumbnail instead of
        // the full avatar.
        userAvatar.loadImage("${userInfo.avatar}?x-oss-process=image/resize,m_fill,h_100,w_100")

        center_recharge.setOnClickListener { getCenterHost().startRecharge() }

        userRefresh.setOnClickListener {
            val rotate = RotateAnimation(
                    0f,360f, //旋转范围 0-360度
                    Animation.RELATIVE_TO_SELF, 0.5f, //旋转动画的x轴中心位置占自身宽度的百分比位置, 0.5f表示占自身宽度的50%
                    Animation.RELATIVE_TO_SELF, 0.5f) //旋转动画的y轴中心位置占自身高度的百分比位置
            // A repeat count of 1 plays the spin twice, about 1800 ms in total (2 × 900).
            rotate.repeatCount = 1
            rotate.duration = 900
            rotate.interpolator = LinearOutSlowInInterpolator() //旋转效果插值器
            userRefresh.startAnimation(rotate) //开始动画
            // Blocks repeated fetches; both getUserinfo callbacks restore clickability once
            // isRefreshAmount is seen.
            userRefresh.isClickable = false
            isRefreshAmount = true
            getUserinfo()
        }

        userAvatar.setOnClickListener {
            // The check reads the UserInfo captured when the view was created, so a verified user
            // tapping the avatar gets no action.
            if (userInfo != null) { // 未实名才进
                if (userInfo!!.is_verify_realname != 1) {
                    getCenterHost().startAuth()
                }
            }
        }

        userMobile.setOnClickListener {
            if (userInfo != null && !Util.checkMobile(userInfo!!.mobile)) { // 未绑定手机号
                getCenterHost().startBindMobile()
            } else { // 已绑定手机号, 进入验证
                getCenterHost().startBindMobileStep1()
            }
        }

        switchAccount.setOnClickListener { logoutDialog() }

        // The auto-login choice is persisted through SPUtil: the box starts from the stored value
        // and each tap on the row writes the new state.
        autoLoginBox.isChecked = SPUtil.getAutoLogin(context)
        autoLoginSwitch.setOnClickListener{
            autoLoginBox.toggle()
            val checked = autoLoginBox.isChecked
            SPUtil.setAutoLogin(it.context, checked)
        }

        floater_box.isChecked = mFloaterShowing
        floater_switch.setOnClickListener {
            floater_box.toggle()
            mFloaterShowing = floater_box.isChecked
            // floaterToggle takes no state, so the box and the real floater stay matched only
            // because both flip on every tap.
            ZCProxy.floaterToggle()
        }

        pluginVersion.text = "可盘游戏 V" + getSDKVersion()

        val orientation = resources.configuration.orientation
        // The adapter receives the orientation only once, here at creation.
        panelPageAdapter = PanelPageAdapter(orientation)

        panelPageAdapter.setItemActionHandler(object : ItemActionHandler<CenterFunc> {
            override fun onItemClick(t: CenterFunc, pos: Int) {
                handlePanelItemClick(t)
            }
        })

        pager.adapter = panelPageAdapter
        // 初始化指示位
        val activeIndex = 0
        // A disabled indicator marks the active page, and this needs at least one child in
        // panelIndicators. For example, with three indicators and position 2 selected, children 0
        // and 1 are enabled and child 2 is disabled.
        panelIndicators.getChildAt(activeIndex).isEnabled = false

        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                val count = panelIndicators.childCount
                for (i in 0 until count) {
                    val indicator = panelIndicators.getChildAt(i)
                    indicator.isEnabled = position != i
                }
            }
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        getCenterHost().setCenterTitle(Util.getIdByName("string", "zc_title_user_center"))
        // Renders from the cached singleton straight away, with no network call; the views are
        // already bound at this point.
        setupUserInfo()
    }

    fun getUserinfo() {
        // Clears the activity's flag before the request, so a later onResume does not fetch again
        // unless something sets the flag anew.
        if (getActivity() is UserCenterActivity) {
            (getActivity() as UserCenterActivity).mRefreshAmount = false
        }

        val call = PluginApi.service().userinfo
        LoginRepository.anyCallback(call, object: ResultCallBack<UserInfo>() {
            override fun onSuccess(response: UserInfo?) {
                // The singleton is updated before the isAdded check, so other screens still see
                // the new profile even when this fragment is gone.
                UserInfo.getInstance().setUserinfo(response)
                // A fragment detached meanwhile has no activity left to show it in.
                if (!isAdded) return
                setupUserInfo()
                // A fetch started by onResume leaves the flag false, so it shows no toast.
                if (isRefreshAmount) {
                    isRefreshAmount = false
                    ToastView.makeText(context, "刷新成功")
                    userRefresh.isClickable = true
                }
            }
            override fun onFailure(errorInfo: String?) {
                if (isRefreshAmount) { // 刷新失败
                    isRefreshAmount = false
                    userRefresh.isClickable = true
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        Logger.d(TAG,"onResume: ")

        // 需要刷新时, 重新获取user
        if (getActivity() is UserCenterActivity) {
            // getUserinfo resets this flag; anything that sets it causes exactly one refetch on
            // the next resume.
            if ((getActivity() as UserCenterActivity).mRefreshAmount) {
                getUserinfo() // 重新获取用户信息
            }
            // mRefreshMessage is not reset here, so the adapter is notified on every resume while
            // it stays true.
            if ((getActivity() as UserCenterActivity).mRefreshMessage && this::panelPageAdapter.isInitialized) {
                if (panelPageAdapter != null) {
                    panelPageAdapter.notifyDataChanged()
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        Logger.d(TAG,"onPause: ")
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.d(TAG,"onDestroy: ")
    }

    /**
     * Each prefix such as "手机号：" or "平台币：" is four characters long, which is why every colour span
     * starts at index 4 and colours only the value.
     */
    private fun setupUserInfo() {
        val userInfo = UserInfo.getInstance()
        if (userInfo != null) {
            val account = if (TextUtils.isEmpty(userInfo.username)) userInfo.mobile else userInfo.username
            userAccount.text = "用户名：$account"

            if (Util.checkMobile(userInfo!!.mobile)) {
                // Masks characters 3 to 6, so 13812345678 becomes 138****5678; this relies on
                // checkMobile having passed and the number having at least seven characters.
                val hideMobile = userInfo.mobile.replaceRange(3, 7, "****")
                val content = "手机号：$hideMobile"
                val colorSpan = ForegroundColorSpan(Color.parseColor("#576b95"))
                val ssb = SpannableStringBuilder(content)
                // For "手机号：138****5678" (15 characters) the span runs from 4 to 15 and covers the
                // whole masked number.
                ssb.setSpan(colorSpan, 4, content.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                userMobile.text = ssb
            } else {
                val colorSpan = ForegroundColorSpan(Color.parseColor("#ff5d5d"))
                val ssb = SpannableStringBuilder("手机号：未绑定")
                val t: String = "手机号：未绑定"
                // The text has 7 characters, so the span from 4 to 7 colours only "未绑定".
                ssb.setSpan(colorSpan, 4, t.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                userMobile.text = ssb
            }

            // 修改平台币颜色
            val content = "平台币：${userInfo.balance}"
            // The accent colour is resolved by resource name, just like the layouts and ids.
            val colorSpan = ForegroundColorSpan(ContextCompat.getColor(activity, Util.getIdByName("color", "zc_color_accent")))
            val ssb = SpannableStringBuilder(content)
            ssb.setSpan(colorSpan, 4, content.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            userBalance.text = ssb

            // 是否实名
            if (userInfo!!.is_verify_realname == 1) {
                haveIdentity.text = "已实名"
                haveIdentity.setBackgroundResource(Util.getIdByName("drawable", "zc_shape_solid_4ac553_1r"))
            } else {
                haveIdentity.setText("未实名")
                haveIdentity.setBackgroundResource(Util.getIdByName("drawable", "zc_shape_solid_ff5d5d_1r"))
            }


        }
    }

    private fun handlePanelItemClick(item: CenterFunc) {
        // The when has no else branch, so positions other than 1 through 8 do nothing.
        when(item.position) {
            1 -> { // 子账号管理
                getCenterHost().startManageSubAccount();
            }
            2 -> { // 账号安全
                getCenterHost().startSafety();
            }
            3 -> {
                getCenterHost().startRechargeRecord()
            }
            4 -> { // 我的消息
                getCenterHost().startMessage()
            }
            5 -> {
                // 我的礼包
                getCenterHost().startGift();
            }
            6 -> {
                // 我的优惠券
                getCenterHost().startCoupon()
            }
            7 -> { // 邀约好友
                // Unlike the other items, inviting friends opens a dialog directly on the activity
                // instead of going through the host.
                DialogInvite.getInstance().showDialog(activity)
            }
            8 -> { // 联系客服
                getCenterHost().startContactService()
            }
        }
    }



    /**
     * Looks up ZCSDKVersion by reflection and calls getSDKVersion on it. The receiver passed to
     * invoke is ignored only for a static method. A missing class or method, a non-static method
     * or a non-String result all throw, the exception is caught and the fallback is kept.
     */
    private fun getSDKVersion(): String {
        var sdkVersionStr = LAST_SDK_VERSION
        try {
            val c = Class.forName("com.ellelix.zcgamesdk.ZCSDKVersion")
            val method = c.getMethod("getSDKVersion")
            val version = method.invoke(c)
            sdkVersionStr = version as String
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return sdkVersionStr
    }

    private fun isLand(): Boolean {
        return resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Shared by both dialogs; each builder first dismisses a dialog that is still showing, so at
     * most one is visible through this field.
     */
    internal var mDialog: AlertDialog? = null

    private fun floatDialog() {
        if (mDialog != null) {
            if (mDialog!!.isShowing) {
                mDialog!!.dismiss()
            }
        }
        mDialog = AlertDialog.Builder(activity).create()
        mDialog!!.show()
        mDialog!!.window!!.setContentView(Util.getIdByName(activity, "layout", "zc_dialog"))
        mDialog!!.window!!.findViewById<View>(Util.getIdByName(activity, "id", "zc_dialog_btn1"))
                .setOnClickListener { v -> mDialog!!.dismiss() }
        mDialog!!.window!!.findViewById<View>(Util.getIdByName(activity, "id", "zc_dialog_btn2"))
                .setOnClickListener { v ->
                    ZCXF.onDestroy()
                    getCenterHost().finishActivity()
                    mDialog!!.dismiss()
                }
    }

    private fun logoutDialog() {
        if (mDialog != null) {
            if (mDialog!!.isShowing) {
                mDialog!!.dismiss()
            }
        }
        mDialog = AlertDialog.Builder(activity).create()
        // The custom layout is set on the window after show(), once the dialog's own content has
        // been installed, so the buttons looked up below come from the custom layout.
        mDialog!!.show()
        mDialog!!.window!!.setContentView(Util.getIdByName(activity, "layout", "zc_dialog_switch"))
        mDialog!!.window!!.findViewById<View>(Util.getIdByName(activity, "id", "zc_dialog_btn1"))
                .setOnClickListener { v -> mDialog!!.dismiss() }
        mDialog!!.window!!.findViewById<View>(Util.getIdByName(activity, "id", "zc_dialog_btn2"))
                .setOnClickListener { v ->
                    val call = PluginApi.service().signout(DownTimer.duration)
                    LoginRepository.anyCallback(call, object : ResultCallBack<String>() {
                        override fun onSuccess(response: String?) {
                        }

                        override fun onFailure(errorInfo: String?) {
                        }
                    })

                    // 延迟清除登录信息并关闭页面
                    Handler().postDelayed({
                        ZCProxy.clearLoginInfo(activity)
                        getCenterHost().finishActivity()
                        mDialog!!.dismiss()
                    }, 50)


                }
    }


}
