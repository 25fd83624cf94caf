/*
 * Shows in a WebView the announcement page passed in by the starting intent. It stores the moment
 * of showing through SPUtil as soon as the screen is created, whichever way it is later left.
 */
package com.ellelix.zcgamesdk;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ellelix.zcgamesdk.model.AnnounceBean;
import com.ellelix.zcgamesdk.module.base.BaseActivity;
import com.ellelix.zcgamesdk.util.DateCompat;
import com.ellelix.zcgamesdk.util.SPUtil;
import com.ellelix.zcgamesdk.util.Util;

/**
 * 公告：显示 "announceBean" 的 url，并记下显示时间(秒)，同一天不再弹出
 */
public class ZCAnnounceActivity extends BaseActivity {
    private Context mContext;
    private WebView zc_announce_webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        setContentView(Util.getIdByName(mContext, "layout", "zc_announce"));

        zc_announce_webview = findViewById(Util.getIdByName(mContext, "id", "zc_announce_webview"));
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        zc_announce_webview.setWebViewClient(new WebViewClient());
        AnnounceBean bean = (AnnounceBean) getIntent().getSerializableExtra("announceBean");
        // Without the extra the page stays blank, yet the show time below is still recorded.
        if (bean != null) {
            zc_announce_webview.loadUrl(bean.getUrl());
        }
        SPUtil.setAnnounceTime(mContext, DateCompat.getTime());

        //关闭按钮
        findViewById(Util.getIdByName(mContext, "id", "zc_announce_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The activity owns this WebView, so it is destroyed here before super and must not be
        // used afterwards.
        zc_announce_webview.destroy();
        super.onDestroy();
    }
}
