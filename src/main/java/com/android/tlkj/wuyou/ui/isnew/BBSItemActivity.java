/*
 * Shows one list entry in full: the Bbs object passed as the "bbsitem" extra fills the publisher,
 * time, question, answer and location fields. Its photo path is loaded as a round avatar. initView
 * must run before the fields are set, since it binds the view references.
 */
package com.android.tlkj.wuyou.ui.isnew;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.ui.activity.ToolbarActivity;
import com.android.tlkj.wuyou.util.CircleTransformation;
import com.squareup.picasso.Picasso;

public class BBSItemActivity extends ToolbarActivity {
    ImageView photo;
    TextView publisher;
    TextView time;
    TextView content;
    TextView answer;
    TextView ansperson;
    TextView answertime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b_b_s_item);
        initView();

        // The extra is put by BBSListFragment's row click and must be present for the lookups
        // below.
        BBSListFragment.Bbs bbs = (BBSListFragment.Bbs)getIntent().getSerializableExtra("bbsitem");
        publisher.setText(bbs.publisher);
        time.setText(bbs.pubdt_str);
        // Two leading tabs indent the first line of both the question and the answer text.
        content.setText("\t\t" + bbs.content);
        answer.setText("\t\t"+bbs.answer);
        ansperson.setText(bbs.ansperson);
        answertime.setText(bbs.ansdt_str);
        TextView address = (TextView)findViewById(R.id.faburendizhi);
        address.setText(bbs.opt);
        // The photo path is appended to the server base address; Picasso shows the launcher icon
        // while loading and on error, scales to the avatar size, crops to fill and clips to a
        // circle.
        Picasso.with(BBSItemActivity.this)
                .load("http://app.example:8088/"+bbs.publiserphoto)
                .placeholder(R.drawable.ic_launcher)
                .error(R.drawable.ic_launcher)
                .resize(getResources().getDimensionPixelSize(R.dimen.global_menu_avatar_size),
                        getResources().getDimensionPixelSize(R.dimen.global_menu_avatar_size)
                )
                .centerCrop()
                .transform(new CircleTransformation())
                .into(photo);
    }

    private void initView(){
        photo = (ImageView) findViewById(R.id.bbs_item_photo);
        publisher = (TextView) findViewById(R.id.bbs_item_publisher);
        time = (TextView) findViewById(R.id.bbs_item_time);
        content = (TextView) findViewById(R.id.bbs_item_content);
        answer = (TextView) findViewById(R.id.bbs_item_answer);
        ansperson = (TextView) findViewById(R.id.bbs_item_ansperson);
        answertime = (TextView) findViewById(R.id.bbs_item_answertime);
        // Lets the question text scroll inside its own view when it is taller than the view.
        content.setMovementMethod(ScrollingMovementMethod.getInstance());
    }
}
