/*
 * Base class for activities that use a custom toolbar. Overriding setContentView runs setupToolbar
 * after each layout is set, so subclasses get the title and back button just by setting content.
 * The title comes from the "title" extra, and back finishes the activity. finish plays a
 * close-to-right animation unless finish(false) cleared the flag. The goTo helpers build intents,
 * add optional extras and play an open-from-right animation.
 */
package com.android.tlkj.wuyou.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.tlkj.wuyou.R;

public abstract class ToolbarActivity extends BaseActivity {

    public Toolbar mToolbar;
    /**
     * Once finish(false) sets this false, it stays false for the instance.
     */
    private boolean isFinishAnim = true;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        setupToolbar();
    }

    public void setupToolbar() {
        String title = getIntent().getStringExtra("title");
        // The layout must contain a toolbar with titleText and backkk children, or the lookups
        // below fail.
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView titleTextView = (TextView) mToolbar.findViewById(R.id.titleText);
        // Without a "title" extra the layout's own text is kept.
        if (!TextUtils.isEmpty(title)) {
            titleTextView.setText(title);
        }
        mToolbar.findViewById(R.id.backkk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // This animation is set even when isFinishAnim is false.
                overridePendingTransition(R.anim.activity_close_in_to_right, R.anim.activity_close_out_to_right);
            }
        });
        setSupportActionBar(mToolbar);
        // Clears the action bar's own title so only titleText shows.
        getSupportActionBar().setTitle("");
    }

    public void finish(boolean isAnim) {
        isFinishAnim = isAnim;
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        if (isFinishAnim) {
            overridePendingTransition(R.anim.activity_close_in_to_right, R.anim.activity_close_out_to_right);
        }
    }

    public void goToWithNoData(Class clazz) {
        goToWithData(clazz, null);
    }

    public void goToWithData(Class clazz, Bundle bundle) {
        Intent intent = new Intent(this, clazz);
        // A null bundle starts the activity with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityWithAnimationFromRightEnter(intent);
    }

    public void goToWithNoDataForResult(Class clazz, int requestCode) {
        goToWithDataForResult(clazz, null, requestCode);
    }

    public void goToWithDataForResult(Class clazz, Bundle bundle, int requestCode) {
        Intent intent = new Intent(this, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResultWithAnimationFromRightEnter(intent, requestCode);
    }

    public void startActivityWithAnimationFromRightEnter(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.activity_open_in_from_right, R.anim.activity_open_out_from_right);
    }

    public void startActivityForResultWithAnimationFromRightEnter(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.activity_open_in_from_right, R.anim.activity_open_out_from_right);
    }
}
