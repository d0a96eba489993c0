/*
 * Shows the static about-us layout inside the shared toolbar activity; it adds no other logic.
 */
package com.android.tlkj.wuyou.ui.activity;

import android.os.Bundle;

import com.android.tlkj.wuyou.R;

public class AboutUsActivity extends ToolbarActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

    }
}
