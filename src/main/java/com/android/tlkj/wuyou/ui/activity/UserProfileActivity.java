/*
 * Shows the personal settings screen as a single fragment page: onCreate sets the layout, then
 * adds page 0, which createFragment builds as a new UserProfileFragment.
 */
package com.android.tlkj.wuyou.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.ui.fragment.UserProfileFragment;

/**
 * 个人设置：承载 UserProfileFragment（头像、姓名、联系方式、邮箱、楼栋房间、修改密码）。
 */
public class UserProfileActivity extends CommonFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_webview);
        addFragment(0);
    }

    @Override
    public Fragment createFragment(int position) {
        // The position is ignored, since 0 is the only page ever asked for.
        return new UserProfileFragment();
    }
}
