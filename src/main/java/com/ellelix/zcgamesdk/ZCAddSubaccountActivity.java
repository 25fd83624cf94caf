/*
 * Lets the user name a new subaccount. Confirm sends the trimmed name to the server, and on
 * success the returned SubAccount is appended to the shared UserInfo account list before the
 * screen closes, so later readers of that list see it. On failure the server message is shown and
 * the screen stays open for another try.
 */
package com.ellelix.zcgamesdk;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ellelix.zcgamesdk.api.PluginApi;
import com.ellelix.zcgamesdk.api.repository.LoginRepository;
import com.ellelix.zcgamesdk.minterface.ResultCallBack;
import com.ellelix.zcgamesdk.model.SubAccount;
import com.ellelix.zcgamesdk.module.base.BaseActivity;
import com.ellelix.zcgamesdk.util.ToastView;
import com.ellelix.zcgamesdk.util.UserInfo;
import com.ellelix.zcgamesdk.util.Util;

import retrofit2.Call;

/**
 * 添加小号：新小号加入 UserInfo 的小号列表后关闭，小号列表在 onResume 中刷新
 */
public class ZCAddSubaccountActivity extends BaseActivity {
    /**
     * Application context, used for resource lookups and toasts so that neither keeps a reference
     * to this activity.
     */
    private Context mContext;
    private EditText zc_add_subaccount_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        setContentView(Util.getIdByName(mContext, "layout", "zc_add_subaccount"));
        zc_add_subaccount_name = findViewById(Util.getIdByName(mContext, "id", "zc_add_subaccount_name"));
        initListener();
    }

    private void initListener() {
        //返回按钮
        findViewById(Util.getIdByName(mContext, "id", "zc_add_subaccount_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //确认添加
        findViewById(Util.getIdByName(mContext, "id", "zc_add_subaccount_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addSubaccount();
            }
        });
    }

    private void addSubaccount() {
        // Trimmed first, so a name of only spaces counts as empty and sends no request.
        String name = zc_add_subaccount_name.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastView.makeText(mContext, "请输入小号名称");
            return;
        }
        Call<SubAccount> call = PluginApi.service().addSubAccount(name);
        manageCall((Call) call);
        // Passing this lets LoginRepository show a loading dialog when the activity is a
        // FragmentActivity. The overload leaves dismiss at true, so the dialog closes when the
        // answer arrives.
        LoginRepository.INSTANCE.anyCallbackNeedError(this, call, new ResultCallBack<SubAccount>() {
            @Override
            public void onSuccess(SubAccount subAccount) {
                // A null body still closes the screen, just without adding an entry.
                if (subAccount != null) {
                    UserInfo.getInstance().getAccounts().add(subAccount);
                }
                finish();
            }

            @Override
            public void onFailure(String msg) {
                // The screen stays open, so the name can be edited and confirmed again.
                ToastView.makeText(mContext, msg);
            }
        });
    }
}
