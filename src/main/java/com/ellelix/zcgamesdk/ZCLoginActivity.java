/*
 * Drives the SDK's login screen, which offers account-and-password login and phone-plus-SMS-code
 * login on one layout; switchLayout swaps the two halves and the isPwdLogin flag records which one
 * is active. On creation it loads previously logged-in users off the UI thread, shows them in a
 * dropdown list, prefills the newest one and may log in automatically once. Both login paths send
 * a request through PluginApi and LoginRepository; on a TokenBean they build the auth token, save
 * the user on the disk thread, store the values in UserInfo and call getUserinfo, which picks the
 * next screen. The login and switch buttons stay unclickable from submission until a failure or
 * until the user-info request completes. Failures clear the stored user info and are reported to
 * ZCProxy's event receiver when one is set.
 */
package com.ellelix.zcgamesdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellelix.zcgamesdk.api.PluginApi;
import com.ellelix.zcgamesdk.api.repository.LoginRepository;
import com.ellelix.zcgamesdk.minterface.ResultCallBack;
import com.ellelix.zcgamesdk.model.Account;
import com.ellelix.zcgamesdk.model.ConfigBean;
import com.ellelix.zcgamesdk.model.TokenBean;
import com.ellelix.zcgamesdk.model.data.LoggedUser;
import com.ellelix.zcgamesdk.model.data.ZCSDKRepository;
import com.ellelix.zcgamesdk.module.base.BaseActivity;
import com.ellelix.zcgamesdk.module.login.ZCLoginAuthActivity;
import com.ellelix.zcgamesdk.module.login.ZCLoginBindActivity;
import com.ellelix.zcgamesdk.util.AccountParse;
import com.ellelix.zcgamesdk.util.ApiCrypter;
import com.ellelix.zcgamesdk.util.ConfigUtil;
import com.ellelix.zcgamesdk.util.DateCompat;
import com.ellelix.zcgamesdk.util.DensityUtil;
import com.ellelix.zcgamesdk.util.MD5Util;
import com.ellelix.zcgamesdk.util.PluginExecutors;
import com.ellelix.zcgamesdk.util.SPUtil;
import com.ellelix.zcgamesdk.util.ToastView;
import com.ellelix.zcgamesdk.util.UserInfo;
import com.ellelix.zcgamesdk.util.Util;
import com.ellelix.zcgamesdk.widget.ClearEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import retrofit2.Call;

/**
 * Handlers in this activity read and write its fields directly: view references, cached input
 * values, token parts and the history list. The order of assignments before each call therefore
 * matters.
 */
public class ZCLoginActivity extends BaseActivity {

    private final static int LOGIN_REQUEST_CODE = 200;
    private final static int GET_USERINFO_REQUEST_CODE = 201;
    private final static int GET_CONFIG_REQUEST_CODE = 202;

    private ImageView zc_login_back, zc_login_arrow;
    private TextView zc_login_send_encrypt, zc_login_title, zc_login_contact_mobile, zc_login_contact_qq;
    private TextView zc_login_switch;
    private Button zc_login_btn;

    private View zc_login_pwd_lay, zc_login_encrypt_lay;
    private EditText zc_login_mobile, zc_login_encrypt, zc_login_pwd;
    private ClearEditText zc_login_account;
    private RecyclerView zc_login_account_recycler;

    private Context mContext;
    private ConfigUtil cfg;
    private String accountText = "";
    private String pwdText = "";
    /**
     * Filled from the TokenBean of a successful login, with authToken joining token_type and token
     * with one space; userid is also overwritten when a history row is clicked.
     */
    String authToken, token_type, token, userid;
    /**
     * Filled only by saveAccount, from the account string stored in UserInfo.
     */
    ArrayList<Account> accountList = new ArrayList<>();
    /**
     * Backs the history adapter and is read and changed only on the UI thread; index 0 is treated
     * as the most recent login.
     */
    ArrayList<LoggedUser> loggedUserList = new ArrayList<>();
    /**
     * The user last prefilled or successfully logged in; the disk-thread insert reads this field
     * when it runs.
     */
    private LoggedUser currentAccount;
    /**
     * True while the history dropdown is shown; the arrow toggles it, and other actions reset it
     * to false.
     */
    private boolean isShowRecycler = false;

    /**
     * Selects which layout is visible and which request the login button sends; only switchLayout
     * flips it.
     */
    private boolean isPwdLogin = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resources, toasts and most intents use the application context, while dialogs and the
        // screens opened after user info use the activity itself.
        mContext = getApplicationContext();
        // The layout is looked up by name at runtime through Util.getIdByName rather than through
        // a generated R constant.
        setContentView(Util.getIdByName(mContext, "layout", "zc_login"));
        if (cfg == null) {
            cfg = ConfigUtil.ins(mContext);
        }
        // Order matters: init binds the views, setupRecyclerView needs the bound list view, and
        // initListener attaches handlers to those views.
        init();
        setupRecyclerView();
        initListener();

        // Saved users are read on the disk executor, and the result is handed back to the UI
        // thread before the list or any view is touched.
        PluginExecutors.INSTANCE.runOnDiskIo(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                final List<LoggedUser> loggedUsers = ZCSDKRepository.queryLoggedUsers();
                PluginExecutors.INSTANCE.runOnUiThread(new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        // the list and its adapter are only touched on the UI thread
                        loggedUserList.addAll(loggedUsers);
                        zc_login_account_recycler.getAdapter().notifyDataSetChanged();
                        //自动登录前，查询缓存用户，设置登录信息
                        if (loggedUserList != null && loggedUserList.size() > 0) {
                            // The first stored user is the one that gets prefilled.
                            currentAccount = loggedUserList.get(0);
                            accountText = currentAccount.getAccount();
                            if (!TextUtils.isEmpty(accountText)) {
                                zc_login_account.setText(accountText);
                                zc_login_account.setSelection(accountText.length());
                            }
                            if (!TextUtils.isEmpty(currentAccount.getPwd())) {
                                // A stored password goes through ApiCrypter.decryptPwd before it
                                // is shown, and the decrypted value is the one used for
                                // auto-login.
                                pwdText = ApiCrypter.decryptPwd(currentAccount.getPwd());
                                zc_login_pwd.setText(pwdText);
                                zc_login_pwd.setSelection(pwdText.length());
                            } else {
                                zc_login_pwd.setText("");
                            }
                            //确保只在第一次登录游戏且开启自动登录时进行自动登录
                            if (!TextUtils.isEmpty(pwdText) &&
                                    !TextUtils.isEmpty(accountText) &&
                                    UserInfo.getInstance().isFirst() &&
                                    SPUtil.getAutoLogin(mContext)) {
                                // The first-login flag is cleared before login is called, so a
                                // later creation of this activity does not auto-login again while
                                // the flag stays false.
                                UserInfo.getInstance().setFirst(false);
                                login();
                            }
                        }
                        return Unit.INSTANCE;
                    }
                });
                return Unit.INSTANCE;
            }
        });


    }

    /**
     * Attaches every click and touch handler; it must run after init because each handler uses
     * views bound there.
     */
    private void initListener() {
        zc_login_encrypt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN shows the cursor, and returning false lets the field keep its
                // normal touch handling, such as taking focus.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    zc_login_encrypt.setCursorVisible(true);
                }
                return false;
            }
        });
        zc_login_mobile.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    zc_login_mobile.setCursorVisible(true);
                }
                return false;
            }
        });

        // Clearing the account field also clears the password, so a password filled for one
        // account is not sent with a different one.
        zc_login_account.setOnClearBtnClick(new ClearEditText.OnClearBtnClick() {
            @Override
            public void onClick(View clearView) {
                zc_login_pwd.setText("");
            }
        });

        zc_login_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the account field collapses an open dropdown and restores the down
                // arrow; when the list is closed, the tap changes nothing here.
                if (isShowRecycler) {
                    isShowRecycler = false;
                    zc_login_account_recycler.setVisibility(View.GONE);
                    zc_login_arrow.setImageResource(Util.getIdByName("drawable", "sdk_down"));
                }
            }
        });

        zc_login_contact_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Contact values are read from the shared ConfigBean at click time, not taken from
                // the text that init displayed.
                Util.startQQ(mContext, ConfigBean.getInstance().getService_qq());
            }
        });

        zc_login_contact_mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.startPhone(mContext, ConfigBean.getInstance().getService_tel());
            }
        });
        findViewById(Util.getIdByName(mContext, "id", "zc_login_regist")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, ZCRegistActivity.class));
            }
        });
        findViewById(Util.getIdByName(mContext, "id", "zc_login_forget")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The forgot-password screen is started for a result, so onActivityResult can
                // prefill the account it returns.
                startActivityForResult(new Intent(mContext, ZCForgetPwdActivity.class), FORGET_REQUEST_CODE);
            }
        });

        zc_login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button sends either a password login or an SMS login, depending on the mode
                // flag.
                if (isPwdLogin) {
                    login();
                } else {
                    smsLogin();
                }
            }
        });

        zc_login_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toogleRecycler();
            }
        });

        zc_login_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back and the switch link both toggle the mode; back is visible only in SMS mode,
                // so from there it returns to password login.
                switchLayout();
            }
        });

        zc_login_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchLayout();
            }
        });

        zc_login_send_encrypt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding both cursors here pairs with the touch listeners above, which show them
                // again on the next touch.
                zc_login_mobile.setCursorVisible(false);
                zc_login_encrypt.setCursorVisible(false);
                String mobileStr = zc_login_mobile.getText().toString().trim();
                // The number is checked before any request is made; an invalid one leaves the send
                // button enabled.
                if (!Util.checkMobile(mobileStr)) {
                    ToastView.makeText(mContext, "请输入正确的手机号码");
                    return;
                }
                // The button is disabled before the request, so repeated taps cannot send several
                // codes; a failure re-enables it, and a success hands it to the countdown.
                zc_login_send_encrypt.setEnabled(false);

                Call call = PluginApi.service().smsCode(mobileStr, "3");
                manageCall(call);
                LoginRepository.INSTANCE.anyCallbackNeedError(call, new ResultCallBack<Object>() {
                    @Override
                    public void onSuccess(Object bean) {
                        startTimer_R();
                        ToastView.toastInfo(mContext, "短信验证码已发送，请注意查收短信");
                    }

                    @Override
                    public void onFailure(String error) {
                        ToastView.makeText(mContext, error);
                        zc_login_send_encrypt.setEnabled(true);
                    }
                });
            }

        });
    }

    /**
     * Opens or closes the history dropdown; with an empty list nothing changes, so the arrow does
     * nothing until users are loaded.
     */
    private void toogleRecycler() {
        if (loggedUserList != null && loggedUserList.size() > 0) {
            isShowRecycler = !isShowRecycler;
            if (isShowRecycler) {
                // The height is recalculated on every opening because rows may have been added or
                // deleted since the list was last shown.
                setRecyclerHeight();
                zc_login_account_recycler.setVisibility(View.VISIBLE);
                zc_login_arrow.setImageResource(Util.getIdByName("drawable", "sdk_up"));
            } else {
                zc_login_account_recycler.setVisibility(View.GONE);
                zc_login_arrow.setImageResource(Util.getIdByName("drawable", "sdk_down"));
            }
        }
    }

    /**
     * Flips between the password and SMS layouts, setting the title, the visible section and the
     * link text to match the new mode.
     */
    private void switchLayout() {
        isPwdLogin = !isPwdLogin;
        if (isPwdLogin) {
            zc_login_back.setVisibility(View.GONE);
            zc_login_title.setText("用户登录");
            zc_login_pwd_lay.setVisibility(View.VISIBLE);
            zc_login_encrypt_lay.setVisibility(View.GONE);
            zc_login_switch.setText("短信验证登录");
        } else {
            // Leaving password mode also hides the history dropdown and resets its flag, so the
            // list is not marked open while it is hidden.
            isShowRecycler = false;
            zc_login_back.setVisibility(View.VISIBLE);
            zc_login_account_recycler.setVisibility(View.GONE);
            zc_login_title.setText("短信验证登录");
            zc_login_pwd_lay.setVisibility(View.GONE);
            zc_login_encrypt_lay.setVisibility(View.VISIBLE);
            zc_login_switch.setText("密码登录");
        }
    }

    /**
     * Binds every view by resource name and fills in the contact texts; the account views must be
     * bound before currentAccount is applied.
     */
    private void init() {
        zc_login_back = findViewById(Util.getIdByName(mContext, "id", "zc_login_back"));
        zc_login_send_encrypt = findViewById(Util.getIdByName(mContext, "id", "zc_login_send_encrypt"));
        zc_login_title = findViewById(Util.getIdByName(mContext, "id", "zc_login_title"));
        zc_login_switch = findViewById(Util.getIdByName(mContext, "id", "zc_login_switch"));

        zc_login_pwd_lay = findViewById(Util.getIdByName(mContext, "id", "zc_login_pwd_lay"));
        zc_login_encrypt_lay = findViewById(Util.getIdByName(mContext, "id", "zc_login_encrypt_lay"));

        zc_login_mobile = findViewById(Util.getIdByName(mContext, "id", "zc_login_mobile"));
        zc_login_encrypt = findViewById(Util.getIdByName(mContext, "id", "zc_login_encrypt"));

        zc_login_arrow = findViewById(Util.getIdByName(mContext, "id", "zc_login_arrow"));
        zc_login_account_recycler = findViewById(Util.getIdByName(mContext, "id", "zc_login_account_recycler"));
        zc_login_account = findViewById(Util.getIdByName(mContext, "id", "zc_login_account"));
        zc_login_pwd = findViewById(Util.getIdByName(mContext, "id", "zc_login_pwd"));
        zc_login_btn = findViewById(Util.getIdByName(mContext, "id", "zc_login_btn"));

        zc_login_contact_mobile = findViewById(Util.getIdByName(mContext, "id", "zc_login_contact_mobile"));
        zc_login_contact_qq = findViewById(Util.getIdByName(mContext, "id", "zc_login_contact_qq"));
        // Prefills the fields only when currentAccount is already set at this point.
        if (currentAccount != null) {
            zc_login_account.setText(currentAccount.getAccount());
            accountText = currentAccount.getAccount();
            if (!TextUtils.isEmpty(currentAccount.getPwd())) {
                pwdText = ApiCrypter.decryptPwd(currentAccount.getPwd());
                zc_login_pwd.setText(pwdText);
                zc_login_pwd.setSelection(pwdText.length());
            } else {
                zc_login_pwd.setText("");
            }
        }
        String phone = ConfigBean.getInstance().getService_tel();
        String qq = ConfigBean.getInstance().getService_qq();
        // The literal string null is treated like an empty value, so a missing contact leaves the
        // layout's own text in place.
        if (!TextUtils.isEmpty(phone) && !"null".equals(phone)) {
            zc_login_contact_mobile.setText("客服电话：" + phone);
        }
        if (!TextUtils.isEmpty(qq) && !"null".equals(qq)) {
            zc_login_contact_qq.setText("QQ：" + qq);
        }

    }

    /**
     * The running SMS countdown, or null when none is active; stopTimer_R cancels and clears it.
     */
    private CountDownTimer mTimer_r;
    /**
     * Seconds still to show on the send button, counted down from 60 by onTick.
     */
    private int progress_r;

    //短信按钮定时器，确保60秒内不能再次发送短信
    private void startTimer_R() {
        zc_login_send_encrypt.setEnabled(false);
        progress_r = 60;
        // Worked through: the first tick comes at once and shows 60, so the ticks show 60 down to
        // 1. The tick about 60 seconds in finds 0, re-enables the button and cancels the timer.
        // The 62-second span leaves room for that tick, because onFinish does nothing.
        mTimer_r = new CountDownTimer(62 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (progress_r > 0) {
                    zc_login_send_encrypt.setText("重新发送 " + String.valueOf(progress_r) + "s");
                    progress_r--;
                } else {
                    zc_login_send_encrypt.setEnabled(true);
                    zc_login_send_encrypt.setText("重新获取");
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
     * Does nothing when no timer is running; otherwise it cancels the timer and clears the
     * reference so a new one can start.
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

    //设置历史账号列表
    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        zc_login_account_recycler.setLayoutManager(layoutManager);
        // The adapter reads loggedUserList directly, so every change to that list has to be
        // followed by notifyDataSetChanged for the rows to match.
        zc_login_account_recycler.setAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // The row layout is looked up by name, and each row's child views are bound once
                // in the AccountHolder constructor.
                View view = LayoutInflater.from(mContext).inflate(Util.getIdByName(mContext, "layout", "zc_adapter_account_item"), parent, false);
                return new AccountHolder(view);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                AccountHolder accountHolder = (AccountHolder) holder;
                // Every holder comes from onCreateViewHolder above and is always an AccountHolder,
                // so the cast holds.
                accountHolder.bind(loggedUserList.get(position), position);
            }

            @Override
            public int getItemCount() {
                return loggedUserList.size();
            }
        });
    }

    //重新设置列表高度的方法
    private void setRecyclerHeight() {
        if (zc_login_account_recycler != null && loggedUserList != null && loggedUserList.size() > 0) {
            ViewGroup.LayoutParams layoutParams = zc_login_account_recycler.getLayoutParams();
            // Each row counts as 50dp. With 3 users the list gets 150dp, but 4 users give 200dp,
            // which reaches the 175dp limit and makes the list MATCH_PARENT instead.
            int height = loggedUserList.size() * DensityUtil.dip2px(50);
            if (height >= DensityUtil.dip2px(175)) {
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                layoutParams.height = height;
            }
            zc_login_account_recycler.setLayoutParams(layoutParams);
        }
    }

    /**
     * Returns a new, empty map on each call.
     */
    private Map<String, String> getBaseMap() {
        return new HashMap<>();
    }

    /**
     * [1. 登录] ：输入账号密码，点击登录按钮，登录成功回调获取用户信息
     */
    private void login() {

        // Both inputs are trimmed before they are checked, so a field holding only spaces counts
        // as empty.
        accountText = zc_login_account.getText().toString().trim();
        pwdText = zc_login_pwd.getText().toString().trim();
        if (TextUtils.isEmpty(accountText)) {
            ToastView.toastInfo(mContext, "请输入用户名或手机号");
            return;
        }
        if (TextUtils.isEmpty(pwdText)) {
            ToastView.toastInfo(mContext, "请输入6-20位登录密码");
            return;
        }
        // A trimmed password such as abc12, at five characters, is rejected here before any
        // request is made.
        if (pwdText.length() < 6) {
            ToastView.toastInfo(mContext, "请输入6-20位登录密码");
            return;
        }

        // Both buttons stay unclickable while the request runs. A failure or a non-token result
        // re-enables them; after a token, getUserinfo's onComplete does.
        zc_login_btn.setClickable(false);
        zc_login_switch.setClickable(false);

        // Only the MD5 digest of the password is sent, while the typed password is kept for the
        // saved user and for UserInfo.
        Call call = PluginApi.service().login(accountText, MD5Util.MD5(pwdText));
        manageCall(call);
        LoginRepository.INSTANCE.anyCallbackNeedError(this, call, false, new ResultCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                //用户输入错误后，登录成功，首次登录改为false
                UserInfo.getInstance().setFirst(false);
                // Only a TokenBean counts as a login; any other result closes the dialog and
                // re-enables the buttons without showing a message.
                if (o instanceof TokenBean) {
                    TokenBean tokenBean = (TokenBean) o;
                    String id = tokenBean.getId();
                    token_type = tokenBean.getToken_type();
                    token = tokenBean.getToken();
                    userid = id;
                    //登录成功后，拼接并存储token
                    authToken = token_type + " " + token;
                    // The saved user carries the typed account and password plus the returned id.
                    // The insert is queued on the disk executor while the UI thread goes on with
                    // UserInfo and the user-info request.
                    currentAccount = new LoggedUser(accountText, pwdText, userid, ZCProxy.mGameId, Util.getAppName());
                    PluginExecutors.INSTANCE.runOnDiskIo(new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            ZCSDKRepository.insertLoggedUser(currentAccount);
                            return Unit.INSTANCE;
                        }
                    });
                    // With token_type T and token x, the auth token stored here is "T x".
                    UserInfo.setUserInfo(cfg, accountText, pwdText, authToken, userid);
                    //获取用户信息
                    getUserinfo();
                    zc_login_account_recycler.getAdapter().notifyDataSetChanged();
                    zc_login_account_recycler.setVisibility(View.GONE);
                } else {
                    LoginRepository.INSTANCE.closeDialog();
                    zc_login_switch.setClickable(true);
                    zc_login_btn.setClickable(true);
                }
            }

            @Override
            public void onFailure(String error) {
                LoginRepository.INSTANCE.closeDialog();
                zc_login_btn.setClickable(true);
                zc_login_switch.setClickable(true);
                ToastView.makeText(mContext, error);
                // A failed attempt sets all four stored UserInfo values to empty strings, so no
                // earlier token remains after it.
                UserInfo.setUserInfo(cfg, "", "", "", "");
                // The host's receiver is optional, so the failure is reported only when one is
                // registered.
                if (ZCProxy.zcsdkEventReceiver != null) {
                    ZCProxy.zcsdkEventReceiver.onZCLoginFailed(error);
                }
            }
        });
    }

    /**
     * Follows the same flow as login, but the phone number serves as the account, the SMS code
     * replaces the password, and the saved user and UserInfo get an empty password.
     */
    private void smsLogin() {
        accountText = zc_login_mobile.getText().toString().trim();
        // The phone number is assigned to accountText before it is validated, so an invalid number
        // still replaces the last account value.
        if (!Util.checkMobile(accountText)) {
            ToastView.makeText(mContext, "请输入正确的手机号码");
            return;
        }
        String smsCode = zc_login_encrypt.getText().toString().trim();
        if (TextUtils.isEmpty(smsCode)) {
            ToastView.makeText(mContext, "验证码不能为空");
            return;
        }
        zc_login_btn.setClickable(false);
        zc_login_switch.setClickable(false);

        Call call = PluginApi.service().smsLogin(accountText, smsCode);
        manageCall(call);
        LoginRepository.INSTANCE.anyCallbackNeedError(this, call, false, new ResultCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                //用户输入错误后，登录成功，首次登录改为false
                UserInfo.getInstance().setFirst(false);
                if (o instanceof TokenBean) {
                    TokenBean tokenBean = (TokenBean) o;
                    String id = tokenBean.getId();
                    token_type = tokenBean.getToken_type();
                    token = tokenBean.getToken();
                    userid = id;
                    //登录成功后，拼接并存储token
                    authToken = token_type + " " + token;

                    // With an empty password stored, picking this user from the history list only
                    // fills in the account, because a row click logs in only when a password is
                    // present.
                    currentAccount = new LoggedUser(accountText, "", userid, ZCProxy.mGameId, Util.getAppName());
                    PluginExecutors.INSTANCE.runOnDiskIo(new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            ZCSDKRepository.insertLoggedUser(currentAccount);
                            return Unit.INSTANCE;
                        }
                    });
                    UserInfo.setUserInfo(cfg, accountText, "", authToken, userid);
                    //获取用户信息
                    getUserinfo();
                    zc_login_account_recycler.getAdapter().notifyDataSetChanged();
                    zc_login_account_recycler.setVisibility(View.GONE);
                } else {
                    LoginRepository.INSTANCE.closeDialog();
                    zc_login_btn.setClickable(true);
                    zc_login_switch.setClickable(true);
                }
            }

            @Override
            public void onFailure(String error) {
                LoginRepository.INSTANCE.closeDialog();
                zc_login_btn.setClickable(true);
                zc_login_switch.setClickable(true);
                ToastView.makeText(mContext, error);
                UserInfo.setUserInfo(cfg, "", "", "", "");
                if (ZCProxy.zcsdkEventReceiver != null) {
                    ZCProxy.zcsdkEventReceiver.onZCLoginFailed(error);
                }
            }
        });
    }

    /**
     * [2. 获取用户信息] ：根据token获取用户信息
     */
    private void getUserinfo() {
        // Second step after a token arrives: it fetches the user's profile and chooses the next
        // screen. It relies on the token stored in UserInfo by the caller just before.
        Call call = PluginApi.service().getUserinfo();
        manageCall(call);
        LoginRepository.INSTANCE.anyCallbackNeedError(call, new ResultCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                // A result that is not a UserInfo leaves the screen as it is, and onComplete still
                // re-enables the buttons.
                if (o instanceof UserInfo) {
                    UserInfo.getInstance().setFirst(false);
                    UserInfo.getInstance().setUserinfo((UserInfo) o);
                    UserInfo.setUserInfo(cfg, authToken, userid);
                    // The per-username login count is read, incremented and written back; for
                    // example, a stored count of 1 becomes 2.
                    int loginNum = SPUtil.getLoginNum(mContext, UserInfo.getInstance().getUsername()) + 1;
                    SPUtil.setLoginNum(mContext, loginNum, UserInfo.getInstance().getUsername());
                    // When verify_realname_model is 1 or the user's is_verify_realname is 1, a
                    // login count of 2 with no valid mobile opens the bind screen, and any other
                    // case opens the sub-account screen. Otherwise the auth screen opens.
                    if (ConfigBean.getInstance().getVerify_realname_model() == 1 || UserInfo.getInstance().getIs_verify_realname() == 1) {
                        if (loginNum == 2 && !Util.checkMobile(UserInfo.getInstance().getMobile())) {
                            startActivity(new Intent(ZCLoginActivity.this, ZCLoginBindActivity.class));
                        } else {
                            Intent intent = new Intent(ZCLoginActivity.this, ZCSwitchSubaccountActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        startActivity(new Intent(ZCLoginActivity.this, ZCLoginAuthActivity.class));
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                ToastView.makeText(mContext, error);
                UserInfo.setUserInfo(cfg, "", "", "", "");
                if (ZCProxy.zcsdkEventReceiver != null) {
                    ZCProxy.zcsdkEventReceiver.onZCLoginFailed(error);
                }
            }

            // Runs after either outcome and is the only place that re-enables the buttons after a
            // successful token.
            @Override
            public void onComplete() {
                zc_login_btn.setClickable(true);
                zc_login_switch.setClickable(true);
            }
        });
    }

    /**
     * 更新账户列表，将当前账号移到首位
     */
    private void saveAccount(String accountText, String pwdText, String userid) {
        // Rebuilds the stored account string with this account first; an empty account leaves
        // everything unchanged.
        if (!TextUtils.isEmpty(accountText)) {
            String account = UserInfo.getAccount(cfg);
            if (!TextUtils.isEmpty(account)) {
                ArrayList<Account> accountsList = AccountParse.stringToList(account);
                int index = -1;
                // Finds the first entry with the same account name; if the new password is empty,
                // that entry's password is reused so the update keeps it.
                for (int i = 0; i < accountsList.size(); i++) {
                    Account item = accountsList.get(i);
                    if (item.getAccount().equals(accountText)) {
                        index = i;
                        if (TextUtils.isEmpty(pwdText)) {
                            pwdText = item.getPwd();
                        }
                        break;
                    }
                }
                if (index != -1) {
                    accountsList.remove(index);
                }
                // The list is capped at 999999 entries. When it is full, index 999998 (the last
                // entry) is dropped before the new entry goes in at index 0, so the size stays
                // 999999.
                if (accountsList.size() >= 999999) {
                    accountsList.remove(999998);
                }
                // The moved or new entry is placed at the front, with the current time as its add
                // time.
                accountsList.add(0, new Account(accountText, pwdText, userid).setAddtime(DateCompat.getTime()));

                UserInfo.setAccount(cfg, AccountParse.listToString(accountsList));
                accountList.clear();
                accountList.addAll(accountsList);
                setRecyclerHeight();
                zc_login_account_recycler.getAdapter().notifyDataSetChanged();
            } else {
                ArrayList<Account> accountsList = new ArrayList<>();
                accountsList.add(0, new Account(accountText, pwdText, userid).setAddtime(DateCompat.getTime()));
                UserInfo.setAccount(cfg, AccountParse.listToString(accountsList));
                accountList.clear();
                accountList.addAll(accountsList);
                zc_login_account_recycler.getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * View holder for one history row. Row views are found once, but visibility and listeners are
     * reset on every bind because rows are reused.
     */
    class AccountHolder extends RecyclerView.ViewHolder {

        private TextView zc_adapter_account;
        private TextView zc_adapter_account_time;
        private View zc_adapter_account_divider;
        private View zc_adapter_account_close;
        private Account mItem;

        public AccountHolder(View itemView) {
            super(itemView);
            zc_adapter_account = itemView.findViewById(Util.getIdByName(mContext, "id", "zc_adapter_account"));
            zc_adapter_account_time = itemView.findViewById(Util.getIdByName(mContext, "id", "zc_adapter_account_time"));
            zc_adapter_account_divider = itemView.findViewById(Util.getIdByName(mContext, "id", "zc_adapter_account_divider"));
            zc_adapter_account_close = itemView.findViewById(Util.getIdByName(mContext, "id", "zc_adapter_account_close"));
        }

        public void bind(LoggedUser account, int position) {
            //第一条不显示删除icon，因为最近登录，默认在第一位
            if (position == 0) {
                // The first row is the most recent login, so its delete icon is hidden and it
                // cannot be removed from this list.
                zc_adapter_account_close.setVisibility(View.GONE);
            } else {
                zc_adapter_account_close.setVisibility(View.VISIBLE);
            }
            zc_adapter_account.setText(account.getAccount());
            zc_adapter_account_time.setText(DateCompat.getDateString(account.getAddtime(), "最后登录： yyyy-MM-dd HH:mm:ss"));
            // A position at or past the last index hides the divider, so the bottom row has none;
            // with three users, only position 2 hides it.
            if (position >= loggedUserList.size() - 1) {
                zc_adapter_account_divider.setVisibility(View.GONE);
            } else {
                zc_adapter_account_divider.setVisibility(View.VISIBLE);
            }
            zc_adapter_account_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The custom delete layout replaces the window content only after show() has
                    // been called on the dialog.
                    final android.app.AlertDialog mDialog = new android.app.AlertDialog.Builder(ZCLoginActivity.this).create();
                    mDialog.show();
                    mDialog.getWindow().setContentView(Util.getIdByName("layout", "zc_dialog_delete_account"));
                    TextView desc = mDialog.getWindow().findViewById(Util.getIdByName("id", "zc_dialog_delete_desc"));
                    String text = "您确定删除" + account.getAccount() + "？";
                    ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#ff5d5d"));
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
                    // The prefix before the name is five characters, so the red span runs from 5
                    // to 5 plus the name length; for the account abc it covers 5 to 8, coloring
                    // just the name.
                    spannableStringBuilder.setSpan(redSpan, 5, account.getAccount().length() + 5, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    desc.setText(spannableStringBuilder);

                    mDialog.getWindow().findViewById(Util.getIdByName("id", "zc_dialog_delete_btnl")).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mDialog.dismiss();
                        }
                    });
                    mDialog.getWindow().findViewById(Util.getIdByName("id", "zc_dialog_delete_btnr")).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removes by the position captured when this row was bound;
                            // notifyDataSetChanged then rebinds the rows, so their listeners
                            // capture the shifted positions. The stored copy is deleted by user
                            // id.
                            loggedUserList.remove(position);
                            ZCSDKRepository.deleteUserItem(account.getUserid());
                            setRecyclerHeight();
                            zc_login_account_recycler.getAdapter().notifyDataSetChanged();
                            // Deleting the last remaining row also closes the dropdown and resets
                            // the arrow.
                            if (loggedUserList.size() == 0) {
                                zc_login_account_recycler.setVisibility(View.GONE);
                                zc_login_arrow.setImageResource(Util.getIdByName("drawable", "sdk_down"));
                            }
                            mDialog.dismiss();
                        }
                    });
                }
            });
            // Choosing a row closes the dropdown and fills in the account and user id; it logs in
            // at once only when the row has a stored password, and otherwise leaves the password
            // field unchanged.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isShowRecycler = false;
                    if (!TextUtils.isEmpty(account.getAccount())) {
                        accountText = account.getAccount();
                        zc_login_account.setText(account.getAccount());
                        zc_login_account.setSelection(account.getAccount().length());
                    }
                    zc_login_account_recycler.getAdapter().notifyDataSetChanged();
                    zc_login_account_recycler.setVisibility(View.GONE);
                    userid = account.getUserid();
                    if (!TextUtils.isEmpty(account.getPwd())) {
                        zc_login_pwd.setText("");
                        pwdText = ApiCrypter.decryptPwd(account.getPwd());
                        zc_login_pwd.setText(pwdText);
                        zc_login_pwd.setSelection(pwdText.length());
                        login();
                    }
                }
            });
        }
    }

    /**
     * Request code for the forgot-password screen, matched in onActivityResult.
     */
    private final int FORGET_REQUEST_CODE = 33;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with data from the forgot-password screen is handled; an empty
        // returned account leaves the field unchanged but still overwrites accountText.
        if (requestCode == FORGET_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    accountText = data.getStringExtra("account");
                    if (!TextUtils.isEmpty(accountText)) {
                        zc_login_account.setText(accountText);
                        zc_login_account.setSelection(accountText.length());
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, and then the host is told the login was cancelled
        // if a receiver is set.
        super.onBackPressed();
        if (ZCProxy.zcsdkEventReceiver != null) {
            ZCProxy.zcsdkEventReceiver.onZCLoginCancel("取消登录");
        }
    }
}
