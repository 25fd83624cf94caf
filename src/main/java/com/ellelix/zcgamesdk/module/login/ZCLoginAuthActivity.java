/*
 * Real-name verification screen in the login flow. The user enters a name and ID number, which go
 * through PluginApi's auth call and, on success, are copied into the UserInfo singleton. Whether
 * the user may skip depends on ConfigBean's verify_realname_model: value 3 makes the back control
 * open an exit-game dialog, and any other value runs gotoNext straight away. gotoNext opens either
 * the phone-binding screen or the sub-account screen, then finishes this one. The system back key
 * is swallowed, so the back control is the only way out.
 */
package com.ellelix.zcgamesdk.module.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ellelix.zcgamesdk.ZCProxy;
import com.ellelix.zcgamesdk.ZCSwitchSubaccountActivity;
import com.ellelix.zcgamesdk.api.PluginApi;
import com.ellelix.zcgamesdk.api.repository.LoginRepository;
import com.ellelix.zcgamesdk.minterface.ResultCallBack;
import com.ellelix.zcgamesdk.model.ConfigBean;
import com.ellelix.zcgamesdk.module.base.BaseActivity;
import com.ellelix.zcgamesdk.util.ConfigUtil;
import com.ellelix.zcgamesdk.util.SPUtil;
import com.ellelix.zcgamesdk.util.ToastView;
import com.ellelix.zcgamesdk.util.UserInfo;
import com.ellelix.zcgamesdk.util.Util;

import retrofit2.Call;

/**
 * 实名认证
 */
public class ZCLoginAuthActivity extends BaseActivity {

    /**
     * Application context, used for toasts and resource id lookups; the dialog is built on the
     * activity itself.
     */
    private Context mContext;
    private TextView zc_login_auth_back, zc_login_auth_confirm, zc_login_idcard, zc_login_realname;
    private ConfigUtil cfg;
    private AlertDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getApplicationContext();
        setContentView(Util.getIdByName(mContext, "layout", "zc_login_auth"));

        // init must run before initListener, since the listeners are attached to the views that
        // init looks up.
        init();
        initListener();	//初始化各种监听事件
        if (cfg == null)
            cfg = ConfigUtil.ins(this);

    }

    private void initListener() {

        zc_login_auth_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //用户可取消认证
                if(ConfigBean.getInstance().getVerify_realname_model() == 3){
                    // 强制验证实名
                    showDialog();
                }else{
                    gotoNext();
                }
            }
        });

        zc_login_auth_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String realName = zc_login_realname.getText().toString().trim();
                if (TextUtils.isEmpty(realName)) {
                    ToastView.makeText(mContext, "姓名不能为空");
                    return;
                }
                String idcard = zc_login_idcard.getText().toString().trim();
                if (TextUtils.isEmpty(idcard)) {
                    ToastView.makeText(mContext, "身份证号不能为空");
                    return;
                }

                // Stays unclickable until onComplete, so repeated taps cannot send several auth
                // requests at once.
                zc_login_auth_confirm.setClickable(false);
                Call call = PluginApi.service().auth(realName, idcard);
                // Registered so the request is cleared if the screen is destroyed first.
                manageCall(call);
                LoginRepository.INSTANCE.anyCallback(call, new ResultCallBack<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        // The cached user record is updated locally with the values the server
                        // just accepted.
                        UserInfo.getInstance().setIs_verify_realname(1);
                        UserInfo.getInstance().setRealname(realName);
                        UserInfo.getInstance().setIdcard(idcard);

                        ToastView.makeText(mContext, "实名认证成功");
                        gotoNext();
                    }

                    @Override
                    public void onComplete() {
                        zc_login_auth_confirm.setClickable(true);
                    }
                });
            }
        });
    }

    private void init() {
        zc_login_auth_confirm = findViewById(Util.getIdByName(mContext, "id", "zc_login_auth_confirm"));
        zc_login_idcard = findViewById(Util.getIdByName(mContext, "id", "zc_login_idcard"));
        zc_login_realname = findViewById(Util.getIdByName(mContext, "id", "zc_login_realname"));
        zc_login_auth_back = findViewById(Util.getIdByName(mContext, "id", "zc_login_auth_back"));
        // Mode 3 means verification is mandatory, so the back control reads as exit game instead
        // of verify later.
        if(ConfigBean.getInstance().getVerify_realname_model() == 3){
            // 强制验证实名
            zc_login_auth_back.setText("退出游戏");
        }else{
            zc_login_auth_back.setText("稍后认证");
        }
    }


    // 判断跳转到绑定手机号界面还是切换子账号
    private void gotoNext() {
        // Example: a stored count of 2 for this username plus a mobile that fails Util.checkMobile
        // leads to the bind screen. A count of 3, or a valid mobile, leads to the sub-account
        // screen.
        int loginNum = SPUtil.getLoginNum(mContext, UserInfo.getInstance().getUsername());

        if (loginNum == 2 && !Util.checkMobile(UserInfo.getInstance().getMobile())) {
            Intent intent = new Intent(ZCLoginAuthActivity.this, ZCLoginBindActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(ZCLoginAuthActivity.this, ZCSwitchSubaccountActivity.class);
            startActivity(intent);
        }
        // Finished in both branches, so this screen does not stay underneath the next one.
        finish();
    }

    /**
     * 强制实名认证 强制退游
     */
    private void showDialog() {
        // Any dialog still showing is dismissed before a new one replaces the field reference.
        if (mDialog != null && mDialog.isShowing())
            mDialog.dismiss();
        mDialog = new AlertDialog.Builder(this).create();
        // The custom layout is applied after show(), so the dialog's own setup does not replace
        // it.
        mDialog.show();
        mDialog.getWindow().setContentView(Util.getIdByName(mContext, "layout", "zc_dialog_switch"));

        TextView zc_dialog_title = mDialog.getWindow().findViewById(Util.getIdByName(mContext, "id", "zc_dialog_title"));
        TextView zc_dialog_desc = mDialog.getWindow().findViewById(Util.getIdByName(mContext, "id", "zc_dialog_desc"));
        TextView zc_dialog_btn1 = mDialog.getWindow().findViewById(Util.getIdByName(mContext, "id", "zc_dialog_btn1"));
        TextView zc_dialog_btn2 = mDialog.getWindow().findViewById(Util.getIdByName(mContext, "id", "zc_dialog_btn2"));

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
                ZCProxy.kill();
            }
        });

        zc_dialog_btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue only closes the dialog and leaves the form as it was filled in.
                mDialog.dismiss();
            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onBackPressed() {
        // 实名认证界面拦截用户返回键事件
    }
}
