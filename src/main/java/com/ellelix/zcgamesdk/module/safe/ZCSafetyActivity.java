/*
 * Serves as the hub of the account-security screens. init() looks up three clickable rows and two
 * status labels, filling the binding label from UserInfo's mobile number and the verification
 * label from getIs_verify_realname(). initListener() then routes each row to its own screen, and
 * the binding row chooses between ZCBindMobileActivity and ZCCheckMobileActivity with the same
 * length test the label uses. init() must run before initListener(), because the listeners are
 * attached to the views that init() stores in fields.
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

public class ZCSafetyActivity extends BaseActivity {
	private Context mContext;
	
	private TextView zc_safety_auth_text; /* 认证的text */
	private View zc_safety_auth_layout; /* 认证的layout */
	
	private TextView zc_safety_bind_text; /* 绑定手机的手机号 */
	private View zc_safety_bind_layout; /* 绑定手机的layout */
	
	private View zc_safety_modifypwd_layout; /* 修改密码的layout */
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this.getApplicationContext();
		setContentView(Util.getIdByName(mContext, "layout", "zc_safety"));

		init();
		initListener();
	}
	
	private void init() {
		zc_safety_auth_text = findViewById(Util.getIdByName(mContext, "id", "zc_safety_auth_text"));
		zc_safety_auth_layout = findViewById(Util.getIdByName(mContext, "id", "zc_safety_auth_layout"));
		zc_safety_bind_text = findViewById(Util.getIdByName(mContext, "id", "zc_safety_bind_text"));
		zc_safety_bind_layout = findViewById(Util.getIdByName(mContext, "id", "zc_safety_bind_layout"));
		zc_safety_modifypwd_layout = findViewById(Util.getIdByName(mContext, "id", "zc_safety_modifypwd_layout"));
		
		String mobile =  UserInfo.getInstance().getMobile(); 
		// A null or empty number, or one shorter than 11 characters, shows as unbound; 11 or more
		// is passed to Util.replaceMobile for display. This test is wider than
		// ZCBindMobileActivity's, which needs exactly 11.
		if ( TextUtils.isEmpty(mobile) || mobile.length() < 11) {
			zc_safety_bind_text.setText("未绑定");
		} else {
			zc_safety_bind_text.setText(Util.replaceMobile(mobile));
		}
		
		// is_verify_realname 1 counts as verified; any other value shows the prompt.
		if(UserInfo.getInstance().getIs_verify_realname() == 1){
			zc_safety_auth_text.setText("已认证");
		} else {
			zc_safety_auth_text.setText("去认证");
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
		
		/* 绑定手机按钮 */
		zc_safety_bind_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The number is read again at click time rather than reused from init(),
						// so the choice follows UserInfo as it is when tapped, while the label
						// keeps the value read in onCreate.
						String mobile =  UserInfo.getInstance().getMobile(); 
						if ( TextUtils.isEmpty(mobile) || mobile.length() < 11) {
							Intent i  = new Intent(ZCSafetyActivity.this, ZCBindMobileActivity.class);
							startActivity(i);
						} else {
							Intent i  = new Intent(ZCSafetyActivity.this, ZCCheckMobileActivity.class);
							startActivity(i);
						}
					}
		});
		
		/* 修改密码按钮 */
		zc_safety_modifypwd_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i  = new Intent(ZCSafetyActivity.this, ZCModifyPwdActivity.class);
				startActivity(i);
			}
		});
		
		/* 认证按钮 */
		zc_safety_auth_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i  = new Intent(ZCSafetyActivity.this, ZCAuthActivity.class);
				startActivity(i);
			}
		});
	}
}
