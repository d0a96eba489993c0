/*
 * Shows a single DefaultWebViewFragment whose url and isRf arguments are copied from the starting
 * intent, with isRf defaulting to true. Each attached fragment becomes the back handler, so back
 * presses go to the fragment instead of finishing the activity.
 */
package com.android.tlkj.wuyou.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.ui.fragment.DefaultWebViewFragment;

public class DefaultWebViewActivity extends CommonFragmentActivity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_webview);
        addFragment(0);
    }
    @Override
    public Fragment createFragment(int position) {
        DefaultWebViewFragment defaultWebViewFragment=new DefaultWebViewFragment();
        Bundle bundle=new Bundle();
        bundle.putString("url",getIntent().getStringExtra("url"));
        bundle.putBoolean("isRf", getIntent().getBooleanExtra("isRf", true));
        defaultWebViewFragment.setArguments(bundle);
        return defaultWebViewFragment;
    }


	private OnBackClickListener mOnBackClickListener;

	@Override
	public void onAttachFragment(Fragment fragment) {
		// Any fragment attached here must implement OnBackClickListener, or this cast throws
		// ClassCastException.
		mOnBackClickListener=(OnBackClickListener) fragment;
		super.onAttachFragment(fragment);
	}
	@Override
	public void onBackPressed() {
		mOnBackClickListener.onBackClick();
	}
	/**
	 * Implemented by web fragments so they can handle back themselves, for example by navigating
	 * within the page.
	 */
	public interface OnBackClickListener{
			public abstract void onBackClick();
		}
	@Override
          protected void onDestroy() {
            super.onDestroy();
           }
    
}
