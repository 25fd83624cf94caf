package com.ellelix.zcgamesdk;

import android.os.Bundle;

import com.ellelix.zcgamesdk.module.base.BaseActivity;

public class ZCCouponActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
