/*
 * Shows one notice passed as a NewsHeader in the "messageitem" extra, filling in the title, time,
 * indented content and author. It loads the notice's web page into a WebView using the notice id
 * and the current user's uid. The menu opens DefaultWebViewActivity on a notice list for the
 * stored xmid with type=3.
 */
package com.android.tlkj.wuyou.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.data.PreferenceManager;
import com.android.tlkj.wuyou.data.model.NewsHeader;
import com.android.tlkj.wuyou.data.model.User;

public class MessageItem2Activity extends ToolbarActivity {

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
        // Four leading tabs act as a paragraph indent.
        messageContent.setText("\t\t\t\t"+header.content);
        messageAuthor.setText(header.author);
        initWebView(header);
    }

    private void initWebView(NewsHeader header) {
        WebView webView = (WebView) findViewById(R.id.webView);
        // The page is chosen by the notice id plus the uid of the user read from the database.
        webView.loadUrl("http://service.example:8088/Notice/View.aspx?id="+header.id+"&ukey="+
                User.getUserFromDb().uid);
    }

    private void initView() {
        messageTitle = (TextView) findViewById(R.id.message_item_title_text);
        messageTime = (TextView) findViewById(R.id.message_item_time_text);
        messageContent = (TextView) findViewById(R.id.message_item_content_text);
        messageAuthor = (TextView) findViewById(R.id.message_item_author_text);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_more, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //查看更多公告
        Intent intent = new Intent(this, DefaultWebViewActivity.class);
        intent.putExtra("title", "更多公告");
        // Every selected item opens the list, because the item id is not checked.
        intent.putExtra("url", "http://service.example:8088/Notice/default.aspx?type=3&xmid=" + PreferenceManager.getXMID(mContext) + "&ukey=" + User.getUserFromDb().uid);
        startActivity(intent);
        return super.onOptionsItemSelected(item);
    }
}
