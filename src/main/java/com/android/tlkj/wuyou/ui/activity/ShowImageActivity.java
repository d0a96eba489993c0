package com.android.tlkj.wuyou.ui.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.android.tlkj.wuyou.R;
import com.squareup.picasso.Picasso;

/**
 * Shows one picture of a note at full size; the "url" extra is its address.
 */
public class ShowImageActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);
        ImageView imageView = (ImageView) findViewById(R.id.image);
        Picasso.with(this).load(getIntent().getStringExtra("url")).placeholder(R.drawable.qingchu)
                .error(R.drawable.qingchu).into(imageView);
    }
}
