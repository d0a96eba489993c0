/*
 * Switches between two StarListFragment lists, with "status" 0 and 1, using two text labels. Each
 * label click recolours both labels, records the index and asks addFragment to show that tab.
 * createFragment maps 0 and 1 to lists, 2 to a web page keyed by the stored user's uid, and any
 * other index to null.
 */
package com.android.tlkj.wuyou.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.data.model.User;
import com.android.tlkj.wuyou.ui.fragment.DefaultWebViewFragment;
import com.android.tlkj.wuyou.ui.fragment.StarListFragment;

/**
 * <p>服务点评</p>
 */
public class ServiceStarActivity extends CommonFragmentActivity {

    private TextView mStarNow;
    private TextView mStarBefore;
    /**
     * Starts at 0, matching the addFragment(0) call in onCreate.
     */
    private int mCurrentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_star);

        initViews();
        addFragment(0);
    }

    private void initViews() {
        mStarNow = (TextView) findViewById(R.id.star_now);
        mStarBefore = (TextView) findViewById(R.id.star_before);
        mStarNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the tab already shown returns early, so no fragment is added again.
                if (mCurrentPosition == 0) {
                    return;
                }
                mCurrentPosition = 0;
                // gray3 marks the active label and gray4 the inactive one.
                mStarNow.setTextColor(getResources().getColor(R.color.gray3));
                mStarBefore.setTextColor(getResources().getColor(R.color.gray4));
                addFragment(0);
            }
        });

        mStarBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentPosition == 1) {
                    return;
                }
                mCurrentPosition = 1;
                mStarNow.setTextColor(getResources().getColor(R.color.gray4));
                mStarBefore.setTextColor(getResources().getColor(R.color.gray3));
                addFragment(1);
            }
        });
    }

    @Override
    public Fragment createFragment(int index) {
        if (index == 0) {
            StarListFragment starFragment = new StarListFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("status", 0);
            starFragment.setArguments(bundle);
            return starFragment;
        } else if (index == 1) {
            StarListFragment starFragment = new StarListFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("status", 1);
            starFragment.setArguments(bundle);
            return starFragment;
        } else if (index == 2) {
            DefaultWebViewFragment defaultWebViewFragment = new DefaultWebViewFragment();
            Bundle bundle = new Bundle();
            // The stored user's uid is passed in the query string as ukey.
            bundle.putString("url", "http://service.example:8088/Enquiry/default.aspx?ukey=" + User.getUserFromDb().uid);
            defaultWebViewFragment.setArguments(bundle);
            return defaultWebViewFragment;
        }
        return null;
    }

}
