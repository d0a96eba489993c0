package com.android.tlkj.wuyou.ui.isnew;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.ui.activity.TabsFragmentActivity;
import com.android.tlkj.wuyou.ui.fragment.LDBBSFragment;

/**
 * 邻里互动 (the home screen's third tab): tab 0 is the neighbours' board (LDBBSFragment, whose
 * menu posts and filters), tab 1 the questions and answers (BBSFragment).
 */
public class Social2Activity extends TabsFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social2);
        setupTabs(R.id.social_tab_board, R.id.social_tab_qa);
    }

    @Override
    public Fragment createFragment(int position) {
        return position == 0 ? new LDBBSFragment() : new BBSFragment();
    }
}
