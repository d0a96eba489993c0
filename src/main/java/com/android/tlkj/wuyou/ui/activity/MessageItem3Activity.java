/*
 * Displays a notice received as a NewsHeader in the "messageitem" extra, filling in the title,
 * publish time, author and content, with four tabs in front of the content as an indent. Unlike
 * the other two notice screens, it loads no web page and adds no menu.
 */
package com.android.tlkj.wuyou.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.data.model.NewsHeader;

public class MessageItem3Activity extends ToolbarActivity {

    TextView messageTitle;
    TextView messageTime;
    TextView messageContent;
    TextView messageAuthor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_item);
        NewsHeader header = (NewsHeader) getIntent().getSerializableExtra("messageitem");
        // initView must run before the setText calls, because it assigns the TextView fields they
        // use.
        initView();
        messageTitle.setText(header.title);
        messageTime.setText(header.pubdt_str);
        messageContent.setText("\t\t\t\t"+header.content);
        messageAuthor.setText(header.author);
    }

    private void initView() {
        messageTitle = (TextView) findViewById(R.id.message_item_title_text);
        messageTime = (TextView) findViewById(R.id.message_item_time_text);
        messageContent = (TextView) findViewById(R.id.message_item_content_text);
        messageAuthor = (TextView) findViewById(R.id.message_item_author_text);
    }
}
