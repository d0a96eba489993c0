/*
 * Shows the payment-success screen by inflating R.layout.activity_zhifuchenggong on top of
 * ToolbarActivity, with no logic of its own.
 */
package com.android.tlkj.wuyou.ui.activity;

import android.os.Bundle;

import com.android.tlkj.wuyou.R;

/**
 * 支付成功
 */
public class ZhiFuChengGongActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhifuchenggong);

    }
}
