/*
 * Runs the first step of changing the bound mobile number: it shows the user's stored number
 * masked, sends an SMS code to it, and submits that number with the typed code to the unbind call.
 * A successful unbind hands the returned token to centerHost.startChargeMobile. The view fields
 * are bound in onViewCreated and then used by both click handlers and by the countdown timer. That
 * timer locks the send button for about a minute after a code is sent, and onDestroyView cancels
 * it.
 */
package com.ellelix.zcgamesdk.module.center.safe

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import com.ellelix.zcgamesdk.minterface.ResultCallBack
import com.ellelix.zcgamesdk.model.ChangeMobileBean
import com.ellelix.zcgamesdk.module.base.BaseCenterFrag
import com.ellelix.zcgamesdk.api.PluginApi
import com.ellelix.zcgamesdk.api.repository.LoginRepository
import com.ellelix.zcgamesdk.util.ToastView
import com.ellelix.zcgamesdk.util.UserInfo
import com.ellelix.zcgamesdk.util.Util

class BindMobileStep1Frag : BaseCenterFrag() {

    /**
     * Bound in onViewCreated; reading them before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var zc_fr_step_1_mobile : TextView
    lateinit var zc_fr_step_1_encrypt_btn : TextView
    lateinit var zc_fr_step_1_btn : TextView
    lateinit var zc_fr_step_1_encrypt : EditText

    //定时
    private var progress_r = 0
    /**
     * Holds the running countdown so stopTimer_R can cancel it, and is null when none is running;
     * progress_r is the seconds still to show.
     */
    private var mTimer_r: CountDownTimer? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(Util.getIdByName("layout", "zc_fr_bind_step_1"), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        zc_fr_step_1_mobile = view.findViewById(Util.getIdByName("id", "zc_fr_step_1_mobile"))
        zc_fr_step_1_encrypt_btn = view.findViewById(Util.getIdByName("id", "zc_fr_step_1_encrypt_btn"))
        zc_fr_step_1_btn = view.findViewById(Util.getIdByName("id", "zc_fr_step_1_btn"))
        zc_fr_step_1_encrypt = view.findViewById(Util.getIdByName("id", "zc_fr_step_1_encrypt"))

        // Shows the cursor on press; returning false lets the view still handle the touch itself.
        zc_fr_step_1_mobile.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN)
                zc_fr_step_1_mobile.isCursorVisible = true
            false
        }
        zc_fr_step_1_encrypt.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN)
                zc_fr_step_1_encrypt.isCursorVisible = true
            false
        }

        // With no UserInfo instance, no click handlers are set and the label keeps its layout
        // text. Where checkMobile passes, characters 3 to 6 are masked, so 13812345678 shows as
        // 138****5678.
        UserInfo.getInstance()?.let { instance->
            zc_fr_step_1_mobile.text =  "您的手机号：${if (!Util.checkMobile(instance.mobile)) "" else instance.mobile.replaceRange(3, 7, "****")}"
            zc_fr_step_1_encrypt_btn.setOnClickListener {
                zc_fr_step_1_mobile.isCursorVisible = false
                zc_fr_step_1_encrypt.isCursorVisible = false
                if (!Util.checkMobile(instance.mobile)) {
                    ToastView.makeText(context, "手机号错误，请联系客服处理")
                    return@setOnClickListener
                }
                // Disabled before the request so repeated taps send no second SMS; only onFailure
                // enables it again, while on success the countdown keeps it off.
                zc_fr_step_1_encrypt_btn.isEnabled = false
                PluginApi.service()
                    .smsCode(instance.mobile, "103")
                    .apply { manageCall(this) }
                    .let {
                        LoginRepository.anyCallbackNeedError(it, object : ResultCallBack<Any?>() {
                            override fun onSuccess(result: Any?) {
                                // 启动验证码倒计时
                                startTimer_R()
                                ToastView.toastInfo(context, "短信验证码已发送，请注意查收短信")
                            }

                            override fun onFailure(error: String?) {
                                ToastView.makeText(context, error)
                                zc_fr_step_1_encrypt_btn.isEnabled = true
                            }

                        })
                    }
            }
            // Re-checks the stored number and rejects a code that is blank after trimming, before
            // any request is made.
            zc_fr_step_1_btn.setOnClickListener {
                if (!Util.checkMobile(instance.mobile)) {
                    ToastView.makeText(context, "手机号错误，请联系客服处理")
                    return@setOnClickListener
                }
                val code = zc_fr_step_1_encrypt.text.toString().trim()
                if (code.isEmpty()) {
                    ToastView.makeText(context, "验证码不能为空")
                    return@setOnClickListener
                }
                // Blocks double submission; onComplete enables the button again whatever the
                // outcome.
                zc_fr_step_1_btn.isEnabled = false
                PluginApi.service()
                    .unbind(instance.mobile, code)
                    .apply { manageCall(this) }
                    .let {
                        LoginRepository.anyCallback(activity, it, object : ResultCallBack<ChangeMobileBean?>() {
                            override fun onComplete() {
                                zc_fr_step_1_btn.isEnabled = true
                            }

                            // A null result does nothing further; otherwise the countdown stops
                            // and the token moves the host to the next step.
                            override fun onSuccess(result: ChangeMobileBean?) {
                                result?.let {
                                    stopTimer_R()
                                    centerHost.startChargeMobile(it.token)
                                }
                            }
                        })
                    }

            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Sets the host's title once the hosting activity is created.
        centerHost.setCenterTitle("换绑手机第一步")
    }


    companion object {
        fun newInstance() =  BindMobileStep1Frag()
    }

    /**
     * Shows a per-second label from 60 down to 1, then re-enables the button and cancels itself.
     * CountDownTimer ticks once at start, so the label reads 60s at once and the reset tick comes
     * about 60 seconds later.
     */
    internal fun startTimer_R() {
        zc_fr_step_1_encrypt_btn.isEnabled = false
        progress_r = 60
        // The timer runs (60 + 2) * 1000 = 62000 ms, leaving two spare seconds so the tick with
        // progress_r at 0 arrives before the timer ends.
        mTimer_r = object : CountDownTimer((progress_r + 2) * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                if (progress_r > 0) {
                    zc_fr_step_1_encrypt_btn.text = "重新获取 $progress_r" + "s"
                    progress_r--
                } else {
                    zc_fr_step_1_encrypt_btn.isEnabled = true
                    zc_fr_step_1_encrypt_btn.text = "重新获取"
                    stopTimer_R()
                }
            }

            override fun onFinish() {}
        }
        mTimer_r!!.start()
    }

    /**
     * Cancels and clears the countdown; with none running it does nothing.
     */
    internal fun stopTimer_R() {
        mTimer_r?.let {
            it.cancel()
            mTimer_r = null
        }
    }

    /**
     * Stops the countdown so its ticks no longer write to the views of a destroyed layout.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        stopTimer_R()
    }
}
