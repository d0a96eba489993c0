/*
 * Shows activity_camera and puts a CameraFragment2 into its content_layout.
 */
package com.android.tlkj.wuyou.ui.activity;

import android.os.Bundle;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.ui.fragment.CameraFragment2;

/**
 * Publishing a neighbours' post: hosts CameraFragment2 (board, title, content and pictures).
 */
public class CameraActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        // Adds the fragment only on a first start. After recreation the fragment manager restores
        // the existing fragment, and adding another would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_layout, new CameraFragment2()).commit();
        }
    }
}
