/*
 * Registers a new game account either by mobile number with an SMS code or by username and
 * password, then loads the user profile and opens the next screen. onCreate loads the layout and
 * views by resource name, wires the listeners and prefills a server-supplied username with a
 * locally generated 6-digit password. One register button calls the mobile or username path
 * depending on the mobileRegist flag, and only while the privacy flag is set. A successful
 * registration builds an auth string, saves the credentials to config and, on the disk-IO
 * executor, to the logged-user store. getUserinfo then opens either the sub-account screen or the
 * real-name auth screen.
 */
package com.ellelix.zcgamesdk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ellelix.zcgamesdk.api.PluginApi;
import com.ellelix.zcgamesdk.api.repository.LoginRepository;
import com.ellelix.zcgamesdk.minterface.ResultCallBack;
import com.ellelix.zcgamesdk.model.Account;
import com.ellelix.zcgamesdk.model.ConfigBean;
import com.ellelix.zcgamesdk.model.RandomUsernameBean;
import com.ellelix.zcgamesdk.model.TokenBean;
import com.ellelix.zcgamesdk.model.data.LoggedUser;
import com.ellelix.zcgamesdk.model.data.ZCSDKRepository;
import com.ellelix.zcgamesdk.module.base.BaseActivity;
import com.ellelix.zcgamesdk.module.login.ZCLoginAuthActivity;
import com.ellelix.zcgamesdk.util.AccountParse;
import com.ellelix.zcgamesdk.util.AccountScreenshot;
import com.ellelix.zcgamesdk.util.ConfigUtil;
import com.ellelix.zcgamesdk.util.DateCompat;
import com.ellelix.zcgamesdk.util.MD5Util;
import com.ellelix.zcgamesdk.util.PluginExecutors;
import com.ellelix.zcgamesdk.util.StringRandom;
import com.ellelix.zcgamesdk.util.ToastView;
import com.ellelix.zcgamesdk.util.UserInfo;
import com.ellelix.zcgamesdk.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import retrofit2.Call;

/**
 * Form values such as mobile, password, username, userPwd, userid and authToken are kept in fields
 * because they are written before a request starts and read later inside its callbacks and disk-IO
 * tasks.
 */
public class ZCRegistActivity extends BaseActivity {

    private static final int USERNAME_REGIST_REQUEST_CODE = 206;
    private static final int MOBILE_REGIST_REQUEST_CODE = 204;
    private static final int SMS_CODE_REQUEST_CODE = 203;  //获得验证码的请求码
    private static final int USERINFO_REQUEST_CODE=205;

    private View mobileLayout, usernameLayout;
    private TextView zc_username_random;
    private EditText zc_username_regist_account;                                           // 用户名注册_用户名
    private EditText zc_username_regist_pwd;                                               // 用户名注册_密码
    private EditText zc_regist_mobile_edittext;
    private EditText zc_regist_code_edittext;
    private EditText zc_regist_mobile_pwd_edittext;
    private TextView zc_regist_mobile_sendcode_btn, zc_regist_switch_btn, zc_regist_mobile_regbtn, zc_regist_title;
    /**
     * Chooses which path the register button runs; it starts true, so the mobile path runs until
     * the switch button is pressed an odd number of times.
     */
    private boolean mobileRegist = true;
    /**
     * Seconds still shown on the send-code button; startTimer_R sets it to 60 and each tick lowers
     * it by one.
     */
    private int progress_r;

    private String code;
    private String password;
    private String username;
    private String userPwd;
    private Context mContext;
    private ConfigUtil cfg;
    private String mobile;
    private CountDownTimer mTimer_r; //计时器
    /**
     * authToken joins token_type and token with one space, so a type "T" and a token "K" give "T
     * K".
     */
    String authToken, token, token_type, userid;
    private CheckBox zc_regist_privacy_box;
    private View zc_regist_privacy_layout;
    /**
     * Mirrors the privacy checkbox and is checked by the register click; init and onResume both
     * set the box to checked.
     */
    private boolean agressPrivacy = true; //默认同意
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context is used for resource lookups, config and toasts; the activity
        // itself is passed where a screen is needed.
        mContext = getApplicationContext();        //获取上下文context
        setContentView(Util.getIdByName(mContext, "layout", "zc_regist"));
        init();
        initListener();

        // cfg must exist before any callback runs, because both register paths and getUserinfo
        // pass it to UserInfo.
        if(cfg==null)cfg = ConfigUtil.ins(mContext);       //创建config对象

        // Prefills the username form as soon as the screen opens, without passing the activity to
        // anyCallback as randomAccount does.
        randomAccountNoDialog();
    }

    private void init() {
        zc_username_random = findViewById(Util.getIdByName(mContext, "id", "zc_username_random"));
        mobileLayout = findViewById(Util.getIdByName(mContext, "id", "zc_regist_mobile_layout"));
        usernameLayout = findViewById(Util.getIdByName(mContext, "id", "zc_regist_username_layout"));

        zc_regist_mobile_edittext = findViewById(Util.getIdByName(mContext, "id", "zc_regist_mobile_edittext"));
        zc_regist_code_edittext = findViewById(Util.getIdByName(mContext, "id", "zc_regist_code_edittext"));
        zc_regist_mobile_pwd_edittext = findViewById(Util.getIdByName(mContext, "id", "zc_regist_mobile_pwd_edittext"));
        zc_regist_mobile_sendcode_btn = findViewById(Util.getIdByName(mContext, "id", "zc_regist_mobile_sendcode_btn"));
        zc_regist_mobile_regbtn = findViewById(Util.getIdByName(mContext, "id", "zc_regist_mobile_regbtn"));
        zc_username_regist_account = findViewById(Util.getIdByName(mContext, "id", "zc_username_regist_account"));
        zc_username_regist_pwd = findViewById(Util.getIdByName(mContext, "id", "zc_username_regist_pwd"));
        zc_regist_switch_btn = findViewById(Util.getIdByName(mContext, "id", "zc_regist_switch_btn"));
        zc_regist_title = findViewById(Util.getIdByName(mContext, "id", "zc_regist_title"));

        // These two lookups use the getIdByName overload that takes no context.
        zc_regist_privacy_box = findViewById(Util.getIdByName("id", "zc_regist_privacy_box"));
        zc_regist_privacy_layout = findViewById(Util.getIdByName("id", "zc_regist_privacy_layout"));

        zc_regist_privacy_box.setChecked(agressPrivacy);  //默认勾选用户协议
    }

    /**
     * Called from the random button; it fills the username field even when the returned name is
     * empty, and always writes a new password.
     */
    private void randomAccount() {
        Call call = PluginApi.service().getRandomUsername();
        LoginRepository.INSTANCE.anyCallback(this, call, new ResultCallBack<RandomUsernameBean>() {
            @Override
            public void onSuccess(RandomUsernameBean data) {
                if (data != null) {
                    zc_username_regist_account.setText(data.getUsername());
                    if (!TextUtils.isEmpty(data.getUsername()))
                        zc_username_regist_account.setSelection(data.getUsername().length());  //光标移到末尾

                    // The password is generated on the device and not returned by the server; a
                    // 6-digit value meets the 6-character minimum that usernameRegist checks.
                    String pwd = StringRandom.getNumberRandom(6);   //手动生成6位纯数字密码
                    zc_username_regist_pwd.setText(pwd);
                    if (!TextUtils.isEmpty(pwd))
                        zc_username_regist_pwd.setSelection(pwd.length());  //光标移到末尾
                }
            }
        });
    }

    /**
     * Used once from onCreate; unlike randomAccount it leaves the username field unchanged when
     * the server sends an empty name.
     */
    private void randomAccountNoDialog() {
        Call call = PluginApi.service().getRandomUsername();
        LoginRepository.INSTANCE.anyCallback(call, new ResultCallBack<RandomUsernameBean>() {
            @Override
            public void onSuccess(RandomUsernameBean bean) {
                if (bean != null) {
                    if (!TextUtils.isEmpty(bean.getUsername())) {
                        zc_username_regist_account.setText(bean.getUsername());
                        zc_username_regist_account.setSelection(bean.getUsername().length());  //光标移到末尾
                    }

                    String pwd = StringRandom.getNumberRandom(6);   //手动生成6位纯数字密码
                    if (!TextUtils.isEmpty(pwd)) {
                        zc_username_regist_pwd.setText(pwd);
                        zc_username_regist_pwd.setSelection(pwd.length());  //光标移到末尾
                    }
                }
            }
        });
    }

    private void initListener() {   //单击事件
        // Each touch listener shows the cursor on ACTION_DOWN and returns false, so the EditText
        // still handles the touch and takes focus; getRegCode hides all three cursors again.
        zc_regist_mobile_edittext.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    zc_regist_mobile_edittext.setCursorVisible(true);
                }
                return false;
            }
        });

        zc_regist_mobile_pwd_edittext.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    zc_regist_mobile_pwd_edittext.setCursorVisible(true);
                }
                return false;
            }
        });

        zc_regist_code_edittext.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    zc_regist_code_edittext.setCursorVisible(true);
                }
                return false;
            }
        });

        zc_username_random.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                randomAccount();
            }
        });

        findViewById(Util.getIdByName(mContext, "id", "zc_regist_mobile_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(Util.getIdByName(mContext, "id", "zc_regist_switch_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping the flag swaps the title, the switch label and which layout is visible,
                // so the register button follows whatever form is showing.
                mobileRegist = !mobileRegist;
                if (mobileRegist) {
                    zc_regist_title.setText("手机号注册");
                    zc_regist_switch_btn.setText("用户名注册");
                    usernameLayout.setVisibility(View.GONE);
                    mobileLayout.setVisibility(View.VISIBLE);
                } else {
                    zc_regist_title.setText("用户名注册");
                    zc_regist_switch_btn.setText("手机号注册");
                    usernameLayout.setVisibility(View.VISIBLE);
                    mobileLayout.setVisibility(View.GONE);
                }
            }
        });

        findViewById(Util.getIdByName(mContext, "id", "zc_mobile_privacy")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ZCRegistActivity.this, ZCPrivacyActivity.class);
                startActivity(i);
            }
        });

        zc_regist_mobile_sendcode_btn.setOnClickListener(new View.OnClickListener() {   //获取验证码
            @Override
            public void onClick(View v) {   //获得验证码
                getRegCode();
            }
        });

        zc_regist_mobile_regbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without agreement no request is sent; the flag changes only through the privacy
                // row and onResume.
                if(!agressPrivacy){
                    ToastView.toastInfo(mContext, "请先同意用户协议");
                    return;
                }
                if (mobileRegist) {   //手机号注册登陆
                    mobileRegist();
                } else {  //用户名注册登陆
                    usernameRegist();
                }
            }
        });

        zc_regist_privacy_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box is toggled first and then read, so the flag always matches what the user
                // sees.
                zc_regist_privacy_box.toggle();
                agressPrivacy = zc_regist_privacy_box.isChecked();
            }
        });
    }

    //计时器 用于发送验证码之后 按钮从可点击状态变为不可点击并且开始计时 直到计时结束
    private void startTimer_R() {
        // The button stays disabled until the tick that finds progress_r at zero.
        zc_regist_mobile_sendcode_btn.setEnabled(false);
        progress_r = 60;

        // The timer runs 62 s with 1 s ticks, and the first tick fires at start showing 60. Ticks
        // show 60 down to 1, and the tick about 60 s in finds zero, re-enables the button and
        // cancels, which is before the span ends, so the empty onFinish never has to do that work.
        mTimer_r = new CountDownTimer(62 * 1000, 1000) {  //1s变化一次
            @Override
            public void onTick(long millisUntilFinished) {
                if (progress_r > 0) {
                    zc_regist_mobile_sendcode_btn.setText("重新发送 " + String.valueOf(progress_r) + "s");
                    progress_r -= 1;
                } else {
                    zc_regist_mobile_sendcode_btn.setEnabled(true);
                    zc_regist_mobile_sendcode_btn.setText("重新获取");
                    // Cancelling from inside onTick stops later ticks, and nulling the field lets
                    // onDestroy skip a second cancel.
                    stopTimer_R();
                }
            }

            @Override
            public void onFinish() {
            }
        };
        mTimer_r.start();
    }

    private void stopTimer_R() {
        // The null check covers a timer that was never started or was already stopped after its
        // last tick.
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


    private Map<String, String> getBaseMap() {
        return new HashMap<>();
    }

    private void getRegCode() {
        // Hiding the cursors undoes what the touch listeners turned on.
        zc_regist_mobile_edittext.setCursorVisible(false);
        zc_regist_mobile_pwd_edittext.setCursorVisible(false);
        zc_regist_code_edittext.setCursorVisible(false);

        // Unlike mobileRegist, this reads the number trimmed, so spaces around it do not fail
        // checkMobile.
        String mobile = zc_regist_mobile_edittext.getText().toString().trim();
        if (!Util.checkMobile(mobile)) {
            ToastView.makeText(mContext, "请输入正确的手机号码");
            return;
        }

        // Disabling before the request blocks repeat sends; onFailure re-enables it, while on
        // success startTimer_R keeps it disabled for the countdown.
        zc_regist_mobile_sendcode_btn.setEnabled(false); //获取验证码当中按钮变成不可点击状态

        Call call = PluginApi.service().smsCode(mobile,"1");

        manageCall(call);
        LoginRepository.INSTANCE.anyCallbackNeedError(this, call, new ResultCallBack<Object>() {
            @Override
            public void onSuccess(Object data) {
                startTimer_R();    //获取验证码成功之后 开启计时器
            }
            @Override
            public void onFailure(String message) {
                ToastView.makeText(mContext, message);
                zc_regist_mobile_sendcode_btn.setEnabled(true);   //失败了之后要恢复按钮状态
            }
        });

    }

    /**
     * Validates number, code and password in that order and stops at the first failure with a
     * toast, so no request is sent until all three pass.
     */
    private void mobileRegist() {         //手机号注册按钮 按下
        mobile = zc_regist_mobile_edittext.getText().toString();
        if (!Util.checkMobile(mobile)) {
            ToastView.toastInfo(mContext, "请输入正确的手机号码");   //验证手机号合法性
            return;
        }
        code = zc_regist_code_edittext.getText().toString();  //得到验证码
        if (TextUtils.isEmpty(code)) {
            ToastView.toastInfo(mContext, "请输入验证码");
            return;
        }
        password = zc_regist_mobile_pwd_edittext.getText().toString();
        // Empty input or anything shorter than 6 characters, such as a 5-character password, is
        // rejected here.
        if(TextUtils.isEmpty(password) || password.length()<6){
            ToastView.toastInfo(mContext, "请设置6-20位密码");
            return;
        }

        // The button stays disabled after a TokenBean success and is re-enabled only in
        // getUserinfo's onComplete, or here on failure or an unexpected result.
        zc_regist_mobile_regbtn.setEnabled(false); //防止连续点击
        // Only the MD5 digest goes to the server; the typed password is what is later written to
        // UserInfo and LoggedUser.
        String md5Pwd = MD5Util.MD5(password);

        Call call = PluginApi.service().mobileRegist(mobile,md5Pwd,code);

        manageCall(call);
        LoginRepository.INSTANCE.anyCallbackNeedError(this, call, false, new ResultCallBack<Object>() {

            @Override
            public void onSuccess(Object object) {
                // The callback is typed Object, so any result that is not a TokenBean only
                // re-enables the button and nothing is stored.
                if (object instanceof TokenBean){
                    ToastView.toastInfo(mContext ,"注册成功");

                    TokenBean bean=(TokenBean)object;
                    String id = bean.getId();
                    token_type = bean.getToken_type();
                    token = bean.getToken();
                    ZCRegistActivity.this.userid=id;
                    authToken=token_type+" "+token;

                    // The mobile number acts as the account name here, the same way the username
                    // path passes username.
                    UserInfo.setUserInfo(cfg,mobile, password,authToken,userid); //保存信息 和登录一致
                    // The disk-IO task reads the mobile, password and userid fields when it runs,
                    // after they were set above.
                    PluginExecutors.INSTANCE.runOnDiskIo(new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            ZCSDKRepository.insertLoggedUser(new LoggedUser(mobile,password,userid, ZCProxy.mGameId, Util.getAppName()));
                            return Unit.INSTANCE;
                        }
                    });
                    getUserinfo();  //获取用户信息 保存到本地内存当中
                }else {
                    zc_regist_mobile_regbtn.setEnabled(true);
                }
            }

            @Override
            public void onFailure(String message) {
                // Closes the repository's dialog before showing the error.
                LoginRepository.INSTANCE.closeDialog();
                ToastView.makeText(mContext,message);
                zc_regist_mobile_regbtn.setEnabled(true);
            }
        } );

    }

    /**
     * Checks the username, then the password, each by emptiness and a length below 6, and stops at
     * the first one that fails.
     */
    private void usernameRegist() {   //从用户名输入框当中得到账号和密码
        username = zc_username_regist_account.getText().toString();
        if(TextUtils.isEmpty(username) || username.length()<6){
            ToastView.toastInfo(mContext, "请输入6-16位用户名");
            return;
        }

        userPwd = zc_username_regist_pwd.getText().toString();
        if(TextUtils.isEmpty(userPwd) || userPwd.length()<6){
            ToastView.toastInfo(mContext, "请设置6-20位密码");
            return;
        }
        zc_regist_mobile_regbtn.setEnabled(false); //防止连续点击
        String pwd = MD5Util.MD5(userPwd);  //密码MD5
        // The form has one password field, so the same digest is sent as both password and
        // confirmation.
        String pwdAgain = pwd;

        Call call = PluginApi.service().usernameRegister(username,pwd,pwdAgain);

        // Unlike the mobile path, this callback is typed TokenBean and re-enables the button in
        // onComplete instead of in onFailure.
        LoginRepository.INSTANCE.anyCallbackNeedError(this, call, false, new ResultCallBack<TokenBean>() {
            @Override
            public void onSuccess(TokenBean bean) {
                ToastView.toastInfo(mContext ,"注册成功");

                String id = bean.getId();
                // These locals shadow the token and token_type fields, so on this path only
                // authToken and userid are stored on the activity.
                String token_type = bean.getToken_type();
                String token = bean.getToken();
                ZCRegistActivity.this.userid=id;
                authToken=token_type+" "+token;

                UserInfo.setUserInfo(cfg,username, userPwd,authToken,userid);
                PluginExecutors.INSTANCE.runOnDiskIo(new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        ZCSDKRepository.insertLoggedUser(new LoggedUser(username,userPwd,userid, ZCProxy.mGameId, Util.getAppName()));
                        return Unit.INSTANCE;
                    }
                });
                // Passes the activity and the typed username and password to AccountScreenshot.
                AccountScreenshot.INSTANCE.createAccountScreenshot(ZCRegistActivity.this,username,userPwd);  //账号截图
                getUserinfo();
            }

            @Override
            public void onFailure(String message) {
                LoginRepository.INSTANCE.closeDialog();
                ToastView.makeText(mContext, message);
            }

            @Override
            public void onComplete() {
                zc_regist_mobile_regbtn.setEnabled(true);
            }
        });
    }

    /**
     * Runs after either registration; its onComplete re-enables the register button.
     */
    private void getUserinfo() {   //获取用户信息 之后进入实名认证或选择小号界面
        Call call = PluginApi.service().getUserinfo();

        manageCall(call);
        LoginRepository.INSTANCE.anyCallbackNeedError(this, call, new ResultCallBack<Object>() {
            @Override
            public void onSuccess(Object data) {
                // Only a UserInfo result moves on; any other success only reaches onComplete and
                // stays on this screen.
                if (data instanceof UserInfo){
                    UserInfo userInfo=(UserInfo)data;
                    UserInfo.getInstance().setUserinfo(userInfo);
                    UserInfo.getInstance().setFirst(false);
                    // Stores authToken and userid a second time with the shorter overload, now
                    // that the profile has loaded.
                    UserInfo.setUserInfo(cfg, authToken,userid);
                    // If the config's verify_realname_model is 1 or the user's is_verify_realname
                    // is 1, the sub-account screen opens; otherwise the real-name auth screen
                    // opens.
                    if (ConfigBean.getInstance().getVerify_realname_model()==1||UserInfo.getInstance().getIs_verify_realname()==1) {
                        // 不需要去认证实名
                        Intent i_sw = new Intent(ZCRegistActivity.this, ZCSwitchSubaccountActivity.class);
                        startActivity(i_sw);
                    } else {
                        // 需要去认证实名
                        Intent i = new Intent(ZCRegistActivity.this, ZCLoginAuthActivity.class);
                        startActivity(i);
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                // Overwrites the stored credentials with empty strings, so a failed profile load
                // leaves no saved login from this registration.
                UserInfo.setUserInfo(cfg, "","","","");   //信息置空
                ToastView.makeText(mContext, errorMsg);
            }

            @Override
            public void onComplete() {
                zc_regist_mobile_regbtn.setEnabled(true);
            }
        });
    }

    /**
     * 保存账号和密码
     *
     * @param username
     * @param pwd
     * @param token
     */
    private void saveAccount(String username, String pwd,String token) {      //保存到内存和SP当中
        if (!TextUtils.isEmpty(username)) {
            //保存Account
            String account = UserInfo.getAccount(cfg);
            if (!TextUtils.isEmpty(account)) {   //账号不为空 在原来的基础之上加一个
                ArrayList<Account> list = AccountParse.stringToList(account);   //将原来的字符串解析成list
                //账号存在
                int index = -1;
                for (int i = 0; i < list.size(); i++) {   //遍历查找 同名账号
                    Account acc = list.get(i);
                    if (acc.getAccount().equals(username)) {
                        index = i;
                        break;
                    }
                }
                if (index != -1) {
                    list.remove(index);   // 移除account
                }
                if (list.size() >= 999999) {
                    list.remove(999998);      //超过容量删除旧的用户数据
                }
                list.add(0, new Account(username, pwd,token).setAddtime(DateCompat.getTime()));
                String jsonList = AccountParse.listToString(list);   //转换为字符串
                UserInfo.setAccount(cfg, jsonList);   //保存到SP当中
                return;
            }
            ArrayList<Account> list = new ArrayList<>();
            list.add(0, new Account(username, pwd,token).setAddtime(DateCompat.getTime()));    //添加account到第一位
            String jsonList = AccountParse.listToString(list);
            UserInfo.setAccount(cfg, jsonList);
        }
    }

    private void startKPApp(String url) {
        try {
            Intent intent = new Intent();
            intent.setData(Uri.parse(url));
            //此标记用于启动新的Activity
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return;
        } catch (ActivityNotFoundException notFound) {
            // 未安装对应应用
        }
        ToastView.toastInfo(mContext, "请先安装 可盘游戏");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to this screen, for example back from ZCPrivacyActivity, checks the box
        // again and sets the flag to match.
        zc_regist_privacy_box.setChecked(true);
        agressPrivacy=true;
    }
}
