/*
 * Hosts two tabs, a complaint form and a complaint list, switched by two text buttons. Each button
 * recolours both buttons and asks CommonFragmentActivity.addFragment for its position.
 * createFragment maps position 0 to ComplainFragment, 1 to ComplainListFragment, and any other
 * position to a web page fragment whose URL carries ukey and xmid. Once a DefaultWebViewFragment
 * attaches, back presses go to that fragment instead of closing the activity.
 */
package com.android.tlkj.wuyou.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.data.PreferenceManager;
import com.android.tlkj.wuyou.data.model.User;
import com.android.tlkj.wuyou.ui.fragment.ComplainFragment;
import com.android.tlkj.wuyou.ui.fragment.DefaultWebViewFragment;
import com.android.tlkj.wuyou.ui.isnew.ComplainListFragment;

public class ComplainActivity extends CommonFragmentActivity {

    public TextView mComplainBut,mComplainListBut;
    /**
     * Index of the tab being shown, 0 at start; clicking the tab already shown returns early, so
     * its fragment is not added again.
     */
    public int mCurrentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complain);
        initViews();
        addFragment(0);
    }

    private void initViews() {
        mComplainBut=(TextView)findViewById(R.id.complain);
        mComplainListBut=(TextView)findViewById(R.id.complain_list);

        mComplainBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentPosition==0){return;}
                mCurrentPosition = 0;
                // gray3 marks the selected tab and gray4 the other one.
                mComplainBut.setTextColor( getResources().getColor(R.color.gray3));
                mComplainListBut.setTextColor( getResources().getColor(R.color.gray4));
                addFragment(0);
            }
        });
        mComplainListBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentPosition==1){return;}
                mCurrentPosition = 1;
                mComplainBut.setTextColor( getResources().getColor(R.color.gray4));
                mComplainListBut.setTextColor( getResources().getColor(R.color.gray3));
                addFragment(1);
            }
        });
    }
    @Override
    public Fragment createFragment(int position) {
       if (position==0){
           return new ComplainFragment();
       }else if (position==1){
           return new ComplainListFragment();
       }else {
           // Reached for any position other than 0 or 1; building the URL requires a stored user
           // for its ukey.
           DefaultWebViewFragment defaultWebViewFragment=new DefaultWebViewFragment();
           Bundle bundle=new Bundle();
           bundle.putString("url","http://app.example:8088/suggestion/?ukey="+User.getUserFromDb().uid+"&xmid="+PreferenceManager.getXMID(this));
           defaultWebViewFragment.setArguments(bundle);
           return defaultWebViewFragment;
       }
    }


	private DefaultWebViewActivity.OnBackClickListener mOnBackClickListener;

	@Override
	public void onAttachFragment(Fragment fragment) {
		if (fragment instanceof DefaultWebViewFragment) {
			// DefaultWebViewFragment must implement OnBackClickListener for this cast to succeed.
			mOnBackClickListener=(DefaultWebViewActivity.OnBackClickListener) fragment;
		}
		super.onAttachFragment(fragment);
	}
	@Override
	public void onBackPressed() {
		// After a web fragment has attached, back goes to it; otherwise the activity finishes.
		if (mOnBackClickListener!=null) {
			mOnBackClickListener.onBackClick();
		}else {
			finish();
		}
	}
}
