/*
 * Subclasses supply createFragment and call addFragment(position) to switch pages. Fragments are
 * hidden rather than removed, so each keeps its views and state while another one shows.
 */
package com.android.tlkj.wuyou.ui.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.android.tlkj.wuyou.R;

import java.util.List;

/**
 * Toolbar screen that shows one fragment at a time in its content_layout. Fragments are made once
 * by createFragment and kept under the tags "Fragment_1", "Fragment_2", … (position + 1).
 */
public abstract class CommonFragmentActivity extends ToolbarActivity {

    private static final String FRAGMENT_TAG_FORMAT = "Fragment_%s";

    public Fragment mCurrentFragment;

    /**
     * For example, position 0 uses the tag "Fragment_1": the first call creates and adds that
     * fragment, and later calls only show it. Every fragment the manager holds is hidden first, so
     * this transaction shows only the chosen one.
     */
    public void addFragment(int position) {
        String tag = String.format(FRAGMENT_TAG_FORMAT, position + 1);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        List<Fragment> fragmentList = fragmentManager.getFragments();
        for (Fragment f : fragmentList) {
            fragmentTransaction.hide(f);
        }
        Fragment fragmentByTag = fragmentManager.findFragmentByTag(tag);
        if (fragmentByTag == null) {
            fragmentByTag = createFragment(position);
            fragmentTransaction.add(R.id.content_layout, fragmentByTag, tag);
        } else {
            fragmentTransaction.show(fragmentByTag);
        }
        fragmentTransaction.commit();
        mCurrentFragment = fragmentByTag;
    }

    public abstract Fragment createFragment(int position);
}
