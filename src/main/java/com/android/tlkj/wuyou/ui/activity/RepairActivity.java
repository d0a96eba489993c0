/*
 * Shows a two-tab repair screen: tapping either label asks the base class to show fragment 0 or 1
 * and swaps the two label colours, and the first tab is shown on start. Back presses go to an
 * attached web-view fragment when one has attached; otherwise the activity finishes.
 */
package com.android.tlkj.wuyou.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.ui.fragment.DefaultWebViewFragment;
import com.android.tlkj.wuyou.ui.fragment.RepairFragment;
import com.android.tlkj.wuyou.ui.isnew.RepairListFragment;

public class RepairActivity extends CommonFragmentActivity {
	TextView woyao;
	TextView jilu;
	RepairFragment repairFragment;
	DefaultWebViewFragment dwfragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repair);
		woyao = (TextView) findViewById(R.id.woyao);
		jilu = (TextView) findViewById(R.id.jilu);
		woyao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addFragment(0);
				woyao.setTextColor(getResources().getColor(R.color.gray3));
				jilu.setTextColor(getResources().getColor(R.color.gray4));
			}
		});
		jilu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addFragment(1);
				woyao.setTextColor(getResources().getColor(R.color.gray4));
				jilu.setTextColor(getResources().getColor(R.color.gray3));
			}
		});
		addFragment(0);
	}

	@Override
	public Fragment createFragment(int index) {
		// Index 0 reuses one cached form fragment; any other index builds a fresh list fragment
		// each time it is requested.
		if(index==0){
			if (repairFragment == null)
				repairFragment = new RepairFragment();
			return repairFragment;
		}
		else {
			return new RepairListFragment();
		}
	}


	private DefaultWebViewActivity.OnBackClickListener mOnBackClickListener;

	@Override
	public void onAttachFragment(Fragment fragment) {
		if (fragment instanceof DefaultWebViewFragment) {
			// Once set, the listener is kept for the life of the activity, so later back presses
			// keep going to that fragment.
			mOnBackClickListener = (DefaultWebViewActivity.OnBackClickListener) fragment;
		}
		super.onAttachFragment(fragment);
	}

	@Override
	public void onBackPressed() {
		if (mOnBackClickListener != null)
			mOnBackClickListener.onBackClick();
		else finish();
	}
}
