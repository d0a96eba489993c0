/*
 * Loads a list of question entries from the server and shows them in a RecyclerView with
 * pull-to-refresh. onActivityCreated shows the progress view, sets up the refresh layout and the
 * list, then calls fillDataFromNet. Swipe-refresh and BBSFragment.uploadBBS call that same method.
 * Each successful load replaces the adapter with a new one over the parsed list, and tapping a row
 * opens BBSItemActivity with that Bbs item. The rec argument set by BBSFragment is sent with every
 * request.
 */
package com.android.tlkj.wuyou.ui.isnew;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.async.AsyncHttpHelper;
import com.android.tlkj.wuyou.async.HandyResponseHandler;
import com.android.tlkj.wuyou.data.PreferenceManager;
import com.android.tlkj.wuyou.data.model.BaseModel;
import com.android.tlkj.wuyou.data.model.User;
import com.android.tlkj.wuyou.ui.adapter.SimpleRecyclerAdapter;
import com.android.tlkj.wuyou.ui.fragment.BaseFragment;
import com.android.tlkj.wuyou.util.CircleTransformation;
import com.android.tlkj.wuyou.util.GsonUtils;
import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.List;

/**
 * 这个页面有两种显示模式，由参数 rec 决定
 */
public class BBSListFragment extends BaseFragment {

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View progressContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bbs_list, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The progress view stays visible until the first response arrives.
        progressContainer = getView().findViewById(R.id.progress_container);
        progressContainer.setVisibility(View.VISIBLE);
        initSwipeRefreshLayout();
        initView();
        fillDataFromNet();
    }

    private void initSwipeRefreshLayout() {
        swipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_container);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fillDataFromNet();
            }
        });
    }

    private void initView() {
        mRecyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    /**
     * Requests entries 0 to 100 for the stored uid, the saved xmid and this fragment's rec;
     * arguments with a "rec" key are required, and BBSFragment.createFragment always sets one.
     */
    public void fillDataFromNet() {
        String rec = getArguments().getString("rec");
        RequestParams params = new RequestParams();
        params.put("ukey", User.getUserFromDb().uid);
        params.put("xmid", PreferenceManager.getXMID(getActivity()));
        params.put("startindex", "0");
        params.put("endindex", "100");
        params.put("rec", rec);
        AsyncHttpHelper.post("api/get_qasklist.ashx", params, new HandyResponseHandler() {
            @Override
            public void onResponseString(String responseString) {
                // Stops the swipe spinner whether the load came from a pull or from a direct call.
                if(swipeRefreshLayout.isRefreshing()) swipeRefreshLayout.setRefreshing(false);
                Bbs.BbsResult result = GsonUtils.fromJson(responseString, Bbs.BbsResult.class);
                if (result != null) {
                    // A result that parses but is not valid only shows the server message and
                    // leaves the current list as it is.
                    if(!result.isValid()){
                        Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Hides the progress view only on the first successful load, while no adapter
                    // is set yet.
                    if (mRecyclerView.getAdapter() == null && progressContainer.getVisibility() == View.VISIBLE) progressContainer.setVisibility(View.GONE);
                    // The whole adapter is replaced on each load, so the list shows exactly the
                    // latest response.
                    mRecyclerView.setAdapter(new BBSListAdapter(getActivity(), result.list));
                }
            }

            @Override
            public void onResponseFailure(String responseString) {
                if(swipeRefreshLayout.isRefreshing()) swipeRefreshLayout.setRefreshing(false);
                // The progress view is also hidden on failure, so a first failed load leaves an
                // empty list with the toast.
                if (mRecyclerView.getAdapter() == null && progressContainer.getVisibility() == View.VISIBLE) progressContainer.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "请检查网络连接...", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Holds the row views of item_bbs; onclickLayout is the clickable area for the whole row.
     */
    private class BBSListViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView name;
        TextView time;
        TextView content;
        TextView yihuifu;
        LinearLayout onclickLayout;

        public BBSListViewHolder(View itemView) {
            super(itemView);
            onclickLayout = (LinearLayout) itemView.findViewById(R.id.bbs_list_item);
            name = (TextView) itemView.findViewById(R.id.name);
            content = (TextView) itemView.findViewById(R.id.content);
            time = (TextView) itemView.findViewById(R.id.time);
            avatar = (ImageView) itemView.findViewById(R.id.avatar);
            yihuifu = (TextView) itemView.findViewById(R.id.yihuifu);
        }
    }

    /**
     * Adapter over the raw list kept by SimpleRecyclerAdapter, whose mList and mInflater it uses;
     * each element must be a Bbs.
     */
    private class BBSListAdapter extends SimpleRecyclerAdapter {

        public BBSListAdapter(Context context, List list) {
            super(context, list);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.item_bbs, parent, false);
            return new BBSListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            BBSListViewHolder viewHolder = (BBSListViewHolder) holder;
            final Bbs item = (Bbs) mList.get(position);
            viewHolder.name.setText(item.publisher);
            // Location and publish time share one view, on two lines.
            viewHolder.time.setText(item.opt+"\n"+item.pubdt_str);
            viewHolder.content.setText(item.content);
            // The reply badge shows only for answered entries; it is set back to GONE otherwise
            // because holders are reused across rows.
            if(item.isanswer){
                viewHolder.yihuifu.setVisibility(View.VISIBLE);
            }else{
                viewHolder.yihuifu.setVisibility(View.GONE);
            }

            // The listener captures this row's item, so each rebind installs a new listener
            // pointing at the current entry.
            viewHolder.onclickLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(),BBSItemActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bbsitem", item);
                    // Passes the item as a serializable extra along with a fixed screen title.
                    intent.putExtra("title", "我的提问");
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            Picasso.with(getActivity())
                    .load("http://app.example:8088/" + item.publiserphoto)
                    .placeholder(R.drawable.ic_launcher)
                    .error(R.drawable.ic_launcher)
                    .resize(getResources().getDimensionPixelSize(R.dimen.global_menu_avatar_size),
                            getResources().getDimensionPixelSize(R.dimen.global_menu_avatar_size)
                    )
                    .centerCrop()
                    .transform(new CircleTransformation())
                    .into(viewHolder.avatar);
        }
    }

    /**
     * Gson target for one entry, filled field by field from the JSON names. It is Serializable so
     * the whole object can travel to BBSItemActivity in an Intent. pubdt_str and ansdt_str are
     * displayed as received.
     */
    public class Bbs implements Serializable{
        public String id;
        public String title;
        public String mark;
        public String content;
        public String publisher;
        public String publiserphoto;
        public String optint;
        public String opt;
        public String pubdt_str;
        public boolean isanswer;
        public String answer;
        public int recommand;
        public String ansperson;
        public String ansdt_str;

        /**
         * Response wrapper whose JSON "result" array becomes list; isValid and message come from
         * BaseModel.
         */
        public class BbsResult extends BaseModel {
            @SerializedName("result")
            public List<Bbs> list;
        }
    }
}
