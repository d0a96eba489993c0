/*
 * Pages through notices from the server into a ListView. getData is the one entry: onCreate and a
 * pull call it with 0, and the scroll listener calls it with the current count once the last row
 * is visible. The loading flag keeps the scroll listener from firing a second request while one
 * runs, and hasMore stops paging after a short page. A good response fills notices, the same list
 * the adapter reads, then redraws it. A tap passes the NewsHeader to MessageItemActivity.
 */
package com.android.tlkj.wuyou.ui.isnew;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.async.AsyncHttpHelper;
import com.android.tlkj.wuyou.async.ProgressResponseHandler;
import com.android.tlkj.wuyou.data.PreferenceManager;
import com.android.tlkj.wuyou.data.model.NewsHeader;
import com.android.tlkj.wuyou.data.model.User;
import com.android.tlkj.wuyou.ui.activity.MessageItemActivity;
import com.android.tlkj.wuyou.ui.activity.ToolbarActivity;
import com.android.tlkj.wuyou.ui.adapter.BaseListAdapter;
import com.android.tlkj.wuyou.util.GsonUtils;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;

/**
 * 通知公告: the project's notices (api/get_notice.ashx, type 2), one page at a time; scrolling to
 * the end loads the next page, pulling down reloads from the first. A tap opens the notice.
 */
public class TZGGActivity extends ToolbarActivity {

    /**
     * Rows asked for per request; a page that returns fewer ends paging.
     */
    private static final int PAGE_SIZE = 10;

    ListView listView;
    SwipeRefreshLayout refreshLayout;
    TextView tvHint;

    /**
     * Shared with the adapter by reference, so changes made here show after notifyDataSetChanged.
     */
    List<NewsHeader> notices = new ArrayList<>();
    TZGGAdapter adapter;
    /**
     * True from the request until its response or failure; checked only by the scroll listener.
     */
    boolean loading;
    /**
     * Starts true so the first scroll to the end may load; each good response then sets it from
     * the page size.
     */
    boolean hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tzgg);
        initView();
        getData(0);
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.listview);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        tvHint = (TextView) findViewById(R.id.tv_hint);
        adapter = new TZGGAdapter();
        listView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData(0);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last row is on screen. For example, with 10 rows, first visible 4
                // and 6 visible, 4 + 6 >= 10, so getData(10) asks for rows 10 to 20.
                // totalItemCount > 0 keeps the empty list from loading before the first page
                // arrives.
                if (!loading && hasMore && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    getData(notices.size());
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putString("title", "详情");
                // The whole NewsHeader travels in the bundle, so it has to stay Serializable; the
                // title is always the same.
                bundle.putSerializable("messageitem", notices.get(position));
                goToWithData(MessageItemActivity.class, bundle);
            }
        });
    }

    /**
     * Asks for the notices from start to start + PAGE_SIZE; start 0 replaces the list.
     */
    private void getData(final int start) {
        // Set before the request so the scroll events during it do not ask for the same page
        // again.
        loading = true;
        RequestParams params = new RequestParams();
        params.put("ukey", User.getUserFromDb().uid);
        params.put("xmid", PreferenceManager.getXMID(this));
        // Indices go as strings; for start 10 the range sent is 10 to 20.
        params.put("startindex", String.valueOf(start));
        params.put("endindex", String.valueOf(start + PAGE_SIZE));
        params.put("type", "2");
        AsyncHttpHelper.post("api/get_notice.ashx", params, new ProgressResponseHandler(this) {
            @Override
            public void onFailure(int code, Header[] headers, String responseString, Throwable throwable) {
                // Both paths clear loading and the spinner first, so a failed page can be tried
                // again by scrolling or pulling.
                super.onFailure(code, headers, responseString, throwable);
                loading = false;
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onResponseString(String responseString) {
                loading = false;
                refreshLayout.setRefreshing(false);
                NewsHeader.NewsHeaderResult result = GsonUtils.fromJson(responseString, NewsHeader.NewsHeaderResult.class);
                // A reply that does not parse is dropped quietly; the list and hasMore stay as
                // they were.
                if (result == null) {
                    return;
                }
                if (!result.isValid()) {
                    Toast.makeText(TZGGActivity.this, result.message, Toast.LENGTH_SHORT).show();
                    return;
                }
                // A fresh load empties the list only once its response is good, so a failed pull
                // keeps the old notices.
                if (start == 0) {
                    notices.clear();
                }
                notices.addAll(result.list);
                // For example, 10 rows back means there may be more and 7 means the end; a last
                // page of exactly 10 costs one more request, which returns none and then sets
                // hasMore false.
                hasMore = result.list.size() == PAGE_SIZE;
                adapter.notifyDataSetChanged();
                // The empty hint shows only after a good response leaves no notices at all.
                tvHint.setVisibility(notices.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Reads the activity's notices directly rather than mList, which is the same list.
     */
    class TZGGAdapter extends BaseListAdapter {

        TZGGAdapter() {
            super(TZGGActivity.this, notices);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_tzgg, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                viewHolder.content = (TextView) convertView.findViewById(R.id.content);
                viewHolder.time = (TextView) convertView.findViewById(R.id.time);
                convertView.setTag(viewHolder);
            } else {
                // A reused row carries its holder in the tag, which saves the three view lookups.
                viewHolder = (ViewHolder) convertView.getTag();
            }
            NewsHeader notice = notices.get(position);
            viewHolder.title.setText(notice.title);
            viewHolder.content.setText(notice.content);
            viewHolder.time.setText(notice.pubdt_str);
            return convertView;
        }

        class ViewHolder {
            TextView title;
            TextView content;
            TextView time;
        }
    }
}
