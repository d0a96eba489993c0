/*
 * Shows neighbourhood forum posts in a list, filtered by category tabs. onCreate adds a local "all
 * categories" entry, requests the category list (which builds the tabs), sets up the list and
 * loads unfiltered posts. initType starts its request before initView assigns tabLayout, so
 * initTabLayout relies on the response arriving after onCreate has finished. Each load through
 * initData replaces linLiItemList, which the adapter reads directly. The toolbar's right text
 * opens CameraActivity with request code 1001, and its result resets the view to the first tab.
 */
package com.android.tlkj.wuyou.ui.isnew;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.async.AsyncHttpHelper;
import com.android.tlkj.wuyou.async.ProgressResponseHandler;
import com.android.tlkj.wuyou.data.PreferenceManager;
import com.android.tlkj.wuyou.data.model.LinLiItem;
import com.android.tlkj.wuyou.data.model.LinLiType;
import com.android.tlkj.wuyou.data.model.User;
import com.android.tlkj.wuyou.ui.activity.CameraActivity;
import com.android.tlkj.wuyou.ui.activity.LinqDetailActivity;
import com.android.tlkj.wuyou.ui.activity.ToolbarActivity;
import com.android.tlkj.wuyou.util.GsonUtils;
import com.android.tlkj.wuyou.util.Utils;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

//邻里
public class LinLiActivity extends ToolbarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linli);
        initType();
        initView();
        // An empty id is sent as bordid, which is the same id as the local "all categories" entry,
        // so the first load is unfiltered.
        initData("");


        // The bounds are set by hand because setCompoundDrawables, unlike the WithIntrinsicBounds
        // variant, draws nothing for a drawable without bounds.
        Drawable drawable = getResources().getDrawable(R.drawable.linlifabu);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());

        ((TextView) mToolbar.findViewById(R.id.righttext)).setCompoundDrawables(
                drawable, null, null, null);
        mToolbar.findViewById(R.id.righttext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(LinLiActivity.this, CameraActivity.class).putExtra("title", "发布"), 1001);
            }
        });
        // With the "fabu" extra set, the activity goes straight to the publish screen by
        // simulating a tap on the toolbar button.
        if (getIntent().getBooleanExtra("fabu", false)) {
            mToolbar.findViewById(R.id.righttext).performClick();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code, cancel included, goes back to the first tab (once the tabs are built) and
        // reloads all categories.
        // Selecting an already-selected tab does not fire onTabSelected, so initData is also
        // called directly here.
        if (requestCode == 1001) {
            // The guard covers the case where the category request has not returned yet or failed,
            // so that no tabs exist and getTabAt(0) has nothing to return.
            if (tabLayout.getTabCount() > 0) {
                tabLayout.getTabAt(0).select();
            }
            initData("");
        }
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.listview);
        linLiListAdapter = new LinLiListAdapter();
        listView.setAdapter(linLiListAdapter);
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
    }

    TabLayout tabLayout;
    List<LinLiType> linLiTypeList = new ArrayList<>();

    /**
     * The local entry is added before the request, so after a valid response the tab list is
     * always this entry followed by the server's categories in their given order.
     */
    private void initType() {
        LinLiType linLiType = new LinLiType();
        linLiType.title = "全部分类";
        linLiType.name = "全部分类";
        linLiType.id = "";
        linLiTypeList.add(linLiType);
        AsyncHttpHelper.get("api/get_linqbbstype.ashx", null, new ProgressResponseHandler(this) {
            @Override
            public void onResponseString(String responseString) {
                LinLiType.LinLiTypeResult result = GsonUtils.fromJson(responseString, LinLiType.LinLiTypeResult.class);
                if (result != null) {
                    if (result.isValid()) {
                        // The categories are appended rather than replacing the list, so the local
                        // entry at index 0 is kept.
                        linLiTypeList.addAll(result.list);
                        initTabLayout();
                    } else {
                        Toast.makeText(LinLiActivity.this, result.message, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    private void initTabLayout() {
        for (int i = 0; i < linLiTypeList.size(); i++) {
            tabLayout.addTab(
                    tabLayout.newTab().setText(linLiTypeList.get(i).title)
                            .setTag(linLiTypeList.get(i)));
        }
        // The listener is attached only after all tabs are added, so the automatic selection of
        // the first added tab does not start a second load on top of the one from onCreate.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tag is the LinLiType attached when the tab was created, so its id becomes
                // the bordid filter; the first tab maps back to the empty id.
                initData(((LinLiType) tab.getTag()).id);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * This fetches a fixed window of posts, indexes 0 to 100, with no paging. Each call replaces
     * the whole list when its response arrives, so after quick tab switches the response that
     * arrives last decides what is shown.
     */
    private void initData(String id) {
        RequestParams params = new RequestParams();
        params.put("ukey", User.getUserFromDb().uid);
        params.put("xmid", PreferenceManager.getXMID(this));
        params.put("startindex", 0);
        params.put("endindex", 100);
        params.put("bordid", id);
        AsyncHttpHelper.get("api/get_linqbbs.ashx", params, new ProgressResponseHandler(this) {
            @Override
            public void onResponseString(String responseString) {
                LinLiItem.LinLiItemResult result = GsonUtils.fromJson(responseString, LinLiItem.LinLiItemResult.class);
                if (result != null) {
                    if (result.isValid()) {
                        // The list is swapped out rather than merged. notifyDataSetChanged is
                        // enough because the adapter reads this field on every call.
                        linLiItemList = result.list;
                        Log.d(linLiItemList.size() + "-", "-");
                        linLiListAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(LinLiActivity.this, result.message, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    ListView listView;
    LinLiListAdapter linLiListAdapter;
    List<LinLiItem> linLiItemList = new ArrayList<>();

    /**
     * The adapter holds no copy of the data and reads linLiItemList on each call, so reassigning
     * the field in initData is picked up on the next redraw.
     */
    class LinLiListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return linLiItemList.size();
        }

        @Override
        public Object getItem(int position) {
            return linLiItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            // A row is inflated only when no recycled view is offered. A recycled row brings its
            // ViewHolder in the tag, so the findViewById lookups run once per row.
            if (convertView == null) {
                convertView = LayoutInflater.from(LinLiActivity.this).inflate(R.layout.item_linlilist, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final LinLiItem linLiItem = linLiItemList.get(position);

            // The avatar URL is a fixed host followed by the publisher's photo path, and the image
            // is cropped to 200 by 200. The launcher icon is used both while loading and on error.
            Picasso.with(LinLiActivity.this).load("http://images.example:8088/" + linLiItem.publishermodel.photo).error(R.drawable.ic_launcher)
                    .placeholder(R.drawable.ic_launcher).resize(200, 200).centerCrop().into(viewHolder.imageview);
            // The label is the first character of yzxm followed by sex. If yzxm is null or empty
            // the exception is swallowed, and a recycled row keeps the label from its previous
            // item.
            try {
                viewHolder.name1.setText(linLiItem.publishermodel.yzxm.substring(0, 1) + linLiItem.publishermodel.sex);
            } catch (Exception e) {

            }

            viewHolder.content.setText(linLiItem.summary);
            viewHolder.type.setText(linLiItem.bordname);
            Picasso.with(LinLiActivity.this).load(linLiItem.pic).error(R.drawable.ic_launcher)
                    .placeholder(R.drawable.ic_launcher).resize(400, 400).centerCrop().into(viewHolder.photo);
            // pubdt_str is passed with the pattern yyyy-MM-dd HH:mm:ss, so it must be in that
            // form.
            viewHolder.time.setText(Utils.formatDisplayTime(linLiItem.pubdt_str, "yyyy-MM-dd HH:mm:ss"));
            // The reply preview container and the yihuifu marker are hidden together when there
            // are no replies. With one or more replies, only the first entry of replylist is
            // shown.
            if (linLiItem.replycount == 0) {
                viewHolder.ll.setVisibility(View.GONE);
                viewHolder.yihuifu.setVisibility(View.GONE);
            } else {
                viewHolder.ll.setVisibility(View.VISIBLE);
                viewHolder.yihuifu.setVisibility(View.VISIBLE);
                try {
                    // This label follows the same first-character-plus-sex form as name1, with a
                    // full-width colon added before the reply text.
                    viewHolder.name2.setText(linLiItem.replylist.get(0).publishermodel.yzxm.substring(0, 1) + linLiItem.replylist.get(0).publishermodel.sex + "：");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                viewHolder.textcontent.setText(linLiItem.replylist.get(0).summary);
            }
            // The listener is set again on every bind so that a recycled row opens the item it now
            // shows. The captured final linLiItem is passed whole as an extra, so LinLiItem must
            // be a type that putExtra accepts.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(LinLiActivity.this, LinqDetailActivity.class);
                    intent.putExtra("title", "帖子详情");
                    intent.putExtra("item", linLiItem);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        /**
         * The holder caches the child views of one inflated row. It is stored as that row's tag
         * and reused every time the row is recycled.
         */
        class ViewHolder {
            public ViewHolder(View itemView) {
                imageview = (ImageView) itemView.findViewById(R.id.imageview);
                name1 = (TextView) itemView.findViewById(R.id.name1);
                yihuifu = (ImageView) itemView.findViewById(R.id.yihuifu);
                content = (TextView) itemView.findViewById(R.id.content);
                photo = (ImageView) itemView.findViewById(R.id.photo);
                time = (TextView) itemView.findViewById(R.id.time);
                type = (TextView) itemView.findViewById(R.id.type);
                name2 = (TextView) itemView.findViewById(R.id.name2);
                textcontent = (TextView) itemView.findViewById(R.id.textcontent);
                // ll is the container for the first-reply preview, and getView shows or hides it
                // by reply count.
                ll = itemView.findViewById(R.id.ll);
            }

            private ImageView imageview;
            private TextView name1;
            private ImageView yihuifu;
            private TextView content;
            private ImageView photo;
            private TextView time;
            private TextView type;
            private TextView name2;
            private TextView textcontent;
            private View ll;

        }
    }
}
