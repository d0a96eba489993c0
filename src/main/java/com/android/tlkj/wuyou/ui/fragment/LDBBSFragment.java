/*
 * Shows forum posts in a two-column grid, loaded in pages of ten with pull-to-refresh and
 * load-more. mdata, bbsStart and brId are shared state across loads. A refresh or a new category
 * reloads from index 0 and replaces mdata. A load-more request starts at bbsStart and appends. The
 * options menu opens the posting screen or a category dialog built from a separate request, and
 * confirming the dialog sets brId before reloading. One adapter wraps mdata, so later loads only
 * notify it.
 */
package com.android.tlkj.wuyou.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.async.AsyncHttpHelper;
import com.android.tlkj.wuyou.async.HandyResponseHandler;
import com.android.tlkj.wuyou.async.ProgressResponseHandler;
import com.android.tlkj.wuyou.data.PreferenceManager;
import com.android.tlkj.wuyou.data.model.BaseModel;
import com.android.tlkj.wuyou.data.model.LinLiItem;
import com.android.tlkj.wuyou.data.model.User;
import com.android.tlkj.wuyou.ui.activity.CameraActivity;
import com.android.tlkj.wuyou.ui.activity.LinqDetailActivity;
import com.android.tlkj.wuyou.ui.adapter.SimpleRecyclerAdapter;
import com.android.tlkj.wuyou.ui.view.MySwipeRefresh;
import com.android.tlkj.wuyou.util.GsonUtils;
import com.android.tlkj.wuyou.util.Utils;
import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LDBBSFragment extends BaseFragment {

    private View progressContainer;
    private RecyclerView recyclerView;
    private MySwipeRefresh swipeRefreshLayout;

    public LDBBSFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_ldbbs, container, false);
    }

    /**
     * Created on the first successful load; later loads call notifyDataSetChanged instead of
     * replacing it.
     */
    NewsAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so clearing and appending here is what the
     * grid displays.
     */
    List<News> mdata = new ArrayList<>();
    /**
     * Start index for the next load-more. Each successful load adds 10: a fresh load of 0..9
     * leaves 10, the next load-more asks for 10..19 and leaves 20.
     */
    int bbsStart = 0;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        fillDataFromNet(bbsStart, true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The entries have no ids; onOptionsItemSelected matches them by title, so both strings
        // must stay identical in the two places.
        menu.add("我要发帖");
        menu.add("选择分类");
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getTitle().equals("我要发帖")) {
            Intent intent = new Intent(getActivity(), CameraActivity.class);
            intent.putExtra("title", "我要发帖");
            startActivity(intent);
        }
        if (item.getTitle().equals("选择分类")) {
            selectDialog();
        }
        // Returns true for every item, including ones neither branch handles.
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu is not invoked and neither entry
        // appears.
        setHasOptionsMenu(true);//必须调用此方法
    }

    private void selectDialog() {

        AsyncHttpHelper.get("api/get_linqbbstype.ashx", null, new ProgressResponseHandler(getActivity()) {
            @Override
            public void onResponseString(String responseString) {
                if (getActivity() == null) return;
                // Categories are parsed with the type model from CameraFragment2, so both screens
                // share one response shape.
                final CameraFragment2.Type.TypeResult typeResult = GsonUtils.fromJson(responseString, CameraFragment2.Type.TypeResult.class);
                if (typeResult != null) {
                    if (!typeResult.isValid()) {
                        Toast.makeText(LDBBSFragment.this.getActivity(), typeResult.message, Toast.LENGTH_LONG).show();
                    } else {
                        // The array is one longer than the category list: slot 0 means all
                        // categories and slot i maps to category i-1. With 3 categories, picking
                        // slot 2 selects list.get(1).id.
                        String[] arr = new String[typeResult.list.size() + 1];
                        arr[0] = "所有分类";
                        for (int i = 1; i < typeResult.list.size() + 1; i++) {
                            arr[i] = typeResult.list.get(i - 1).title;
                        }
                        // The choice is kept apart until confirm, so cancelling leaves the filter
                        // of the list shown; nothing picked means all categories.
                        final String[] chosen = {null};
                        // Slot 0 starts checked, which matches the null initial choice.
                        new AlertDialog.Builder(LDBBSFragment.this.getActivity()).setTitle("选择类型:")
                                .setSingleChoiceItems(arr, 0, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which== 0)
                                            chosen[0] = null;
                                        else
                                            chosen[0] = typeResult.list.get(which - 1).id;

                                    }
                                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The filter is applied only here, and the list reloads from index
                                // 0, replacing its contents.
                                brId = chosen[0];
                                fillDataFromNet(0, true);
                            }
                        }).create().show();
                    }
                }

            }
        });
    }


    private void initView() {
        progressContainer = getView().findViewById(R.id.progress_container);
        recyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view);
        // Two columns; every post card is laid out in this grid.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        swipeRefreshLayout = (MySwipeRefresh) getView().findViewById(R.id.swipe_container);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark);
        swipeRefreshLayout.setRecycleView(recyclerView);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull-to-refresh keeps the current category filter but restarts from index 0
                // and replaces the data.
                fillDataFromNet(0, true);
            }
        });
        swipeRefreshLayout.setOnLoadListener(new MySwipeRefresh.OnLoadListener() {
            @Override
            public void onLoad() {
                // Load-more continues from bbsStart and appends to the existing data.
                fillDataFromNet(bbsStart, false);
            }
        });
    }

    /**
     * Category id for the post query; null or empty sends no bordid parameter, which returns all
     * categories.
     */
    public String brId = null;

    /**
     * Shows the spinner and requests posts in the window start to start+9, matching the step of 10
     * added to bbsStart. When remove is true the results replace mdata; otherwise they are
     * appended.
     */
    public void fillDataFromNet(int start, final boolean remove) {
        progressContainer.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.put("ukey", User.getUserFromDb().uid);
        params.put("xmid", PreferenceManager.getXMID(getActivity()));
        params.put("startindex", start);
        params.put("endindex", start + 9);
        if (!TextUtils.isEmpty(brId))
            params.put("bordid", brId);

        AsyncHttpHelper.post("api/get_linqbbs.ashx", params, new HandyResponseHandler() {
            @Override
            public void onResponseString(String responseString) {
                if (getActivity() == null) return;
                // Ends a pull-to-refresh animation whether or not the server accepted the request.
                if (swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.setRefreshing(false);
                Log.d("HomeFragment", "fillDataFromNet=" + responseString);
                News.NewsResult result = GsonUtils.fromJson(responseString, News.NewsResult.class);
                if (result != null) {
                    if (!result.isValid()) {
                        progressContainer.setVisibility(View.GONE);
                        // Clears the loading flag on an invalid response, so load-more can be
                        // triggered again.
                        swipeRefreshLayout.setLoading(false);
                        Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
                    } else {
                        progressContainer.setVisibility(View.GONE);

                        // Resetting bbsStart before the increment below leaves it at 10 after any
                        // replacing load.
                        if (remove) {
                            mdata.clear();
                            bbsStart = 0;
                        }
                        mdata.addAll(result.list);
                        // Adds 10 however many posts arrived, so the next window follows straight
                        // on from this one.
                        bbsStart += 10;
                        if (adapter == null) {
                            adapter = new NewsAdapter(getActivity(), mdata);
                            recyclerView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        // Clearing the loading flag lets the next load-more fire.
                        swipeRefreshLayout.setLoading(false);

                    }

                }
            }

            @Override
            public void onResponseFailure(String responseString) {
                if (getActivity() == null) return;
                if (swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.setRefreshing(false);
                // Clears the loading flag on failure too, so the user can retry by scrolling.
                swipeRefreshLayout.setLoading(false);
                // On failure the spinner that fillDataFromNet showed is hidden again.
                if (progressContainer.getVisibility() == View.VISIBLE) {
                    progressContainer.setVisibility(View.GONE);
                }
                Toast.makeText(getActivity(), "请检查网络连接...", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Binds the post items in mdata to item_home2 cards.
     */
    private class NewsAdapter extends SimpleRecyclerAdapter {

        public NewsAdapter(Context context, List list) {
            super(context, list);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.item_home2, parent, false);
            return new NewsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            NewsViewHolder holder = (NewsViewHolder) viewHolder;
            final News item = (News) mList.get(position);
            // The card text is fixed at three lines and shows the post title, not its content.
            holder.content.setLines(3);
            holder.content.setText(item.title);
            // pubdt_str is parsed with the given date pattern before Utils formats it for display.
            holder.time.setText(Utils.formatDisplayTime(item.pubdt_str, "yyyy-MM-dd HH:mm:ss"));
            holder.comment.setText(item.replycount);
            holder.tag.setText(item.bordname);
            // bordopt1 holds the category colour as text for Color.parseColor, e.g. "#FF0000". An
            // empty value falls back to the blue resource, while a value parseColor cannot read
            // throws IllegalArgumentException.
            if(!TextUtils.isEmpty(item.bordopt1)) {
                holder.tag.setBackgroundColor(Color.parseColor(item.bordopt1));
            }else {
                holder.tag.setBackgroundColor(getResources().getColor(R.color.blue));
            }
            // pic is loaded as it stands, unlike the home screen's relative photo paths, and
            // cropped to fill 980x340.
            Picasso.with(mContext).load(item.pic).placeholder(R.drawable.banner2).resize(980, 340).centerCrop().into(holder.pic);

            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), LinqDetailActivity.class);
                    intent.putExtra("title", "帖子详情");
                    // The detail and progress screens read "item" as a LinLiItem keyed by bbsid.
                    LinLiItem linLiItem = new LinLiItem();
                    linLiItem.bbsid = item.bbsid;
                    intent.putExtra("item", linLiItem);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Holds the card's views, looked up once per inflated card.
     */
    private class NewsViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        View itemLayout;
        ImageView pic;
        TextView tag;
        TextView comment;
        TextView content;
        TextView time;

        public NewsViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.item_layout);
            pic = (ImageView) itemView.findViewById(R.id.pic);
            tag = (TextView) itemView.findViewById(R.id.tag);
            comment = (TextView) itemView.findViewById(R.id.comment);
            content = (TextView) itemView.findViewById(R.id.content);
            time = (TextView) itemView.findViewById(R.id.time);
        }
    }

    /**
     * Post model for this screen, separate from HomeFragment.News; Gson fills the fields by JSON
     * key and every field is a String.
     */
    public class News implements Serializable {
        public String pic;
        public String replycount;
        public String title;
        public String content;
        public String bordname;
        public String bordopt1;
        public String optint;
        public String tag;
        public String bbsid;
        public String pubdt_str;

        /**
         * Maps the "result" array to list, with validity and message inherited from BaseModel.
         */
        public class NewsResult extends BaseModel {
            @SerializedName("result")
            public List<News> list;
        }
    }
}
