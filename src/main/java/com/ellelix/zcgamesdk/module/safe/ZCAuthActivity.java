/*
 * Shows the zc_login_auth layout and wires its back view to finish the activity; init() has no
 * statements, so onCreate only inflates the layout and sets that one listener. ZCSafetyActivity
 * opens it from its authentication row.
 */
package com.ellelix.zcgamesdk.module.safe;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ellelix.zcgamesdk.module.base.BaseActivity;
import com.ellelix.zcgamesdk.util.Util;

public class ZCAuthActivity extends BaseActivity {	
	/**
	 * Application context, used here only to look up resource identifiers by name through
	 * Util.getIdByName.
	 */
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this.getApplicationContext();
		setContentView(Util.getIdByName(mContext, "layout", "zc_login_auth"));
		
		init();
		initListener();
	}
	
	private void init() {
		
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
	}
}
