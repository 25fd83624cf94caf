/*
 * Displays the bound mobile number after passing it through Util.replaceMobile. The next button
 * opens ZCBindMobileActivity and the back view finishes the activity. ZCSafetyActivity opens this
 * screen when UserInfo holds a number of at least 11 characters, so its change-number path passes
 * through here before the bind screen.
 */
package com.ellelix.zcgamesdk.module.safe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ellelix.zcgamesdk.module.base.BaseActivity;
import com.ellelix.zcgamesdk.util.UserInfo;
import com.ellelix.zcgamesdk.util.Util;

public class ZCCheckMobileActivity extends BaseActivity {
	private Context mContext;
	
	private TextView zc_check_mobile_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this.getApplicationContext();
		setContentView(Util.getIdByName(mContext, "layout", "zc_check_mobile"));
		
		init();
		initListener();
	}
	
	private void init() {
		zc_check_mobile_text = findViewById(Util.getIdByName(mContext, "id", "zc_check_mobile_text"));
		// The number is read once in onCreate, so a change to UserInfo while this activity stays
		// open does not update the text.
		zc_check_mobile_text.setText("您的手机号：" + Util.replaceMobile(UserInfo.getInstance().getMobile()));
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
		
		findViewById(Util.getIdByName(mContext, "id", "zc_check_mobile_next_btn"))
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i  = new Intent(ZCCheckMobileActivity.this, ZCBindMobileActivity.class);
				startActivity(i);
			}
		});
		
	}
}
