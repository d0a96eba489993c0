/*
 * Lists service-star entries for one voting status, with pull-to-refresh and a per-entry vote
 * button. onViewCreated reads status from the arguments and looks up the views. onActivityCreated
 * hooks refresh to fillDataFromNet and does the first load. fillDataFromNet shows the loading view
 * while the request runs; on success it waits 1.5 s, then parses with Stars.fromJson and installs
 * a new StarAdapter. Status 0 rows show the vote button, which calls startVote; other statuses
 * show the vote count as a badge instead.
 */
package com.android.tlkj.wuyou.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.async.AsyncHttpHelper;
import com.android.tlkj.wuyou.data.PreferenceManager;
import com.android.tlkj.wuyou.data.model.Star;
import com.android.tlkj.wuyou.data.model.Stars;
import com.android.tlkj.wuyou.data.model.User;
import com.android.tlkj.wuyou.ui.adapter.BaseListAdapter;
import com.android.tlkj.wuyou.util.Utils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StarListFragment extends BaseFragment {
    private ListView mListView;
    private View mLoadingView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Set from the "status" argument. It is sent with every list request and chooses the row
     * styling in StarAdapter.
     */
    private int status = 0;
    /**
     * Hint footer shown under the list only when a load returns no entries.
     */
    TextView textView;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_star_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        textView = Utils.hintView(getActivity(), "暂无评选活动...");
        // getArguments() must be non-null; a missing "status" key yields 0 through Bundle.getInt's
        // default.
        status = getArguments().getInt("status");
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mLoadingView = view.findViewById(R.id.loading);
        mListView = (ListView) view.findViewById(R.id.list_view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fillDataFromNet();
            }
        });
        fillDataFromNet();
    }

    public void fillDataFromNet() {
        // Without a stored user no request is made and the views stay as they are.
        if(User.getUserFromDb() == null) {
            return;
        }
        RequestParams params = new RequestParams();
        // A fixed index window of 1 to 100 is sent as strings, together with season 0 and this
        // fragment's status.
        params.put("startindex", "1");
        params.put("endindex", "100");
        params.put("xmid", PreferenceManager.getXMID(getActivity()));
        params.put("seasonid", 0);
        params.put("status", status);
        params.put("ukey", User.getUserFromDb().uid);
        AsyncHttpHelper.post("api/get_service-star.ashx", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On failure the spinner is stopped and the list is shown again, so the loading
                // view from onStart does not stay up.
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                mListView.setVisibility(View.VISIBLE);
                mLoadingView.setVisibility(View.GONE);
                if(getActivity() != null) {
                    Toast.makeText(getActivity(), "获取失败，请检查网络连接", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // An empty body returns here, before the spinner and loading view are reset below.
                if(TextUtils.isEmpty(responseString)) {
                    return ;
                }
                Log.e("StarFragment", "列表数据："+responseString);
                // The 1500 ms delay postpones every view update and the parsing, so the loading
                // view stays up at least that long after a successful reply.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        mListView.setVisibility(View.VISIBLE);
                        mLoadingView.setVisibility(View.GONE);
                        ArrayList<Star> stars = Stars.fromJson(responseString);
                        // Removing the footer before adding it keeps only one copy after repeated
                        // refreshes. A new adapter is still set so rows from an earlier load are
                        // cleared.
                        if(stars == null || stars.size() == 0) {
                            if(getActivity() != null) {
                                Toast.makeText(getActivity(), "暂无数据..", Toast.LENGTH_LONG).show();
                                mListView.removeFooterView(textView);
                                mListView.addFooterView(textView);
                                StarAdapter adapter = new StarAdapter(getActivity(), stars);
                                mListView.setAdapter(adapter);
                                return ;
                            }
                        } else {
                            // The footer comes off when there is data, in case an earlier empty
                            // load added it.
                            mListView.removeFooterView(textView);
                            Log.d("StarFragment", "stars.size="+stars.size());
                            if(getActivity() != null) {
                                StarAdapter adapter = new StarAdapter(getActivity(), stars);
                                mListView.setAdapter(adapter);
                            }
                            return ;
                        }
                    }
                }, 1500);
            }

            @Override
            public void onStart() {
                mListView.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Binds Star entries using the inflater, context and getItem inherited from BaseListAdapter.
     */
    private class StarAdapter extends BaseListAdapter {

        public StarAdapter(Context context, List list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Holder holder;
            if(convertView == null) {
                convertView = mInflater.inflate(R.layout.item_service_star, null);
                holder = new Holder();
                holder.titleName = (TextView) convertView.findViewById(R.id.title_name);
                holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                holder.jobNumber = (TextView) convertView.findViewById(R.id.title_job_number);
                holder.telNumber = (TextView) convertView.findViewById(R.id.title_tel);
                holder.voteBut = (TextView) convertView.findViewById(R.id.vote_but);
                holder.seasonname = (TextView) convertView.findViewById(R.id.seasonname);
                holder.descriptionTev = (TextView) convertView.findViewById(R.id.description_tev);
                holder.numberTev = (TextView) convertView.findViewById(R.id.number_tev);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            final Star star = (Star) getItem(position);
            // Dropping Picasso's cached copy of this URL first makes a changed photo at the same
            // path load again.
            Picasso.with(mContext).invalidate("http://app.example:8088/"+star.photo);
            Picasso.with(mContext).load("http://app.example:8088/"+star.photo).error(R.drawable.ic_launcher).placeholder(R.drawable.ic_launcher).into(holder.avatar);
            holder.titleName.setText(star.YGXM);
            // Concatenating with "" turns the id into text, so setText gets a CharSequence rather
            // than an int.
            holder.jobNumber.setText(""+star.YGID);
            holder.telNumber.setText(star.YGZH);
            holder.descriptionTev.setText("描述："+star.Content);
            holder.seasonname.setText("评选活动："+star.SeasonName);
            holder.numberTev.setText("得票数："+star.voteNum);
            holder.voteBut.setText("给TA投票");
            // The listener is replaced on every bind, so a recycled row votes for the star it
            // currently shows.
            holder.voteBut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startVote(star);
                }
            });
            // Both branches set the colour, padding and background, so a recycled row never keeps
            // styling from another row.
            if(status == 0) {
                holder.voteBut.setVisibility(View.VISIBLE);
                holder.numberTev.setTextColor(Color.parseColor("#3E3A39"));
                holder.numberTev.setPadding(0,0,0,0);
                holder.numberTev.setBackground(null);
            } else {
                holder.numberTev.setBackgroundResource(R.drawable.btn_fuwumingxing);
                holder.numberTev.setTextColor(Color.WHITE);
                holder.numberTev.setPadding(20, 5, 20, 5);

                holder.voteBut.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * View holder stored in each row's tag by StarAdapter.
     */
    private class Holder {
        public ImageView avatar;
        public TextView titleName, jobNumber, telNumber,
            descriptionTev, numberTev, seasonname, voteBut;
    }

    /**
     * Posts one vote for the star and season. The list is not reloaded afterwards, so the shown
     * count changes only on the next refresh.
     */
    private void startVote(Star star) {
        RequestParams params = new RequestParams();
        params.put("starId", star.ID);
        params.put("seasonId", star.SeasonID);
        params.put("xmid", PreferenceManager.getXMID(getActivity()));
        params.put("ukey",User.getUserFromDb().uid);
        AsyncHttpHelper.post("api/post_service-star-vote.ashx", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (getActivity() == null) return;
                Log.d("StarFragment", "onFailure"+responseString);
                Toast.makeText(getActivity(), "投票失败，请检查网络连接", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (getActivity() == null) return;
                Log.d("StarFragment", "onSuccess"+responseString);
                try {
                    JSONObject object = new JSONObject(responseString);
                    String code = object.optString("code");
                    // Code "1" means the vote was accepted. Otherwise the server message is shown
                    // if present, and a missing code also lands here.
                    if(code.equals("1")) {
                        Toast.makeText(getActivity(), "投票成功", Toast.LENGTH_SHORT).show();
                    } else {
                        String message = object.optString("message");
                        if(!TextUtils.isEmpty(message)) {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
