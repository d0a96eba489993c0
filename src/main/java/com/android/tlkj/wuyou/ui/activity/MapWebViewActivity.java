package com.android.tlkj.wuyou.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.tlkj.wuyou.ui.fragment.GDMapWebViewFragment;

/**
 * A map page from the "url" extra, in a GDMapWebViewFragment; pulling down does not reload, as
 * drags belong to the map.
 */
public class MapWebViewActivity extends DefaultWebViewActivity {

    @Override
    public Fragment createFragment(int position) {
        GDMapWebViewFragment fragment = new GDMapWebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", getIntent().getStringExtra("url"));
        bundle.putBoolean("isRf", false);
        fragment.setArguments(bundle);
        return fragment;
    }
}
