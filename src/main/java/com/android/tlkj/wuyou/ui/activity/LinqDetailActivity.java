package com.android.tlkj.wuyou.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.ui.fragment.LinqDetailFragment;
import com.android.tlkj.wuyou.ui.fragment.LinqProgressFragment;

/**
 * One neighbours' post: tab 0 the post with its replies (LinqDetailFragment), tab 1 its processing
 * history (LinqProgressFragment). Both read the LinLiItem passed in the extra "item".
 */
public class LinqDetailActivity extends TabsFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linq_detail);
        setupTabs(R.id.linq_tab_detail, R.id.linq_tab_progress);
    }

    @Override
    public Fragment createFragment(int position) {
        Fragment fragment = position == 0 ? new LinqDetailFragment() : new LinqProgressFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
