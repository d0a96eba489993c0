/*
 * A row view with an icon and two text fields, found by id once its layout children are inflated;
 * callers fill and read them through the setters and getters, which work only after inflation.
 */
package com.android.tlkj.wuyou.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tlkj.wuyou.R;

public class EditInfoView extends LinearLayout {

    ImageView iconImg;
    TextView mNameTev;
    TextView mContentTev;

    public EditInfoView(Context context, AttributeSet attrs){
        super(context,attrs);
    }

    /**
     * Children exist only after inflation ends, so the three lookups happen here; a setter called
     * before this would dereference a null field.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iconImg = (ImageView) findViewById(R.id.name_icon);
        mNameTev = (TextView) findViewById(R.id.name);
        mContentTev = (TextView) findViewById(R.id.content);
    }

    public void setImage(int res) {
        iconImg.setBackground(getResources().getDrawable(res));
    }
    public void setName(String name) {
        mNameTev.setText(name);
    }
    public void setContent(String content) {
        mContentTev.setText(content);
    }

    public String getName() {
        return mNameTev.getText().toString();
    }
    public String getContent() {
        // Content is trimmed, so "  a " comes back as "a"; getName returns its text unchanged.
        return mContentTev.getText().toString().trim();
    }

}
