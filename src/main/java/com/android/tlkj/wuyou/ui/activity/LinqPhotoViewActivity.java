package com.android.tlkj.wuyou.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.tlkj.wuyou.R;
import com.squareup.picasso.Picasso;

/**
 * A post's picture (extra "url") on its own, full screen; a tap closes it.
 */
public class LinqPhotoViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linq_photo_view);
        ImageView photo = (ImageView) findViewById(R.id.linq_photo);
        Picasso.with(this).load(getIntent().getStringExtra("url")).error(R.drawable.ic_launcher).into(photo);
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
