/*
 * Hosts one fragment. onCreate inflates the layout and asks the base class to add display position
 * 0, which createFragment turns into a new PraiseFragment. Position 1 and every other position
 * return null.
 */
package com.android.tlkj.wuyou.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.ui.fragment.PraiseFragment;

public class PraiseActivity extends CommonFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_webview);
        addFragment(0);
    }

    @Override
    public Fragment createFragment(int displayPosition) {
        switch (displayPosition) {
            case 0:
                return new PraiseFragment();
            case 1:
                return null;
        }
        return null;
    }
}
