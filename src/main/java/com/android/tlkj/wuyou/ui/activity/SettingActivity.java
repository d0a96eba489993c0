/*
 * Shows SettingFragment inside the activity_repair layout. createFragment ignores its index, so
 * every index yields a new SettingFragment.
 */
package com.android.tlkj.wuyou.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.ui.fragment.SettingFragment;

/**
* <p>设置</p>
* */
public class SettingActivity extends CommonFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair);
        addFragment(0);
    }

    @Override
    public Fragment createFragment(int index) {
        return new SettingFragment();
    }
}
