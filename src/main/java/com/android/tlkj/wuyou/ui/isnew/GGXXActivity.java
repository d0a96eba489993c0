/*
 * Shows announcement entries grouped into server-defined categories, with one tab per category.
 * onCreate runs initView (views, spacer footer, adapter over the shared ggxxes list), then
 * addListener (pull-to-refresh), then initType, which fetches the categories. When categories
 * arrive, initTab builds one tab TextView per category, and guid holds each category id in the
 * same order. The first category is then loaded through initData, which refetches that category's
 * entries, refills ggxxes and adds or removes the empty hint footer. The fields title and type
 * hold the selected tab's name and id; row clicks read title and refresh reads type.
 */
package com.android.tlkj.wuyou.ui.isnew;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.data.model.GGXX;
import com.android.tlkj.wuyou.data.model.User;
import com.android.tlkj.wuyou.ui.activity.DefaultWebViewActivity;
import com.android.tlkj.wuyou.ui.activity.ToolbarActivity;
import com.android.tlkj.wuyou.util.Utils;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.squareup.picasso.Picasso;
import com.umeng.socialize.facebook.controller.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GGXXActivity extends ToolbarActivity {
    public static final String TAG = "GGXXActivity";
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout loading;
    LinearLayout topTvLayout;
    /**
     * Footer shown when the selected category has no entries. It is removed at the start of each
     * load.
     */
    TextView emptyHintView;

    /**
     * Tab views in creation order: index i here matches guid[i].
     */
    List<TextView> textViews = new ArrayList<TextView>();
    ListView listView = null;
    /**
     * Category ids in tab order. Null until the category request succeeds.
     */
    String[] guid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ggxx);
        // Must exist before initType, because every initData call removes or adds this view as a
        // footer.
        emptyHintView = Utils.hintView(this, "这里还什么都没有\n敬请期待~");
        // The order matters: addListener and initData use refreshLayout, listView and loading,
        // which initView assigns.
        initView();
        addListener();
        initType();
    }

    /**
     * Name of the selected tab, passed as the page title when a row is opened.
     */
    String title = "";

    private void initType() {
        Ion.with(this).load("http://server.example:8088/api/get_newtype.ashx").asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                Log.e(TAG, "类别结果：" + result);
                // On failure no tabs are built, so no entries are ever requested.
                if (e != null) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "网络错误...", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optInt("code") == 1) {
                        JSONArray jsonArray = jsonObject.optJSONArray("result");
                        // A missing or empty category list stops here with a toast asking for
                        // categories to be added. The screen is left without tabs.
                        if (jsonArray == null || jsonArray.length() <= 0) {
                            ToastUtil.showToast(GGXXActivity.this, "未获取到信息类别，请联系管理员后台添加。");
                            return;
                        }

                        // guid is sized first because initTab creates one tab per guid slot. The
                        // loop then fills labels and ids by the same index.
                        guid = new String[jsonArray.length()];
                        initTab();

                        for (int i = 0; i < guid.length; i++) {
                            // For example, three categories produce three tabs; tab i shows
                            // "bordname" and guid[i] stores "bordid", with "" for absent keys.
                            textViews.get(i).setText(((JSONObject) jsonArray.get(i)).optString("bordname"));
                            guid[i] = ((JSONObject) jsonArray.get(i)).optString("bordid");
                        }

                        // The first tab is selected by default. Setting title and type before
                        // loading lets row clicks and pull-to-refresh use this category.
                        title = textViews.get(0).getText().toString();
                        type = guid[0];
                        initData(guid[0]);
                    } else {
                        Toast.makeText(mContext, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Each tab gets layout weight 1 so the tabs split topTvLayout's space equally. Listeners are
     * attached in a second pass over textViews.
     */
    private void initTab() {
        for (int i = 0; i < guid.length; i++) {
            TextView tab = new TextView(this);
            tab.setTextSize(13);
            tab.setBackground(getResources().getDrawable(R.drawable.btn_baoxiu));
            tab.setGravity(Gravity.CENTER);
            tab.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            // gray3 marks the selected tab and gray4 the others; only index 0 starts as selected.
            if (i == 0) {
                tab.setTextColor(getResources().getColor(R.color.gray3));
            } else {
                tab.setTextColor(getResources().getColor(R.color.gray4));
            }
            topTvLayout.addView(tab);
            textViews.add(tab);
        }

        for (int i = 0; i < textViews.size(); i++) {
            // Copied into a final local so each listener keeps its own tab index.
            final int finalI = i;
            textViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every tab is reset to the unselected color, then the clicked one is
                    // recolored at the end of the handler.
                    for (TextView tv : textViews) {
                        tv.setTextColor(getResources().getColor(R.color.gray4));
                    }
                    title = textViews.get(finalI).getText().toString();
                    // The id is passed as an argument, so assigning type only afterwards does not
                    // affect this request.
                    initData(guid[finalI]);
                    type = guid[finalI];
                    ((TextView) v).setTextColor(getResources().getColor(R.color.gray3));
                }
            });
        }
    }

    /**
     * Id of the selected category, reused by pull-to-refresh. Null until categories load.
     */
    String type;

    private void initData(String type) {
        // The hint is removed so it does not show beside the loading spinner. If it is not
        // attached this does nothing.
        listView.removeFooterView(emptyHintView);
        loading.setVisibility(View.VISIBLE);
        // Requests indexes 0 to 999 of the given category for the current user's uid.
        Ion.with(this).load("http://server.example:8088/api/get_news.ashx")
                .addQuery("ukey", User.getUserFromDb().uid).addQuery("startindex", "0")
                .addQuery("endindex", "999").addQuery("type", type).asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                // Spinner and refresh indicator are cleared on every completion, errors included.
                loading.setVisibility(View.GONE);
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }

                if (e != null) {
                    Toast.makeText(mContext, "网络错误...", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optInt("code") == 1) {
                        // Old entries are cleared and the adapter is notified before the new rows
                        // are parsed.
                        ggxxes.clear();
                        ggxxAdapter.notifyDataSetChanged();
                        JSONArray jsonArray = jsonObject.optJSONArray("result");
                        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                            JSONObject entry = (JSONObject) jsonArray.get(i);
                            GGXX ggxx = new GGXX();
                            ggxx.title = entry.optString("title");
                            ggxx.content = entry.optString("content");
                            ggxx.modtime = entry.optString("modtime");
                            ggxx.photo = entry.optString("photo");
                            ggxx.gxxtid = entry.optInt("gxxtid");
                            ggxxes.add(ggxx);
                        }

                        // the spacer footer is always present, so a count of 1 means no hint yet
                        if (ggxxes.size() == 0) {
                            // Trace: the spacer alone gives a count of 1, so the hint is added and
                            // the count becomes 2. The next load first removes the hint, so the
                            // count is back to 1 when checked again.
                            if (listView.getFooterViewsCount() == 1) {
                                listView.addFooterView(emptyHintView);
                            }
                        } else {
                            listView.removeFooterView(emptyHintView);
                        }
                        // Redraws the list from the refilled ggxxes.
                        ggxxAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(mContext, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        });

    }

    private void initView() {
        topTvLayout = (LinearLayout) findViewById(R.id.top_tv_layout);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        loading = (LinearLayout) findViewById(R.id.loading);
        listView = (ListView) findViewById(R.id.listview);
        // A spacer at least 10 pixels tall is added as the first footer. The footer count check in
        // initData relies on it always being present.
        View view = new View(this);
        view.setMinimumHeight(10);
        listView.addFooterView(view);
        // Created once. Later loads change ggxxes in place and notify this adapter instead of
        // replacing it.
        ggxxAdapter = new GGXXAdapter();
        listView.setAdapter(ggxxAdapter);

    }

    private void addListener() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads the currently selected category. Before categories load, type is null.
                initData(type);
            }
        });
    }

    List<GGXX> ggxxes = new ArrayList<GGXX>();
    GGXXAdapter ggxxAdapter;

    /**
     * Reads the activity's ggxxes list directly, so any change to that list must be followed by
     * notifyDataSetChanged.
     */
    class GGXXAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return ggxxes.size();
        }

        @Override
        public Object getItem(int position) {
            return ggxxes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycled rows reuse the child views cached in their tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_ggxx, null);
                viewHolder = new ViewHolder();
                viewHolder.time = (TextView) convertView.findViewById(R.id.time);
                viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                viewHolder.img = (ImageView) convertView.findViewById(R.id.img);
                viewHolder.content = (TextView) convertView.findViewById(R.id.content);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Final so the click listener captures this row's entry.
            final GGXX ggxx = ggxxes.get(position);
            // the millisecond timestamp sits at characters 6 to 19 of modtime
            Date date = new Date(Long.parseLong(ggxx.modtime.substring(6, 19)));
            // Formatted as year, month, day and then time, in the default time zone.
            viewHolder.time.setText(new SimpleDateFormat("yyyy年MM月dd日HH:mm:ss").format(date));
            viewHolder.title.setText(ggxx.title);
            viewHolder.content.setText(ggxx.content);

            // Picasso rejects an empty path, so a missing photo becomes the server base address.
            // The model is changed in place.
            if (TextUtils.isEmpty(ggxx.photo)) {
                ggxx.photo = "http://server.example:8088/";
            }
            // Resized to 200×200 and center-cropped; Picasso requires a resize for centerCrop. The
            // launcher icon is used as placeholder and on error.
            Picasso.with(mContext).load(ggxx.photo).placeholder(R.drawable.ic_launcher).error(R.drawable.ic_launcher).resize(200, 200).centerCrop().into(viewHolder.img);

            // The listener is rebound on every getView, so recycled rows open the entry they
            // currently display.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // title is read at click time, so the page is titled with the tab selected
                    // when the row is tapped.
                    bundle.putString("title", title);
                    bundle.putString("url", "http://server.example:8088//GXXT/view.aspx?id=" + ggxx.gxxtid);
                    goToWithData(DefaultWebViewActivity.class, bundle);
                }
            });

            return convertView;
        }

        /**
         * Cached child views of one item_ggxx row.
         */
        class ViewHolder {
            TextView time;
            TextView title;
            ImageView img;
            TextView content;
        }
    }


}
