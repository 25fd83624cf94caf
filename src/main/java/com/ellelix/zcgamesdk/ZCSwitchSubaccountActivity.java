/*
 * Lets a signed-in user pick one of their sub-accounts, add another one, or sign out entirely. The
 * list is read live from UserInfo's shared account list, so nothing is copied and onResume only
 * has to re-notify the adapter. Tapping a row completes the login. It stores the chosen account,
 * reports the switch, moves the account to the front of the list, starts DownTimer and fires the
 * ZCProxy login hooks. It then requests the announcement and finishes every activity in Util's
 * shared list. The switch button opens a confirm dialog whose confirm action reports
 * DownTimer.duration with the signout call, then clears login state after a short delay.
 */
package com.ellelix.zcgamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellelix.zcgamesdk.api.PluginApi;
import com.ellelix.zcgamesdk.api.repository.LoginRepository;
import com.ellelix.zcgamesdk.floater.PluginFloater;
import com.ellelix.zcgamesdk.minterface.ResultCallBack;
import com.ellelix.zcgamesdk.model.AnnounceBean;
import com.ellelix.zcgamesdk.model.SubAccount;
import com.ellelix.zcgamesdk.module.base.BaseActivity;
import com.ellelix.zcgamesdk.util.ConfigUtil;
import com.ellelix.zcgamesdk.util.DateCompat;
import com.ellelix.zcgamesdk.util.DownTimer;
import com.ellelix.zcgamesdk.util.SPUtil;
import com.ellelix.zcgamesdk.util.UserInfo;
import com.ellelix.zcgamesdk.util.Util;

import retrofit2.Call;

public class ZCSwitchSubaccountActivity extends BaseActivity {

    private TextView            zc_switch_subaccount_nickname;
    private TextView            zc_switch_subaccount_switchbtn;
    private TextView            zc_switch_subaccount_add;
    private RecyclerView        zc_switch_subaccount_recycler;
    /**
     * Holds the most recent switch dialog so a repeated tap can dismiss it before building a new
     * one, and so its button handlers can close it.
     */
    private android.app.AlertDialog  mDialog;
    /**
     * Application context, used only for resource id lookup and inflation; dialogs are built with
     * the activity itself because they need a window token.
     */
    private Context             mContext;
    private ConfigUtil          cfg;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before init() and setupRecyclerView(), which both resolve resource ids
        // through it.
        mContext = getApplicationContext();
        setContentView(Util.getIdByName(mContext, "layout", "zc_switch_subaccount"));
        init();
        setupRecyclerView();
        initListener();
        if (cfg == null) {
            cfg = ConfigUtil.ins(this);
        }
    }

    @Override
    public void onBackPressed() {
        // The back key is swallowed, so this screen can only be left by choosing a sub-account or
        // signing out through the dialog.
        return;
    }


    /**
     * 设置事件监听
     */
    private void initListener(){
        zc_switch_subaccount_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ZCSwitchSubaccountActivity.this, ZCAddSubaccountActivity.class));
            }
        });
        zc_switch_subaccount_switchbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchDialog();
            }
        });
    }

    /**
     * 初始化控件
     */
    private void init(){
        zc_switch_subaccount_nickname = findViewById(Util.getIdByName(mContext, "id", "zc_switch_subaccount_nickname"));
        zc_switch_subaccount_switchbtn = findViewById(Util.getIdByName(mContext, "id", "zc_switch_subaccount_switchbtn"));
        zc_switch_subaccount_add = findViewById(Util.getIdByName(mContext, "id", "zc_switch_subaccount_add"));
        zc_switch_subaccount_recycler = findViewById(Util.getIdByName(mContext, "id", "zc_switch_subaccount_recycler"));

        updateAddBtn();
        // The nickname is read once here and is not refreshed in onResume.
        zc_switch_subaccount_nickname.setText("欢迎你，"+UserInfo.getInstance().getNickname());
    }

    /**
     * 初始化列表
     */
    private void setupRecyclerView(){
        LinearLayoutManager llm = new LinearLayoutManager(mContext);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        zc_switch_subaccount_recycler.setLayoutManager(llm);
        // The adapter keeps no data of its own: count and rows come straight from UserInfo's list
        // on every call, so any change to that list must be followed by notifyDataSetChanged.
        zc_switch_subaccount_recycler.setAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(mContext).inflate(Util.getIdByName(mContext,"layout", "zc_adapter_subaccount_item"), parent, false);
                SubaccountHolder subaccountHolder = new SubaccountHolder(view) ;
                return subaccountHolder;
            }
            // position indexes the shared list directly; if the list shrinks without a notify,
            // get(position) can throw IndexOutOfBoundsException.
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((SubaccountHolder)holder).bind(UserInfo.getInstance().getAccounts().get(position), position);
            }
            @Override
            public int getItemCount() {
                return UserInfo.getInstance().getAccounts().size();
            }
        });
    }

    /**
     * Row holder; resource ids are resolved through the outer activity's mContext, so the holder
     * cannot outlive it.
     */
    class SubaccountHolder extends RecyclerView.ViewHolder{
        private TextView        zc_adapter_switch_subaccout_name;
        private View            zc_adapter_switch_subaccout_layout;
        private SubAccount      mItem;
        public SubaccountHolder(View itemView) {
            super(itemView);
            zc_adapter_switch_subaccout_name = itemView.findViewById(Util.getIdByName(mContext,"id", "zc_adapter_switch_subaccout_name"));
            zc_adapter_switch_subaccout_layout = itemView.findViewById(Util.getIdByName(mContext,"id", "zc_adapter_switch_subaccout_layout"));
        }

        /**
         * position is fixed when the row is bound, and goes stale once the list is reordered: the
         * click handler moves the chosen entry itself to the front.
         */
        public void bind(final SubAccount subaccount, final int position){
            // The click handler reads mItem at click time, so a recycled holder acts on whatever
            // account it was last bound to.
            mItem = subaccount;
            zc_adapter_switch_subaccout_name.setText(mItem.getName());
            zc_adapter_switch_subaccout_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //登录并存储当前子账号
                    SubAccount.getInstance().setSubAccount(mItem);
                    //上报点击事件
                    Call call = PluginApi.service().reportSwitchSubaccount(mItem.getId());
                    // The report's result is ignored; the login flow below does not wait for it.
                    LoginRepository.INSTANCE.anyCallback(call, new ResultCallBack() {});
                    //如果切换的不是第一个子账号，则切换位置(将当前子账号移动到子账号的第一位)
                    if (UserInfo.getInstance().getAccounts().indexOf(mItem) != 0){
                        // remove must come before add(0, ...). For example, at index 3 the
                        // item leaves index 3 and is reinserted at 0, and the old entries 0 to 2
                        // move down by one.
                        UserInfo.getInstance().getAccounts().remove(mItem);
                        UserInfo.getInstance().getAccounts().add(0, mItem);
                    }
                    //启动计时器
                    DownTimer.start();
                    //登录回调
                    if(ZCProxy.zcsdkEventReceiver != null){
                        // subaccount and mItem refer to the same object here, because bind sets
                        // mItem from that parameter.
                        ZCProxy.zcsdkEventReceiver.onZCLoginSuccess(subaccount);
                    }
                    //初始化悬浮球，并且为ZCProxy注册Floater实现类
                    ZCProxy.registerFloaterImpl(PluginFloater.newInstance());
                    //通知登录成功
                    ZCProxy.loginSuccess();
                    //请求公告与公告是否显示判断
                    Call<AnnounceBean> announceBeanCall = PluginApi.service().getAnnounce();
                    // The announcement callback and its Intent use ZCProxy.activity rather than
                    // this activity, which is finished by the loop below.
                    LoginRepository.INSTANCE.anyCallback(ZCProxy.activity, announceBeanCall, new ResultCallBack<AnnounceBean>() {
                        @Override
                        public void onSuccess(AnnounceBean bean) {
                            // An announcement counts only when it carries a non-empty URL; a null
                            // bean or an empty URL shows nothing.
                            if(bean != null && !TextUtils.isEmpty(bean.getUrl())){
                                String announceTime = SPUtil.getAnnounceTime(ZCProxy.activity);
                                String date = DateCompat.getDateString(announceTime, "yyyy-MM-dd");
                                // Compares dates only, so a stored time from earlier today
                                // suppresses the announcement, while one from any other day, or
                                // none that formats to today, lets it show.
                                if(!DateCompat.getCurrentDateString("yyyy-MM-dd").equals(date)){
                                    //显示公告
                                    Intent intent = new Intent(ZCProxy.activity, ZCAnnounceActivity.class);
                                    intent.putExtra("announceBean", bean);
                                    startActivity(intent);
                                }
                            }
                        }
                    });
                    //关闭其他界面
                    for(int i = 0; i < Util.getActivityList().size(); i++){
                        // Closes every activity recorded in Util's shared list, ending the SDK
                        // screens once the login has completed.
                        Util.getActivityList().get(i).finish();
                    }
                }
            });
        }
    }

    /**
     * 切换按钮点击事件
     */
    private void switchDialog(){
        // Dismissing first prevents a second tap from leaving an older dialog on screen without
        // any reference to it.
        if(mDialog != null && mDialog.isShowing()){
            mDialog.dismiss();
        }
        mDialog = new android.app.AlertDialog.Builder(this).create();
        // show() comes before setContentView because an AlertDialog installs its own content when
        // first shown, which would replace a view set earlier.
        mDialog.show();
        mDialog.getWindow().setContentView(Util.getIdByName(mContext, "layout", "zc_dialog_switch"));
        TextView btn1 = mDialog.getWindow().findViewById(Util.getIdByName(mContext, "id", "zc_dialog_btn1"));
        TextView btn2 = mDialog.getWindow().findViewById(Util.getIdByName(mContext, "id", "zc_dialog_btn2"));
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; login state is untouched.
                mDialog.dismiss();
            }
        });
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                //登出并上报计时时长
                Call call = PluginApi.service().signout(DownTimer.duration);
                // The session length from DownTimer.duration is passed with the signout call, and
                // the response is ignored.
                LoginRepository.INSTANCE.anyCallback(call, new ResultCallBack() {
                });
                // The cleanup runs 50 ms later on the main thread; v is captured so its context
                // can be resolved to a FragmentActivity for clearLoginInfo.
                new android.os.Handler().postDelayed(new Runnable() {
                    public void run() {
                        //关闭所有界面
                        for(int i = 0; i < Util.getActivityList().size(); i++){
                            // Every activity in Util's shared list is finished before login info
                            // is cleared, then the dialog itself is dismissed.
                            Util.getActivityList().get(i).finish();
                        }
                        //清理登录信息
                        ZCProxy.clearLoginInfo(Util.getFragmentActivity(v.getContext()));
                        //关闭弹窗
                        mDialog.dismiss();
                    }
                }, 50);
            }
        });
    }

    /**
     * 更新子账号添加按钮状态
     */
    private void updateAddBtn(){
        int size = UserInfo.getInstance().getAccounts().size();
        // Sub-accounts are capped at 10: the add button is disabled at 10 or more and re-enabled
        // when the count drops below.
        if(size >= 10){
            zc_switch_subaccount_add.setEnabled(false);
        }else{
            zc_switch_subaccount_add.setEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(zc_switch_subaccount_recycler != null){
            // Refreshes rows and the add button after returning, for example from
            // ZCAddSubaccountActivity, which may have changed the shared list.
            zc_switch_subaccount_recycler.getAdapter().notifyDataSetChanged();
            updateAddBtn();
        }
    }
}
