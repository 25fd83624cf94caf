/*
 * Collects a real name and an ID-card number, submits them through PluginApi.service().auth and,
 * on success, stores them in the UserInfo singleton before returning via centerHost. onViewCreated
 * binds the views and the submit handler. onActivityCreated runs afterwards and sets the title.
 * For a user who is already verified and has stored data, it also turns the form into a read-only,
 * masked display. The submit button is disabled while a request is pending and re-enabled in
 * onComplete.
 */
package com.ellelix.zcgamesdk.module.center.safe

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ellelix.zcgamesdk.api.PluginApi
import com.ellelix.zcgamesdk.api.repository.LoginRepository
import com.ellelix.zcgamesdk.minterface.ResultCallBack
import com.ellelix.zcgamesdk.module.base.BaseCenterFrag
import com.ellelix.zcgamesdk.util.ToastView
import com.ellelix.zcgamesdk.util.UserInfo
import com.ellelix.zcgamesdk.util.Util
import com.ellelix.zcgamesdk.widget.ClearEditText

class AuthFrag : BaseCenterFrag() {
    lateinit var zc_auth_btn   : TextView
    lateinit var zc_auth_name  : ClearEditText
    lateinit var zc_auth_idcard: ClearEditText
    private lateinit var zc_auth_des: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(Util.getIdByName("layout", "zc_fr_auth"), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        zc_auth_btn = view.findViewById(Util.getIdByName("id", "zc_auth_btn"))
        zc_auth_name = view.findViewById(Util.getIdByName("id", "zc_auth_name"))
        zc_auth_idcard = view.findViewById(Util.getIdByName("id", "zc_auth_idcard"))
        zc_auth_des = view.findViewById(Util.getIdByName("id", "zc_auth_des"))
        zc_auth_btn.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {

                        // Both inputs are trimmed first, so whitespace-only entries count as empty
                        // and stop the submission with a toast.
                        val realname = zc_auth_name.text.toString().trim()
                        if (realname.isEmpty()){
                            ToastView.makeText(context,"真实姓名不能为空")
                            return
                        }
                         val idcard = zc_auth_idcard.text.toString().trim()
                        if (idcard.isEmpty()){
                            ToastView.makeText(context,"身份证号不能为空")
                            return
                        }

                        // Disabled before the request to block duplicate taps; onComplete below
                        // turns it back on.
                        zc_auth_btn.setClickable(false)
                        val call = PluginApi.service().auth(realname, idcard)
                        // The call is passed to manageCall before being handed to
                        // LoginRepository.anyCallback with the callback below.
                        manageCall(call)
                        LoginRepository.anyCallback(activity!!, call, object : ResultCallBack<Any>() {
                            override fun onSuccess(result: Any?) {
                                // Stores the values exactly as submitted, so onActivityCreated can
                                // show them masked the next time this screen opens.
                                UserInfo.getInstance().apply {
                                    is_verify_realname = 1
                                    this.realname = realname
                                    this.idcard = idcard
                                }
                                ToastView.makeText(context,"实名认证成功")
                                centerHost.goback()
                            }

                            override fun onComplete() {
                                zc_auth_btn.setClickable(true)
                            }
                        })


                    }
                }

        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        centerHost.setCenterTitle("实名认证")
        val userInfo = UserInfo.getInstance()
        if (userInfo.is_verify_realname == 1){
            //已经认证过了
            val realname = userInfo.realname
            val idcard = userInfo.idcard
            // Masking below needs a non-empty name and an ID of at least 14 characters, since
            // replaceRange(6, 14) reaches index 13; otherwise the editable form stays as it is.
            if (realname.isNullOrEmpty()||idcard.isNullOrEmpty()||idcard.length <=13){
                return
            }

            zc_auth_btn.visibility = View.GONE
            zc_auth_des.textSize = 15F
            zc_auth_des.setTextColor(Color.parseColor("#333333"))
            val colorSpan = ForegroundColorSpan(Color.parseColor("#4ac553"))
            val spannableStringBuilder = SpannableStringBuilder("认证状态：已认证")
            // The status text has 8 characters, so the span covers indices 5 to 7 and colours only
            // 已认证 after the colon.
            spannableStringBuilder.setSpan(colorSpan,5,"认证状态：已认证".length,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            zc_auth_des.text = spannableStringBuilder
            var str = ""
            // Builds length-1 stars so only the first character stays visible, e.g. a
            // three-character name becomes its first character plus **.
            for(i in 0 until realname.length-1){
                str+="*"
            }
            zc_auth_name.setText(realname.replaceRange(1,realname.length,str))
            // Both fields are made non-focusable so the masked values cannot be edited.
            zc_auth_name.setFocusable(false)
            zc_auth_name.setFocusableInTouchMode(false)
            // Masks indices 6 to 13, so an 18-character ID keeps its first 6 and last 4
            // characters.
            zc_auth_idcard.setText(idcard.replaceRange(6,14,"********"))
            zc_auth_idcard.setFocusable(false)
            zc_auth_idcard.setFocusableInTouchMode(false)


        }

    }

    companion object {
        /**
         * Takes no arguments; the screen's state comes from UserInfo and from what the user
         * enters.
         */
        fun newInstance() : AuthFrag = AuthFrag()
    }
}
