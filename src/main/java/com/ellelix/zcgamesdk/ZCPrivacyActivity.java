/*
 * Shows the agreement page in a WebView, reading its address from the ConfigBean that init's
 * config request fills, and destroys the WebView when the screen closes.
 */
package com.ellelix.zcgamesdk;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ellelix.zcgamesdk.model.ConfigBean;
import com.ellelix.zcgamesdk.module.base.BaseActivity;
import com.ellelix.zcgamesdk.util.Util;

/**
 * 用户协议：地址来自平台配置
 */
public class ZCPrivacyActivity extends BaseActivity {
    private Context mContext;
    private WebView zc_privacy_webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        setContentView(Util.getIdByName(mContext, "layout", "zc_privacy"));

        zc_privacy_webview = findViewById(Util.getIdByName(mContext, "id", "zc_privacy_webview"));
        // Keeps link clicks inside this WebView rather than opening another app.
        zc_privacy_webview.setWebViewClient(new WebViewClient());
        // Relies on the config fetch in ZCGameSdk.init having succeeded. The URL is read once,
        // when the screen opens.
        zc_privacy_webview.loadUrl(ConfigBean.getInstance().getAgreement_url());

        //返回按钮
        findViewById(Util.getIdByName(mContext, "id", "zc_privacy_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The activity owns the WebView, so it is destroyed before super.
        zc_privacy_webview.destroy();
        super.onDestroy();
    }
}
