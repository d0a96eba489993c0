package com.android.tlkj.wuyou.ui.activity;

import android.view.View;
import android.widget.TextView;

import com.android.tlkj.wuyou.R;

/**
 * A CommonFragmentActivity whose fragments are chosen by a row of text tabs: tab i shows
 * createFragment(i); the selected tab is drawn in the toolbar colour. Starts on tab 0.
 */
public abstract class TabsFragmentActivity extends CommonFragmentActivity {

    private TextView[] tabs;
    private int mCurrentPosition;

    /** Call after setContentView with the tab views' ids, in position order. */
    protected void setupTabs(int... tabIds) {
        tabs = new TextView[tabIds.length];
        for (int i = 0; i < tabIds.length; i++) {
            final int position = i;
            tabs[i] = (TextView) findViewById(tabIds[i]);
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(position);
                }
            });
        }
        addFragment(0);
    }

    private void selectTab(int position) {
        if (mCurrentPosition == position) return;
        mCurrentPosition = position;
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(getResources().getColor(i == position ? R.color.actionbar_item_press : R.color.linq_gray_text));
        }
        addFragment(position);
    }
}
