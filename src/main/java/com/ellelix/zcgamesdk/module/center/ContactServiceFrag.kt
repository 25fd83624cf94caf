/*
 * Shows a contact page inside the center host, with its layout and views looked up by name through
 * Util.getIdByName. It shows the phone, Wx and QQ values read from the ConfigBean singleton, and
 * each value row hands that value to a Util launcher. A copy action builds a role summary from
 * GameRoleInfo and UserInfo and puts it on the clipboard. Views are bound in onViewCreated, and
 * the title is set later in onActivityCreated through centerHost. Two private helpers either copy
 * a number and then open the WX_PACKAGE_NAME app, or open an app from a URI.
 */
package com.ellelix.zcgamesdk.module.center

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.ellelix.zcgamesdk.ext.installed
import com.ellelix.zcgamesdk.model.ConfigBean
import com.ellelix.zcgamesdk.model.GameRoleInfo
import com.ellelix.zcgamesdk.module.base.BaseCenterFrag
import com.ellelix.zcgamesdk.util.ToastView
import com.ellelix.zcgamesdk.util.UserInfo
import com.ellelix.zcgamesdk.util.Util

/**
 * 功能：联系客服
 */
class ContactServiceFrag : BaseCenterFrag() {

    /**
     * Bound in onViewCreated; reading any of these before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var zc_contact_phone_text: TextView
    private lateinit var zc_contact_wx_text: TextView
    private lateinit var zc_contact_qq_text: TextView
    private lateinit var zc_contact_feedback_layout: LinearLayout
    private lateinit var zc_contact_qq: LinearLayout
    private lateinit var zc_contact_wx: LinearLayout
    private lateinit var zc_contact_phone: LinearLayout
    private lateinit var zc_contact_copy: TextView

    companion object {

        /**
         * startWX checks that this package is installed and also targets it by explicit component.
         */
        private const val WX_PACKAGE_NAME = "com.tencent.mm"

        fun newInstance(): ContactServiceFrag = ContactServiceFrag()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false so the fragment manager attaches the view itself, and the layout
        // is resolved by name, not by a generated R field.
        return inflater.inflate(
            Util.getIdByName("layout", "zc_contact_service"),
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        zc_contact_phone_text = view.findViewById(Util.getIdByName("id","zc_contact_phone_text"))
        zc_contact_wx_text = view.findViewById(Util.getIdByName("id","zc_contact_wx_text"))
        zc_contact_qq_text = view.findViewById(Util.getIdByName("id","zc_contact_qq_text"))
        zc_contact_feedback_layout = view.findViewById(Util.getIdByName("id","zc_contact_feedback_layout"))
        zc_contact_qq = view.findViewById(Util.getIdByName("id","zc_contact_qq"))
        zc_contact_wx = view.findViewById(Util.getIdByName("id","zc_contact_wx"))
        zc_contact_phone = view.findViewById(Util.getIdByName("id","zc_contact_phone"))
        zc_contact_copy = view.findViewById(Util.getIdByName("id","zc_contact_copy"))

        // Labels are filled once here, while the click handlers below read ConfigBean again at
        // click time, so a later config change reaches the launchers but not these texts.
        zc_contact_phone_text.text = "客服电话：" + ConfigBean.getInstance().service_tel
        zc_contact_wx_text.text = "微信公众号：" + ConfigBean.getInstance().service_wechat
        zc_contact_qq_text.text = "客服QQ：" + ConfigBean.getInstance().service_qq

        zc_contact_feedback_layout.setOnClickListener {
            // This handler passes activity while the others pass context; both are null once the
            // fragment is detached.
            Util.startKPApp(activity,"kepan://intent/feedback")
        }
        zc_contact_qq.setOnClickListener {
            Util.startQQ(context, ConfigBean.getInstance().service_qq)
        }
        zc_contact_wx.setOnClickListener {
            Util.startWx(context, ConfigBean.getInstance().service_wechat)
        }
        zc_contact_phone.setOnClickListener {
            Util.startPhone(context, ConfigBean.getInstance().service_tel)
        }

        zc_contact_copy.setOnClickListener {
            // TextUtils.isEmpty covers both null and "", so nothing is copied until a role id has
            // been set.
            if (TextUtils.isEmpty(GameRoleInfo.getInstance().role_id)){
                ToastView.makeText(context, "自动获取失败，请进游戏查看")
                return@setOnClickListener
            }
            // Example: game X, user u1, zone 2, role R and id 9 give five lines: 《X》(安卓版), then
            // 账号：u1, 区服：2, 角色名：R and 角色id：9.
            val roleText =
                "您好，我玩的游戏是《" + GameRoleInfo.getInstance().game_name + "》(安卓版)\n" +
                        "账号：" + UserInfo.getInstance().username + "\n" +
                        "区服：" + GameRoleInfo.getInstance().zone + "\n" +
                        "角色名：" + GameRoleInfo.getInstance().role + "\n" +
                        "角色id：" + GameRoleInfo.getInstance().role_id
            val cmb = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // This replaces whatever the clipboard held, and the clip label is left null.
            cmb.primaryClip = ClipData.newPlainText(null, roleText)
            ToastView.makeText(context, "角色信息复制成功")
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // centerHost comes from BaseCenterFrag, and the title is pushed each time this callback
        // runs.
        centerHost.setCenterTitle("联系客服")
    }

    /**
     * 复制号码到剪贴板后打开微信
     */
    private fun startWX(number: String, toastStr: String) {
        // Returning here means the clipboard is left untouched when the app is absent.
        if (!activity.installed(WX_PACKAGE_NAME)) {
            ToastView.makeText(context, "您未安装微信")
            return
        }
        val cmb = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cmb.primaryClip = ClipData.newPlainText(null, number)
        ToastView.makeText(context, toastStr)
        // An explicit component with MAIN and LAUNCHER opens that app's launcher screen, and
        // NEW_TASK gives it its own task. A failure is only logged, after the number has already
        // been copied and the toast shown.
        val intent = Intent()
        intent.setClassName(WX_PACKAGE_NAME, "com.tencent.mm.ui.LauncherUI")
        intent.action = Intent.ACTION_MAIN
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            activity.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun startKPApp(uri: String) {
        try {
            // No component is set, so the system picks the target from the URI alone. Only
            // ActivityNotFoundException is caught and reported by toast; other exceptions
            // propagate to the caller.
            val intent = Intent()
            intent.data = Uri.parse(uri)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            ToastView.toastInfo(context, "请先安装《可盘游戏》")
        }
    }

}
