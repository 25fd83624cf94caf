/*
 * Shows the bind-mobile screen and picks its title and top text from the mobile number held by
 * UserInfo. A number of exactly 11 characters is taken as an existing binding, so the screen is
 * titled as the second step of changing the number. Anything else gets the plain binding title and
 * the current account name. The main button opens ZCSafetyActivity and the back view finishes this
 * activity. ZCSafetyActivity opens this screen when no number is bound, and ZCCheckMobileActivity
 * opens it after showing the current number.
 */
package com.ellelix.zcgamesdk.module.safe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ellelix.zcgamesdk.module.base.BaseActivity;
import com.ellelix.zcgamesdk.util.UserInfo;
import com.ellelix.zcgamesdk.util.Util;

public class ZCBindMobileActivity extends BaseActivity {
	private Context mContext;
	
	private TextView zc_bind_mobile_title; /* 标题 */
	private TextView zc_bind_mobile_top_text; /* 顶部文本 */
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this.getApplicationContext();
		setContentView(Util.getIdByName(mContext, "layout", "zc_bind_mobile"));

		init();
		initListener();
	}
	
	private void init() {
		zc_bind_mobile_title = findViewById(Util.getIdByName(mContext, "id", "zc_bind_mobile_title"));
		zc_bind_mobile_top_text = findViewById(Util.getIdByName(mContext, "id", "zc_bind_mobile_top_text"));
		
		String mobile = UserInfo.getInstance().getMobile(); 
		// Only a length of exactly 11 counts as bound; null, empty or any other length, such as 10
		// or 12 characters, falls to the first-binding text.
		if (!TextUtils.isEmpty(mobile) && mobile.length() == 11) {
			zc_bind_mobile_title.setText("换绑手机第二步");
			zc_bind_mobile_top_text.setText("暂时只支持中国大陆手机号");
		} else {
			zc_bind_mobile_title.setText("绑定手机");
			zc_bind_mobile_top_text.setText("当前账号：" + UserInfo.getInstance().getUsername());
		}
	}

	private void initListener() {
		/* 返回按钮 */
		findViewById(Util.getIdByName(mContext, "id", "back"))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		
		findViewById(Util.getIdByName(mContext, "id", "zc_bind_mobile_btn"))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i  = new Intent(ZCBindMobileActivity.this, ZCSafetyActivity.class);
						startActivity(i);
					}
		});
	}
}
