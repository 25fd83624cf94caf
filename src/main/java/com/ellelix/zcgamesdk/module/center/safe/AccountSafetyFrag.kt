/*
 * Shows the account-security screen: the zc_safety layout is inflated, then onViewCreated fills
 * the phone and real-name rows from the UserInfo singleton and wires the three rows to centerHost
 * navigation, and onActivityCreated sets the title. When UserInfo.getInstance() returns null,
 * nothing is filled in: the rows keep their layout defaults and get no click listeners.
 */
package com.ellelix.zcgamesdk.module.center.safe

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.ellelix.zcgamesdk.module.base.BaseCenterFrag
import com.ellelix.zcgamesdk.util.UserInfo
import com.ellelix.zcgamesdk.util.Util

class AccountSafetyFrag : BaseCenterFrag() {
    /**
     * Starts as ACTION_BIND and switches to ACTION_ALTER in onViewCreated once the stored mobile
     * is non-empty.
     */
    private  var mAction = ACTION_BIND// 默认是绑定手机
    private lateinit var mobile_action_text: TextView
    private lateinit var mobile: TextView
    private lateinit var idNum: TextView
    private lateinit var auth: RelativeLayout
    private lateinit var bindMobile: RelativeLayout
    private lateinit var alterPwd: RelativeLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val root = inflater
                .inflate(Util.getIdByName("layout", "zc_safety"), container,
                        false)

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Ids are resolved by resource name through Util.getIdByName, so renaming a resource in
        // the layout breaks these lookups at runtime rather than at build time.
        mobile_action_text = view.findViewById(Util.getIdByName("id", "mobile_action_text"))
        mobile = view.findViewById(Util.getIdByName("id", "mobile"))
        idNum = view.findViewById(Util.getIdByName("id", "idNum"))

       auth = view.findViewById(Util.getIdByName("id", "auth"))
       bindMobile = view.findViewById(Util.getIdByName("id", "bindMobile"))
       alterPwd = view.findViewById(Util.getIdByName("id", "alterPwd"))


        val userProfile = UserInfo.getInstance()
        userProfile?.let {
            // Any non-empty mobile relabels the action as changing the phone, even one that fails
            // Util.checkMobile below.
            if (!TextUtils.isEmpty(userProfile.mobile)){
                mAction = ACTION_ALTER
                mobile_action_text.text = "修改手机"
            }
            // A number that passes Util.checkMobile is shown with indices 3 to 6 masked, e.g.
            // 13812345678 becomes 138****5678; otherwise the row offers binding.
            mobile.text = if (!Util.checkMobile(userProfile.mobile))
                              "去绑定"
                             else  userProfile.mobile.replaceRange(3, 7, "****")

            // The colour depends on emptiness, not on checkMobile: an empty mobile turns red, and
            // anything else uses the secondary text colour.
            mobile.setTextColor(if (TextUtils.isEmpty(userProfile.mobile))
                                    ContextCompat.getColor(activity!!, android.R.color.holo_red_light)
                                  else ContextCompat.getColor(activity!!, Util.getIdByName("color", "zc_text_color_secondary")))

            // Only is_verify_realname == 1 counts as verified; any other value shows the prompt,
            // and the line below colours it red.
            idNum.text = if (userProfile.is_verify_realname == 1)
                          "已认证"
                         else "去认证"
            idNum.setTextColor(if (userProfile.is_verify_realname == 1)
                                    ContextCompat.getColor(activity!!, Util.getIdByName("color", "zc_text_color_secondary"))
                               else ContextCompat.getColor(activity!!, android.R.color.holo_red_light)
            )

            auth.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    centerHost.startAuth()
                }
            })

            bindMobile.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // Uses the same checkMobile test as the label, so a row showing 去绑定 opens
                    // startBindMobile and a masked number opens startBindMobileStep1.
                    if (!Util.checkMobile(userProfile.mobile)){
                        centerHost.startBindMobile()
                    } else {
                        centerHost.startBindMobileStep1()
                    }
                }
            })

            alterPwd.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    centerHost.startModifyPwd()
                }
            })



        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onViewCreated, so the title is set once the fields above are bound.
        centerHost.setCenterTitle("账号安全")
    }

    companion object {
        /**
         * Takes no arguments; the fragment reads all its data from UserInfo when its view is
         * created.
         */
        fun newInstance() : AccountSafetyFrag = AccountSafetyFrag()
        private  const val ACTION_BIND = 1
        private  const val ACTION_ALTER = 2
    }
}
