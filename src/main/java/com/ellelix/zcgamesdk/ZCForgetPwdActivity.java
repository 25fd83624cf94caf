/*
 * Drives a password-reset screen: the user enters a phone number, requests an SMS code, then
 * submits that code with a new password. onCreate must set the context before the layout and views
 * are looked up by name, and init must fill the view fields before initListener attaches handlers
 * that use them. The send-code button stays disabled while its request is in flight and during a
 * 60-second countdown run by a CountDownTimer. The confirm button stays disabled until its request
 * calls back. After a successful reset, the phone number goes back to the caller as the "account"
 * extra with RESULT_OK.
 */
package com.ellelix.zcgamesdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ellelix.zcgamesdk.api.PluginApi;
import com.ellelix.zcgamesdk.api.repository.LoginRepository;
import com.ellelix.zcgamesdk.minterface.ResultCallBack;
import com.ellelix.zcgamesdk.model.ConfigBean;
import com.ellelix.zcgamesdk.module.base.BaseActivity;
import com.ellelix.zcgamesdk.util.ConfigUtil;
import com.ellelix.zcgamesdk.util.MD5Util;
import com.ellelix.zcgamesdk.util.ToastView;
import com.ellelix.zcgamesdk.util.Util;

import retrofit2.Call;

public class ZCForgetPwdActivity extends BaseActivity {
    private ConfigUtil cfg;
    private Context mContext;
    private EditText zc_forget_mobile,zc_forget_code,zc_forget_pwd;
    private TextView zc_forget_send_code,zc_forget_confirm,zc_forget_service,zc_forget_qq;
    /**
     * These hold the last values read from the input fields; the success callback in forgetPwd
     * reads mobile to build the result.
     */
    private String mobile,code,password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is used for resource lookups and toasts; it is set first because
        // the layout id below is resolved by name through it.
        mContext = getApplicationContext();
        setContentView(Util.getIdByName(mContext, "layout", "zc_forget"));
        init();
        initListener();

        if (cfg == null) {
            cfg = ConfigUtil.ins(mContext);
        }
    }

    private void initListener() {
        // Returning false leaves the touch to the EditText's own handling; the listener only
        // brings back the cursor that the send-code click hides.
        zc_forget_mobile.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    zc_forget_mobile.setCursorVisible(true);
                }
                return false;
            }
        });

        zc_forget_code.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    zc_forget_code.setCursorVisible(true);
                }

                return false;
            }
        });

        //发送验证码
        zc_forget_send_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //验证手机号码
                zc_forget_code.setCursorVisible(false);
                zc_forget_mobile.setCursorVisible(false);
                // The number is checked before the button is disabled, so an invalid entry leaves
                // the button usable.
                mobile = zc_forget_mobile.getText().toString().trim();
                if (!Util.checkMobile(mobile)) {
                    ToastView.makeText(mContext, "请输入正确的手机号码");
                    return;
                }
                // Disabled before the request so repeated taps can't send again; failure
                // re-enables it, and success hands control to the countdown.
                zc_forget_send_code.setEnabled(false);

                //获取验证码
                Call getCode = PluginApi.service().smsCode(mobile,"2");
                manageCall(getCode);
                LoginRepository.INSTANCE.anyCallbackNeedError(getCode, new ResultCallBack<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        ToastView.toastInfo(mContext, "短信验证码已发送，请注意查收短信");
                        startTimer_R();
                    }

                    @Override
                    public void onFailure(String msg) {
                        ToastView.makeText(mContext, msg);
                        zc_forget_send_code.setEnabled(true);
                    }
                });
            }
        });

        //确认修改按钮
        zc_forget_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgetPwd();
            }
        });

        //返回按钮
        findViewById(Util.getIdByName(mContext, "id", "zc_forget_back")).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //电话按钮
        findViewById(Util.getIdByName(mContext, "id", "zc_forget_service")).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                String tel = ConfigBean.getInstance().getService_tel();
                // An empty value and the literal text "null" both count as absent, so nothing is
                // launched. The configuration is read again on each click rather than reusing the
                // value read in init.
                if(!TextUtils.isEmpty(tel) && !"null".equals(tel))
                    Util.startPhone(mContext, ConfigBean.getInstance().getService_tel());
            }
        });

        //qq按钮
        findViewById(Util.getIdByName(mContext, "id", "zc_forget_qq")).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                String qq = ConfigBean.getInstance().getService_qq();
                if(!TextUtils.isEmpty(qq) && !"null".equals(qq))
                    Util.startQQ(mContext, ConfigBean.getInstance().getService_qq());
            }
        });
    }

    private void init() {
        zc_forget_mobile = findViewById(Util.getIdByName(mContext, "id", "zc_forget_mobile"));
        zc_forget_code = findViewById(Util.getIdByName(mContext, "id", "zc_forget_code"));
        zc_forget_pwd = findViewById(Util.getIdByName(mContext, "id", "zc_forget_pwd"));
        zc_forget_send_code = findViewById(Util.getIdByName(mContext, "id", "zc_forget_send_code"));
        zc_forget_confirm = findViewById(Util.getIdByName(mContext, "id", "zc_forget_confirm"));

        zc_forget_service = findViewById(Util.getIdByName(mContext, "id", "zc_forget_service"));
        zc_forget_qq = findViewById(Util.getIdByName(mContext, "id", "zc_forget_qq"));

        // The labels are overwritten only when the configured values are present; otherwise the
        // layout's own text stays.
        String tel = ConfigBean.getInstance().getService_tel();
        String qq = ConfigBean.getInstance().getService_qq();
        if(!TextUtils.isEmpty(tel) && !"null".equals(tel))
            zc_forget_service.setText("客服电话：" + tel);
        if(!TextUtils.isEmpty(qq) && !"null".equals(qq))
            zc_forget_qq.setText("QQ：" + qq);
    }

    /**
     * progress_r counts the seconds shown on the button, separately from the timer's own
     * millisUntilFinished.
     */
    private int progress_r;
    private CountDownTimer mTimer_r;//重新获取验证码
    private void startTimer_R() {
        zc_forget_send_code.setEnabled(false);
        progress_r = 60;
        // Example: progress_r of 60 gives a 62000 ms timer ticking every 1000 ms. The ticks show
        // 60s down to 1s, decrementing each time; on the 61st tick progress_r is 0, so the button
        // is re-enabled and the timer cancelled. The two extra seconds leave room for that tick
        // before the timer runs out, which matters because onFinish does nothing.
        mTimer_r = new CountDownTimer((progress_r + 2) * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (progress_r > 0) {
                    zc_forget_send_code.setText("重新发送 " + String.valueOf(progress_r) + "s");
                    progress_r--;
                } else {
                    zc_forget_send_code.setEnabled(true);
                    zc_forget_send_code.setText("重新获取");
                    stopTimer_R();
                }
            }

            @Override
            public void onFinish() {

            }
        };
        mTimer_r.start();
    }

    /**
     * The null check lets this run both from the final tick and from onDestroy; nulling the field
     * makes a second call do nothing.
     */
    private void stopTimer_R() {
        if (mTimer_r != null) {
            mTimer_r.cancel();
            mTimer_r = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // no further ticks update the button after the activity is destroyed
        stopTimer_R();
    }

    /**
     * The checks run in order (mobile, code, password) and stop at the first failure with a toast.
     * The password is rejected when empty or shorter than 6 characters.
     */
    private void forgetPwd() {
        //验证手机号码
        mobile = zc_forget_mobile.getText().toString();
        if (!Util.checkMobile(mobile)) {
            ToastView.toastInfo(mContext, "请输入正确的手机号码");
            return;
        }

        //判断验证码
        code = zc_forget_code.getText().toString();
        if(TextUtils.isEmpty(code)){
            ToastView.toastInfo(mContext, "请输入验证码");
            return;
        }

        //判断密码
        password = zc_forget_pwd.getText().toString();
        if (TextUtils.isEmpty(password) || password.length()<6) {
            ToastView.toastInfo(mContext, "请设置6-18位密码");
            return;
        }
        zc_forget_confirm.setEnabled(false);

        // The server receives the mobile, the MD5Util.MD5 result of the typed password rather than
        // the text itself, and the SMS code.
        Call forgetpwd = PluginApi.service().forget(mobile, MD5Util.MD5(password), code);
        manageCall(forgetpwd);
        // The confirm button, disabled just above, is re-enabled only in onComplete, not in
        // onSuccess or onFailure.
        LoginRepository.INSTANCE.anyCallbackNeedError(this, forgetpwd,new ResultCallBack<Object>() {
            @Override
            public void onSuccess(Object result) {
                ToastView.toastInfo(mContext, "修改密码成功");
                Intent intent = new Intent();
                // The phone number used for the reset is handed back to the starting activity
                // under "account" along with RESULT_OK.
                intent.putExtra("account",mobile);
                ZCForgetPwdActivity.this.setResult(RESULT_OK,intent);
                finish();
            }

            @Override
            public void onFailure(String msg) {
                ToastView.makeText(mContext, msg);
            }

            @Override
            public void onComplete() {
                zc_forget_confirm.setEnabled(true);
            }
        });
    }
}
