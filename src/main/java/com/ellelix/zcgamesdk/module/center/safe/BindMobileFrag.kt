/*
 * Shows a form for binding a phone number to the account, or for switching to a new one, chosen by
 * the action argument passed through newInstance. The send-code button checks the number, asks
 * PluginApi for an SMS code and then starts a countdown that keeps the button disabled. The
 * confirm button checks the number and code, then calls bindMobile or changeMobile (with the
 * token) and, on success, stores the number in UserInfo and returns to the center. The action and
 * token are read from arguments in onCreate, before the views are wired, and the timer is
 * cancelled on success and when the view is destroyed.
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

import com.ellelix.zcgamesdk.api.PluginApi
import com.ellelix.zcgamesdk.api.repository.LoginRepository
import com.ellelix.zcgamesdk.minterface.ResultCallBack
import com.ellelix.zcgamesdk.module.base.BaseCenterFrag
import com.ellelix.zcgamesdk.util.ToastView
import com.ellelix.zcgamesdk.util.UserInfo
import com.ellelix.zcgamesdk.util.Util
import com.ellelix.zcgamesdk.widget.ClearEditText

class BindMobileFrag : BaseCenterFrag() {

    private lateinit var zc_fr_bind_encrypt_btn: TextView
    private lateinit var zc_fr_bind_mobile: ClearEditText
    private lateinit var zc_fr_bind_btn: TextView
    private lateinit var zc_fr_bind_encrypt: EditText
    /**
     * Only the value 2 selects the change flow (changeMobile, SMS type "104"); every other value,
     * including the default of 1 when the argument is missing, uses bindMobile and "101".
     */
    private var mAction = 1
    private var sendCodeType = "101"
    /**
     * Sent only with changeMobile; stays empty when no token argument was given.
     */
    private var token = ""

    private var mTimer_r: CountDownTimer? = null
    /**
     * Seconds left in the countdown shown on the send-code button, set to 60 by startTimer_R and
     * lowered once per tick.
     */
    private var progress_r = 0
    private lateinit var zc_fr_bind_text: TextView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mAction = arguments?.getInt(KEY_ACTION)?: 1
        token = arguments?.getString(KEY_TOKEN)?: ""
        sendCodeType = if (mAction == 2) "104" else "101"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(Util.getIdByName("layout", "zc_fr_bind"), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        zc_fr_bind_encrypt_btn = view.findViewById(Util.getIdByName("id", "zc_fr_bind_encrypt_btn"))
        zc_fr_bind_mobile = view.findViewById(Util.getIdByName("id", "zc_fr_bind_mobile"))
        zc_fr_bind_btn = view.findViewById(Util.getIdByName("id", "zc_fr_bind_btn"))
        zc_fr_bind_encrypt = view.findViewById(Util.getIdByName("id", "zc_fr_bind_encrypt"))
        zc_fr_bind_text = view.findViewById(Util.getIdByName("id", "zc_fr_bind_text"))

        // Returning false leaves normal EditText touch handling in place; the listener only brings
        // the cursor back after the send-code click hid it.
        zc_fr_bind_mobile.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    zc_fr_bind_mobile.isCursorVisible = true
                }
                return false
            }
        })
        zc_fr_bind_encrypt.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    zc_fr_bind_encrypt.isCursorVisible = true
                }
                return false
            }
        })

        zc_fr_bind_encrypt_btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                zc_fr_bind_mobile.isCursorVisible = false
                zc_fr_bind_encrypt.isCursorVisible = false
                val mobile = zc_fr_bind_mobile.text.toString().trim()
                if (!Util.checkMobile(mobile)) {
                    ToastView.makeText(context, "手机号错误")
                    return
                }
                // Disabled before the request to block repeat sends; only onFailure re-enables it,
                // while on success startTimer_R keeps it disabled until the countdown ends.
                zc_fr_bind_encrypt_btn.isEnabled = false
                val call = PluginApi.service().smsCode(mobile, sendCodeType)
                // Hands the call to the base class's manageCall before the callback is attached.
                manageCall(call)
                LoginRepository.anyCallbackNeedError(call, object : ResultCallBack<Any>() {
                    override fun onSuccess(result: Any?) {
                        startTimer_R()
                        ToastView.toastInfo(context, "短信验证码已发送，请注意查收短信")
                    }

                    override fun onFailure(error: String?) {
                        ToastView.makeText(context, error)
                        zc_fr_bind_encrypt_btn.isEnabled = true;
                    }
                })
            }
        })
        zc_fr_bind_btn .setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val mobile = zc_fr_bind_mobile.text.toString().trim()
                if (!Util.checkMobile(mobile)) {
                    ToastView.makeText(context, "手机号错误")
                    return
                }
                val encrypt = zc_fr_bind_encrypt.text.toString().trim()
                if (encrypt.isEmpty()) {
                    ToastView.makeText(context, "验证码不能为空")
                    return
                }
                // Re-enabled in the callback's onComplete, so a second tap cannot send the same
                // request while one is pending.
                zc_fr_bind_btn.isEnabled = false
                // For example, with mAction 2 the entered mobile, code and token go to
                // changeMobile; with mAction 1 only the mobile and code go to bindMobile.
                val call = if (mAction == 2)  PluginApi.service().changeMobile(mobile , encrypt, token) else PluginApi.service().bindMobile(mobile, encrypt)
                manageCall(call)
                LoginRepository.anyCallback(requireActivity(), call, object : ResultCallBack<Any>() {
                    override fun onComplete() {
                        zc_fr_bind_btn.isEnabled = true
                    }
                    override fun onSuccess(result: Any?) {
                        UserInfo.getInstance().mobile = mobile
                        ToastView.makeText(context , "绑定成功")
                        // Stops the resend countdown before leaving, so no further ticks update
                        // this form's button.
                        stopTimer_R()
                        centerHost.startCenter()
                    }
                })
            }
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // An action other than 1 or 2 leaves both the title and the hint text as they are.
        if (mAction == 1) {
            centerHost.setCenterTitle("绑定手机");
            val userInfo = UserInfo.getInstance()
            zc_fr_bind_text.text = "当前账号：${userInfo.username}"
        } else if (mAction == 2) {
            centerHost.setCenterTitle("换绑手机第二步");
            zc_fr_bind_text.text = "暂时只支持中国大陆手机号"
        }
    }

    /**
     * CountDownTimer calls onTick at once on start and then about every second, so the button
     * reads 60s, 59s, … 1s, and on the next tick, with progress_r at 0, it is re-enabled and the
     * timer is cancelled.
     */
    internal fun startTimer_R() {
        zc_fr_bind_encrypt_btn.isEnabled = false
        progress_r = 60
        // Runs for 62 000 ms (60 × 1000 + 2000), longer than the 60 seconds of counting, so the
        // tick that re-enables the button comes before the timer would end on its own.
        mTimer_r = object : CountDownTimer(progress_r * 1000 + 2000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                if (progress_r > 0) {
                    zc_fr_bind_encrypt_btn.text = "重新获取 " + progress_r.toString() + "s"
                    progress_r--
                } else {
                    zc_fr_bind_encrypt_btn.isEnabled = true
                    zc_fr_bind_encrypt_btn.text = "重新获取"
                    stopTimer_R()
                }
            }

            // Empty, so re-enabling the button depends only on the final onTick branch.
            override fun onFinish() {}
        }.also { it.start() }
    }

    /**
     * Safe to call more than once: after the first call mTimer_r is null and nothing happens.
     */
    internal fun stopTimer_R() {
        if (mTimer_r != null) {
            mTimer_r?.cancel()
            mTimer_r = null
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels the countdown so its ticks do not keep writing to views of a destroyed layout.
        stopTimer_R()
    }

    companion object {
        private const val KEY_ACTION = "ACTION"
        private const val KEY_TOKEN = "TOKEN"
        /**
         * Puts action and token into the arguments bundle; onCreate reads them back under the same
         * keys.
         */
        fun newInstance(action: Int, token: String): BindMobileFrag {
            return BindMobileFrag().apply {
                arguments = Bundle().also {
                    it.putInt(KEY_ACTION, action)
                    it.putString(KEY_TOKEN, token)
                }
            }
        }
    }
}
