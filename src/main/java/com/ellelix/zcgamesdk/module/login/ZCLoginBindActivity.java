/*
 * Phone-binding screen reached after login. The user enters a mobile number, requests an SMS code,
 * then submits both through PluginApi's bindMobile call. Each request disables its button while in
 * flight. A sent code starts a 60-second countdown on the code button, while a failure re-enables
 * it and shows the server message. A successful bind stores the number in UserInfo and, like the
 * back control, moves on to the sub-account screen and finishes this one. The system back key is
 * swallowed, and onDestroy cancels any running countdown.
 */
package com.ellelix.zcgamesdk.module.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ellelix.zcgamesdk.ZCSwitchSubaccountActivity;
import com.ellelix.zcgamesdk.api.PluginApi;
import com.ellelix.zcgamesdk.api.repository.LoginRepository;
import com.ellelix.zcgamesdk.minterface.ResultCallBack;
import com.ellelix.zcgamesdk.module.base.BaseActivity;
import com.ellelix.zcgamesdk.util.ConfigUtil;
import com.ellelix.zcgamesdk.util.ToastView;
import com.ellelix.zcgamesdk.util.UserInfo;
import com.ellelix.zcgamesdk.util.Util;

import retrofit2.Call;

/**
 * 绑定手机号
 */
public class ZCLoginBindActivity extends BaseActivity {

    private Context mContext;
    private EditText zc_login_bind_mobile, zc_login_bind_encrypt;
    private TextView zc_login_bind_encrypt_btn, zc_login_bind_confirm;
    private CountDownTimer mTimer_r;//重新获取按钮计时器
    private int progress_r;//重新获取按钮倒计时剩余秒数
    private ConfigUtil cfg;
    /**
     * The last submitted number, read again in the success callback when it is written to
     * UserInfo.
     */
    private String mobile;
    private AlertDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Application context, used for toasts and resource lookups; the dialog is built on the
        // activity itself.
        mContext = getApplicationContext();
        setContentView(Util.getIdByName(mContext, "layout", "zc_login_bind"));

        init();
        initListener();    //初始化各种监听事件
        if (cfg == null)
            cfg = ConfigUtil.ins(this);

    }

    private void initListener() {

        // Touching a field shows its cursor. Returning false leaves the touch to the EditText, so
        // focus and the keyboard still work as usual.
        zc_login_bind_mobile.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        zc_login_bind_mobile.setCursorVisible(true);
                        break;
                }
                return false;
            }
        });

        zc_login_bind_encrypt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        zc_login_bind_encrypt.setCursorVisible(true);
                        break;
                }
                return false;
            }
        });

        // The back control skips binding and goes straight to sub-account selection.
        findViewById(Util.getIdByName(mContext, "id", "zc_login_bind_back")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               gotoNext();
            }
        });

        zc_login_bind_encrypt_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both cursors are hidden when a code is requested; the touch listeners show them
                // again on the next tap.
                zc_login_bind_mobile.setCursorVisible(false);
                zc_login_bind_encrypt.setCursorVisible(false);

                String phone = zc_login_bind_mobile.getText().toString().trim();
                // The number is checked locally first, so no request is sent for invalid input.
                if (!Util.checkMobile(phone)) {
                    ToastView.makeText(mContext, "请输入正确的手机号码");
                    return;
                }

                // Stays disabled through the request. On success the countdown keeps it disabled,
                // and only onFailure turns it back on right away.
                zc_login_bind_encrypt_btn.setEnabled(false);
                Call call = PluginApi.service().smsCode(phone, "101");
                manageCall(call);
                LoginRepository.INSTANCE.anyCallbackNeedError(call, new ResultCallBack<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        startTimer_R();
                        ToastView.toastInfo(mContext, "短信验证码已发送，请注意查收短信");
                    }

                    @Override
                    public void onFailure(String msg) {
                        ToastView.makeText(mContext, msg);
                        zc_login_bind_encrypt_btn.setEnabled(true);
                    }
                });
            }
        });


        zc_login_bind_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mobile = zc_login_bind_mobile.getText().toString().trim();
                if (!Util.checkMobile(mobile)) {
                    ToastView.makeText(mContext, "请输入正确的手机号码");
                    return;
                }
                String code = zc_login_bind_encrypt.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    ToastView.makeText(mContext, "验证码不能为空");
                    return;
                }

                // Disabled during the bind request and re-enabled in both outcomes, so a failed
                // attempt can be retried.
                zc_login_bind_confirm.setEnabled(false);
                Call call = PluginApi.service().bindMobile(mobile, code);
                manageCall(call);
                LoginRepository.INSTANCE.anyCallbackNeedError(call, new ResultCallBack<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        zc_login_bind_confirm.setEnabled(true);

                        UserInfo.getInstance().setMobile(mobile);
                        ToastView.makeText(mContext, "绑定成功");
                        gotoNext();
                    }

                    @Override
                    public void onFailure(String msg) {
                        ToastView.makeText(mContext, msg);
                        zc_login_bind_confirm.setEnabled(true);
                    }
                });
            }
        });
    }

    private void init() {
        zc_login_bind_mobile = findViewById(Util.getIdByName(mContext, "id", "zc_login_bind_mobile"));
        zc_login_bind_encrypt = findViewById(Util.getIdByName(mContext, "id", "zc_login_bind_encrypt"));
        zc_login_bind_encrypt_btn = findViewById(Util.getIdByName(mContext, "id", "zc_login_bind_encrypt_btn"));
        zc_login_bind_confirm = findViewById(Util.getIdByName(mContext, "id", "zc_login_bind_confirm"));
    }


    // 切换子账号
    private void gotoNext() {
        Intent intent = new Intent(ZCLoginBindActivity.this, ZCSwitchSubaccountActivity.class);
        startActivity(intent);
        finish();
    }

    private void startTimer_R() {// 启动倒计时
        // Disabled here too, so the button stays locked for the whole countdown.
        zc_login_bind_encrypt_btn.setEnabled(false);
        // Worked numbers: the timer runs (60 + 2) * 1000 = 62000 ms, with a tick every 1000 ms.
        // Ticks show 60s down to 1s while decrementing progress_r. The tick that finds progress_r
        // at 0, about 60 s in, restores the button and cancels the timer. Because onFinish does
        // nothing, the two spare seconds give that last tick room to arrive.
        progress_r = 60;
        mTimer_r = new CountDownTimer((progress_r + 2) * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (progress_r > 0) {
                    zc_login_bind_encrypt_btn.setText("重新获取 " + String.valueOf(progress_r) + "s");
                    progress_r--;
                } else {
                    zc_login_bind_encrypt_btn.setEnabled(true);
                    zc_login_bind_encrypt_btn.setText("重新获取");

                    // Cancelling here means onFinish is not reached in the normal case.
                    stopTimer_R();
                }
            }

            @Override
            public void onFinish() {
            }
        };
        mTimer_r.start();
    }

    private void stopTimer_R() {// 停止倒计时
        // The null check makes a second call do nothing, as happens when the countdown has already
        // stopped itself before onDestroy.
        if (mTimer_r != null) {
            mTimer_r.cancel();
            mTimer_r = null;
        }
    }

    /**
     * 强制实名认证 退出确认
     */
    private void showDialog() {
        // Same exit dialog as on the verification screen, except that confirming only finishes the
        // registered screens and does not call ZCProxy.kill.
        if (mDialog != null && mDialog.isShowing())
            mDialog.dismiss();
        mDialog = new AlertDialog.Builder(this).create();
        mDialog.show();
        mDialog.getWindow().setContentView(Util.getIdByName("layout", "zc_dialog_switch"));

        TextView zc_dialog_title = mDialog.getWindow().findViewById(Util.getIdByName("id", "zc_dialog_title"));
        TextView zc_dialog_desc = mDialog.getWindow().findViewById(Util.getIdByName("id", "zc_dialog_desc"));
        TextView zc_dialog_btn1 = mDialog.getWindow().findViewById(Util.getIdByName("id", "zc_dialog_btn1"));
        TextView zc_dialog_btn2 = mDialog.getWindow().findViewById(Util.getIdByName("id", "zc_dialog_btn2"));

        zc_dialog_title.setText("温馨提示");
        zc_dialog_desc.setText("实名认证尚未完成，确认退出游戏？");
        zc_dialog_btn1.setText("确认退出");
        zc_dialog_btn2.setText("继续认证");

        zc_dialog_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //关闭所有正常登陆流程的activity
                for (int i = 0; i < Util.getActivityList().size(); i++) {
                    Util.getActivityList().get(i).finish();
                }

                mDialog.dismiss();
            }
        });

        zc_dialog_btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelled after super, so no further tick updates the button of a destroyed screen.
        stopTimer_R();
    }


    @Override
    public void onBackPressed() {
        // 拦截用户返回键事件
    }
}
