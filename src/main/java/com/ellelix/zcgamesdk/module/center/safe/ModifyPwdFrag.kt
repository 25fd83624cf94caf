/*
 * A password-change screen for the user center. It inflates its layout by resource name and shows
 * the current username. It checks the three password fields, then sends MD5 hashes of them through
 * the plugin API's modifyPwd call. On success it clears the stored login info and closes the
 * hosting center activity. On error it makes the submit button clickable again so the user can
 * retry.
 */
package com.ellelix.zcgamesdk.module.center.safe

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ellelix.zcgamesdk.ZCProxy
import com.ellelix.zcgamesdk.api.PluginApi
import com.ellelix.zcgamesdk.api.asyncCall
import com.ellelix.zcgamesdk.module.base.BaseCenterFrag
import com.ellelix.zcgamesdk.util.DialogUtil
import com.ellelix.zcgamesdk.util.MD5Util
import com.ellelix.zcgamesdk.util.ToastView
import com.ellelix.zcgamesdk.util.UserInfo
import com.ellelix.zcgamesdk.util.Util
import com.ellelix.zcgamesdk.widget.ClearEditText
import retrofit2.Call

class ModifyPwdFrag : BaseCenterFrag() {

    private lateinit var zc_modify_username: TextView
    private lateinit var zc_modify_pwd_btn: TextView
    private lateinit var zc_modify_pwd_old: ClearEditText
    private lateinit var zc_modify_pwd_new: ClearEditText
    private lateinit var zc_modify_pwd_repwd: ClearEditText

    /**
     * The layout is found by its name string through Util.getIdByName, not by a generated R
     * constant.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(Util.getIdByName("layout", "zc_fr_modify_pwd"), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // View IDs are also found by name, so each string must match an ID in the zc_fr_modify_pwd
        // layout.
        zc_modify_username = view.findViewById(Util.getIdByName("id", "zc_modify_username"))
        zc_modify_pwd_btn = view.findViewById(Util.getIdByName("id", "zc_modify_pwd_btn"))
        zc_modify_pwd_old = view.findViewById(Util.getIdByName("id", "zc_modify_pwd_old"))
        zc_modify_pwd_new = view.findViewById(Util.getIdByName("id", "zc_modify_pwd_new"))
        zc_modify_pwd_repwd = view.findViewById(Util.getIdByName("id", "zc_modify_pwd_repwd"))
        //当前用户
        zc_modify_username.text = "当前用户名：" + UserInfo.getInstance().username
        zc_modify_pwd_btn.setOnClickListener(View.OnClickListener {
            // 旧密码
            var old_pwd: String = zc_modify_pwd_old.getText().toString().trim()
            //新密码 和 确认新密码
            var new_pwd: String = zc_modify_pwd_new.getText().toString().trim()
            var re_pwd: String = zc_modify_pwd_repwd.getText().toString().trim()
            // The code only checks the six-character minimum. For example, a trimmed "abc12" (5
            // characters) is rejected here, and nothing checks the upper bound.
            if (old_pwd.isEmpty() || old_pwd.length < 6) {
                ToastView.makeText(context, "请输入6-20位旧密码")
                return@OnClickListener
            }
            if (new_pwd.isEmpty() || new_pwd.length < 6) {
                ToastView.makeText(context, "请输入6-20位新密码")
                return@OnClickListener
            }
            // This compares the trimmed values, so surrounding spaces in either new-password field
            // do not count as a mismatch.
            if (new_pwd != re_pwd || old_pwd.isEmpty()) {
                ToastView.makeText(context, "新密码不一致")
                return@OnClickListener
            }
            // 请求期间禁止重复提交
            zc_modify_pwd_btn.isClickable = false;
            // Only MD5 hashes of the three inputs go to the service. The confirmation hash is sent
            // along with the new one.
            val call: Call<Any> = PluginApi.service().modifyPwd(
                MD5Util.MD5(old_pwd),
                MD5Util.MD5(new_pwd), MD5Util.MD5(re_pwd)
            )
            manageCall(call)
            // The button is not re-enabled on success, because the hosting activity is being
            // finished then.
            call.asyncCall(
                error = { zc_modify_pwd_btn.isClickable = true }, success = {
                    ToastView.makeText(context, "密码修改成功")
                    ZCProxy.clearLoginInfo(activity)
                    centerHost.finishActivity()
                }
            )

        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        centerHost.setCenterTitle("修改密码")
        // The notice dialog appears as soon as the screen opens, before any input, to warn that a
        // successful change exits the game.
        DialogUtil.getInstance().setTitle("温馨提示")
            .setDesc("密码修改成功后将会退出当前游戏！")
            .showDialog(activity)
    }

    companion object {
        fun newInstance(): ModifyPwdFrag {
            return ModifyPwdFrag()
        }
    }


}
