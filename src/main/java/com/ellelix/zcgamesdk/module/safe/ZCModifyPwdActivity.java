/*
 * Shows the zc_modify_pwd layout, opened from ZCSafetyActivity's password row; onCreate runs only
 * init(), which has no statements, so no listeners are attached here.
 */
package com.ellelix.zcgamesdk.module.safe;

import android.content.Context;
import android.os.Bundle;

import com.ellelix.zcgamesdk.module.base.BaseActivity;
import com.ellelix.zcgamesdk.util.Util;

public class ZCModifyPwdActivity extends BaseActivity {
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this.getApplicationContext();
		setContentView(Util.getIdByName(mContext, "layout", "zc_modify_pwd"));
		
		init();
	}

	private void init() {
		
	}
	
	private void initListener() {
		
	}
}
