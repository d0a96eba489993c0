package com.android.tlkj.wuyou.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens: mContext is the screen itself, loadingDialog the screen's wait dialog.
 */
public class BaseActivity extends AppCompatActivity {

    protected Context mContext;
    protected Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }
}
