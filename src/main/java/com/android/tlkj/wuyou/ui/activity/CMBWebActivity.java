package com.android.tlkj.wuyou.ui.activity;

import android.support.v4.app.Fragment;

/**
 * The payment pages (payment choice, 一网通) from the "title" and "url" extras: a web screen whose
 * page is never reloaded by a pull, so a payment form is not sent twice.
 */
public class CMBWebActivity extends DefaultWebViewActivity {

    @Override
    public Fragment createFragment(int position) {
        getIntent().putExtra("isRf", false);
        return super.createFragment(position);
    }
}
